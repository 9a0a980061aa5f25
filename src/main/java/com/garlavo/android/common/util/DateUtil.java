package com.garlavo.android.common.util;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date util. Date formats are cached per thread. If you want to switch printing or
 * parsing date to a different thread, you can call
 * {@link #clearThreadLocal()} for clearing up the
 * {@link java.lang.ThreadLocal} cache.
 * 
 */
public class DateUtil {

    /**
     * parseTwitterDate applies this zone to the caller's format, and the format keeps it
     * afterwards.
     */
    private static final TimeZone TWITTER_TIME_ZONE = TimeZone.getTimeZone("GMT");
    /**
     * Default date format of "yyyy-MM-dd'T'HH:mm:ss.SSS".
     */
    public static final String PATTERN_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * Date format of "yyyy-MM-dd".
     */
    public static final String PATTERN_FORMAT_2 = "yyyy-MM-dd";

    /**
     * Time format of "HH:mm:ss".
     */
    public static final String PATTERN_FORMAT_3 = "HH:mm:ss";

    private static final String ERROR_NO_TIME_ZONE = "The time zone has not been set.";
    /**
     * sTimeZone_Format is the output zone and sTimeZone the parse zone. Both stay null until
     * initialize runs. Until then, any call that falls back to them throws IllegalStateException.
     */
    private static TimeZone sTimeZone_Format;
    private static TimeZone sTimeZone;

    /**
     * Must run before any parse, format or create call that passes a null time zone. A null
     * out_timezone reuses in_timezone. "USE_LOCAL" must match exactly here, unlike the
     * case-insensitive "LOCAL" accepted by the per-call time zone arguments.
     */
    public static void initialize(String in_timezone, String out_timezone) throws IllegalArgumentException {
        out_timezone = out_timezone == null ? in_timezone : out_timezone;

        if ("USE_LOCAL".equals(out_timezone)) {
            sTimeZone_Format = TimeZone.getDefault();
        } else {
            sTimeZone_Format = findTimeZone(out_timezone);
        }

        if ("USE_LOCAL".equals(in_timezone)) {
            sTimeZone = TimeZone.getDefault();
        } else {
            sTimeZone = findTimeZone(in_timezone);
        }

        if (sTimeZone == null) {
            throw new IllegalArgumentException("Cannot find the timezone: " + in_timezone);
        }
    }

    /**
     * Caches {@link SimpleDateFormat} instances per thread, keyed by pattern,
     * time zone id and locale.
     */
    static final class DateFormatHolder {

        /**
         * SimpleDateFormat is not thread safe, so each thread keeps its own map. The soft
         * reference lets the collector drop the whole map under memory pressure.
         */
        private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> THREADLOCAL_FORMATS = new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>() {

            @Override
            protected SoftReference<Map<String, SimpleDateFormat>> initialValue() {
                return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
            }

        };

        public static SimpleDateFormat formatFor(String pattern, TimeZone timezone, Locale locale) {
            // the soft reference may have been cleared; recreate the cache if so
            SoftReference<Map<String, SimpleDateFormat>> ref = THREADLOCAL_FORMATS.get();
            Map<String, SimpleDateFormat> formats = ref.get();
            if (formats == null) {
                formats = new HashMap<String, SimpleDateFormat>();
                THREADLOCAL_FORMATS.set(new SoftReference<Map<String, SimpleDateFormat>>(formats));
            }

            // Example: "HH:mm:ss" with zone "GMT" and Locale.US gives the key "HH:mm:ssGMTen_US".
            String key = pattern + timezone.getID() + locale.toString();
            SimpleDateFormat format = formats.get(key);
            if (format == null) {
                // The time zone is applied only when the format is first created. Later calls with
                // the same key get this same instance, shared by every caller on this thread, so
                // callers should not change its settings.
                format = new SimpleDateFormat(pattern, locale);
                format.setTimeZone(timezone);
                formats.put(key, format);
            }

            return format;
        }

        /**
         * Removes only the current thread's cache; other threads keep theirs.
         */
        public static void clearThreadLocal() {
            THREADLOCAL_FORMATS.remove();
        }
    }

    // ===========================================================
    // Parser methods
    // ===========================================================

    /**
     * Parse by format.
     * <p/>
     * Using {@link Locale#US}, or the system default locale when French is active.
     *
     * @param date   The date string.
     * @param format The date format.
     * @return Return the date object with the date string parsed, or null if
     * the date string can not be parsed by the format.
     */
    public static Date parse(String date, String format) {
        return parse(date, new String[]{format});
    }

    /**
     * Parse by format table.
     * <p/>
     * Using the parse time zone and {@link Locale#US}, or the system default
     * locale when French is active.
     *
     * @param date        The date string.
     * @param formatTable The date format table.
     * @return Return the date object with the date string parsed, or null if
     * the date string can not be parsed by any of the formats.
     */
    public static Date parse(String date, String[] formatTable) {
        // Every overload without a locale makes this switch through isFrench, so CommonUtil.init
        // must have run. The null time zone means the parse zone from initialize.
        if (CommonUtil.isFrench()) {
            return parse(date, formatTable, null, Locale.getDefault());
        } else {
            return parse(date, formatTable, null, Locale.US);
        }
    }

    /**
     * Parse by format.
     *
     * @param date       The date string.
     * @param format     The date format.
     * @param timezone   The time zone id, see {@link TimeZone#getTimeZone(String)};
     *                   "LOCAL" (case insensitive) means the system default time zone,
     *                   null means the time zone set by {@link #initialize(String, String)}.
     * @param localeCode The locale.
     * @return Return the date object with the date string parsed, or null if
     * the date string can not be parsed by the format.
     */
    public static Date parse(String date, String format, String timezone, Locale localeCode) {
        return parse(date, new String[]{format}, timezone, localeCode);
    }

    /**
     * Parse by format table.
     *
     * @param date        The date string.
     * @param formatTable The date formats.
     * @param timezone    The time zone id, see {@link TimeZone#getTimeZone(String)};
     *                    "LOCAL" (case insensitive) means the system default time zone,
     *                    null means the time zone set by {@link #initialize(String, String)}.
     * @param localeCode  The locale.
     * @return Return the date object with the date string parsed, or null if
     * the date string can not be parsed by any of the formats.
     */
    public static Date parse(String date, String[] formatTable, String timezone, Locale localeCode) {
        // Formats are tried in order, and the first one that parses wins. DateFormat.parse(String)
        // need not consume the whole text, so PATTERN_FORMAT_2 listed before PATTERN_FORMAT_1
        // would accept a full timestamp and drop its time. Blank entries are skipped; a null table
        // throws NullPointerException.
        for (String parser : formatTable) {
            if (!StringUtil.isBlankSpace(parser)) {
                try {
                    DateFormat format = createDateParser(parser, timezone, localeCode);
                    return format.parse(date);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(e);
                } catch (ParseException e) {
                    // try the next format
                }
            }
        }

        // Reached when the table is empty, all its entries are blank, or no format matched.
        return null;
    }

    /**
     * Returns null for blank input or for text the format cannot parse. The passed format is
     * switched to GMT and left that way.
     */
    public static Date parseTwitterDate(String date, SimpleDateFormat dateFormat) {
        Date d = null;

        if (!StringUtil.isBlankSpace(date)) {
            dateFormat.setTimeZone(TWITTER_TIME_ZONE);
            try {
                d = dateFormat.parse(date);
            } catch (ParseException pe) {
                // return null
            }
        }

        return d;
    }

    // ===========================================================
    // Formatter methods
    // ===========================================================

    /**
     * Formats a {@link Date} to a lower case string by a format, using the format
     * time zone and {@link Locale#US}, or the system default locale when French is active.
     *
     * @param date   a {@link Date}
     * @param format The format pattern, which date expresses.
     * @return The date string, or null if date is null or format is blank.
     * @see SimpleDateFormat#format(java.util.Date)
     * @see #format(Date, String, String, Locale) Refer the format pattern.
     */
    public static String format(Date date, String format) {
        return format(date, format, false);
    }

    /**
     * Formats a {@link Date} to string by a format, using the format time zone
     * and {@link Locale#US}, or the system default locale when French is active.
     *
     * @param date a {@link Date}
     * @param format The format pattern, which date expresses.
     * @param upper Upper case letters if true, lower case otherwise
     * @return The date string, or null if date is null or format is blank.
     * @see SimpleDateFormat#format(java.util.Date)
     * @see #format(Date, String, String, Locale) Refer the format pattern.
     */
    public static String format(Date date, String format, boolean upper) {

        if (CommonUtil.isFrench()) {
            return format(date, format, null, Locale.getDefault(), upper);
        } else {
            return format(date, format, null, Locale.US, upper) ;
        }
    }

    /**
     * Formats a {@link Date} to a lower case string by a format, with the time zone and
     * locale.
     *
     * @param date   a {@link Date}
     * @param format The format pattern, which date expresses.
     * @param timezone The time zone id; null means the format time zone.
     * @param locale   The locale.
     * @return The date string, or null if date is null or format is blank.
     * @see SimpleDateFormat#format(java.util.Date)
     */
    public static String format(Date date, String format, String timezone, Locale locale) {
        return format(date, format, timezone, locale, false);
    }

    /**
     * Formats a {@link Date} to string by a format, with the time zone and
     * locale.
     *
     * @param date    a {@link Date}
     * @param format  The format pattern, which date expresses.
     * @param timezone The time zone id; null means the format time zone.
     * @param locale   The locale.
     * @param upper    Upper case letters if true, lower case otherwise
     * @return The date string, or null if date is null or format is blank.
     * @see SimpleDateFormat#format(java.util.Date)
     */
    public static String format(Date date, String format, String timezone, Locale locale, boolean upper) {

        // A null date or blank format returns null before any time zone lookup, so this path works
        // even before initialize.
        if (date == null || StringUtil.isBlankSpace(format)) {
            return null;
        } else {
            DateFormat formater = createDateFormater(format, timezone, locale);
            String dateTemp = formater.format(date);
            // Case is always forced. The overloads without the flag lower-case, so "MMM" in
            // Locale.US gives "jan", not "Jan".
            dateTemp = upper(dateTemp, upper);
            return dateTemp;
        }

    }

    /**
     * Same as {@link #format(Date, String)}.
     *
     * @param date a {@link Date}
     * @param format The format pattern, which date expresses.
     * @return The date string
     */
    public static String formatToLocaleUS(Date date, String format) {
        return format(date, format);
    }

    /**
     * Converts a date string to another date string.
     *
     * @param date      The input date string.
     * @param inFormat  The input date string format.
     * @param outFormat The output date string format.
     * @param canThrowException whether to throw an exception when the conversion fails
     * @return Return converted date string, or the input date string on failure.
     */
    public static String convert(String date, String inFormat, String outFormat, boolean canThrowException)
            throws IllegalArgumentException {

        return convert(date, new String[]{inFormat}, outFormat, canThrowException);
    }

    /**
     * Converts the date string to another date string.
     *
     * @param date      The input date string.
     * @param inFormats The input date string formats.
     * @param outFormat The output date string format.
     * @param canThrowException whether to throw an exception when the conversion fails
     * @return Return converted date string, or the input date string on failure.
     */
    public static String convert(String date, String[] inFormats, String outFormat, boolean canThrowException)
            throws IllegalArgumentException {

        // Every failure in this block lands in the catch below. That includes the argument checks,
        // a bad pattern, a missing time zone and "Convert failed".
        try {
            if (StringUtil.isBlankSpace(date)) {
                throw new IllegalArgumentException("Date string is null.");
            } else if (inFormats == null || inFormats.length == 0) {
                throw new IllegalArgumentException("Input format is empty.");
            } else if (StringUtil.isBlankSpace(outFormat)) {
                throw new IllegalArgumentException("Output format is empty.");
            }

            for (String inFormat : inFormats) {
                if (!StringUtil.isBlankSpace(inFormat)) {
                    try {
                        // The parser uses the parse zone and the formatter the format zone, so the
                        // time shifts between them. With a parse zone of GMT and a format zone
                        // five hours behind, "10:00" comes out as "05:00".
                        DateFormat inFormater = createDateParser(inFormat);
                        DateFormat outFormater = createDateFormater(outFormat);
                        date = outFormater.format(inFormater.parse(date));
                        return date;
                    } catch (ParseException e) {
                        // try the next format
                    }
                }
            }

            throw new IllegalStateException("Convert failed.");
        } catch (Exception e) {
            // Without canThrowException, a failed conversion returns the original text unchanged.
            if (canThrowException) {
                throw new IllegalArgumentException(e);
            }
        }

        return date;
    }

    // ===========================================================
    // Create date format
    // ===========================================================

    /**
     * Create a date parser. Same as {@link #createDateParser(String, String)},
     * the timezone is null.
     * <p/>
     * Using {@link Locale#US}, or the system default locale when French is active.
     *
     * @param format The date format.
     * @return Return a date format.
     * @see #createDateParser(String, String) Using this method to parse the date string.
     */
    public static DateFormat createDateParser(String format) {
        if (CommonUtil.isFrench()) {
            return createDateParser(format, null, Locale.getDefault());
        } else {
            return createDateParser(format, null, Locale.US);
        }
    }

    /**
     * Create a date parser. You can using
     * {@link DateFormat#parse(String)} to parse date string.
     * <p/>
     * Using {@link Locale#US}, or the system default locale when French is active.
     *
     * @param format The date format.
     * @return Return a date format.
     * @see DateFormat#parse(String) Using this method to parse the date string.
     */
    public static DateFormat createDateParser(String format, String timezone) {
        if (CommonUtil.isFrench()) {
            return createDateParser(format, timezone, Locale.getDefault());
        } else {
            return createDateParser(format, timezone, Locale.US);
        }
    }

    /**
     * create a date parser. You can using
     * {@link DateFormat#parse(String)} to parse date string.
     *
     * @param format     The date format.
     * @param localeCode The locale.
     * @return Return a date format.
     * @see DateFormat#parse(String) Using this method to parse the date string.
     */
    public static DateFormat createDateParser(String format, Locale localeCode) {
        return createDateParser(format, null, localeCode);
    }

    /**
     * A null time zone here means the parse zone set by initialize.
     */
    public static DateFormat createDateParser(String format, String timezone, Locale locale) {
        return createDateFormat(format, timezone, locale, true);

    }

    /**
     * Create a date formater. Same as {@link #createDateFormater(String, String)},
     * the timezone is null.
     * <p/>
     * Using {@link Locale#US}, or the system default locale when French is active.
     *
     * @param format The date format.
     * @return Return a date formater.
     * @see #createDateFormater(String, String) Using this method to format the date object.
     */
    public static DateFormat createDateFormater(String format) {

        if (CommonUtil.isFrench()) {
            return createDateFormater(format, null, Locale.getDefault());
        } else {
            return createDateFormater(format, null, Locale.US);
        }
    }

    /**
     * Create a date formater. Using this method to format the date object.
     * <p/>
     * Using {@link Locale#US}, or the system default locale when French is active.
     *
     * @param format  The date format.
     * @param timezone The time zone id, see {@link TimeZone#getTimeZone(String)};
     *                 "LOCAL" (case insensitive) means the system default time zone,
     *                 null means the format time zone set by {@link #initialize(String, String)}.
     * @return Return a date formater.
     * @see #createDateParser(String, String) Using this method to format the date object.
     */
    public static DateFormat createDateFormater(String format, String timezone) {

        if (CommonUtil.isFrench()) {
            return createDateFormater(format, timezone, Locale.getDefault());
        } else {
            return createDateFormater(format, timezone, Locale.US);
        }
    }

    public static DateFormat createDateFormater(String format, Locale localeCode) {
        return createDateFormater(format, null, localeCode);
    }

    /**
     * Create a date formater. Using this method to format the date object.
     *
     * @param format     The date format.
     * @param timezone    The time zone id, see {@link TimeZone#getTimeZone(String)};
     *                    "LOCAL" (case insensitive) means the system default time zone,
     *                    null means the format time zone set by {@link #initialize(String, String)}.
     * @param locale     The locale.
     * @return Return a date formater.
     * @see #createDateParser(String, String) Using this method to format the date object.
     */
    public static DateFormat createDateFormater(String format, String timezone, Locale locale) {
        return createDateFormat(format, timezone, locale, false);
    }

    public static TimeZone getTimeZone() {
        return sTimeZone;
    }

    public static TimeZone getFormatTimeZone() {
        return sTimeZone_Format;
    }

    /**
     * Gets the zero prefixed day.
     *
     * @param date The date.
     * @param zeroPrefixed Ignored; the day is always zero prefixed.
     * @return The day string.
     */
    public static String getDay(Date date, boolean zeroPrefixed) {
        return format(date, "dd");
    }

    /**
     * Returns the lower case month abbr. For example: "jan".
     *
     * @param date The date.
     * @return Abbreviated month, for example: "jan".
     */
    public static String getMonthInAbbr(Date date) {
        return format(date, "MMM");
    }

    /**
     * Returns month abbr in upper or lower case. For example: "JAN".
     * @param date The date.
     * @param upper Upper case letters if true, lower case otherwise
     * @return Abbreviated month, for example: "JAN".
     */
    public static String getMonthInAbbr(Date date, boolean upper) {
        // getMonthInAbbr has already lower-cased the result; this re-cases it, and a null date
        // stays null.
        String dateTmp = getMonthInAbbr(date);
        dateTmp = upper(dateTmp, upper);
        return dateTmp;
    }


    /**
     * Returns a current calendar.
     * <p>
     * Using the format time zone.
     *
     * @return a current calendar.
     * @throws IllegalStateException Throws this exception when the format time zone is not set.
     * @see #initialize(String, String) Calling this method before using this method.
     */
    public static Calendar getCurrCalendar() {

        // Only the format zone is checked; the calendar holds the current time in that zone.
        if (sTimeZone_Format == null) {
            throw new IllegalStateException(ERROR_NO_TIME_ZONE);
        } else {
            Calendar calendar = Calendar.getInstance(sTimeZone_Format);
            return calendar;
        }
    }

    /**
     * Gets time passed in english.
     *
     * @param time The time point.
     * @return The time passed.
     */
    @Deprecated
    public static String getTimePassedInEnglish(Date time) {
        // Each step truncates. Example: 90061 seconds ago gives 1501 mins, 25 hours and 1 day,
        // then 1 hour and 1 min after the remainders, so "1 day 1 hour 1 min ". Under a minute, or
        // a time in the future, gives "0 min ". The result always ends in a space, and a null time
        // throws NullPointerException.
        long begin = time.getTime();
        long curr = System.currentTimeMillis();
        long diff = (curr - begin) / 1000;
        long mins = diff / 60;
        long hours = mins / 60;
        long days = hours / 24;

        hours = hours % 24;
        mins = mins % 60;

        StringBuffer restult = new StringBuffer();

        if (days > 0) {
            restult.append(days);
            restult.append(days > 1 ? " days " : " day ");
        }

        if (hours > 0) {
            restult.append(hours);
            restult.append(hours > 1 ? " hours " : " hour ");
        }

        if (mins > 0) {
            restult.append(mins);
            restult.append(mins > 1 ? " mins " : " min ");
        }

        if (restult.length() == 0) {
            restult.append("0 min ");
        }

        return restult.toString();

    }

    /**
     * Clears time info.
     *
     * @param cal The calendar.
     * @return The calendar which the time info has been cleared.
     */
    public static Calendar clearTime(Calendar cal) {
        // Only the year, month and day of year survive; clear() zeroes the time of day and every
        // other field. The passed calendar is changed and returned, not copied.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DAY_OF_YEAR);

        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        // DAY_OF_YEAR is set last, so together with YEAR it decides the resulting date.
        cal.set(Calendar.DAY_OF_YEAR, date);

        return cal;
    }

    /**
     * Clears up the thread cache for date format.
     *
     * @see #createDateParser(String, String)
     * @see #createDateFormater(String, String)
     * @see #format(Date, String)
     * @see #parse(String, String)
     */
    public static void clearThreadLocal() {
        DateFormatHolder.clearThreadLocal();
    }

    // ===========================================================
    // Private method
    // ===========================================================
    private static DateFormat createDateFormat(String format, String timezone, Locale locale, boolean forParser) {
        // A blank pattern is rejected before the cache is touched.
        if (StringUtil.isBlankSpace(format)) {
            throw new IllegalArgumentException("format string is null");
        } else {
            TimeZone zone = null;
            if (timezone != null) {
                // "LOCAL", in any case, picks the device zone. Any other id goes to
                // TimeZone.getTimeZone, which returns GMT for ids it does not know.
                if ("LOCAL".equalsIgnoreCase(timezone)) {
                    zone = TimeZone.getDefault();
                } else {
                    zone = TimeZone.getTimeZone(timezone);
                }
            } else {
                // A null id falls back to the zones set by initialize: the parse zone for parsers,
                // the format zone for formatters.
                if (forParser) {
                    if (sTimeZone != null) {
                        // A copy goes into the cached format, so the format does not hold the
                        // shared static instance.
                        zone = (TimeZone) sTimeZone.clone();
                    } else {
                        throw new IllegalStateException("time zone is null.");
                    }
                } else {
                    if (sTimeZone_Format != null) {
                        zone = (TimeZone) sTimeZone_Format.clone();
                    } else {
                        throw new IllegalStateException("time zone is null.");
                    }

                }

            }
            return DateFormatHolder.formatFor(format, zone, locale);
        }
    }

    /**
     * Looks up a time zone id, throwing IllegalArgumentException for ids that
     * TimeZone.getTimeZone does not know and answers with GMT.
     */
    private static TimeZone findTimeZone(String id) {
        TimeZone zone = TimeZone.getTimeZone(id);
        if ("GMT".equals(zone.getID()) && !"GMT".equals(id) && !id.startsWith("GMT+") && !id.startsWith("GMT-")) {
            throw new IllegalArgumentException("Cannot find the timezone: " + id);
        }
        return zone;
    }

    /**
     * Uses the default locale's case rules; null stays null.
     */
    private static String upper(String string, boolean upper) {
        return string != null ? upper ? string.toUpperCase() : string.toLowerCase() : null;
    }
}
