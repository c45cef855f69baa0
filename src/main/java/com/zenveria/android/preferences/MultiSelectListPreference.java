package com.zenveria.android.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

/**
 * List preference in which several entries can be checked. The checked entry values are stored as
 * a string set under the preference's key.
 */
public class MultiSelectListPreference extends ListPreference {

    boolean[] checkedItems;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The stored value is a string set, read when the dialog opens.
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] values = getEntryValues();
        Set<String> selected = getSharedPreferences().getStringSet(getKey(), new HashSet<String>());
        checkedItems = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checkedItems[i] = selected.contains(values[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checkedItems, new MultiChoiceListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && checkedItems != null) {
            CharSequence[] values = getEntryValues();
            Set<String> selected = new HashSet<String>();
            for (int i = 0; i < values.length; i++) {
                if (checkedItems[i]) {
                    selected.add(values[i].toString());
                }
            }
            if (callChangeListener(selected)) {
                persistStringSet(selected);
            }
        }
    }
}
