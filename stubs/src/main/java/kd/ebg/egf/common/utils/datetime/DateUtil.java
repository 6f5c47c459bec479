/* Stand-in for the host's SDK: date formatting. */
package kd.ebg.egf.common.utils.datetime;

import java.util.Date;

public class DateUtil {
    public static String formatDate(Date date, String pattern) {
        return DateTimeUtils.format(date, pattern);
    }

    public static String formatDate(Date date) {
        return formatDate(date, "yyyyMMdd");
    }
}
