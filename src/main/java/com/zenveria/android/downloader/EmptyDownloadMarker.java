/*
 * Declares a package-private class with no fields, methods or supertype beyond Object.
 */
package com.zenveria.android.downloader;

class EmptyDownloadMarker {}
