/*
 * Binds User objects to rows or cells, labelling each with the content source's title and using
 * the source's image URL as the thumbnail. create selects the grid or list subclass from the
 * browse model. bindView gives the shared add-account user its own title and no image.
 */
package com.zenveria.android.ui.useritem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.User;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.ChooseAccountActivity;
import com.zenveria.android.video.escomedytv.R;

public abstract class UserRenderer extends BaseRenderer<User> {

    /**
     * Shared loader, obtained when the class initialises.
     */
    protected static final DrawableManager imageLoader = Zenveria.getViewController();

    protected final GridLayoutSizes imageCache;
    protected final String channelLabel;
    protected final String fallbackUrl;

    protected UserRenderer(String channelLabel, String fallbackUrl, GridLayoutSizes imageCache) {
        this.channelLabel = channelLabel;
        this.fallbackUrl = fallbackUrl;
        this.imageCache = imageCache;
    }

    public static UserRenderer create(final BrowseModel browseModel, GridLayoutSizes imageCache,
            ContentSource contentSource) {
        // A null browseModel throws NullPointerException; unlisted values reach the exception
        // below.
        switch (browseModel) {
        case GRID:
            return new GridUserItem(contentSource.getTitle(), contentSource.getImageUrl(), imageCache);
        case LIST:
            return new ListUserItem(contentSource.getTitle(), contentSource.getImageUrl(), imageCache);
        }

        throw new IllegalArgumentException("Unsupported browseModel");
    }

    @Override
    public void bindView(View view, User user, int position) {
        SimpleItemHolder holder = SimpleItemHolder.getOrCreate(view);
        Context context = view.getContext();

        // only show user image and "add account" text for add account button
        String title = null;
        String desc = null;
        String imgUrl = fallbackUrl;

        // This is a reference comparison: only the exact addAccountUser instance gets the add-user
        // string, no description, and a null image URL passed to setIcon with the default
        // thumbnail.
        if (ChooseAccountActivity.addAccountUser == user) {
            title = context.getString(R.string.add_user);
            desc = null;
            imgUrl = null;
        } else {
            title = user.getDisplayName();
            // Example: channelLabel "News" and display name "User1" give "News's channel for user:
            // User1". These users keep fallbackUrl as their image.
            desc = channelLabel + "'s channel for user: " + user.getDisplayName();
        }

        holder.setTitle(title);
        holder.setDescription(desc);

        ImageView imgView = holder.getImage();
        imageLoader.setIcon(imgView, getDefaultThumbnail(), imgUrl, getThumbnailSize());
    }

    protected abstract int getThumbnailSize();

    protected abstract int getDefaultThumbnail();
}
