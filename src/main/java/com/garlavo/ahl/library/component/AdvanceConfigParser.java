/*
 * Loads a configuration XML document from a URL and fills an AdvanceConfig from it. If the
 * document's olist section names a URL for the given did, that URL is parsed instead. Otherwise
 * XMLAutoFill fills the bean's fields, and parseParams copies the root's plain child elements into
 * the bean's params map. The children of the subclass's "special" elements go into per-element
 * sub-maps. Those sub-maps are then handed to the subclass's merge hook.
 */
package com.garlavo.ahl.library.component;

import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.common.parser.DOMParser;
import com.garlavo.android.common.parser.exception.ParserException;
import com.garlavo.android.common.parser.reflect.XMLAutoFill;
import com.garlavo.android.common.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdvanceConfigParser {

    private AdvanceConfigParser() {
    }

    public static <T extends AdvanceConfig> T parse(String url, String did, T result) throws ConnectionException,
            NotFoundException, ParserException {
        Element configEle = DOMParser.parseFromUrlConfig(url).getDocumentElement();
        String olistUrl = parseOlistUrl(configEle, did);
        // The nested parse passes a null did and reuses the same result object, so the redirected
        // document fills it directly.
        if (olistUrl != null)
            result = parse(olistUrl, null, result);
        else {
            XMLAutoFill.fill(result, configEle);
            // Must run after fill so that getSpecialElements can reflect the bean's filled state.
            HashSet<String> specialEleNames = getSpecialElements(result);
            HashMap<String, HashMap<String, String>> specialParam = parseParams(configEle, result.params, specialEleNames);
            result.merge(result.params, specialParam);
        }
        return result;
    }

    /**
     * Turns the subclass's special element names into a set for lookup, or null when there are
     * none.
     */
    private static HashSet<String> getSpecialElements(AdvanceConfig result) {
        String[] configSpecialEleNames = result.getSpecialElements();
        HashSet<String> specialEleNames;
        if (configSpecialEleNames == null || configSpecialEleNames.length == 0)
            specialEleNames = null;
        else {
            specialEleNames = new HashSet<String>(configSpecialEleNames.length);
            for (String tag : configSpecialEleNames) {
                specialEleNames.add(tag);
            }
        }
        return specialEleNames;
    }

    /**
     * Walks only the direct child elements of configEle. A special child is parsed recursively
     * into its own sub-map, with no special names at that level. A plain child is stored in params
     * under its tag name. Example: with special "ads",
     * <config><a>1</a><b/><ads><x>2</x></ads></config> yields params {a=1, b=null} and returns
     * {ads={x=2}}. Returns null when no special element was found.
     */
    private static HashMap<String, HashMap<String, String>> parseParams(Element configEle, HashMap<String, String> params,
                                                                        HashSet<String> specialEleNames) {
        HashMap<String, HashMap<String, String>> result = null;
        // Skips the walk entirely when there is nowhere to put values.
        if (params != null || (specialEleNames != null && !specialEleNames.isEmpty())) {
            Node ele;
            NodeList children = configEle.getChildNodes();
            int childCount = children.getLength();
            if (childCount != 0) {
                Element child;
                String key;
                HashMap<String, String> subParams;

                for (int i = 0; i < childCount; i++) {
                    ele = children.item(i);
                    if (ele instanceof Element) {
                        child = (Element) ele;
                        key = ele.getNodeName();
                        if (specialEleNames != null && specialEleNames.contains(key)) {
                            subParams = null;
                            // Repeated special elements with the same tag share one sub-map, so a
                            // key in a later one overwrites the earlier value.
                            if (result == null) {
                                result = new HashMap<String, HashMap<String, String>>();
                            } else {
                                subParams = result.get(key);
                            }
                            if (subParams == null) {
                                subParams = new HashMap<String, String>();
                                result.put(key, subParams);
                            }
                            parseParams(child, subParams, null);
                        } else if (params != null) {
                            NodeList grandChildren = child.getChildNodes();
                            int grandChildCount = grandChildren.getLength();
                            String value = null;
                            // A childless element is stored with a null value.
                            if (grandChildCount > 0) {
                                boolean valueNode = true;
                                for (int j = 0; j < grandChildCount; j++) {
                                    if (grandChildren.item(j) instanceof Element) {
                                        valueNode = false;
                                        break;
                                    }
                                }
                                // Only elements holding text alone are values; any element with
                                // child elements is skipped entirely. The value is the first
                                // child's text, and blank text becomes null.
                                if (valueNode) {
                                    value = grandChildren.item(0).getNodeValue();
                                    if (value != null && value.trim().length() == 0) {
                                        value = null;
                                    }
                                } else
                                    continue;
                            }
                            // A repeated plain tag overwrites the earlier value for that key.
                            params.put(key, value);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the url of the first "did" element inside "olist" whose text is "*" or the given did,
     * falling back to the url of "olist" itself.
     * <olist url="...">
     * <operator>
     * <did>194200</did>
     * <did>*</did>
     * </operator>
     * </olist>
     *
     * @param configEle
     * @param did
     * @return the matching url, or null
     */
    public static String parseOlistUrl(Element configEle, String did) {
        // Without a did no operator URL is looked up, so the caller parses the current document
        // itself.
        if (StringUtil.isBlankSpace(did))
            return null;
        // getElementsByTagName searches all descendants, and only the first olist found is used.
        NodeList olists = configEle.getElementsByTagName("olist");
        Element olistEle;
        String url, ndid;
        if (olists != null && olists.getLength() != 0 && (olists.item(0) instanceof Element)
                && (olistEle = (Element) olists.item(0)) != null) {
            // The did elements may sit at any depth under olist and are checked in document order,
            // so the first match wins.
            olists = olistEle.getElementsByTagName("did");
            if (olists == null)
                return null;
            for (int i = 0, len = olists.getLength(); i < len; i++) {
                Node temp = olists.item(i);
                if (!(temp instanceof Element))
                    continue;
                // Compares only the first child's value exactly, without trimming, so "<did>
                // 194200 </did>" does not match "194200".
                temp = temp.getFirstChild();
                if (temp != null) {
                    ndid = temp.getNodeValue();
                    if ("*".equals(ndid) || did.equals(ndid)) {
                        url = ((Element) olists.item(i)).getAttribute("url");
                        // DOM getAttribute returns an empty string when the attribute is absent,
                        // so this blank check also covers a missing url.
                        if (StringUtil.isBlankSpace(url)) {
                            url = olistEle.getAttribute("url");
                            if (StringUtil.isBlankSpace(url)) {
                                return null;
                            }
                        }
                        return url;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Base bean for parsed configuration. Subclasses list special element names through
     * getSpecialElements and decide in merge how those sub-maps reach params. The default merge
     * does nothing, so special sections are dropped unless it is overridden.
     */
    public static class AdvanceConfig implements CommonParser.IXMLObject {
        public HashMap<String, String> params = new HashMap<String, String>();

        public final HashMap<String, String> getParams() {
            return this.params;
        }

        protected void merge(HashMap<String, String> params, HashMap<String, HashMap<String, String>> specialParams) {

        }

        /**
         * Copies every special section into params. HashMap value order is unspecified, so a key
         * present in several sections keeps whichever section comes last in iteration.
         */
        protected final static void mergeSpecial(HashMap<String, String> params, HashMap<String, HashMap<String, String>> specialParams) {
            if (specialParams != null) {
                for (HashMap<String, String> additions : specialParams.values()) {
                    if (additions != null)
                        params.putAll(additions);
                }
            }
        }

        /**
         * Copies only the named sections, in the given order. With names {"a","b"} both holding
         * key k, b's value wins.
         */
        protected final static void mergeSpecial(HashMap<String, String> params,
                                                 HashMap<String, HashMap<String, String>> specialParams, String[] names) {
            if (specialParams != null && names != null && names.length != 0) {
                HashMap<String, String> additions;
                for (String name : names) {
                    additions = specialParams.get(name);
                    if (additions != null) {
                        params.putAll(additions);
                    }
                }
            }
        }

        protected String[] getSpecialElements() {
            return null;
        }
    }
}
