/*
 * Turns response text into a caller-supplied result object. Each parse overload fetches the text
 * through HttpDataService with a different request or cache option and hands it to
 * parseFromString. The marker interface the object implements decides how it is filled, and the
 * same instance is filled in place and returned.
 */
package com.garlavo.android.common.parser;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.HttpDataTask;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.exception.ParserException;
import com.garlavo.android.common.parser.reflect.JSONAutoFill;
import com.garlavo.android.common.parser.reflect.XMLAutoFill;
import com.garlavo.android.common.util.StringUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class CommonParser {

    public static <T extends IParsableObject> T parse(String url, T t) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getRemoteData(url, null), t);
    }

    @Deprecated
    public static <T extends IParsableObject> T parse(String url, T t, boolean tryCache) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getRemoteData(url, null, tryCache), t);
    }
    
    public static <T extends IParsableObject> T parse(String url, boolean shouldCache, T t) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getRemoteData(url, shouldCache), t);
    }

    public static <T extends IParsableObject> T parse(String url, HttpDataTask.CacheMode cacheMode, T t) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getRemoteData(url, null, cacheMode), t);
    }

    public static <T extends IParsableObject> T parse(String url, List<NameValuePair> nameValuePairs, T t) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getRemoteData(url, nameValuePairs), t);
    }

    public static <T extends IParsableObject> T parse(HttpDataTask httpDataTask, T t) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getRemoteData(httpDataTask), t);
    }

    @Deprecated
    public static <T extends IParsableObject> T parseCache(String url, T t) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getCacheData(url), t);
    }

    /**
     * Blank data ends in NotFoundException. So does a null t, which passes no type test and comes
     * back null from the inner parse. Parser failures propagate as ParserException.
     */
    public static <T extends IParsableObject> T parseFromString(String data, T t) throws ConnectionException, NotFoundException, ParserException {
        if (!StringUtil.isBlankSpace(data)) {
            final IParsableObject parsableObject = innerParseFromString(data, t);
            if (parsableObject != null) {
                return (T) parsableObject;
            }
        }
        throw new NotFoundException("There are no data available.");
    }

    /**
     * ISpecialObject is checked first, so an object that also implements IJSONObject or IXMLObject
     * parses the raw text itself. An object implementing none of the three is returned unfilled,
     * apart from the IFillable hook.
     */
    private static <T extends IParsableObject> T innerParseFromString(final String data, final T t) throws NotFoundException, ParserException {
        if (t instanceof ISpecialObject) {
            ((ISpecialObject) t).parse(data);
        } else if (t instanceof IJSONObject) {
            JSONAutoFill.fill(t, JSONParser.parseObjectFromJSON(data));
        } else if (t instanceof IXMLObject) {
            XMLAutoFill.fill(t, DOMParser.parseFromXml(data).getDocumentElement());
        }
        // fill runs after the parsing step, so it can work from the values just placed in the
        // object.
        if (t instanceof IFillable) {
            ((IFillable) t).fill();
        }
        return t;
    }

    /**
     * Marker types with no methods; they act as the selectors tested in innerParseFromString.
     */
    public interface IParsableObject {
    }

    public interface IJSONObject extends IParsableObject {
    }

    public interface IXMLObject extends IParsableObject {
    }

    /**
     * Receives the whole response text and parses it itself instead of using the automatic JSON or
     * XML fill.
     */
    public interface ISpecialObject extends IParsableObject {
        void parse(String data) throws NotFoundException, ParserException;
    }

    /**
     * Independent of IParsableObject; fill is called after any parsing on objects that implement
     * it.
     */
    public interface IFillable {
        void fill();
    }
}
