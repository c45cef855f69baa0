package com.zenveria.android.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.JsonXmlHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Per-type item tallies plus a channel count. Instances built by fromElements also carry a
 * per-label breakdown.
 */
public class ElementCounts implements Cloneable {


    //-------------------------------------------------------------------------
    // Instance Fields:
    //-------------------------------------------------------------------------

    private int channelCount;
    private int audioCount;
    private int videoCount;
    private int imageCount;
    private int pdfCount;
    private int wwwCount;
    private int youtubeCount;
    private int interactiveCount;
    private int wordCount;
    private int powerpointCount;
    private int excelCount;
    private int unknownCount;
    private int ibookCount;
    private int keynoteCount;

    /**
     * Set of all item status label keys encountered while computing counts.
     */
    private TreeSet<String> statusLabels;

    /**
     * Per-status-label ElementCounts: breaks down audio/video/image/etc counts
     * by normalized status label key. Lazily instantiated.
     */
    private HashMap<String, ElementCounts> countsByStatusLabel;

    //-------------------------------------------------------------------------
    // Helpers for filter-aware count queries
    //-------------------------------------------------------------------------

    /**
     * Sum counts across the given media types using the fixed per-type fields
     * (audioCount, videoCount, etc).
     */
    private int countFor(final Collection<MediaItemType> types) {
        // Each occurrence in types adds once, so a collection with duplicates counts a type twice.
        // Types without a case here add nothing.
        int count = 0;
        for (MediaItemType type : types) {
            switch (type) {
                case AUDIO:        count += audioCount;         break;
                case VIDEO:        count += videoCount;         break;
                case IMAGE:        count += imageCount;         break;
                case PDF:          count += pdfCount;           break;
                case WWW:          count += wwwCount;           break;
                case YOUTUBE:      count += youtubeCount;       break;
                case INTERACTIVE:  count += interactiveCount;   break;
                case MSWORD:       count += wordCount;          break;
                case MSPOWERPOINT: count += powerpointCount;    break;
                case MSEXCEL:      count += excelCount;         break;
                case UNKNOWN:      count += unknownCount;       break;
                case IBOOK:        count += ibookCount;         break;
                case KEYNOTE:      count += keynoteCount;       break;
                default:
                    break;
            }
        }
        return count;
    }

    /**
     * Get the per-status-label ElementCounts bucket for the given label key,
     * optionally creating it. Returns {@code null} when {@code create} is
     * false and no bucket exists yet.
     */
    private ElementCounts childCounts(final String labelKey, final boolean create) {
        // The map is created only when create is true, so lookups never allocate.
        if (countsByStatusLabel == null) {
            if (!create) return null;
            countsByStatusLabel = new HashMap<>();
        }
        ElementCounts counts = countsByStatusLabel.get(labelKey);
        if (counts == null && create) {
            counts = new ElementCounts();
            countsByStatusLabel.put(labelKey, counts);
        }
        return counts;
    }

    //-------------------------------------------------------------------------
    // Static Factory Methods:
    //-------------------------------------------------------------------------

    public static ElementCounts fromElements(final List<? extends AbstractElement> elements) {
        // Elements for which isChannel holds count only as channels, never by type. Elements
        // that are not AbstractItem, and items with a null type, are not counted at all. A null
        // list throws.
        ElementCounts counts = new ElementCounts();

        for (AbstractElement element : elements) {
            if ( element.isChannel() ) {
                counts.channelCount++;
            } else if ( element instanceof AbstractItem ) {
                AbstractItem item = (AbstractItem) element;
                MediaItemType type = item.getMediaItemType();
                if(type != null) {

                    //Increment counts by type:
                    counts.increment(type);

                    //Track the status label of this item; the TreeSet is
                    //created lazily:
                    String thumbnailUrl = item.getThumbnailUrl();
                    if (counts.statusLabels == null) {
                        counts.statusLabels = new TreeSet<>();
                    }
                    // The label recorded is the item's thumbnail URL as given, or "[NONE]" when it
                    // is null or empty.
                    counts.statusLabels.add(TextUtils.isEmpty(thumbnailUrl) ? "[NONE]" : thumbnailUrl);

                    // Bucket by normalized status label so filtered queries can sum the matching subset.
                    final String key = DeviceSettings.normalizeKey(thumbnailUrl);
                    // Buckets only ever count types; their channelCount stays 0.
                    counts.childCounts(key, true).increment(type);
                }
            }
        }

        return counts;
    }

    /** Increment the count for a specific MediaItemType on this ElementCounts instance. */
    private void increment(MediaItemType type) {
        // Types without a case here are silently not counted.
        switch (type) {
            case AUDIO:        audioCount++;        break;
            case VIDEO:        videoCount++;        break;
            case IMAGE:        imageCount++;        break;
            case PDF:          pdfCount++;          break;
            case WWW:          wwwCount++;          break;
            case YOUTUBE:      youtubeCount++;      break;
            case INTERACTIVE:  interactiveCount++;  break;
            case MSWORD:       wordCount++;         break;
            case MSPOWERPOINT: powerpointCount++;   break;
            case MSEXCEL:      excelCount++;        break;
            case UNKNOWN:      unknownCount++;      break;
            case IBOOK:        ibookCount++;        break;
            case KEYNOTE:      keynoteCount++;      break;
            default:
                break;
        }
    }

    /**
     * Add the given media type to the output set, if its count is greater than
     * zero.
     */
    private static void addTypeIfPresent(final MediaItemType type, final int count,
                                         final Set<MediaItemType> into) {
        // Only strictly positive counts qualify, so a negative count set through a setter is left
        // out.
        if (count > 0) {
            into.add(type);
        }
    }

    //-------------------------------------------------------------------------
    // Operations:
    //-------------------------------------------------------------------------

    public int getChannelCount() {
        return channelCount;
    }

    /**
     * Count the number of items that match the given MediaFilter.
     *
     *   - {@code null} or unfiltered: sum of all media type counts
     *     (the channel count is not included)
     *   - no label filter: sum of the counts of the allowed types
     *   - label filter: sum of the allowed type counts of the
     *     per-label buckets whose label the filter allows
     *
     * @param filter the active media filter, or null to count all items
     */
    public int countMatching(final MediaFilter filter) {
        // For example, audio 2 and video 3 with nothing else gives 5; channelCount is never
        // included.
        if (filter == null || filter.isUnfiltered()) {
            return audioCount + videoCount + imageCount + pdfCount
                 + wwwCount + youtubeCount + interactiveCount + wordCount
                 + powerpointCount + excelCount + unknownCount
                 + ibookCount + keynoteCount;
        }

        final Set<MediaItemType> allowedTypes = filter.getAllowedMediaTypes();
        // With no label filter, only the top-level per-type totals are used.
        if (filter.hasNoLabelFilter()) {
            return countFor(allowedTypes);
        }

        // Labeled path: walk the per-label map and include labels that match the filter.
        if (countsByStatusLabel == null) {
            return 0;
        }
        int count = 0;
        for (Map.Entry<String, ElementCounts> entry : countsByStatusLabel.entrySet()) {
            final String label = entry.getKey();
            // The label tested is the normalized bucket key, not the raw value kept in
            // statusLabels.
            if (filter.isLabelAllowed(label)) {
                count += entry.getValue().countFor(allowedTypes);
            }
        }
        return count;
    }

    public ElementCounts setChannelCount(int channelCount) {
        this.channelCount = channelCount;
        return this;
    }

    public ElementCounts add(final ElementCounts otherCount) {
        // Mutates and returns this instance. Sums are plain int additions and wrap on overflow.
        channelCount    += otherCount.channelCount;
        audioCount      += otherCount.audioCount;
        videoCount      += otherCount.videoCount;
        imageCount      += otherCount.imageCount;
        pdfCount        += otherCount.pdfCount;
        wwwCount        += otherCount.wwwCount;
        youtubeCount    += otherCount.youtubeCount;
        interactiveCount += otherCount.interactiveCount;
        wordCount       += otherCount.wordCount;
        powerpointCount += otherCount.powerpointCount;
        excelCount      += otherCount.excelCount;
        unknownCount    += otherCount.unknownCount;
        ibookCount      += otherCount.ibookCount;
        keynoteCount    += otherCount.keynoteCount;

        // Aggregate status labels
        if (otherCount.statusLabels != null && otherCount.statusLabels.size() > 0) {
            if (statusLabels == null) {
                statusLabels = new TreeSet<>();
            }
            statusLabels.addAll(otherCount.statusLabels);
        }

        // Aggregate per-label breakdowns
        if (otherCount.countsByStatusLabel != null) {
            for (Map.Entry<String, ElementCounts> entry : otherCount.countsByStatusLabel.entrySet()) {
                // Buckets merge by key. A bucket missing here is created empty and then filled by
                // add, so the other's bucket object is not shared.
                ElementCounts bucket = childCounts(entry.getKey(), true);
                bucket.add(entry.getValue());
            }
        }

        return this;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public ElementCounts setAudioCount(int audioCount) {
        this.audioCount = audioCount;
        return this;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public ElementCounts setVideoCount(int videoCount) {
        this.videoCount = videoCount;
        return this;
    }

    public int getPdfCount() {
        return pdfCount;
    }

    public ElementCounts setPdfCount(int pdfCount) {
        this.pdfCount = pdfCount;
        return this;
    }

    public int getWwwCount() {
        return wwwCount;
    }

    /**
     * Unlike setChannelCount and the first few setters, this one returns nothing and cannot be
     * chained.
     */
    public void setWwwCount(int wwwCount) {
        this.wwwCount = wwwCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public ElementCounts setImageCount(int imageCount) {
        this.imageCount = imageCount;
        return this;
    }

    public int getYoutubeCount() {
        return youtubeCount;
    }

    public void setYoutubeCount(int youtubeCount) {
        this.youtubeCount = youtubeCount;
    }

    public int getInteractiveCount() {
        return interactiveCount;
    }

    public void setInteractiveCount(int interactiveCount) {
        this.interactiveCount = interactiveCount;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getPowerpointCount() {
        return powerpointCount;
    }

    public void setPowerpointCount(int powerpointCount) {
        this.powerpointCount = powerpointCount;
    }

    public int getExcelCount() {
        return excelCount;
    }

    public void setExcelCount(int excelCount) {
        this.excelCount = excelCount;
    }

    public int getUnknownCount() {
        return unknownCount;
    }

    public void setUnknownCount(int unknownCount) {
        this.unknownCount = unknownCount;
    }

    public int getIbookCount() {
        return ibookCount;
    }

    public void setIbookCount(int ibookCount) {
        this.ibookCount = ibookCount;
    }

    public int getKeynoteCount() {
        return keynoteCount;
    }

    public void setKeynoteCount(int keynoteCount) {
        this.keynoteCount = keynoteCount;
    }

    /**
     * Returns the set of media item types that have a non-zero count on this
     * ElementCounts. Empty set means no items.
     */
    public Set<MediaItemType> typesPresent() {
        // EnumSet iterates in enum declaration order, not in the order the types are added below.
        final Set<MediaItemType> present = EnumSet.noneOf(MediaItemType.class);
        addTypeIfPresent(MediaItemType.AUDIO,        audioCount,        present);
        addTypeIfPresent(MediaItemType.VIDEO,        videoCount,        present);
        addTypeIfPresent(MediaItemType.IMAGE,        imageCount,        present);
        addTypeIfPresent(MediaItemType.PDF,          pdfCount,          present);
        addTypeIfPresent(MediaItemType.WWW,          wwwCount,          present);
        addTypeIfPresent(MediaItemType.YOUTUBE,      youtubeCount,      present);
        addTypeIfPresent(MediaItemType.INTERACTIVE,  interactiveCount,  present);
        addTypeIfPresent(MediaItemType.MSWORD,       wordCount,         present);
        addTypeIfPresent(MediaItemType.MSPOWERPOINT, powerpointCount,   present);
        addTypeIfPresent(MediaItemType.MSEXCEL,      excelCount,        present);
        addTypeIfPresent(MediaItemType.UNKNOWN,      unknownCount,      present);
        addTypeIfPresent(MediaItemType.IBOOK,        ibookCount,        present);
        addTypeIfPresent(MediaItemType.KEYNOTE,      keynoteCount,      present);
        return present;
    }

    /**
     * The set of all item status label keys present on items counted by this
     * ElementCounts. Items without a label contribute "[NONE]"; returns an
     * empty set when no labels were recorded.
     */
    public Set<String> getStatusLabels() {
        // Returns the live internal set when one exists, not a copy. The fallback empty set is
        // immutable.
        return statusLabels != null ? statusLabels : Collections.emptySet();
    }

    /**
     * Produces a copy of this ElementCounts. Scalar count fields are copied
     * by value (via super clone). The statusLabels TreeSet and the
     * countsByStatusLabel HashMap are cloned, and so are the nested ElementCounts values
     * inside countsByStatusLabel.
     */
    public ElementCounts copy() {
        try {
            ElementCounts c = (ElementCounts) super.clone();
            // Clone the mutable collection fields so the copy does not share them.
            if (this.statusLabels != null) {
                c.statusLabels = (TreeSet<String>) this.statusLabels.clone();
            }
            if (this.countsByStatusLabel != null) {
                // The buckets inside are copied too, so calling add on the copy leaves the
                // original's label breakdown as it was.
                c.countsByStatusLabel = (HashMap<String, ElementCounts>) this.countsByStatusLabel.clone();
                for (Map.Entry<String, ElementCounts> entry : c.countsByStatusLabel.entrySet()) {
                    entry.setValue(entry.getValue().copy());
                }
            }
            return c;
        } catch (CloneNotSupportedException e) {
            // Unreachable while this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /** The status label keys as JSON for the channel_data row; null when none were recorded. */
    public String getStatusLabelsJson() {
        return statusLabels != null ? JsonXmlHelper.toJson(statusLabels) : null;
    }

    /** The per-label buckets as JSON for the channel_data row; null when none were recorded. */
    public String getCountsByStatusLabelJson() {
        return countsByStatusLabel != null ? JsonXmlHelper.toJson(countsByStatusLabel) : null;
    }

    /** Restores the label breakdown stored as the two values above; a null value leaves its part unset. */
    public void setStatusLabelsJson(String labelsJson, String countsJson) {
        if (labelsJson != null) {
            statusLabels = JsonXmlHelper.fromJson(labelsJson, new TypeToken<TreeSet<String>>() {}.getType());
        }
        if (countsJson != null) {
            countsByStatusLabel = JsonXmlHelper.fromJson(countsJson, new TypeToken<HashMap<String, ElementCounts>>() {}.getType());
        }
    }

    @Override
    public Object clone() {
        // Delegates to copy so clone and copy give the same depth of copying.
        return copy();
    }

    @Override
    public String toString() {
        return "ElementCounts["
                + "channel="          + channelCount
                + ",audio="           + audioCount
                + ",video="           + videoCount
                + ",image="           + imageCount
                + ",pdf="             + pdfCount
                + ",www="             + wwwCount
                + ",youtube="         + youtubeCount
                + ",interactive="     + interactiveCount
                + ",word="            + wordCount
                + ",powerpoint="      + powerpointCount
                + ",unknown="         + unknownCount
                + ",ibook="           + ibookCount
                + ",keynote="         + keynoteCount
                + (countsByStatusLabel != null ? ";byStatusLabel=" + countsByStatusLabel : "")
                + "]";
    }
}
