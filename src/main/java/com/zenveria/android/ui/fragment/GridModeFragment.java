/*
 * Grid implementation of BrowsingFragment, built on GridViewEx. The adapter and click listener can
 * be set before or after the view exists: they are kept in fields and applied in onCreateView, or
 * straight away if the grid is already there. Unless withoutBanner is set, a banner header carries
 * the title, subtitle and banner image. Grid positions are translated to adapter positions for
 * clicks and context menus, and any position that maps to a negative value is ignored. A column
 * count can be passed through the arguments.
 */
package com.zenveria.android.ui.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.ui.ImageLoadState;
import com.zenveria.android.ui.useritem.Recyclable;
import com.zenveria.android.ui.widget.GridViewEx;
import com.zenveria.android.video.escomedytv.R;

public class GridModeFragment extends BrowsingFragment {
    private static final String EXTRA_NUMBER_OF_COLUMNS = "zenveria:numberOfColumns";
    /**
     * Must be set before onCreateView. When true, bannerLayout stays null, so applyTitle does
     * nothing.
     */
    protected boolean withoutBanner;
    private View bannerLayout;
    GridViewEx gridView;
    private ImageView backgroundView;
    private AdapterView.OnItemClickListener itemClickListener;
    private ListAdapter listAdapter;

    public GridModeFragment() {
    }

    public static GridModeFragment newInstance() {
        return new GridModeFragment();
    }

    public static GridModeFragment newInstance(int numberOfColumns) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_NUMBER_OF_COLUMNS, numberOfColumns);
        GridModeFragment gridModeFragment = new GridModeFragment();
        gridModeFragment.setArguments(b);
        return gridModeFragment;
    }
    
    @Override
    protected void applyTitle(CharSequence title, CharSequence subtitle) {
        // With no banner yet, the title is only kept by the base class, and fireOnCreateView
        // re-applies it once the banner is inflated.
        if (bannerLayout != null) {
            View banner = bannerLayout.findViewById(R.id.banner);
            ((TextView)banner.findViewById(R.id.banner_text1)).setText(title);
            ((TextView)banner.findViewById(R.id.banner_text2)).setText(subtitle);
        }
    }
    
    @Override
    public AsyncTask<Void, Void, Bitmap> createBannerLoadingTask(ImageLoadState state) {
        View bannerView = bannerLayout.findViewById(R.id.banner);
        ImageView bannerImageView = (ImageView) bannerView.findViewById(R.id.banner_image);
        // The state is enabled before loadBanner receives it, together with the banner view and
        // its image view.
        state.setEnabled(true);
        return Zenveria.getViewController().loadBanner(bannerView, bannerImageView, state);
    }
    
    @Override
    public AbsListView getScrollableView() {
        return gridView;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Grid positions are mapped to adapter positions; negative means no adapter item.
        int mappedPos = gridView.getPositionInAdapter(info.position);
        // With a negative mapped position no menu is built. Otherwise info.position is
        // overwritten, so the base class and later menu handling see the adapter index.
        if (mappedPos >= 0) {
            info.position = mappedPos;
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the returned view.
        View result = inflater.inflate(R.layout.fragment_grid, null);
        gridView = (GridViewEx) result.findViewById(R.id.grid);
        backgroundView = (ImageView) result.findViewById(R.id.background);
        Bundle args =getArguments();
        if (args!=null) {
            // The default is -1, so a missing or non-positive value keeps the column count set by
            // the layout.
            int colNum = args.getInt(EXTRA_NUMBER_OF_COLUMNS, -1);
            if (colNum>0)
                gridView.setNumColumns(colNum);
        }
        if (!withoutBanner) {
            bannerLayout = inflater.inflate(R.layout.banner, null);
            // The banner becomes the grid's header view, which is why grid positions need mapping
            // before they reach the adapter.
            gridView.setHeaderView(bannerLayout);
        }
        // Applies an adapter and listener set before the view existed, because the setters only
        // stored them in that case.
        if (listAdapter!=null)
            gridView.setAdapter(listAdapter);
        if (itemClickListener != null)
            gridView.setOnItemClickListener(itemClickListener);

        // Every recycled cell goes to the shared Recyclable listener.
        gridView.setRecyclerListener(Recyclable.recycleListener);

        // Called after the adapter, listener and banner are in place, so the re-applied title
        // reaches the new banner and listeners see a configured grid.
        fireOnCreateView(GridModeFragment.this, result, savedInstanceState);
        registerForContextMenu(gridView);
        return result;
    }

    @Override
    public void setBackgroundImage(Bitmap bm) {
        // A null bitmap is ignored, leaving any earlier image and visibility unchanged.
        if (bm!=null) {
            backgroundView.setImageBitmap(bm);
            backgroundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        this.listAdapter = adapter;
        if (gridView!=null)
            gridView.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        // Wraps the caller's listener so it always receives an adapter position. A click whose
        // position maps to a negative value, such as one that falls outside the adapter's items,
        // is dropped.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int mappedPos = gridView.getPositionInAdapter(position);
                if (mappedPos>=0)
                    listener.onItemClick(adapterView, view, mappedPos, id);
            }
        };
        if (gridView!=null)
            gridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public boolean supportsBackgroundImage() {
        // True only after onCreateView has assigned the background view.
        return backgroundView!=null;
    }
}
