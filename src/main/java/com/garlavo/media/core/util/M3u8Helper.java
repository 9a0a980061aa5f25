/*
 * Detects m3u8 sources by their URI suffix and parses a master playlist into streams tagged with
 * their bandwidths. The HTTP overload registers gzip interceptors on the caller's client and sends
 * a GET with the caller's headers. On status 200 it writes the client's cookies back into that
 * headers map, then passes the response body to the stream overload. Every call ends by shutting
 * down the client's connection manager. The stream overload pairs each #EXT-X-STREAM-INF line with
 * the next URI line, keeps pairs whose BANDWIDTH reaches the threshold, and resolves their URIs
 * against the base URI.
 */
package com.garlavo.media.core.util;

import com.garlavo.media.core.bean.m3u8.MbrInformation;
import com.garlavo.media.core.bean.m3u8.MbrStream;
import com.garlavo.media.core.exception.m3u8.ParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class M3u8Helper
{
    public static final String HEADER_COOKIE = "Cookie";

    public static final String HEADER_COOKIE_SEPERATOR = ";";

    public static final String HEADER_SET_COOKIE = "Set-Cookie";

    public static final String HEADER_USER_AGENT = "User-Agent";

    private static final String DEFAULT_M3U8_CHARSET = "UTF-8";

    private static final String TAG_HEADER = "#EXT";

    private static final String TAG_HEADER_STREAM_INFO = "#EXT-X-STREAM-INF";

    private static final String TAG_ATTR_BANDWIDTH = "BANDWIDTH";

    /**
     * The whole line must match, and BANDWIDTH must follow a colon or comma. For
     * "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=128000", group 1 is "128000". Because \d* may
     * match nothing, group 1 can be empty, and parseInt then throws.
     */
    private static final Pattern PATTERN_ATTR_BANDWIDTH = Pattern.compile(".*[:,]\\s*BANDWIDTH\\s*=\\s*(\\d*)\\s*,?.*");

    /**
     * Adds gzip only when no Accept-Encoding header is present, so one supplied through the
     * caller's headers map is kept.
     */
    private static final HttpRequestInterceptor GZIP_HTTP_REQUEST_INTERCEPTOR = new HttpRequestInterceptor()
    {
        @Override
        public void process(HttpRequest httpRequest, HttpContext httpContext)
        {
            if (!httpRequest.containsHeader("Accept-Encoding"))
            {
                httpRequest.addHeader("Accept-Encoding", "gzip");
            }
        }
    };

    /**
     * Checks the entity's Content-Encoding elements case-insensitively and wraps the entity in a
     * decompressing wrapper at the first gzip match.
     */
    private static final HttpResponseInterceptor GZIP_HTTP_RESPONSE_INTERCEPTOR = new HttpResponseInterceptor()
    {
        @Override
        public void process(HttpResponse httpResponse, HttpContext context)
        {
            final HttpEntity entity = httpResponse.getEntity();

            if (entity == null)
            {
                return;
            }
            final Header encoding = entity.getContentEncoding();
            if (encoding != null)
            {
                HeaderElement[] codecs = encoding.getElements();
                if (codecs != null)
                {
                    for (int i = 0; i < codecs.length; i++)
                    {
                        if ("gzip".equalsIgnoreCase(codecs[i].getName()))
                        {
                            httpResponse.setEntity(new GzipDecompressingEntity(httpResponse.getEntity()));
                            return;
                        }
                    }
                }
            }
        }
    };

    /**
     * Any failure to build the URI, including a null or malformed string, yields false.
     */
    public static boolean isM3u8DataSource(String dataSource)
    {
        boolean isM3u8 = false;
        try
        {
            isM3u8 = isM3u8DataSource(new URI(dataSource));
        }
        catch (Exception e)
        {

        }

        return isM3u8;
    }

    public static boolean isM3u8DataSource(URI dataSource)
    {
        boolean isM3u8 = false;

        if (dataSource != null)
        {
            String path = dataSource.getPath();
            if (path != null && (dataSource.toString().toLowerCase().endsWith(".m3u8") || path.toLowerCase().endsWith(
                    ".m3u8")))
            {
                isM3u8 = true;
            }
        }

        return isM3u8;
    }

    public static MbrInformation parseMbr(DefaultHttpClient httpClient, URI source, Map<String, String> headers,
                                          final int bandwidthThreshold) throws ParseException
    {

        httpClient.addRequestInterceptor(GZIP_HTTP_REQUEST_INTERCEPTOR);
        httpClient.addResponseInterceptor(GZIP_HTTP_RESPONSE_INTERCEPTOR);

        try
        {
            HttpGet httpget = new HttpGet(source);

            // setHeader replaces any existing header with the same name, so each map entry sets a
            // single value.
            if (headers != null)
            {
                Set<Map.Entry<String, String>> entrySet = headers.entrySet();

                for (Map.Entry<String, String> entry : entrySet)
                {
                    httpget.setHeader(entry.getKey(), entry.getValue());
                }
            }

            HttpResponse response = httpClient.execute(httpget);

            if (response.getStatusLine().getStatusCode() == 200)
            {
                // The caller's map is changed here: its Cookie entry becomes every stored cookie
                // joined as "name=value;", for example "a=1;b=2;". An empty cookie list stores an
                // empty string.
                if (headers != null)
                {
                    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                    if (cookies != null)
                    {
                        StringBuilder sb = new StringBuilder();
                        for (Cookie cookie : cookies)
                        {
                            sb.append(cookie.getName());
                            sb.append("=");
                            sb.append(cookie.getValue());
                            sb.append(";");
                        }
                        headers.put(HEADER_COOKIE, sb.toString());
                    }
                }
            }
            else
            {
                // This ParseException is rethrown unchanged by the first catch, while any other
                // exception is wrapped.
                throw new ParseException("Unable to load m3u8 file.");
            }

            // The body is parsed completely while the return value is evaluated, before the
            // finally block shuts down the connection manager.
            return parseMbr(response.getEntity().getContent(), source, bandwidthThreshold);
        }
        catch (ParseException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ParseException(e);
        }
        finally
        {
            // Runs on success and on failure, so every call leaves the passed client's connection
            // manager shut down.
            ClientConnectionManager clientConnectionManager = httpClient.getConnectionManager();
            if (clientConnectionManager != null)
            {
                clientConnectionManager.shutdown();
            }
        }
    }

    /**
     * Returns null when the input has no stream-info/URI pair at all. Throws when pairs exist but
     * none passes the threshold or has a parsable URI. The input is decoded as UTF-8.
     */
    public static MbrInformation parseMbr(InputStream input, URI baseUri, int bandwidthThreshold) throws ParseException
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(input, DEFAULT_M3U8_CHARSET));

            String line;
            String lastStreamInfoHeader = null;
            ArrayList<MbrStream> mbrStreams = null;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                // Blank lines and comments keep the pending stream info header
                if (line.length() == 0)
                {
                    continue;
                }
                if (line.charAt(0) == '#')
                {
                    if (!line.startsWith(TAG_HEADER))
                    {
                        continue;
                    }
                    // The stream-info line stays pending until the next non-comment line, which is
                    // taken as its URI.
                    if (line.startsWith(TAG_HEADER_STREAM_INFO))
                    {
                        lastStreamInfoHeader = line;
                        continue;
                    }
                    // Any other #EXT tag drops the pending header, so a URI after, for example,
                    // #EXTINF is not taken as a stream.
                    lastStreamInfoHeader = null;
                }
                else
                {
                    if (lastStreamInfoHeader != null)
                    {
                        // The list is created on the first pair, even if that pair is filtered
                        // out. This is how "no pairs" (null) is told apart from "all filtered"
                        // (exception).
                        if (mbrStreams == null)
                        {
                            mbrStreams = new ArrayList<MbrStream>();
                        }
                        int bandwidth = parseBandwidth(lastStreamInfoHeader);

                        lastStreamInfoHeader = null;

                        // With threshold 64001, BANDWIDTH=64000 is dropped and 128000 is kept. A
                        // missing or unreadable bandwidth gives -1, which fails any threshold of 0
                        // or more.
                        if (bandwidth >= bandwidthThreshold)
                        {
                            try
                            {
                                mbrStreams.add(new MbrStream(baseUri.resolve(new URI(line)), bandwidth));
                            }
                            catch (URISyntaxException e)
                            {

                            }
                        }
                    }
                }
            }

            if (mbrStreams == null)
            {
                return null;
            }
            if (mbrStreams.isEmpty())
            {
                throw new ParseException("The m3u8 file contains no valid URI.");
            }
            return new MbrInformation(mbrStreams);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new ParseException(e);
        }
        catch (IOException e)
        {
            throw new ParseException(e);
        }
        finally
        {
            // Closing the reader also closes the underlying input stream.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {

                }
            }
        }
    }

    /**
     * Returns -1 when the attribute is missing or empty, or when its digits overflow an int and
     * parseInt throws.
     */
    private static int parseBandwidth(String streamInfo)
    {
        int bandwidth = -1;
        try
        {
            Matcher m = PATTERN_ATTR_BANDWIDTH.matcher(streamInfo);
            if (m.matches())
            {
                bandwidth = Integer.parseInt(m.group(1));
            }
        }
        catch (Exception e)
        {

        }
        return bandwidth;
    }

    /**
     * Each getContent call wraps the inner stream in a new GZIPInputStream. The length is reported
     * as -1 because the decompressed size is not known ahead of time.
     */
    private static class GzipDecompressingEntity extends HttpEntityWrapper
    {
        public GzipDecompressingEntity(HttpEntity entity)
        {
            super(entity);
        }

        public InputStream getContent() throws IOException, IllegalStateException
        {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        public long getContentLength()
        {
            return -1;
        }
    }
}
