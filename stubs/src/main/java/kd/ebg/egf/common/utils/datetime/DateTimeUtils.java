/* Stand-in for the host's SDK: date formatting, handing on to Commons Lang. */
package kd.ebg.egf.common.utils.datetime;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class DateTimeUtils {
    public static String format(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return DateUtils.parseDateStrictly(text, pattern);
    }
}
