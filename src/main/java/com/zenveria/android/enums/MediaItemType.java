package com.zenveria.android.enums;

import android.content.Context;

import com.zenveria.android.video.escomedytv.R;

/**
 * The kind of media an item holds, as shown to the user (filters, list and grid icons).
 * Several DocumentTypes can share one MediaItemType.
 */
public enum MediaItemType {

    UNKNOWN(R.string.media_type_unknown, R.drawable.doctype_unsupported_dark, R.drawable.doctype_unsupported_white, false, false),
    VIDEO(R.string.media_type_video, R.drawable.doctype_video_dark, R.drawable.doctype_video_white, true, true),
    AUDIO(R.string.media_type_audio, R.drawable.doctype_audio_dark, R.drawable.doctype_audio_white, true, true),
    PDF(R.string.media_type_pdf, R.drawable.doctype_pdf_dark, R.drawable.doctype_pdf_white, true, true),
    WWW(R.string.media_type_www, R.drawable.doctype_www_dark, R.drawable.doctype_www_white, true, false),
    YOUTUBE(R.string.media_type_youtube, R.drawable.doctype_youtube_dark, R.drawable.doctype_youtube_white, true, false),
    IMAGE(R.string.media_type_image, R.drawable.doctype_image_dark, R.drawable.doctype_image_white, true, true),
    INTERACTIVE(R.string.media_type_interactive, R.drawable.doctype_interactive_dark, R.drawable.doctype_interactive_white, true, true),
    MSWORD(R.string.media_type_msword, R.drawable.doctype_msword_dark, R.drawable.doctype_msword_white, true, true),
    MSPOWERPOINT(R.string.media_type_mspowerpoint, R.drawable.doctype_mspowerpoint_dark, R.drawable.doctype_mspowerpoint_white, true, true),
    MSEXCEL(R.string.media_type_msexcel, R.drawable.doctype_msexcel_dark, R.drawable.doctype_msexcel_white, true, true),
    IBOOK(R.string.media_type_ibook, R.drawable.doctype_unsupported_dark, R.drawable.doctype_unsupported_white, false, false),
    KEYNOTE(R.string.media_type_keynote, R.drawable.doctype_unsupported_dark, R.drawable.doctype_unsupported_white, false, false);

    private final int titleResId;

    private final int listIconResId;

    private final int gridIconResId;

    private final boolean supported;

    private final boolean downloadable;

    private MediaItemType(final int titleResId, final int listIconResId, final int gridIconResId,
                          final boolean supported, final boolean downloadable) {
        this.titleResId = titleResId;
        this.listIconResId = listIconResId;
        this.gridIconResId = gridIconResId;
        this.supported = supported;
        this.downloadable = downloadable;
    }

    /**
     * False for types no viewer on this device can open (MediaCacheManager shows cant_open_type).
     */
    public boolean isSupported() {
        return supported;
    }

    /**
     * Web pages and YouTube videos are always opened online; everything else can be kept offline.
     */
    public boolean isDownloadable() {
        return downloadable;
    }

    public String getTitle(final Context context) {
        return context.getString(titleResId);
    }

    /**
     * Icon for list rows (dark on a light background).
     */
    public int getListIconResourceId() {
        return listIconResId;
    }

    /**
     * Icon for grid cells (white on the thumbnail).
     */
    public int getGridIconResourceId() {
        return gridIconResId;
    }
}
