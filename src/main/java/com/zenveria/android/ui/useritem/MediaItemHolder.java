/*
 * Holds the views of one media row or cell and turns item values into text, icons and visibility
 * for MediaItemRenderer.bindView. Each setter both fills its view and sets it VISIBLE or GONE,
 * because views are reused through their tag and would otherwise keep the previous item's content.
 * Subclasses choose how descriptions and the status color appear. ScrapHeapListener calls recycle
 * when the view goes to the scrap heap.
 */
package com.zenveria.android.ui.useritem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.ui.WrapperDrawable;
import com.zenveria.android.ui.activity.ValueIndexLookup;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.video.escomedytv.R;

abstract class MediaItemHolder implements Recyclable {

    protected final TextView titleText;
    protected final ImageView image;
    protected final ImageView typeIcon;
    protected final TextView premiumText;
    protected final TextView statusLabel;
    protected final ImageView downloadIcon;
    protected final ImageView experienceIcon;
    protected final TextView publishedText;
    protected final TextView bannerText;

    protected MediaItemHolder(View v) {
        titleText = (TextView) v.findViewById(R.id.title);
        image = (ImageView) v.findViewById(R.id.image);
        typeIcon = (ImageView) v.findViewById(R.id.type_icon);
        premiumText = (TextView) v.findViewById(R.id.premium_model);
        statusLabel = (TextView) v.findViewById(R.id.status_label);
        downloadIcon = (ImageView) v.findViewById(R.id.status_download_state);
        experienceIcon = (ImageView) v.findViewById(R.id.status_experience);
        publishedText = (TextView) v.findViewById(R.id.published);
        bannerText = (TextView) v.findViewById(R.id.new_banner_textview);
    }

    @Override
    public void recycle() {
        // Only a WrapperDrawable currently in the image view is refreshed.
        Drawable drawable = image.getDrawable();
        if (drawable instanceof WrapperDrawable) {
            WrapperDrawable wrapperDrawable = (WrapperDrawable) drawable;
            wrapperDrawable.refresh();
        }
    }

    protected abstract void setStatusColor(int ratingIndex);

    public void setDownloadState(DownloadState downloadState) {
        // downloadState must be non-null; an icon id of 0 or less hides the icon.
        int iconId = downloadState.iconResourceId();
        if (iconId > 0) {
            downloadIcon.setImageResource(iconId);
            downloadIcon.setVisibility(View.VISIBLE);
        } else {
            downloadIcon.setVisibility(View.GONE);
        }
    }

    public void setPublished(Long published) {
        // Null, zero and negative times hide the label; any positive value is formatted by
        // AppUtils.formatRelativeTimeOrEmpty.
        if (published != null && published > 0) {
            publishedText.setText(AppUtils.formatRelativeTimeOrEmpty(published));
            publishedText.setVisibility(View.VISIBLE);
        } else {
            publishedText.setVisibility(View.GONE);
        }
    }

    public abstract void setDescription(String description);

    public void setStatus(String status, ValueIndexLookup activity) {
        // A null or empty status hides the label. Otherwise the value activity.indexOf returns for
        // the status goes to setStatusColor, so activity must be non-null in that branch.
        if (status != null && status.length() > 0) {
            statusLabel.setText(status);
            setStatusColor(activity.indexOf(status));
            statusLabel.setVisibility(View.VISIBLE);
        } else {
            statusLabel.setVisibility(View.GONE);
        }
    }

    public void showBanner(String textBanner, int textColor, int bgColor) {
        // Sets the text and both colors on every call, so a reused view takes the current
        // settings.
        bannerText.setVisibility(View.VISIBLE);
        bannerText.setText(textBanner);
        bannerText.setTextColor(textColor);
        bannerText.setBackgroundColor(bgColor);
    }

    public void hideBanner() {
        bannerText.setVisibility(View.GONE);
    }

    public void setTypeIcon(int iconResId) {
        // Resource ids of 0 or less hide the icon instead of loading it.
        if (iconResId > 0) {
            typeIcon.setImageResource(iconResId);
            typeIcon.setVisibility(View.VISIBLE);
        } else {
            typeIcon.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public ImageView getImage() {
        return image;
    }

    public void setPremium(int valid) {
        String text;
        // Codes 1 to 4 map to fixed labels; for example, 3 shows "Purchase Required". Any other
        // value, such as 0 or 5, hides the label and returns before any text is set.
        switch (valid) {
        case 1: // ready
            text = "Premium Ready";
            break;

        case 2: // preview
            text = "Premium Preview";
            break;
        case 3: // purchase
            text = "Purchase Required";
            break;
        case 4: // binding
            text = "Binding Required";
            break;
        default:
            premiumText.setVisibility(View.GONE);
            return;
        }

        premiumText.setText(text);
        premiumText.setVisibility(View.VISIBLE);

    }

    /**
     * if resource id <1, no icon will show
     */
    public void setExperienceIcon(int resId) {
        if (resId > 0) {
            experienceIcon.setImageResource(resId);
            experienceIcon.setVisibility(View.VISIBLE);
        } else {
            experienceIcon.setVisibility(View.GONE);
        }
    }
}
