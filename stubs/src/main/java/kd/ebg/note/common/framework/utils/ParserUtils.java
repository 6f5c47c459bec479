/* Stand-in for the host's SDK: amount conversions between yuan and cents. */
package kd.ebg.note.common.framework.utils;

import java.math.BigDecimal;

public class ParserUtils {
    /** 12.34 gives "1234". */
    public static String convertYuan2CentStr(BigDecimal yuan) {
        return yuan.movePointRight(2).setScale(0).toPlainString();
    }

    /** "1234" gives 12.34. */
    public static BigDecimal convertCentStr2Yuan(String cents) {
        return new BigDecimal(cents.trim()).movePointLeft(2);
    }
}
