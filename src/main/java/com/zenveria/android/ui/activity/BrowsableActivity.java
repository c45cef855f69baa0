/*
 * Base for browsing screens that keeps one cached browse model and one browsing fragment. On every
 * resume it reloads the model and hands it to the subclass's applyBrowseModel only when the loaded
 * value differs from the cached one. getBrowseModel loads the model lazily, and reapplyBrowseModel
 * pushes the cached model again without reloading. The title setter and the browser fragment are
 * stored so later callers reuse the same instances.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.video.escomedytv.R;

/**
 * Provide basic functionality for media browsing activities.
 * 
 */
public abstract class BrowsableActivity extends BasePlayerActivity {

    /**
     * Created on first call to getTitleSetter and reused afterwards.
     */
    private TitleSetter titleSetter;

    /**
     * Null until getBrowseModel or updateBrowseModel first loads it.
     */
    private BrowseModel browseModel;

    private BrowsingFragment browser;

    protected abstract void applyBrowseModel(final BrowseModel browseModel);

    /**
     * Compares by reference, so a newly loaded model only reaches applyBrowseModel when it is a
     * different object; on the first resume the null cache makes any non-null model count as a
     * change.
     */
    public void updateBrowseModel() {
        final BrowseModel newBrowseModel = loadBrowseModel();
        if (newBrowseModel != browseModel) {
            this.browseModel = newBrowseModel;
            applyBrowseModel(browseModel);
        }
    }

    /**
     * The fragment is kept in the field before the transaction commits, so getBrowser returns it
     * right away.
     */
    protected void showBrowser(BrowsingFragment browser) {
        this.browser = browser;
        getSupportFragmentManager().beginTransaction().replace(
                R.id.browserContainer, browser, "zenveria:browser").commit();
    }

    /**
     * Return a TitleSetter instance for this activity.
     */
    public TitleSetter getTitleSetter() {
        if (titleSetter == null) {
            titleSetter = new ActionBarTitleSetter(this);
        }
        return titleSetter;
    }

    /**
     * Apply the current browse model again.
     */
    protected final void reapplyBrowseModel() {
        // Applies the cached model even if it has not changed, loading it first if nothing is
        // cached yet.
        applyBrowseModel(getBrowseModel());
    }

    /**
     * Return a BrowseModel instance for this activity.
     */
    public final BrowseModel getBrowseModel() {

        if (browseModel == null) {
            browseModel = loadBrowseModel();
        }
        return browseModel;
    }

    public GridLayoutSizes getSettings() {
        return BasePlayerActivity.zenveriaEvents.getMediaDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume lets a default model changed while the activity was paused take
        // effect.
        updateBrowseModel();
    }

    /**
     * Return a (new) BrowseModel instance
     */
    protected BrowseModel loadBrowseModel() {
        // Subclasses may override this to choose a different source for the model.
        return getStatusHelper().getDefaultBrowseModel();
    }

    protected BrowsingFragment getBrowser() {
        return browser;
    }

}
