/*
 * Parses XML from a URL, a string or a stream into a DOM Document, using one shared
 * DocumentBuilder created in the static initializer. The URL variants fetch text with
 * HttpDataService and pass it to parseFromXml. The config variant first runs the text through
 * ConfigDecryptUtil.smartDecrypt. Every parse holds the builder's monitor, since a DocumentBuilder
 * is not meant to be used by several threads at once.
 */
package com.garlavo.android.common.parser;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.exception.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser {

    /**
     * Shared by all callers; each use goes through a synchronized block on this instance.
     */
    private static final DocumentBuilder sBuilder;

    static {
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Comment nodes are dropped and CDATA is merged with adjacent text. Element content
        // therefore reaches callers such as CommonConfigParser.parseParams as a single text node.
        documentBuilderFactory.setIgnoringComments(true);
        documentBuilderFactory.setIgnoringElementContentWhitespace(true);
        documentBuilderFactory.setCoalescing(true);

        // Do not resolve external entities where the parser supports switching them off.
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        try {
            sBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // Throwing here fails class initialization. The first use of DOMParser then raises
            // ExceptionInInitializerError, and later uses raise NoClassDefFoundError.
            throw new IllegalStateException("Failed to create document builder.", e);
        }
    }

    private DOMParser() {
    }

    public static Document parseFromUrl(String remoteUrl) throws ConnectionException, NotFoundException, ParserException {
        if (remoteUrl == null || remoteUrl.length() == 0) {
            throw new ParserException("URL cannot be null or empty.");
        }

        // Handling of an empty or missing response is left to parseFromXml, which rejects null or
        // empty text.
        final String remoteData = HttpDataService.getRemoteData(remoteUrl);
        return parseFromXml(remoteData);
    }

    //解密后的XML文档
    public static Document parseFromUrlConfig(String remoteUrl) throws ConnectionException, NotFoundException, ParserException {
        if (remoteUrl == null || remoteUrl.length() == 0) {
            throw new ParserException("URL cannot be null or empty.");
        }
        final String remoteData = HttpDataService.getRemoteData(remoteUrl);
        return parseFromXml(ConfigDecryptUtil.smartDecrypt(remoteData));
    }

    /**
     * Null or empty input is rejected up front. Any failure from the parser, I/O or otherwise, is
     * wrapped in ParserException.
     */
    public static Document parseFromXml(String xmlData) throws ParserException {
        if (xmlData == null || xmlData.length() == 0) {
            throw new ParserException("XML data cannot be null or empty.");
        }

        Document document;
        Reader reader = null;
        try {
            reader = new StringReader(xmlData);
            synchronized (sBuilder) {
                document = sBuilder.parse(new InputSource(reader));
            }
        } catch (Exception e) {
            throw new ParserException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return document;
    }

    /**
     * Takes ownership of the stream and closes it whether or not parsing succeeds. Unlike
     * parseFromXml, read errors surface as ConnectionException and malformed XML as
     * ParserException.
     */
    public static Document parseFromStream(InputStream si) throws ConnectionException, ParserException {
        if (si == null) {
            throw new ParserException("InputStream cannot be null.");
        }

        final Document document;
        try {
            synchronized (sBuilder) {
                document = sBuilder.parse(si);
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        } catch (SAXException e) {
            throw new ParserException(e);
        } finally {
            if (si != null) {
                try {
                    si.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return document;
    }
}
