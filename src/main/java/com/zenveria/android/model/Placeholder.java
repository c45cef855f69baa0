/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenveria.android.model;

class Placeholder {
}
