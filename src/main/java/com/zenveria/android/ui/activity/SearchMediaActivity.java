/*
 * Search screen over channels and items. A ViewPager holds the folder and item result tabs of a
 * SearchPagerAdapter, whose data is loaded by a ChannelTreeLoader on a background executor at
 * start and after each channel sync event. The query lives in lastQuery: it is saved with both
 * result lists, restored in onCreate, written back into the search field when the menu is built,
 * and reapplied on each resume. updateResultsVisibility switches between the pager, a hint and an
 * empty-results message by result count and query length. Clicks open a collection as a channel
 * and any other item through the downloader, and a long press on any tab but the first offers to
 * locate the item in folders.
 */
package com.zenveria.android.ui.activity;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.zenveria.android.ContentManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.event.ChannelSyncResultEvent;
import com.zenveria.android.model.DirectoryType;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.adapter.SearchPagerAdapter;
import com.zenveria.android.ui.adapter.SearchResultsAdapter;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.ui.useritem.model.BaseItem;
import com.zenveria.android.ui.useritem.model.CollectionItem;
import com.zenveria.android.ui.widget.SlidingTabLayout;
import com.zenveria.android.utils.MediaEntryUtils;
import com.zenveria.android.video.escomedytv.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMediaActivity extends BasePlayerActivity implements AdapterView.OnItemClickListener,
      BrowsingFragment.SearchAdapterHolder {

   static final Logger log = Logger.createNamed(SearchMediaActivity.class.getSimpleName());

   /**
    * Last query text. It is saved and restored under lastSearchQueryExtra and reapplied to the
    * adapter in onResume when non-empty.
    */
   String lastQuery;
   private SearchView searchView;
   private SlidingTabLayout tabs;
   EditText searchText;
   ViewPager resultsPager;
   SearchPagerAdapter searchAdapter;

   private void addLocateMenuItem(final ContextMenu menu, final ItemId id) {

      // Uses group 0 and id 1. The click listener carries the id of the item the menu was opened
      // for.
      menu.add(0, 1, 0, R.string.locate_in_folders).setOnMenuItemClickListener(new ChannelMenuClickListener(this, id));
   }

   /**
    * Also moves the cursor to the end of the restored text. An empty or null query leaves the
    * field unchanged.
    */
   private void restoreQuery(final EditText searchText) {
      if (!TextUtils.isEmpty(lastQuery)) {
         searchText.setText(lastQuery);
         searchText.setSelection(lastQuery.length());
      }
   }

   private void setupSearchView(final SearchView searchView) {
      final SearchManager sm = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

      styleSearchText(searchView);

      searchView.setOnQueryTextListener(new SearchQueryListener(this));
      searchView.setSearchableInfo(sm.getSearchableInfo(getComponentName()));
   }

   /**
    * Finds the SearchView's inner text field by its platform resource name. When the lookup gives
    * 0, nothing is styled or wired. This uses tabs, so it must run after onCreate has set that
    * field.
    */
   private void styleSearchText(final SearchView searchView) {
      final int textViewId = getResources().getIdentifier("android:id/search_src_text", null, null);
      if (textViewId != 0) {
         searchText = (EditText) searchView.findViewById(textViewId);
         restoreQuery(searchText);

         searchText.setOnEditorActionListener(new SearchEditorActionListener(this));

         searchText.setOnFocusChangeListener(new SearchFocusListener(this));

         // resolveSearchTextColor returns the resolved search text color.
         final int textColor = resolveSearchTextColor();

         searchText.setTextColor(textColor);

         tabs.setTitleColor(textColor);

         final TextView textView = (TextView) findViewById(R.id.empty_search_results_textview);
         textView.setTextColor(textColor);

         final TextView hintResult = (TextView) findViewById(R.id.search_hint_textview);
         hintResult.setTextColor(textColor);
      }
   }

   /**
    * Same lookup as styleSearchText, but it only puts the query back, with no listeners or
    * colours.
    */
   private void restoreSearchText(final SearchView searchView) {
      final int textViewId = getResources().getIdentifier("android:id/search_src_text", null, null);
      if (textViewId != 0) {
         final EditText searchText = (EditText) searchView.findViewById(textViewId);
         restoreQuery(searchText);
      }
   }

   /**
    * Here color and attrId hold resource ids, not colours; only the final getColor turns one into
    * a colour value. For example, an app that defines only splash_text_color gets that colour.
    */
   private int resolveSearchTextColor() {
      final Resources res = getResources();
      final String pkgName = getPackageName();

      int color;
      int attrId;

      // falls back to splash_text_color, then to the default color
      color = res.getIdentifier("search_text_color", "color", pkgName);
      if (color == 0) {
         attrId = res.getIdentifier("splash_text_color", "color", pkgName);
      } else {
         attrId = color;
      }

      if (attrId == 0) {
         attrId = R.color.default_search_text_color;
      }

      return res.getColor(attrId);
   }

   /**
    * Loads the background for the current content source slug, and ThumbnailCallback receives the
    * result.
    */
   private void applyTheme() {
      final Resources r = getResources();

      final ContentManager paths = Zenveria.getContentSources();
      final String appContext = paths.getCurrentSlug();

      final DrawableManager tracker = Zenveria.getViewController();
      tracker.loadBackground(r, appContext).setListener(new ThumbnailCallback(this, r));
   }

   private void loadSearchData() {
      Zenveria.getBackgroundExecutor().execute(new ChannelTreeLoader(this));
   }

   /**
    * Pager and tabs show only when the adapter has results, and the hint shows until the query has
    * at least 2 characters. With query "a", the hint stays. With "ab" and no results, the hint
    * hides and the empty message reads the search_result_empty text followed by "ab" in quotes.
    * The adapter is notified only when that message is not shown.
    */
   public void updateResultsVisibility(final String query) {
      final boolean isAdapterEmpty = searchAdapter.isEmpty();
		final boolean isQuery2 = query != null && query.length() >= 2;

      resultsPager.setVisibility(isAdapterEmpty ? View.GONE : View.VISIBLE);
      tabs.setVisibility(isAdapterEmpty ? View.GONE : View.VISIBLE);
      tabs.setViewPager(resultsPager);

      findViewById(R.id.search_hint_textview).setVisibility(isQuery2 ? View.GONE : View.VISIBLE);

      final TextView emptyResult = (TextView) findViewById(R.id.empty_search_results_textview);
		if (isQuery2 && isAdapterEmpty) {
         emptyResult.setVisibility(View.VISIBLE);
         emptyResult.setText(new StringBuilder(getString(R.string.search_result_empty)).append('"').append(query).append('"').toString());
      } else {
         emptyResult.setVisibility(View.GONE);
         searchAdapter.notifyDataSetChanged();
      }
   }

   @Override public SearchResultsAdapter getFoldersAdapter() {
      return searchAdapter.getFoldersAdapter();
   }

   @Override public SearchResultsAdapter getItemsAdapter() {
      return searchAdapter.getItemsAdapter();
   }

   /**
    * Receives Otto events once registered in onResume, and reloads the search data after every
    * channel sync.
    */
   @com.squareup.otto.Subscribe public void onChannelSyncResult(final ChannelSyncResultEvent event) {
      loadSearchData();
   }

   @Override protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      final ActionBar actionBar = getActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);

      // lastQuery is read before the adapter exists, so the restored results below can be filtered
      // by it.
      if (savedInstanceState != null) {
         lastQuery = savedInstanceState.getString("lastSearchQueryExtra");
      }

      setContentView(R.layout.search_layout);

      resultsPager = (ViewPager) findViewById(R.id.search_pager);

      final DeviceSettings deviceSettings = Zenveria.getDatabase().loadDeviceSettings(zenveriaEvents.getStorageManager().getCurrentContext().getContentSourceSlug());
      searchAdapter = new SearchPagerAdapter(getSupportFragmentManager(), this, deviceSettings);
      resultsPager.setAdapter(searchAdapter);

      tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
      tabs.setViewPager(resultsPager);

      // Saved results are reused only when both lists were saved, which onSaveInstanceState does
      // only when both are non-empty. Otherwise the data is loaded again.
      if (savedInstanceState != null) {
			final List folders = (List) savedInstanceState.getSerializable("channelElementsExtra");
			final List items = (List) savedInstanceState.getSerializable("itemElementsExtra");
         if (folders != null && items != null) {
            searchAdapter.setSearchResults(lastQuery, folders, items);
            searchAdapter.applyQuery(lastQuery);
         } else {
            loadSearchData();
         }
      } else {
         loadSearchData();
      }

      applyTheme();
   }

   /**
    * No menu is added without menu info or on the first tab. On other tabs, the long-pressed
    * position is looked up in that tab's results.
    */
   @Override public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      if (menuInfo == null) return;

      final int currentItem = resultsPager.getCurrentItem();
      if (currentItem == 0) return;

      final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final BaseItem item = searchAdapter.getSearchItem(info.position, currentItem);
      if (!TextUtils.isEmpty(item.getTitle())) {
         menu.setHeaderTitle(item.getTitle());
      }

      addLocateMenuItem(menu, ItemId.ofSlugs(item.getProviderId(), item.getMediaId(), item.getOwnerId()));
   }

   @Override public boolean onCreateOptionsMenu(final Menu menu) {
      getMenuInflater().inflate(R.menu.search_options_menu, menu);
      final MenuItem item = menu.findItem(R.id.search);

      searchView = (SearchView) item.getActionView();
      if (!TextUtils.isEmpty(lastQuery)) {
         restoreSearchText(searchView);
      }

      // Expanding right away keeps the search field open as soon as the screen shows.
      item.expandActionView();
      setupSearchView(searchView);

      item.setOnActionExpandListener(new SearchCollapseListener(this));

      return true;
   }

   /**
    * Rows with no item or no provider id are ignored. Collections open as channels, and anything
    * else is opened by the downloader with DirectoryType.UNSWIPABLE.
    */
   @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      final BaseItem item = (BaseItem) parent.getAdapter().getItem(position);
      if (item == null || item.getProviderId() == null) return;

      final ItemId itemId = item.getItemId();
      if (item instanceof CollectionItem) {
         MediaEntryUtils.openChannel(this, zenveriaEvents.getPlaylistStore().getItemPiece(itemId));
      } else {
         zenveriaEvents.getDownloader().openItem(this, itemId, DirectoryType.UNSWIPABLE);
      }
   }

   /**
    * Unknown items return false without calling the superclass.
    */
   @Override public boolean onOptionsItemSelected(final MenuItem item) {
      boolean consumed = true;
      switch (item.getItemId()) {
      case R.id.search:
         onSearchRequested();
         break;
      case android.R.id.home:
         finish();
         break;
      default:
         consumed = false;
      }
      return consumed;
   }

   @Override public boolean onPrepareOptionsMenu(final Menu menu) {
      return true;
   }

   @Override protected void onResume() {
      super.onResume();
      // Registers on every resume so that onChannelSyncResult receives events.
      zenveriaEvents.register(this);

      if (!TextUtils.isEmpty(lastQuery)) {
         searchAdapter.applyQuery(lastQuery);
      }
   }

   /**
    * Results are saved only when both lists are non-empty, copied into ArrayLists so they can be
    * stored as Serializable.
    */
   @Override protected void onSaveInstanceState(final Bundle outState) {
      outState.putString("lastSearchQueryExtra", lastQuery);

      final List folderItems = searchAdapter.getFolderItems();
      final List items = searchAdapter.getItems();
      if (folderItems != null && !folderItems.isEmpty() && items != null && !items.isEmpty()) {
         outState.putSerializable("channelElementsExtra", new ArrayList<>(folderItems));
         outState.putSerializable("itemElementsExtra", new ArrayList<>(items));
      }

      super.onSaveInstanceState(outState);
   }
}
