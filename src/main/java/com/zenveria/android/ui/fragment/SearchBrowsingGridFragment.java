/*
 * Grid-mode search results pane that takes its adapter and item-click handling from the hosting
 * activity instead of holding data itself. A flag stored in the arguments at creation chooses
 * between the activity's folders adapter and its items adapter. Both are wired in
 * onActivityCreated, before the parent's own onActivityCreated runs. The banner flag is set before
 * the parent builds the view.
 */
package com.zenveria.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.zenveria.android.ui.fragment.BrowsingFragment.SearchAdapterHolder;

public class SearchBrowsingGridFragment extends GridModeFragment {
  private static final String EXTRA_FOR_FOLDER = "forFolderExtra";
  private boolean isForFolder;

  /**
   * Create a new instance of this fragment.
   *
   * @param isForFolder to determine if this fragment is for a folder or item search
   * @return A new instance of this fragment
   */
  public static GridModeFragment newInstance(boolean isForFolder) {
    SearchBrowsingGridFragment fragment = new SearchBrowsingGridFragment();

    Bundle args = new Bundle();
    args.putBoolean(EXTRA_FOR_FOLDER, isForFolder);
    fragment.setArguments(args);
    // Retained so the instance and its adapter survive configuration changes of the activity.
    fragment.setRetainInstance(true);

    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();

    Bundle extras = getArguments();
    // With no arguments the flag stays false and the items adapter is chosen.
    if (extras != null) {
      isForFolder = getArguments().getBoolean(EXTRA_FOR_FOLDER);
    }

    // If the activity is not a SearchAdapterHolder, no adapter is set here.
    if (activity instanceof SearchAdapterHolder) {
      SearchAdapterHolder holder = (SearchAdapterHolder) activity;
      ListAdapter adapter = isForFolder ? holder.getFoldersAdapter() : holder.getItemsAdapter();
      setListAdapter(adapter);
    }

    if (activity instanceof AdapterView.OnItemClickListener) {
      setOnItemClickListener((AdapterView.OnItemClickListener) activity);
    }

    // Adapter and listener are already in place when the parent's onActivityCreated runs.
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Set before delegating so the parent's onCreateView sees it.
    withoutBanner = true;
    return super.onCreateView(inflater, container, savedInstanceState);
  }
}
