package com.zenveria.android.pieces;

import android.os.Parcel;

/**
 * Identity for equals and hashCode is contentSource, slug and appContext only; title, position,
 * timestamp and state do not count.
 */
public abstract class AbstractElement {
    /**
     * READ ONLY INTERNAL ELEMENT SLUG
     */
    public final String slug;

    /**
     * READ ONLY CONTENT SOURCE SLUG FOR THIS ELEMENT
     */
    public final String contentSource;
    public String title;
    public String subtitle;
    public String description = null;

    /**
     * READ ONLY PARENT SLUG
     */
    public final String parentSlug;

    /**
     * Defaults to "app_context_system", and setAppContext maps null back to it. The Parcel
     * constructor assigns whatever string was written, so it can still become null that way.
     */
    private String appContext = "app_context_system";

    protected long timestamp = -1;

    protected NewState newState = NewState.UNSET;

    protected String contentType;

    protected long position;

    private String imageUrl;

    private String thumbnailUrl;

    public abstract boolean isPlayable();

    public abstract boolean isContainer();

    public abstract boolean isLeaf();

    /**
     * Indicates that the element is a channel
     *
     * @return true for a Channel, false for an Asset
     */
    public abstract boolean isChannel();

    /**
     * Forces an update of the element in the database
     */
    public abstract void persist();

    @Deprecated
    public abstract boolean isCached();

    /**
     * Applies new item details to this element.
     *
     * @param details the new item details
     */
    public void applyMetadata(ItemDetails details) {
        this.title = details.getName();
        this.subtitle = details.getDescription();
        this.imageUrl = details.getImageUrl();
        this.thumbnailUrl = details.getUrl();
    }

    /**
     * Returns the position of this element within its container.
     *
     * @return the position of this element
     */
    public long getPosition() {
        return position;
    }

    /**
     * Sets the position of this element within its container.
     *
     * @param position the new element's position
     */
    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * The read order must match writeFieldsToParcel exactly; change both together. newState,
     * imageUrl and thumbnailUrl are not parcelled, so an unparcelled element has newState UNSET
     * and both URLs null.
     */
    protected AbstractElement(Parcel source) {
        this.slug = source.readString();
        this.contentSource = source.readString();
        this.title = source.readString();
        this.subtitle = source.readString();
        this.parentSlug = source.readString();
        this.description = source.readString();
        this.appContext = source.readString();
        this.timestamp = source.readLong();
        this.contentType = source.readString();
        this.position = source.readLong();
    }

    /**
     * Element constructor.
     *
     * @param source      the element slug
     * @param contentSource the content source slug
     * @param parentSlug  the parent slug
     */
    public AbstractElement(final String source, final String contentSource, final String parentSlug) {
        // Only this constructor rejects a null slug. The Parcel constructor takes whatever was
        // written.
        if (source == null) {
            throw new IllegalArgumentException("slug MUST NOT be null!");
        }
        this.slug = source;
        this.contentSource = contentSource;
        this.parentSlug = parentSlug;
    }

    /**
     * Returns the timestamp of this element.
     *
     * @return the timestamp of this element
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the timestamp of this element.
     *
     * @param timestamp the timestamp of this element
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Both isNew and isNotNew are false while the state is UNSET.
     */
    public boolean isNew() {
        return newState == NewState.NEW;
    }

    public boolean isNotNew() {
        return newState == NewState.NOT_NEW;
    }

    /**
     * Persists immediately, so each call costs a database write.
     */
    public void markAsNotNew() {
        newState = NewState.NOT_NEW;
        persist();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Instances of different subclasses are never equal, even with the same slug, content source
     * and context.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        }
        AbstractElement other = (AbstractElement) o;
        if (contentSource == null) {
            if (other.contentSource != null)
                return false;
        } else if (!contentSource.equals(other.contentSource))
            return false;
        if (slug == null) {
            if (other.slug != null)
                return false;
        } else if (!slug.equals(other.slug))
            return false;
        if (appContext == null) {
            return other.appContext == null;
        } else {
            return appContext.equals(other.appContext);
        }
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals. Keep them in step, or hashed collections will lose
        // elements.
        int prime = 31;
        int result = 1;
        result = prime * result + ((contentSource == null) ? 0 : contentSource.hashCode());
        result = prime * result + ((slug == null) ? 0 : slug.hashCode());
        result = prime * result + ((appContext == null) ? 0 : appContext.hashCode());
        return result;
    }

    public void setNewState(NewState newState) {
        this.newState = newState;
    }

    protected void writeFieldsToParcel(Parcel dest) {
        dest.writeString(slug);
        dest.writeString(contentSource);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(parentSlug);
        dest.writeString(description);
        dest.writeString(appContext);
        dest.writeLong(timestamp);
        dest.writeString(contentType);
        dest.writeLong(position);
    }

    public void setAppContext(String appContext) {
        // After this call, an element given null compares equal to one given "app_context_system".
        this.appContext = (appContext == null) ? "app_context_system" : appContext;
    }

    public String getAppContext() {
        return appContext;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * The base class never matches anything. Subclasses must override to match.
     */
    public boolean matches(AbstractElement element) {
        return false;
    }

    public static enum NewState {
        UNSET(-1),
        NOT_NEW(0),
        NEW(1);

        private final int code;

        private NewState(final int s) {
            this.code = s;
        }

        public int code() { return this.code; }

        /**
         * Any code other than -1 or 0 maps to NEW. For example, 2 or -5 both give NEW.
         */
        public static NewState getByCode(final int s) {
            if (s == -1) {
                return NewState.UNSET;
            }
            else if (s == 0) {
                return NewState.NOT_NEW;
            }
            else {
                return NewState.NEW;
            }
        }
    }
}
