/*
 * Parses text with commons-lang DateUtils.parseDate, trying the extended ISO 8601 date-time
 * pattern before the date-only one.
 */
package com.github.ralmelia.parser.merge.time.format;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;
import java.util.Date;

public final class DateParser {
    // A date, or a date and time, in ISO 8601 form.
    public static Date parse(String text) throws ParseException {
        // The first pattern that parses wins, and ParseException is thrown if none does; a null
        // text gives IllegalArgumentException. Neither pattern has a zone, so the default time
        // zone applies.
        return DateUtils.parseDate(text, DateFormatUtils.ISO_8601_EXTENDED_DATETIME_FORMAT.getPattern(), DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.getPattern());
    }
}
