/*
 * Fills service rows: title, icon and either an unlink button or an activation link, depending on
 * service status.
 */
package com.zenveria.android.preferences;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.UrlActivationMethod;
import com.zenveria.android.pieces.UserService;
import com.zenveria.android.ui.useritem.BaseRenderer;
import com.zenveria.android.video.escomedytv.R;

final class ServiceItemBinder extends BaseRenderer<ServiceItem> {
    final AccountsActivity activity;

    ServiceItemBinder(final AccountsActivity activity) {
        this.activity = activity;
    }

    /**
     * Zero means not loaded yet, so the size is read from resources once and reused.
     */
    private int iconSize;

    private int getIconSize() {
        if (iconSize == 0)
            iconSize = activity.getResources().getDimensionPixelSize(R.dimen.accountServiceIconSize);

        return iconSize;
    }

    @Override
    public int getLayoutId() {
        return R.layout.accounts_service;
    }

    @SuppressWarnings("squid:MethodCyclomaticComplexity")
    @Override
    public void bindView(View view, ServiceItem item, int position) {
        ServiceViewHolder holder = ServiceViewHolder.of2(view);
        holder.setTitle(item.getLabel());
        // Views are recycled, so the button is hidden first and only ACTIVE shows it again.
        holder.setUnlinkListener(null);

        String imgUrl = item.getService().getImageUrl();
        int iconSize = getIconSize();
        Zenveria.getViewController().setIcon(holder.getIcon(), null, imgUrl, iconSize);

        final UserService service = item.getService();

        // ACTIVE services get the unlink button; INACTIVE ones get a clickable title. Any other
        // status keeps the plain title with no button.
        switch (service.getStatus()) {
            case ACTIVE:
                holder.setUnlinkListener(new DeactivateServiceClickListener(this, item));
                break;
            case INACTIVE:
                final UrlActivationMethod link = service.getActivationMethod(UrlActivationMethod.class);
                final SpannableString title = new SpannableString(item.getLabel());

                // With no URL method the title stays plain, yet it still gets a listener, which
                // then shows the offline message.
                if (link != null)
                    title.setSpan(new URLSpan(link.getActivationUrl()), 0, title.length(), 0);

                holder.setTitleWithListener(title, new ServiceLinkClickListener(this, link, item, service));
                break;
            default:
                break;
        }
    }
}
