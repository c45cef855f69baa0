/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.zenveria.android.model;

class ModelMarker {
}
