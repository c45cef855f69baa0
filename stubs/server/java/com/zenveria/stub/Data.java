/*
 * Stand-in for the app's backend API, which cannot be had here: the data folder (backend.xml) and
 * the XML writing that the replies are built with.
 */
package com.zenveria.stub;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** The parsed data folder: content sources with their settings, users and channel trees. */
final class Data {

    static final String SERVER = "${server}";

    final Element root;
    private final Document doc;
    private final String serverUrl;

    Data(File file, String serverUrl) throws IOException {
        try {
            doc = builder().parse(file);
        } catch (SAXException e) {
            throw new IOException("Bad data file " + file + ": " + e.getMessage(), e);
        }
        root = doc.getDocumentElement();
        this.serverUrl = serverUrl;
    }

    private static DocumentBuilder builder() throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setIgnoringComments(true);
            return f.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    String appId() {
        return root.getAttribute("appId");
    }

    String sharedSecret() {
        return root.getAttribute("sharedSecret");
    }

    List<Element> sources() {
        return children(root, "contentSource");
    }

    Element sourceByCode(String code) {
        for (Element s : sources()) {
            if (s.getAttribute("code").equalsIgnoreCase(code)) return s;
        }
        return null;
    }

    /** "__zenveria__" (the app's name for "no source") stands for the first source. */
    Element sourceBySlug(String slug) {
        for (Element s : sources()) {
            if (s.getAttribute("slug").equals(slug) || "__zenveria__".equals(slug)) return s;
        }
        return null;
    }

    static boolean hasMethod(Element source, String type) {
        for (Element m : children(source, "bindingMethod")) {
            if (m.getAttribute("type").equals(type)) return true;
        }
        return false;
    }

    static Element user(Element source, String accountName) {
        for (Element u : children(source, "user")) {
            if (u.getAttribute("accountName").equals(accountName)) return u;
        }
        return null;
    }

    /** The channel, episode or document with this slug in the source's tree (tag null = any of them). */
    static Element find(Element scope, String tag, String slug) {
        for (Element c : children(scope, null)) {
            boolean content = c.getTagName().equals("channel") || c.getTagName().equals("episode")
                    || c.getTagName().equals("document");
            if (!content) continue;
            if (c.getAttribute("slug").equals(slug) && (tag == null ? true : tag.contains(c.getTagName()))) return c;
            Element r = find(c, tag, slug);
            if (r != null) return r;
        }
        return null;
    }

    /** A channel with this slug in any source. */
    Element anyChannel(String slug) {
        for (Element s : sources()) {
            Element c = find(s, "channel", slug);
            if (c != null) return c;
        }
        return null;
    }

    /** An episode or document with this slug in any source. */
    Element anyItem(String slug) {
        for (Element s : sources()) {
            Element c = find(s, "episode document", slug);
            if (c != null) return c;
        }
        return null;
    }

    /** The contentSource element an element of its tree belongs to. */
    static Element sourceOf(Element e) {
        Node n = e;
        while (n != null && !(n instanceof Element && ((Element) n).getTagName().equals("contentSource"))) {
            n = n.getParentNode();
        }
        return (Element) n;
    }

    Element parseFragment(String xml) throws IOException {
        try {
            Element e = builder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return (Element) doc.importNode(e, true);
        } catch (SAXException e) {
            throw new IOException("Bad item XML: " + e.getMessage(), e);
        }
    }

    static List<Element> children(Element e, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Set<String> names(String... names) {
        return new HashSet<String>(Arrays.asList(names));
    }

    String sub(String value) {
        return value.replace(SERVER, serverUrl);
    }

    /** Writes the attributes of e, except those in skip, with ${server} filled in. */
    void attrs(StringBuilder sb, Element e, Set<String> skip) {
        NamedNodeMap map = e.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Node a = map.item(i);
            if (!skip.contains(a.getNodeName())) attr(sb, a.getNodeName(), sub(a.getNodeValue()));
        }
    }

    /** Writes e and its child elements as they are in the data, except the attributes in skip. */
    void copy(StringBuilder sb, Element e, Set<String> skip) {
        sb.append('<').append(e.getTagName());
        attrs(sb, e, skip);
        List<Element> kids = children(e, null);
        if (kids.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (Element k : kids) copy(sb, k, skip);
        sb.append("</").append(e.getTagName()).append('>');
    }

    /** A hash of e and everything under it, which changes whenever any of it changes. */
    String hash(Element e) {
        StringBuilder sb = new StringBuilder();
        copy(sb, e, names());
        return md5(sb.toString()).substring(0, 16);
    }

    static void attr(StringBuilder sb, String name, String value) {
        sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
