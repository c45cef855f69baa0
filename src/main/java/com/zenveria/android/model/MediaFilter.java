/*
 * Keeps a set of allowed media types and a set of disallowed labels, and answers whether a media
 * item, a group of types or a group of labels passes. Labels go through
 * DeviceSettings.normalizeKey both when stored and when checked, so two labels that normalize to
 * the same key are treated alike. A filter starts from allMediaTypes with no label set, or from
 * JSON. copy returns a filter with its own sets, so changing one filter leaves the other as it
 * was. The two mutators are synchronized on the filter.
 */
package com.zenveria.android.model;

import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.useritem.model.MediaItem;
import com.zenveria.android.utils.JsonXmlHelper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Filter to apply to {@link MediaItem} items to show only the desired content. The items themselves remain intact.
 *
 */
public class MediaFilter implements Serializable, Cloneable {

    private Set<MediaItemType> allowedMediaTypes;
    /**
     * Null until the first setLabelAllowed call. Null and empty both mean that no label is
     * blocked.
     */
    private Set<String> disallowedStatusLabels;

    private MediaFilter(Set<MediaItemType> allowedMediaTypes) {
        this.allowedMediaTypes = allowedMediaTypes;
    }

    public static MediaFilter fromJson(String json) {
        return JsonXmlHelper.fromJson(json, MediaFilter.class);
    }

    public static MediaFilter allMediaTypes() {
        return new MediaFilter(EnumSet.allOf(MediaItemType.class));
    }

    public Set<MediaItemType> getAllowedMediaTypes() {
        // Read-only view, so later changes made through setMediaTypeAllowed show through it.
        return Collections.unmodifiableSet(allowedMediaTypes);
    }

    public synchronized void setMediaTypeAllowed(MediaItemType mediaItemType, boolean isAllowed) {
        if (isAllowed) {
            allowedMediaTypes.add(mediaItemType);
        } else {
            allowedMediaTypes.remove(mediaItemType);
        }
    }

    public synchronized void setLabelAllowed(String label, boolean isAllowed) {
        if (disallowedStatusLabels == null) {
            // Created lazily, so a filter that never blocks a label keeps this field null.
            disallowedStatusLabels = new HashSet<String>();
        }
        String normalizedLabel = DeviceSettings.normalizeKey(label);
        if (isAllowed) {
            disallowedStatusLabels.remove(normalizedLabel);
        } else {
            disallowedStatusLabels.add(normalizedLabel);
        }
    }

    public boolean isMediaTypeAllowed(MediaItemType mediaItemType) {
        return allowedMediaTypes.contains(mediaItemType);
    }

    public boolean isItemAllowed(MediaItem item) {
        // The item's artwork URL is the value tested against the disallowed labels.
        return isMediaTypeAllowed(item.getMediaItemType()) && isLabelAllowed(item.getArtworkUrl());
    }

    public boolean isLabelAllowed(String label) {
        // A label is blocked only when a non-empty set holds its normalized form.
        return disallowedStatusLabels == null || disallowedStatusLabels.isEmpty() || !disallowedStatusLabels.contains(DeviceSettings.normalizeKey(label));
    }

    /**
     * @return true if the types {@param mediaTypes} are all allowed
     */
    public boolean allowsMediaTypes(Collection<MediaItemType> mediaTypes) {
        return allowedMediaTypes.containsAll(mediaTypes);
    }

    /**
     * @return true if every media type is allowed
     */
    public boolean allTypesAllowed() {
        // Comparing counts is enough because the set holds only MediaItemType constants, each at
        // most once.
        return allowedMediaTypes.size() == MediaItemType.values().length;
    }

    /**
     * @return true if the labels {@param labels} are all allowed
     */
    public boolean allowsLabels(Collection<String> labels) {
        // With no label filter, every collection passes, including an empty one.
        if (disallowedStatusLabels != null && !disallowedStatusLabels.isEmpty()) {
            Iterator<String> iterator = labels.iterator();
            while (iterator.hasNext()) {
                String label = iterator.next();
                if (disallowedStatusLabels.contains(DeviceSettings.normalizeKey(label))) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean hasNoLabelFilter() {
        return disallowedStatusLabels == null || disallowedStatusLabels.isEmpty();
    }

    @Override
    public Object clone() {
        return copy();
    }

    public boolean isUnfiltered() {
        return allTypesAllowed() && hasNoLabelFilter();
    }

    public String toJson() {
        return JsonXmlHelper.toJson(this);
    }

    public MediaFilter copy() {
        try {
            // super.clone copies only the field references, so both sets are replaced below with
            // fresh copies.
            MediaFilter copy = (MediaFilter) super.clone();
            // EnumSet.copyOf throws on an empty collection unless that collection is itself an
            // EnumSet, so an empty set goes through noneOf instead.
            copy.allowedMediaTypes = allowedMediaTypes.isEmpty() ? EnumSet.noneOf(MediaItemType.class) : EnumSet
                    .copyOf(allowedMediaTypes);
            if (disallowedStatusLabels != null) {
                copy.disallowedStatusLabels = new HashSet<String>(disallowedStatusLabels);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean result = true;
        if (this != object) {
            if (object == null) {
                result = false;
            } else if (getClass() != object.getClass()) {
                result = false;
            } else {
                MediaFilter other = (MediaFilter) object;
                if (allowedMediaTypes == null) {
                    if (other.allowedMediaTypes != null) {
                        return false;
                    }
                } else if (!allowedMediaTypes.equals(other.allowedMediaTypes)) {
                    return false;
                }
                // A null label set and an empty one are unequal here, even though isUnfiltered
                // treats both as having no label filter.
                if (disallowedStatusLabels == null) {
                    if (other.disallowedStatusLabels != null) {
                        result = false;
                    }
                } else if (!disallowedStatusLabels.equals(other.disallowedStatusLabels)) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same two fields that equals compares, so equal filters get equal codes.
        result = prime * result + ((allowedMediaTypes == null) ? 0 : allowedMediaTypes.hashCode());
        result = prime * result + ((disallowedStatusLabels == null) ? 0 : disallowedStatusLabels.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "MediaFilter[allowedMediaTypes=" + allowedMediaTypes + ",disallowedStatusLabels="
                + disallowedStatusLabels + "]";
    }
}
