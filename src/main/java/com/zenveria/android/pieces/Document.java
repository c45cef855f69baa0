package com.zenveria.android.pieces;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.utils.AppUtils;

import java.util.List;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

/**
 * A document element.
 * 
 */
public class Document extends Piece implements Parcelable {

  /**
   * Resolved once, when this class is initialized, and shared by every Document.
   */
  private final static MediaCacheManager downloader = Zenveria.getInstance().getDownloader();

  /**
   * Constructor with parcelable support.
   *
   * @param source
   */
  public Document(final Parcel source) {
    super(source);
  }

  /**
   * Primary constructor.
   * 
   * @param slug
   *          slug of the document.
   * @param contentSource
   *          slug of the content source
   * @param parentSlug
   *          slug of the parent document (if not the root)
   */
  public Document(final String slug, final String contentSource, final String parentSlug) {
    super(slug, contentSource, parentSlug);
  }

  /**
   * Returns a {@link Document} object parsed from a {@link Cursor} pointing to a store
   * row.
   * 
   * @param c
   *          The {@link Cursor} with valid data.
   * @return A {@link Document} object.
   */
  public static Document fromCursor(final Cursor c) {
    // A null "slug" column makes the constructor throw IllegalArgumentException.
    final Document d = new Document(c.getString(c.getColumnIndex("slug")),
        c.getString(c.getColumnIndex("contentsource")),
        c.getString(c.getColumnIndex("parentslug")));
    // read common fields..
    Piece.fillFromCursor(d, c);
    return d;
  }

  /**
   * Returns a {@link Document} object parsed from XML.
   * 
   * @param p
   *          XML parser
   * @param parentSlug
   *          slug of the parent element
   * @param contentSource
   *          slug of the content source
   * @param dir
   *          passed on to the common field parsing
   * @param revision
   *          passed on to the common field parsing
   * @return a {@link Document} instance
   */
  public static Document fromXml(final XmlPullParser p, final String parentSlug,
      final String contentSource, final String dir, final long revision) {
    // XmlPullParser returns null for a missing attribute, so a document without a slug attribute
    // throws IllegalArgumentException here.
    final Document d = new Document(p.getAttributeValue(null, "slug"),
        contentSource, parentSlug);
    // read common fields..
    Piece.fillFromXml(d, p, dir, revision);
    // set document type
    d.setDocumentType(DocumentType.parse(p.getAttributeValue(null, "docType")));
    return d;
  }

  @Override
  public boolean isDocument() {
    return true;
  }

  /**
   * The cache is bypassed whenever files is passed. The URL picked from those files then replaces
   * cachedUrl, so later getUrl calls return it.
   */
  public String getUrlForFiles(boolean forcePublicUrl, List<DocumentFormat> files) {
    /* First Check If We have Cached URL */
    if (this.cachedUrl == null || files != null) { // do not take into account cached URL if files other than own are passed
      // Double-checked locking. The second test inside the lock stops two threads from both
      // resolving the URL.
      synchronized (this) {
        if (this.cachedUrl == null || files != null) {
          DocumentFormat docFormat = this.resolveDocumentFile(forcePublicUrl, files, null);
          final String url = (docFormat != null) ? docFormat.getUrl() : super.getUrl(true);
          this.cachedUrl = url;
          return this.cachedUrl;
        } else
          return this.cachedUrl;
      }
    } else {
      return this.cachedUrl;
    }
  }

  /**
   * Must stay volatile so the unlocked reads in the double-checked paths see a fully published
   * value.
   */
  private volatile String cachedUrl;

  /* Overriden So That Based On Sub Type We Get Url Of A File */
  @Override
  public String getUrl(final boolean assetLookup) {
    /* First Check If We have Cached URL */
    if (this.cachedUrl == null) {
      // Only the first call computes the URL. Later calls return the cache whatever assetLookup
      // is.
      synchronized (this) {
        if (this.cachedUrl == null) {
          final DocumentFormat docFormat = this.resolveDocumentFile(assetLookup, null, null);
          final String url =
              (docFormat != null) ? docFormat.getUrl() :
                  super.getUrl(true);
          this.cachedUrl = url;
          return this.cachedUrl;
        } else
          return this.cachedUrl;
      }
    } else {
      return this.cachedUrl;
    }
  }

  /**
   * Returns null when files is empty, or when the type is not Word, PowerPoint, Excel or
   * PDF. A null files list selects from the document's own files.
   */
  public DocumentFormat resolveDocumentFile(final boolean detailLookup, List<DocumentFormat> files, DocumentType specifiedType) {
    DocumentFormat fileToReturn = null;
    if (files == null || !AppUtils.isEmptyCollection(files)) {
      DocumentType docType = this.getDocumentType();
      // getDocumentType() must be non-null here, because switching on a null enum throws
      // NullPointerException.
      switch (docType) {
        case MSWORD:
        case MSPPT:
        case MSXLS:
        case PDF: {
          if (specifiedType == null) {
            if (files != null) {
              fileToReturn = downloader.selectDocument(this, files);
            } else {
              fileToReturn = downloader.selectDocument(this);
            }

          } else {
            if (files != null) {
              fileToReturn = downloader.selectDocument(this, files, specifiedType);
            } else {
              fileToReturn = downloader.selectDocument(this, specifiedType);
            }
          }

          break;
        }
        default: {
          break;
        }
      }
    }
    return fileToReturn;
  }

  /**
   * Plain-storable documents and IMAGE/ZIP keep the superclass answer. MMPM-compatible types also need an
   * MMPM rendition to exist. All other types are refused.
   */
  @Override
  public boolean canDownloadAsset() {
    boolean b = super.canDownloadAsset();
    if (b) {
      if (isPlainStorable()) {
      } else {
        final DocumentType dt = this.getDocumentType();
        if (dt == DocumentType.IMAGE || dt == DocumentType.ZIP) {
        } else if (dt.isMmpmCompatible()) {
          b = (downloader.selectDocument(this, DocumentType.MMPM) != null);
        } else
          b = false;
      }
    }
    return b;
  }

  /**
   * Returns true.
   * 
   * @see com.zenveria.android.pieces.AbstractElement#isLeaf()
   */
  @Override
  public boolean isLeaf() {
    return true;
  }

  /**
   * Returns false.
   * 
   * @see com.zenveria.android.pieces.AbstractElement#isContainer()
   */
  @Override
  public boolean isContainer() {
    return false;
  }

  /**
   * Forces to persist the current leaf element to the database.
   * 
   * @see com.zenveria.android.pieces.AbstractElement#persist()
   */
  @Override
  public void persist() {
    // Persisting goes through the database registry.
    Zenveria.getDatabase().saveDocument(this);
  }

	/*
   * START: PARCELABLE IMPLEMENTATION
	 */

  public static final Creator<Document> CREATOR = new DocumentCreator();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // cachedUrl is not written, so an unparcelled document resolves its URL again. The creator
    // must read through the Parcel constructor, in the same order.
    super.writeFieldsToParcel(dest);
  }

	/*
	 * END: PARCELABLE IMPLEMENTATION
	 */

  @Override
  public String toString() {
    final StringBuffer os = new StringBuffer(100);
    // parentSlug is printed as a null check (true/false), not as its value.
    os.append("Document(title=").append(this.title).append("; slug=").append(this.slug).append(
        ";contentsource=").append(this.contentSource).append("; user=").append(
        getAppContext()).append("; parentSlug=").append(this.parentSlug == null).append(";role=").append(
        this.primary).append(')');
    return os.toString();
  }



}
