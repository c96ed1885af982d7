package org.braretec.questory.shaded.sqlite.date;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates into strings.
 *
 * @see DateParser
 */
public interface DatePrinter {

    /**
     * <p>Formats a millisecond {@code long} value.</p>
     *
     * @param millis millisecond value
     * @return the formatted string
     */
    public abstract String format(long millis);

    /**
     * <p>Formats a {@code Date} object.</p>
     *
     * @param date the date to format
     * @return the formatted string
     */
    public abstract String format(Date date);

    /**
     * <p>Formats a {@code Calendar} object.</p>
     *
     * @param calendar the calendar to format
     * @return the formatted string
     */
    public abstract String format(Calendar calendar);

    /**
     * <p>Formats a millisecond {@code long} value into the supplied {@code StringBuffer}.</p>
     *
     * @param millis millisecond value
     * @param buf    the buffer to format into
     * @return the specified string buffer
     */
    public abstract StringBuffer format(long millis, StringBuffer buf);

    /**
     * <p>Formats a {@code Date} object into the supplied {@code StringBuffer}.</p>
     *
     * @param date the date to format
     * @param buf  the buffer to format into
     * @return the specified string buffer
     */
    public abstract StringBuffer format(Date date, StringBuffer buf);

    /**
     * <p>Formats a {@code Calendar} object into the supplied {@code StringBuffer}.</p>
     *
     * @param calendar the calendar to format
     * @param buf      the buffer to format into
     * @return the specified string buffer
     */
    public abstract StringBuffer format(Calendar calendar, StringBuffer buf);

    /**
     * <p>Gets the pattern used by this printer.</p>
     *
     * <p>When a {@link java.text.SimpleDateFormat} is used, the pattern should also be retrieved
     * from the Format and stored. The <code>toPattern()</code> method will <b>not</b> return
     * the correct value.</p>
     *
     * @return The pattern used by this printer.
     */
    public abstract String getPattern();

    /**
     * <p>Gets the time zone used by this printer.</p>
     *
     * <p>When a {@link java.text.SimpleDateFormat} is used, the time zone should also be retrieved
     * from the Format and stored.</p>
     *
     * @return The time zone used by this printer and its underlying <code>Calendar</code>.
     */
    public abstract TimeZone getTimeZone();

    /**
     * <p>Gets the locale used by this printer.</p>
     *
     * <p>When a {@link java.text.SimpleDateFormat} is used, the locale should also be retrieved
     * from the Format and stored.</p>
     *
     * @return The locale used by this printer.
     */
    public abstract Locale getLocale();

    /**
     * <p>Formats a Date, Calendar or Long (representing millisecond time)
     * to a StringBuffer.</p>
     *
     * @param obj        the date, calendar or millis to format
     * @param toAppendTo the buffer for the output
     * @param pos        the position in the buffer for the formatting
     * @return the specified string buffer
     * @see #format(java.util.Date, StringBuffer)
     * @see #format(java.util.Calendar, StringBuffer)
     * @see #format(long,StringBuffer)
     */
    public abstract StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos);

}
