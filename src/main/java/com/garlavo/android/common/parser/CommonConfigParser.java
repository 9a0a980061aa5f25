/*
 * Reads a remote XML configuration into a map from top-level element names to their text values.
 * An olist section can map a did value to another configuration URL. Each parse variant fetches
 * the document through DOMParser and asks parseOlistUrl or parseMultipleOlistUrl for a redirect.
 * It then either recurses on that URL with a null did or fills a CommonConfig through parseParams.
 * parse2 does not follow a comma-separated redirect list; it stores the list in the params under
 * OLIST_KEY_NAME for the caller.
 */
package com.garlavo.android.common.parser;

import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.exception.ParserException;
import com.garlavo.android.common.util.StringUtil;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommonConfigParser {
    /**
     * Key under which parse2 stores a comma-separated olist URL list; it overwrites any parameter
     * element of the same name.
     */
    public static final String OLIST_KEY_NAME = "olisturl";

    private CommonConfigParser() {
    }

    /**
     * When a redirect is found, the config comes wholly from the redirect target and none of this
     * document's parameters are kept. The target is parsed with a null did instead of the
     * caller's.
     */
    public static CommonConfig parse(final String remoteUrl, final String did) throws ConnectionException, ParserException, NotFoundException {
        final Element documentElement = DOMParser.parseFromUrl(remoteUrl).getDocumentElement();
        final String olistUrl = parseOlistUrl(documentElement, did);
        final CommonConfig config;
        if (olistUrl != null) {
            config = parse(olistUrl, null);
        } else {
            config = new CommonConfig();
            parseParams(documentElement, config);
        }

        return config;
    }

    /**
     * There are three outcomes. A single redirect URL is fetched and parsed recursively. A comma
     * list is kept unfollowed as a parameter beside this document's own params. A blank result
     * reads only this document's params. For example an olist url "A" with a matching did url
     * "B,C" stores "A,B,C" under olisturl.
     */
    public static CommonConfig parse2(final Element documentElement, final String did) throws ConnectionException, ParserException, NotFoundException {
        final String olistUrl = parseMultipleOlistUrl(documentElement, did);
        final CommonConfig config;
        if (!StringUtil.isBlankSpace(olistUrl) && !olistUrl.contains(",")) {
            config = parse2(olistUrl, null);
        } else {
            config = new CommonConfig();
            parseParams(documentElement, config);
            if (!StringUtil.isBlankSpace(olistUrl) && olistUrl.contains(",")) {
                // params is still null when no parameter element was stored, so it is created here
                // before the list is added.
                if (config.params == null) {
                    config.params = new HashMap<String, String>();
                }
                config.params.put(OLIST_KEY_NAME, olistUrl);
            }
        }

        return config;
    }

    public static CommonConfig parse2(final String remoteUrl, final String did) throws ConnectionException, ParserException, NotFoundException {
        final Element documentElement = DOMParser.parseFromUrl(remoteUrl).getDocumentElement();
        return parse2(documentElement,did);
    }

    /**
     * Fills the caller's config instead of creating one. Returns the element the params were read
     * from, which is the redirect target's root when the olist lookup matched.
     */
    public static Element parse(final String remoteUrl, final String did, final CommonConfig config) throws ConnectionException, ParserException, NotFoundException {
        Element documentElement = DOMParser.parseFromUrl(remoteUrl).getDocumentElement();
        final String olistUrl = parseOlistUrl(documentElement, did);
        if (olistUrl != null) {
            documentElement = parse(olistUrl, null, config);
        } else {
            parseParams(documentElement, config);
        }

        return documentElement;
    }

    /**
     * Each direct child element of the root becomes one entry keyed by its tag name, and later
     * elements with the same name overwrite earlier ones. Children that contain elements, such as
     * an olist holding did entries, are skipped. Nothing happens when config is null. For
     * <root><a>1</a><b> </b><c/></root> the map gains a=1, b=null and c=null.
     */
    public static void parseParams(final Element documentElement, final CommonConfig config) {
        if (config != null) {
            final NodeList paramList = documentElement.getChildNodes();
            final int paramLength = paramList.getLength();
            if (paramLength != 0) {
                for (int idx = 0; idx < paramLength; idx++) {
                    final Node paramNode = paramList.item(idx);
                    if (paramNode instanceof Element) {
                        final Element paramElement = (Element) paramNode;
                        final NodeList valueList = paramElement.getChildNodes();
                        final int valueLength = valueList.getLength();
                        String valueStr = null;
                        if (valueLength > 0) {
                            boolean existElement = false;
                            for (int idy = 0; idy < valueLength; idy++) {
                                final Node valueNode = valueList.item(idy);
                                if (valueNode instanceof Element) {
                                    existElement = true;
                                    break;
                                }
                            }

                            if (!existElement) {
                                // Only the first child node's value is read. DOMParser's builder
                                // coalesces CDATA sections with adjacent text, so text and CDATA
                                // content arrive as one node.
                                final Node tempNode = valueList.item(0);
                                final String nodeValue = tempNode.getNodeValue();

                                if (nodeValue != null && nodeValue.trim().length() == 0) {
                                    // value is whitespace and without cdata, ignore the value.
                                    valueStr = null;
                                } else {
                                    valueStr = nodeValue;
                                }
                            } else {
                                continue;
                            }
                        }

                        // Created lazily, so params stays null until the first entry is stored.
                        if(config.params == null){
                            config.params = new HashMap<String, String>();
                        }
                        config.params.put(paramNode.getNodeName(), valueStr);
                    }
                }
            }
        }
    }

    /**
     * Looks only at the first olist element anywhere below the root, and stops at the first did
     * whose first child's text is "*" or equals did. The url on that did wins, with the olist url
     * as fallback. The result is null when both are blank, nothing matches, or did is blank. For
     * example <olist url="A"><did url="B">x</did><did>*</did></olist> with did "y" returns "A".
     */
    public static String parseOlistUrl(final Element documentElement, final String did) {
        String result = null;
        if (!StringUtil.isBlankSpace(did)) {
            final NodeList olistNodeList = documentElement.getElementsByTagName("olist");
            if (olistNodeList != null && olistNodeList.getLength() != 0) {
                final Node olistNode = olistNodeList.item(0);
                if (olistNode instanceof Element) {
                    final Element olistElement = (Element) olistNode;
                    final NodeList didNodeList = olistElement.getElementsByTagName("did");
                    if (didNodeList != null) {
                        final int length = didNodeList.getLength();
                        for (int idx = 0; idx < length; idx++) {
                            final Node didNode = didNodeList.item(idx);
                            if (didNode instanceof Element) {
                                final Node textNode = didNode.getFirstChild();
                                if (textNode != null) {
                                    final String didStr = textNode.getNodeValue();
                                    if ("*".equals(didStr) || did.equals(didStr)) {
                                        final Element didElement = (Element) didNode;
                                        result = didElement.getAttribute("url");
                                        if (StringUtil.isBlankSpace(result)) {
                                            result = olistElement.getAttribute("url");
                                            if (StringUtil.isBlankSpace(result)) {
                                                result = null;
                                            }
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches a did entry the same way as parseOlistUrl, but returns at the first match and may
     * join the two url attributes. Traces: did url "B" gives "B". A blank did url with olist "A"
     * gives "A". Did url "B,C" with olist "A" gives "A,B,C". Did url "B,C" with a blank olist url
     * gives null.
     */
    public static String parseMultipleOlistUrl(final Element documentElement, final String did) {
        String result = null;
        if (!StringUtil.isBlankSpace(did)) {
            final NodeList olistNodeList = documentElement.getElementsByTagName("olist");
            if (olistNodeList != null && olistNodeList.getLength() != 0) {
                final Node olistNode = olistNodeList.item(0);
                if (olistNode instanceof Element) {
                    final Element olistElement = (Element) olistNode;
                    final NodeList didNodeList = olistElement.getElementsByTagName("did");
                    if (didNodeList != null) {
                        final int length = didNodeList.getLength();
                        for (int idx = 0; idx < length; idx++) {
                            final Node didNode = didNodeList.item(idx);
                            if (didNode instanceof Element) {
                                final Node textNode = didNode.getFirstChild();
                                if (textNode != null) {
                                    final String didStr = textNode.getNodeValue();
                                    if ("*".equals(didStr) || did.equals(didStr)) {
                                        final String olistUrl = olistElement.getAttribute("url");
                                        final Element didElement = (Element) didNode;
                                        final String geolistUrl = didElement.getAttribute("url");
                                        if (!StringUtil.isBlankSpace(geolistUrl) && !geolistUrl.contains(",")) {
                                            return geolistUrl;
                                        } else if (!StringUtil.isBlankSpace(olistUrl) && !geolistUrl.contains(",")) {
                                            return olistUrl;
                                        } else if (!StringUtil.isBlankSpace(olistUrl) && !StringUtil.isBlankSpace(geolistUrl)) {
                                            return olistUrl + "," + geolistUrl;
                                        }
                                        return null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Holder for parsed parameters. params is package-visible so the parser fills it directly, and
     * getParams returns null when nothing was stored.
     */
    public static class CommonConfig {

        HashMap<String, String> params;

        public HashMap<String, String> getParams() {
            return params;
        }
    }
}
