/*
 * Turns the account server's XML answer into an AccountResponse. DOMParser builds the document,
 * the root's direct child elements are scanned once, and the code text and the data entries are
 * collected before one AccountResponse is built from both.
 */
package com.garlavo.android.account.common.parser;

import com.garlavo.android.account.common.bean.AccountResponse;
import com.garlavo.android.common.parser.DOMParser;
import com.garlavo.android.common.parser.exception.ParserException;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses the account server's answer, {@code <result><code>CODE</code><data><key>value</key>...</data></result>}.
 */
public final class ServerResponseParser {

    /**
     * The code is null when the answer has none. Values are trimmed.
     */
    public static AccountResponse parser(String xml) throws ParserException {
        final Element root = DOMParser.parseFromXml(xml).getDocumentElement();
        String code = null;
        final HashMap<String, String> dataMap = new HashMap<String, String>();
        // Only direct children of the root are looked at, so a code or data element nested deeper
        // is ignored; text nodes and comments between elements are skipped by the instanceof
        // check.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                if ("code".equals(node.getNodeName())) {
                    // When the answer holds several code elements, the last one read wins.
                    code = node.getTextContent().trim();
                } else if ("data".equals(node.getNodeName())) {
                    for (Node entry = node.getFirstChild(); entry != null; entry = entry.getNextSibling()) {
                        if (entry instanceof Element) {
                            // Each child element of data becomes one entry keyed by its tag name;
                            // a repeated tag keeps its last value, and getTextContent joins the
                            // text of any elements nested inside it.
                            dataMap.put(entry.getNodeName(), entry.getTextContent().trim());
                        }
                    }
                }
            }
        }
        // An answer with no data element still gives an empty map, never a null one.
        return new AccountResponse(code, dataMap);
    }
}
