/*
 * Abstract base for the screens that show browsable content as a list or a grid. The static
 * factories pick the concrete subclass from a BrowseModel. The title is stored here and pushed to
 * the subclass through applyTitle, both when it is set and again when the subclass calls
 * fireOnCreateView. That second call also notifies the registered CreateViewListeners.
 * Pull-to-refresh is wired to the hosting activity in onViewCreated, and stopRefreshing hides its
 * spinner after a fixed delay.
 */
package com.zenveria.android.ui.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.ui.ImageLoadState;
import com.zenveria.android.ui.activity.TitleSetter;
import com.zenveria.android.ui.adapter.SearchResultsAdapter;
import com.zenveria.android.video.escomedytv.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BrowsingFragment extends ZenveriaFragment implements TitleSetter {

    /**
     * Delay in milliseconds, passed to postDelayed, before stopRefreshing clears the refresh
     * spinner.
     */
    private static final int REFRESHING_TIME = 1000;

    /**
     * Exposes two separate adapters, one for items and one for folders, from a single holder.
     */
    public static interface SearchAdapterHolder {
        SearchResultsAdapter getItemsAdapter();
        
        SearchResultsAdapter getFoldersAdapter();
    }

    /**
     * Created lazily on the first addCreateViewListener call; null means no listener was ever
     * registered.
     */
    private List<CreateViewListener> createViewListeners;
    /**
     * The title and subtitle are kept so fireOnCreateView can re-apply them once a view exists to
     * show them.
     */
    private CharSequence title;
    private CharSequence subtitle;
    /**
     * Assigned in onViewCreated and null before it; stopRefreshing checks for that.
     */
    SwipeRefreshLayout swipeLayout;

    public static interface CreateViewListener {

        void onCreateView(BrowsingFragment fragment, View view, Bundle savedInstanceState);
    }

    protected BrowsingFragment() {
        super(false);
    }

    /**
     * Only GRID yields the grid fragment; every other value, null included, falls through to the
     * list fragment.
     */
    public static BrowsingFragment createBrowsingFragment(BrowseModel mode) {
        return mode==BrowseModel.GRID ? GridModeFragment.newInstance() : ListModeFragment.newInstance();
    }
    
    public static BrowsingFragment createSearchBrowsingFragment(BrowseModel mode, boolean hideFolders) {
        return mode==BrowseModel.GRID ? SearchBrowsingGridFragment.newInstance(hideFolders) : SearchBrowsingListFragment.newInstance(hideFolders);
    }
    
    /**
     * Listeners are kept in registration order, and duplicates are not filtered out.
     */
    public void addCreateViewListener(CreateViewListener listener) {
        if (createViewListeners==null)
            createViewListeners = new ArrayList<>(4);
        createViewListeners.add(listener);
    }
    
    /**
     * Final so the stored title and subtitle always match what was last applied; subclasses
     * customise only through applyTitle.
     */
    @Override
    public final void setTitle(CharSequence title, CharSequence subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        applyTitle(title, subtitle);
    }
    
    protected abstract void applyTitle(CharSequence title, CharSequence subtitle);
    
    public abstract void setListAdapter(ListAdapter adapter);
    
    public abstract void setOnItemClickListener(AdapterView.OnItemClickListener listener);
    
    public abstract AsyncTask<Void, Void, Bitmap> createBannerLoadingTask(ImageLoadState state);
    
    public abstract void setBackgroundImage(Bitmap bm);
    
    public abstract boolean supportsBackgroundImage();
    
    /**
     * Subclasses call this from their view creation. The stored title is re-applied first, so a
     * title set before the view existed becomes visible, and then each listener runs in
     * registration order.
     */
    protected void fireOnCreateView(BrowsingFragment f, View view, Bundle savedInstanceState) {
        applyTitle(title, subtitle);
        if (createViewListeners!=null && !createViewListeners.isEmpty()) {
            for (CreateViewListener l : createViewListeners)
                l.onCreateView(f, view, savedInstanceState);
        }
    }
    
    public abstract AbsListView getScrollableView();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout inflated by each subclass must contain a SwipeRefreshLayout with this id.
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh is only available when the hosting activity handles refreshes.
        if (getActivity() instanceof SwipeRefreshLayout.OnRefreshListener) {
            swipeLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) getActivity());
            swipeLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_blue_bright, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);   
        }
        else
            swipeLayout.setEnabled(false);
    }
    
    /**
     * Does nothing before onViewCreated. Otherwise the spinner stays visible for at least
     * REFRESHING_TIME (one second) before it is cleared.
     */
    public void stopRefreshing() {
        if (swipeLayout != null)
            swipeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            }, REFRESHING_TIME);
    }
}
