/*
 * Wraps android.util.Log so that tags carry the app name and messages start with "[version]". The
 * request helpers (url, h, content) add the thread name and build their text in one reusable
 * buffer per thread. Every call is dropped while logging is off. initialize sets the three shared
 * values; before it runs, sVersion is null, so prefixes print as "[null]".
 */
package com.garlavo.android.common.application;

import java.lang.ref.SoftReference;
import java.util.List;

public class Log {
	/**
	 * Each thread gets its own buffer, so concurrent log calls never write into the same one. The
	 * SoftReference lets the GC reclaim an idle buffer; currentBuffer then makes a new one.
	 */
	private static final ThreadLocal<SoftReference<StringBuffer>> THREAD_LOCAL = new ThreadLocal<SoftReference<StringBuffer>>();
	private static final String KEY_SEPARATOR = ": ";

	private static final String LINE_SEPARATOR = "\r\n";

	/**
	 * These fields are volatile, so values written by initialize on one thread are seen by log
	 * calls on any other thread.
	 */
	private static volatile String sAppName = "";

	private static volatile String sVersion;

	private static volatile boolean sLog = true;

	private Log() {
	}

	public static void initialize(String appName, String version, boolean log) {
		sAppName = appName;
		sVersion = version;
		sLog = log;
	}

	public static boolean isLog() {
		return sLog;
	}

	/**
	 * When logging is off this returns null rather than a tag.
	 */
	public static String getTag() {
		return sLog ? (sAppName + "_URL") : null;
	}

	/**
	 * With logging on and app name "App", tag "Net" becomes "App_Net" and a null tag becomes
	 * "App". With logging off, the tag comes back unchanged, including null.
	 */
	public static String getTag(String tag) {
		return sLog ? generateTag(tag) : tag;
	}

	/**
	 * Null messages are skipped. Otherwise the text gets the version prefix, so with version
	 * "1.0", "hello" is written as "[1.0]hello".
	 */
	public static void e(String tag, String string) {
		if (string != null && sLog)
			android.util.Log.e(generateTag(tag), appendVersion(string));
	}

	public static void d(String tag, String string) {
		if (string != null && sLog)
			android.util.Log.d(generateTag(tag), appendVersion(string));
	}

	public static void i(String tag, String string) {
		if (string != null && sLog)
			android.util.Log.i(generateTag(tag), appendVersion(string));
	}

	public static void w(String tag, String string) {
		if (string != null && sLog)
			android.util.Log.w(generateTag(tag), appendVersion(string));
	}

	public static void v(String tag, String string) {
		if (string != null && sLog)
			android.util.Log.v(generateTag(tag), appendVersion(string));
	}

	public static void url(String url) {
		url(url, false);
	}

	public static void url(String url, boolean isPostMethod) {
		url(url, null, isPostMethod);
	}

	/**
	 * A non-null params list is treated as a POST request, and a null one as GET.
	 */
	public static void url(String url,
			List<org.apache.http.NameValuePair> params) {
		url(url, params, params != null);
	}

	private static void url(String url,
			List<org.apache.http.NameValuePair> params,
			boolean isPostMethod) {
		// Output has the form "[version][thread][GET] url", followed by any parameters.
		if (url != null && sLog) {
			StringBuffer outputBuffer = currentBuffer();
			appendVersion(outputBuffer);
			appendThread(outputBuffer);
			outputBuffer.append(isPostMethod ? "[POST] " : "[GET] ");
			outputBuffer.append(url);
			if (params != null) {
				boolean firstQuery = !url.contains("?");
				for (org.apache.http.NameValuePair param : params) {
					if (param == null) {
						continue;
					}
					if (firstQuery) {
						outputBuffer.append('?');
						firstQuery = false;
					} else {
						outputBuffer.append('&');
					}
					outputBuffer.append(param.getName());
					outputBuffer.append('=');
					outputBuffer.append(param.getValue());
				}
			}
			android.util.Log.i(sAppName + "_URL", outputBuffer.toString());
		}
	}

	/**
	 * The url is appended without a null check, and StringBuffer writes a null one as "null". Each
	 * header goes on its own CRLF-separated line as "Name: Value".
	 */
	public static void h(String url, org.apache.http.Header[] headers) {
		if (sLog) {
			StringBuffer outputBuffer = currentBuffer();
			appendVersion(outputBuffer);
			appendThread(outputBuffer);
			outputBuffer.append(url);
			if (headers != null) {
				for (org.apache.http.Header header : headers) {
					outputBuffer.append(LINE_SEPARATOR);
					outputBuffer.append(header.getName());
					outputBuffer.append(KEY_SEPARATOR);
					outputBuffer.append(header.getValue());
				}
			}
			android.util.Log.i(sAppName + "_HEADER", outputBuffer.toString());
		}
	}

	@Deprecated
	public static void h(String url, org.apache.http.Header[] headers,
			List<org.apache.http.cookie.Cookie> cookies) {
		if (sLog) {
			StringBuffer outputBuffer = currentBuffer();
			appendVersion(outputBuffer);
			appendThread(outputBuffer);
			outputBuffer.append(url);
			if (headers != null) {
				for (org.apache.http.Header header : headers) {
					outputBuffer.append(LINE_SEPARATOR);
					outputBuffer.append(header.getName());
					outputBuffer.append(KEY_SEPARATOR);
					outputBuffer.append(header.getValue());
				}
			}
			// All cookies share one "Cookie: " line as name=value pairs, each ending with ';', for
			// example "Cookie: a=1;b=2;".
			if (cookies != null) {
				outputBuffer.append(LINE_SEPARATOR);
				outputBuffer.append("Cookie: ");
				for (org.apache.http.cookie.Cookie cookie : cookies) {
					outputBuffer.append(cookie.getName());
					outputBuffer.append('=');
					outputBuffer.append(cookie.getValue());
					outputBuffer.append(';');
				}
			}
			android.util.Log.i(sAppName + "_HEADER", outputBuffer.toString());
		}
	}

	/**
	 * The bracketed content type is added only when one is given. The body follows the URL after a
	 * CRLF.
	 */
	public static void content(String url, String contentType, String content) {
		if (sLog) {
			StringBuffer outputBuffer = currentBuffer();
			appendVersion(outputBuffer);
			appendThread(outputBuffer);
			if (contentType != null) {
				outputBuffer.append('[');
				outputBuffer.append(contentType);
				outputBuffer.append("] ");
			}
			outputBuffer.append(url);
			outputBuffer.append(LINE_SEPARATOR);
			outputBuffer.append(content);
			android.util.Log.i(sAppName + "_CONTENT", outputBuffer.toString());
		}
	}

	public static void content(String url, String content) {
		content(url, null, content);
	}

	/**
	 * This uses the same "_URL" tag as url, but adds only the version prefix, with no thread name
	 * or method.
	 */
	public static void video(String url) {
		if (url != null && sLog)
			android.util.Log.i(sAppName + "_URL", appendVersion(url));
	}

	private static String generateTag(String tag) {
		return tag != null ? (sAppName + "_" + tag) : sAppName;
	}

	private static String appendVersion(String string) {
		return "[" + sVersion + "]" + string;
	}

	private static void appendVersion(StringBuffer outputBuffer) {
		outputBuffer.append('[');
		outputBuffer.append(sVersion);
		outputBuffer.append(']');
	}

	private static void appendThread(StringBuffer outputBuffer) {
		Thread t = Thread.currentThread();
		outputBuffer.append("[");
		outputBuffer.append(t.getName());
		outputBuffer.append("]");
	}

	/**
	 * The same buffer is returned on every call from one thread, and setLength(0) clears the
	 * earlier message. A message must therefore be finished and written before the next helper
	 * call on that thread. The starting capacity of 64 grows as needed.
	 */
	private static StringBuffer currentBuffer() {
		StringBuffer b = null;
		SoftReference<StringBuffer> sb = THREAD_LOCAL.get();
		if (sb != null) {
			b = sb.get();
		}
		if (b == null) {
			b = new StringBuffer(64);
			sb = new SoftReference<StringBuffer>(b);
			THREAD_LOCAL.set(sb);
		}
		b.setLength(0);
		return b;
	}

}
