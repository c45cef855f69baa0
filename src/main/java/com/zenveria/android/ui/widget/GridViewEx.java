/*
 * Grid view that can show one header view by wrapping the supplied adapter in a HeaderListAdapter.
 * Calls must come in order: setNumColumns and setHeaderView before setAdapter. setAdapter throws
 * while the column count is unset, and setHeaderView throws once an adapter exists.
 * getPositionInAdapter turns a clicked grid position back into a position in the caller's own
 * adapter.
 */
package com.zenveria.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zenveria.android.ui.adapter.HeaderListAdapter;

public class GridViewEx extends GridView {

  private View headerView;
  private HeaderListAdapter headerAdapter;
  /**
   * Copy of the value passed to setNumColumns; it stays 0 until that is called.
   */
  private int numberOfColumns;

  public GridViewEx(Context context) {
    super(context);
  }

  public GridViewEx(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GridViewEx(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public int getHeaderViewsCount() {
    int count = 0;

    if (headerView != null) {
      count = 1;
    }
    return count;
  }

  public int getPositionInAdapter(int clickPosition) {
    int positionInAdapter = clickPosition;

    if (headerAdapter != null) {
      // Shifts by the header adapter's reported header count; if it reports 3, click position 5
      // maps to 2.
      positionInAdapter = clickPosition - headerAdapter.getHeaderViewCount();
    }
    return positionInAdapter;
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    if (numberOfColumns <= 0) {
      throw new IllegalStateException("Number of colums should be set firstly");
    }

    if (headerView != null) {
      // The column count passed here is why setNumColumns must precede setAdapter.
      headerAdapter = new HeaderListAdapter(adapter, numberOfColumns);
      headerAdapter.setHeaderView(headerView);
      super.setAdapter(headerAdapter);
    } else {
      // With no header the adapter is used unwrapped and positions need no shift.
      super.setAdapter(adapter);
    }
  }

  public void setHeaderView(View v) {
    if (super.getAdapter() != null) {
      throw new IllegalStateException("Cannot add header view to list -- setAdapter has already been called.");
    }

    headerView = v;
  }

  @Override
  public void setNumColumns(int numColumns) {
    numberOfColumns = numColumns;
    super.setNumColumns(numColumns);
  }
}
