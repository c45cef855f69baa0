package com.zenveria.android.utils;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.zenveria.android.pieces.ActivationMethod;
import com.zenveria.android.pieces.UrlActivationMethod;
import com.zenveria.android.errors.DetailedIOException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JsonXmlHelper {

    private final static GsonBuilder builder;
    private final static Gson gson;

    static {
        builder = newBuilder();
        gson = builder.create();
    }

    public static GsonBuilder newBuilder() {
        // Users keep their services as JSON (boundusers.services); an activation method is read back as
        // its subclass, URL being the only type.
        return new GsonBuilder().registerTypeAdapter(ActivationMethod.class, new JsonDeserializer<ActivationMethod>() {
            @Override
            public ActivationMethod deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                return context.deserialize(json, UrlActivationMethod.class);
            }
        });
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return getGson().fromJson(json, type);
    }

    public static String toJson(Object src) {
        return getGson().toJson(src);
    }

    /**
     * Creates a new Xml Pull parser.
     * @param in the stream to create the parser on.
     * @param encoding the charset the stream is encoded in.
     * @param namespace true if the parser is NS aware, false otherwise
     * @return the new parser.
     * @throws XmlPullParserException if creating the new parser failed.
     */
    public static XmlPullParser newParser(final InputStream in, final String encoding,
            final boolean namespace) throws XmlPullParserException {
        // A null encoding leaves charset detection to the parser.
        final XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, namespace);
        parser.setInput(in, encoding);
        return parser;
    }

    /**
     * Checks the status attribute of the current response tag. Returns
     * if the status is ok; otherwise throws a DetailedIOException built
     * from a following err tag, or an IOException if there is none.
     * @param parser the xml parser, positioned on the response tag.
     * @throws IOException if the status is not ok.
     * @throws XmlPullParserException if parsing failed.
     */
    public static void checkResponse(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless the parser is on a response start tag.
        parser.require(XmlPullParser.START_TAG, null, "response");
        final String status = parser.getAttributeValue(null, "status");
        if ("ok".equals(status)) {
            return;
        } else if (parser.nextTag() == XmlPullParser.START_TAG
                && "err".equals(parser.getName())) {
            final String key = parser.getAttributeValue(null, "code");
            final String message = parser.getAttributeValue(null,
                    "message");
            throw new DetailedIOException(key, message);
        } else {
            // A missing status attribute gives the message "Unexpected status null".
            throw new IOException("Unexpected status " + status);
        }
    }

    /**
     * Reads the named attribute from the supplied parser and parses it
     * as a boolean with the given default value.
     * @param parser the xml parser to retrieve the attribute value from.
     * @param name the name of the attribute.
     * @param d the default value.
     * @return the parsed boolean value.
     */
    public static boolean getBooleanAttribute(final XmlPullParser parser,
            final String name, final boolean d) {
        return AppUtils.parseBoolean(parser.getAttributeValue(null, name), d);
    }

    public static Gson getGson() {
        return gson;
    }
}
