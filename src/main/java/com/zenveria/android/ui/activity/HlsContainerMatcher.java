/*
 * Object whose equals is true for any MediaMode whose container type is HLS, whatever the matcher
 * itself holds. The argument is cast without a check, so a non-MediaMode throws
 * ClassCastException.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.pieces.MediaMode;

class HlsContainerMatcher {

    @Override
    public boolean equals(Object other) {
        MediaMode mode = (MediaMode) other;
        return (mode.getContainerType() == ContainerType.HLS);
    }

    @Override
    public int hashCode() {
        // The hash is fixed, taken from the HLS constant's name, and does not depend on the
        // instance.
        return ContainerType.HLS.name().hashCode();
    }

    final BasePlayerActivity activity;

    HlsContainerMatcher(BasePlayerActivity a) {
        this.activity = a;
    }
}
