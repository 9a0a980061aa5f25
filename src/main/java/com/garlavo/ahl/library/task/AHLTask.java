/*
 * Runs one remote fetch-and-parse job inside the common Task framework and reports the outcome to
 * a DataGetterListener. A caller supplies a URL plus either an XML or a JSON parser object.
 * onPreExecute checks them and signals start, doInBackground downloads the body and parses it, and
 * onPostExecute or the TaskError mapper forwards the result or the error. The raw response text is
 * kept in mGotDataString so success and error callbacks alike can pass it along, and error text is
 * checked for a geo-block message before it reaches the listener.
 */
package com.garlavo.ahl.library.task;

import com.garlavo.ahl.library.interfaces.DataGetterListener;
import com.garlavo.ahl.library.interfaces.ERROR;
import com.garlavo.ahl.library.util.FeedUtil;
import com.garlavo.android.common.component.task.Task;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.component.task.TaskError;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.connection.util.ClearUriUtil;
import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.common.parser.exception.ParserException;

public class AHLTask extends Task<Object> implements DataGetterListener {

    /**
     * Only one of the two parser fields is set, depending on which constructor was used; the other
     * stays null.
     */
    private CommonParser.IXMLObject mParserObjectXml;
    private CommonParser.IJSONObject mParserObjectJson;

    private String mUrl;
    /**
     * Raw body of the download; null until doInBackground has fetched it, so an error raised
     * before the fetch reports null text.
     */
    private String mGotDataString;
    private DataGetterListener mListener;

    public AHLTask(TaskContext taskContext, String url, DataGetterListener listener,
                   CommonParser.IXMLObject object) {
        super(taskContext);
        this.mUrl = url;
        this.mListener = listener;
        this.mParserObjectXml = object;
    }

    public AHLTask(TaskContext taskContext, String url, DataGetterListener listener,
                   CommonParser.IJSONObject object) {
        super(taskContext);
        this.mUrl = url;
        this.mListener = listener;
        this.mParserObjectJson = object;
    }

    @Override
    public void onStart() {
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @Override
    public void onAccess(Object object, String responce) {
        if (mListener != null) {
            mListener.onAccess(object, responce);
        }
    }

    @Override
    public void onError(ERROR error, String responce) {
        if (mListener != null) {
            // Any error whose response text contains the configured geo-block message is reported
            // as GEO_BLOCKED_AREA in place of the error that was passed in.
            if (FeedUtil.isGEO(responce)) {
                mListener.onError(ERROR.GEO_BLOCKED_AREA, responce);
            } else {
                mListener.onError(error, responce);
            }
        }
    }

    @Override
    protected boolean onPreExecute(boolean refresh) {
        boolean excuter = false;
        // Returning false keeps the task from running; in that case the listener gets
        // DATA_NOT_VALID instead of onStart.
        if (checkGivenValues(mUrl, mParserObjectXml, mParserObjectJson)) {
            excuter = true;
            onStart();
        } else {
            excuter = false;
            onError(ERROR.DATA_NOT_VALID, mGotDataString);
        }
        return excuter;
    }

    protected boolean checkGivenValues(String url, CommonParser.IXMLObject parserObjectXml,
                                       CommonParser.IJSONObject parserObjectJson) {
        // Passes when a URL exists and at least one of the two parser objects is set.
        return ((mParserObjectJson != null || mParserObjectXml != null) && url != null);
    }

    @Override
    protected Object doInBackground()
            throws NotFoundException, ConnectionException, ParserException {
        ClearUriUtil.clearUri(mUrl, true);
        // The body is stored in the field before parsing, so a parse failure can still hand the
        // raw text to the listener.
        mGotDataString = HttpDataService.getRemoteData(mUrl, false);
        // Uses the XML parser when one was given, otherwise the JSON one.
        return CommonParser.parseFromString(mGotDataString, mParserObjectXml == null ? mParserObjectJson : mParserObjectXml);
    }

    @Override
    protected void onError(TaskError error, boolean refresh) {
        // Only the three listed task errors reach the listener; any other TaskError value ends
        // here without a callback.
        switch (error) {
            case CONNECTION_ERROR:
                onError(ERROR.CONNECTION_ERROR, mGotDataString);
                break;
            case DATA_NOT_FOUND:
                onError(ERROR.DATA_NOT_FOUND, mGotDataString);
                break;
            case DATA_PARSE_ERROR:
                onError(ERROR.DATA_PARSE_ERROR, mGotDataString);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostExecute(Object result, boolean refresh) {
        // Success passes the parsed object together with the raw text it came from.
        onAccess(result, mGotDataString);
    }
}
