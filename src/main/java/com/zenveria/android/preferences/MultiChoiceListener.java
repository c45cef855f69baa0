/*
 * Records each checkbox toggle of a multi-select dialog into its preference.
 */
package com.zenveria.android.preferences;

import android.content.DialogInterface;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final MultiSelectListPreference preference;

    MultiChoiceListener(final MultiSelectListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Indexed by choice position, so checkedItems needs one entry per listed choice or the
        // write throws.
        preference.checkedItems[which] = isChecked;
    }
}
