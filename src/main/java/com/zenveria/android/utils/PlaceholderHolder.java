/*
 * Package-private class that declares no members.
 */
package com.zenveria.android.utils;

class PlaceholderHolder {
}
