/*
 * Reads XML config files from the app's assets into a ContainerConfig, merging params, pages and
 * tabs from each file into the same result object. The public parse opens the named asset, builds
 * a DOM with one reused DocumentBuilder and hands the root to the private parse. It then follows
 * the root's next attribute to parse another asset into the same result. The helpers turn param,
 * page and tab elements into map entries, and any text starting with @string/ is replaced by the
 * app's string resource, found by reflection. Missing assets, malformed XML and unknown string
 * names surface as unchecked exceptions.
 */
package com.garlavo.android.framework.application.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ContainerConfigParser {

    private static final String I18N_PREFIX = "@string/";
    private static final int I18N_LENGTH = I18N_PREFIX.length();

    private final Context mContext;
    private final AssetManager mAssetManager;
    private final Class<?> mRStringClass;
    private final DocumentBuilder mDocumentBuilder;

    public ContainerConfigParser(final Context context) {
        mContext = context;
        mAssetManager = context.getAssets();
        try {
            // The string resource class is looked up once here, so if it is absent the parser
            // cannot be constructed at all.
            mRStringClass = Class.forName("com.garlavo.ahl.R$string");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Failed to load class: com.garlavo.ahl.R$string", e);
        }
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // These settings cut comment and text noise from the DOM; the child loop in the private
        // parse still checks for Element, so leftover text nodes are skipped.
        factory.setCoalescing(true);
        factory.setIgnoringComments(true);
        factory.setIgnoringElementContentWhitespace(true);
        try {
            mDocumentBuilder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("Failed to create document builder.", e);
        }
    }

    /**
     * A null name does nothing, which lets ConfigManager pass the default null debug config name
     * unchecked. Each call adds to result, so several files accumulate, and for equal keys the
     * later file wins.
     */
    public void parse(final String config, final ContainerConfig result) {
        if (config != null) {
            final DocumentBuilder builder = mDocumentBuilder;
            try {
                // The single builder is reused for every file, including nested next files, so it
                // is reset before each parse; a failing reset is only printed.
                builder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            InputStream is = null;
            try {
                is = mAssetManager.open(config);
                final Document document = builder.parse(is);
                // A config file may name a following config file to parse into the same result.
                final String next = parse(document, result);
                // The next file is parsed while this file's stream is still open; the finally
                // block closes it only after the whole chain returns.
                if (next != null) {
                    parse(next, result);
                }
            } catch (IOException e) {
                // IOException covers a missing asset and SAXException covers malformed XML; both
                // become IllegalStateException with the cause kept.
                throw new IllegalStateException("Failed to parse config.", e);
            } catch (SAXException e) {
                throw new IllegalStateException("Failed to parse config.", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the trimmed next attribute, or null if there is none. Root children named params,
     * pages and tabs are dispatched; any other element is ignored.
     */
    private String parse(final Document document, final ContainerConfig result) {
        final Element root = document.getDocumentElement();
        if (root == null) {
            return null;
        }
        // A root with use="false" skips all its sections but still returns next, so a disabled
        // file can chain on: use="false" next="b.xml" adds only b.xml's content.
        if (getBoolenAttribute(root, "use", true)) {
            final NodeList rootItems = root.getChildNodes();
            final int rootItemsCount = rootItems.getLength();
            for (int i = 0; i < rootItemsCount; i++) {
                final Node rootItem = rootItems.item(i);
                if ((rootItem instanceof Element)) {
                    final String nodeName = rootItem.getNodeName();
                    if ("params".equals(nodeName)) {
                        parseParams((Element) rootItem, result);
                    } else if ("pages".equals(nodeName)) {
                        parsePages((Element) rootItem, result);
                    } else if ("tabs".equals(nodeName)) {
                        parseTabs((Element) rootItem, result);
                    }
                }
            }
        }
        // DOM getAttribute returns an empty string for an absent attribute, so it is the empty
        // check that turns a missing next into null.
        String next = root.getAttribute("next");
        if (next != null) {
            next = next.trim();
            if (next.length() <= 0) {
                next = null;
            }
        }
        return next;
    }

    /**
     * The existing global map is passed in, so params from several params elements and several
     * files merge into one map.
     */
    private void parseParams(final Element element, final ContainerConfig result) {
        result.params = parseParams(element, result.params);
    }

    private void parsePages(final Element element, final ContainerConfig result) {
        // getElementsByTagName searches all descendants, not just direct children, in document
        // order.
        final NodeList nodeList = element.getElementsByTagName("page");
        final int length = nodeList.getLength();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                final Node currNode = nodeList.item(i);
                if (currNode instanceof Element) {
                    final Element currElement = (Element) currNode;
                    final Page page = new Page();
                    page.id = currElement.getAttribute("id");
                    if (page.id != null) {
                        page.id = page.id.trim();
                        // An id that is empty after trimming drops the page; a later page with the
                        // same id replaces the earlier one in the map.
                        if (page.id.length() > 0) {
                            page.className = currElement.getAttribute("className");
                            page.name = i18n(currElement.getAttribute("name"));
                            page.blank = getBoolenAttribute(currElement, "blank", false);
                            // Any param element nested anywhere inside this page becomes a
                            // page-level param.
                            page.params = parseParams(currElement, page.params);
                            if (result.pages == null) {
                                result.pages = new HashMap<String, Page>();
                            }
                            result.pages.put(page.id, page);
                        }
                    }
                }
            }
        }
    }

    private void parseTabs(final Element element, final ContainerConfig result) {
        final NodeList nodeList = element.getElementsByTagName("tab");
        final int length = nodeList.getLength();
        if (length > 0) {
            // All tabs under this element share its group attribute; when the attribute is absent
            // this is an empty string, which is then used as the map key.
            final String group = element.getAttribute("group");
            ArrayList<Tab> tabList = null;
            for (int i = 0; i < length; i++) {
                final Node currNode = nodeList.item(i);
                if (currNode instanceof Element) {
                    final Element currElement = (Element) currNode;
                    final Tab tab = new Tab();
                    tab.id = currElement.getAttribute("id");
                    tab.text = i18n(currElement.getAttribute("text"));
                    tab.style = currElement.getAttribute("style");
                    tab.group = group;
                    tab.options = i18n(currElement.getAttribute("options"));
                    tab.params = parseParams(currElement, tab.params);
                    String pagesList = currElement.getAttribute("pages");
                    if (pagesList != null) {
                        // Example: pages=" a, b,,c" gives tab.pages [a, b, c] and defaultPage a.
                        // Blank pieces are dropped, and an absent attribute yields one empty
                        // piece, so no pages.
                        final String pages[] = pagesList.split(",");
                        for (String page : pages) {
                            if (page != null) {
                                page = page.trim();
                                if (page.length() > 0) {
                                    if (tab.defaultPage == null) {
                                        tab.defaultPage = page;
                                    }
                                    if (tab.pages == null) {
                                        tab.pages = new ArrayList<String>();
                                    }
                                    tab.pages.add(page);
                                }
                            }
                        }
                    }
                    // The group's list is created on the first tab only and put into result.tabs,
                    // replacing any list already stored under that group.
                    if (tabList == null) {
                        if (result.tabs == null) {
                            result.tabs = new HashMap<String, ArrayList<Tab>>();
                        }
                        result.tabs.put(group, tabList = new ArrayList<Tab>());
                    }
                    tabList.add(tab);
                }
            }
        }
    }

    private HashMap<String, String> parseParams(final Element element,
                                                HashMap<String, String> result) {
        // The global params element and page or tab elements all use this, and it always collects
        // every descendant param element.
        final NodeList nodeList = element.getElementsByTagName("param");
        final int length = nodeList.getLength();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                final Node currNode = nodeList.item(i);
                if (currNode instanceof Element) {
                    Element currElement = (Element) currNode;
                    String key = currElement.getAttribute("key");
                    if (key != null) {
                        key = key.trim();
                        if (key.length() > 0) {
                            String value = currElement.getAttribute("value");
                            // A param with an empty or missing value is skipped, so it cannot
                            // clear a value set by an earlier file.
                            if (value != null && value.length() > 0) {
                                if (result == null) {
                                    result = new HashMap<String, String>();
                                }
                                // A later param with the same trimmed key overwrites an earlier
                                // one. The value itself is not trimmed, only resolved through
                                // i18n.
                                result.put(key, i18n(value));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    // Resolves "@string/name" references through the app's R.string class.
    private String i18n(final String text) {
        // Text without the prefix is returned unchanged, and so is null.
        if (text != null && text.startsWith(I18N_PREFIX)) {
            final String key = text.substring(I18N_LENGTH);
            try {
                // The name must be a public static int field of the string class, which is why
                // getInt is called with a null instance. An unknown name throws
                // IllegalArgumentException.
                final Field field = mRStringClass.getField(key);
                final int id = field.getInt(null);
                return mContext.getString(id);
            } catch (SecurityException e) {
                throw new IllegalStateException(e);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return text;
    }

    private static boolean getBoolenAttribute(final Element element,
                                              final String name, final boolean value) {
        String string = element.getAttribute(name);
        if (string != null) {
            string = string.trim();
            if (string.length() > 0) {
                // Any trimmed text other than true, in any case, reads as false, so "yes" gives
                // false. Only an absent or blank attribute yields the default value.
                return Boolean.parseBoolean(string);
            }
        }
        return value;
    }
}
