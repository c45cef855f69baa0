/*
 * Shows a one-based page indicator such as "5" and "/12", built from a zero-based current index
 * and a total, and opens a go-to-page dialog when the page number is tapped. The host pushes
 * values through setCurrentPage and setTotalCount. These redraw only while a view exists;
 * otherwise the stored fields are shown by the next onCreateView. The fields survive recreation
 * through the retained instance and through the saved-state bundle.
 */
package com.zenveria.android.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenveria.android.ui.dialog.GoToPageFragmentDialog;
import com.zenveria.android.video.escomedytv.R;

public class PageNumberFragment extends Fragment {

    private static final String TOTAL_EXTRA = "totalExtra";

    private static final String CURRENT_EXTRA = "currentExtra";

    /**
     * Zero-based page index; it is displayed plus one.
     */
    private int current;

    int total;


    /**
     * Writes both text views from the fields, e.g. current 4 and total 12 give "5" and "/12".
     */
    private void updateView(View view) {
        ((TextView) view.findViewById(R.id.page_number_select_textview)).setText(String.valueOf(current + 1));
        ((TextView) view.findViewById(R.id.page_number_total_textview)).setText("/" + String.valueOf(total));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_count, container, false);
        // Bundle values, when present, overwrite the fields before the first updateView below.
        if (savedInstanceState != null) {
            total = savedInstanceState.getInt(TOTAL_EXTRA);
            current = savedInstanceState.getInt(CURRENT_EXTRA);
        }
        view.findViewById(R.id.page_number_select_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                // The dialog receives only the total page count, not the current page.
                GoToPageFragmentDialog.getGoToPageDialog(total).show(fm, "goToPage");
            }
        });
        updateView(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TOTAL_EXTRA, total);
        outState.putInt(CURRENT_EXTRA, current);
    }

    public void setCurrentPage(int current) {
        this.current = current;
        updateView();
    }

    public void setTotalCount(int total) {
        this.total = total;
        updateView();
    }

    private void updateView() {
        // getView is null before onCreateView and after the view is destroyed, so a setter called
        // then only stores its value.
        View view = getView();
        if (view != null) updateView(view);
    }
}
