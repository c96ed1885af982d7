package org.braretec.questory.shaded.sqlite.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses strings into dates.
 *
 * @see DatePrinter
 */
public interface DateParser {

    /**
     * <p> Parses a text string to produce a {@link Date}. </p>
     *
     * @param source A <code>String</code> whose beginning should be parsed.
     * @return a <code>java.util.Date</code> object based on the parsed date.
     * @throws java.text.ParseException if the beginning of the specified string cannot be parsed.
     */
    public abstract Date parse(final String source) throws ParseException;

    /**
     * <p>Parses a string to produce a date.</p>
     *
     * <p>The method attempts to parse text starting at the index given by
     * <code>pos</code>.
     * If parsing succeeds, then the index of <code>pos</code> is updated
     * to the index after the last character used (parsing does not necessarily
     * use all characters up to the end of the string), and the parsed
     * date is returned. The updated <code>pos</code> can be used to
     * indicate the starting point for the next call to this method.
     * If an error occurs, then the index of <code>pos</code> is not
     * changed, the error index of <code>pos</code> is set to the index of
     * the character where the error occurred, and null is returned.</p>
     *
     * @param source A <code>String</code>, part of which should be parsed.
     * @param pos A <code>ParsePosition</code> object with index and error
     *            index information as described above.
     * @return A <code>Date</code> parsed from the string. In case of
     *         error, returns null.
     * @throws NullPointerException if text or pos is null.
     */
    public abstract Date parse(final String source, final ParsePosition pos);

    /**
     * <p> Gets the pattern used by this parser. </p> <p>When a {@link java.text.SimpleDateFormat} is used,
     * the pattern should also be retrieved from the Format and stored. The <code>toPattern()</code> method
     * will <b>not</b> return the correct value.</p>
     *
     * @return The pattern used by this parser.
     */
    public abstract String getPattern();

    /**
     * <p> Gets the time zone used by this parser. </p> <p>When a {@link java.text.SimpleDateFormat} is used,
     * the time zone should also be retrieved from the Format and stored.</p>
     *
     * @return The time zone used by this parser and its underlying <code>Calendar</code>.
     */
    public abstract TimeZone getTimeZone();

    /**
     * <p>Gets the locale used by this parser.</p>
     *
     * <p>When a {@link java.text.SimpleDateFormat} is used, the locale should also be retrieved
     * from the Format and stored.</p>
     *
     * @return The locale used by this parser.
     */
    public abstract Locale getLocale();

    /**
     * <p>Parses a text string to produce a <code>Date</code>.</p>
     *
     * @param source the <code>String</code> to parse, not null
     * @return the parsed <code>Date</code>.
     * @throws ParseException if the beginning of the specified string cannot be parsed.
     */
    public abstract Object parseObject(final String source) throws ParseException;

    /**
     * <p>Parses a text string to produce a <code>Date</code>.</p>
     *
     * @param source the <code>String</code> to parse.
     * @param pos    the parsing starting position.
     * @return the parsed <code>Date</code>.
     * @throws NullPointerException if text or pos is null.
     */
    public abstract Object parseObject(final String source, final ParsePosition pos);
}
