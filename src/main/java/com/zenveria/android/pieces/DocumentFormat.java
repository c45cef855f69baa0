/*
 * Holds one format of a document: the document slug, a document type and a URL. It is read either
 * from an XML element's attributes or from database rows for an episode, and written back through
 * save. Instances are made only by the two factory methods, since the constructor is private.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.DocumentType;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public class DocumentFormat {

	private final String documentSlug;
	/**
	 * Keeps UNKNOWN only until a factory assigns the parsed type.
	 */
	private DocumentType docType = DocumentType.UNKNOWN;
	private String url;

	private DocumentFormat(String documentSlug) {
		this.documentSlug = documentSlug;
	}

	public static DocumentFormat fromXml(XmlPullParser xmlParser, String documentSlug) {
		DocumentFormat obj = new DocumentFormat(documentSlug);
		// Reads attributes of the parser's current element, so the caller must have it positioned
		// on that element.
		obj.url = xmlParser.getAttributeValue(null, "url");
		obj.docType = DocumentType.parse(xmlParser.getAttributeValue(null, "docType"));
		
		return obj;
	}
	
	public static ArrayList<DocumentFormat> loadForEpisode(String episodeSlug) {
		
		Cursor documentFmtCursor = Zenveria.getDatabase().queryDocumentFormats(episodeSlug);
		ArrayList<DocumentFormat> result = new ArrayList<DocumentFormat>();
		try {
			int columnDocSlugIdx = documentFmtCursor.getColumnIndex("documentslug");
			int columnDocTypeIdx = documentFmtCursor.getColumnIndex("doctype");
			int columnUrlIdx = documentFmtCursor.getColumnIndex("url");
			
			// Each row becomes one entry in row order. An episode with no rows gives an empty
			// list, and the finally block closes the cursor even if reading throws.
			while (documentFmtCursor.moveToNext()) {
				DocumentFormat obj = new DocumentFormat(documentFmtCursor.getString(columnDocSlugIdx));
				obj.docType = DocumentType.parse(documentFmtCursor.getString(columnDocTypeIdx));
				obj.url = documentFmtCursor.getString(columnUrlIdx);
				result.add(obj);
			}
		} finally {
			documentFmtCursor.close();
		}
		
		return result;
	}

	public String getDocumentSlug() {
		return documentSlug;
	}

	public String getUrl() {
		return url;
	}

	public DocumentType getDocType() {
		return docType;
	}
	
	public void save() {
		Zenveria.getDatabase().saveDocumentFormat(this);
	}

	@Override
	public String toString() {
		return "DocumentFormat [docType=" + docType + ", documentSlug=" + documentSlug + ", url=" + url + "]";
	}
}
