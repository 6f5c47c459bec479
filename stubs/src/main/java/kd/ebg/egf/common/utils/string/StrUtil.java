/* Stand-in for the host's SDK: string helpers, handing on to Guava and Commons Lang. */
package kd.ebg.egf.common.utils.string;

import com.google.common.base.Joiner;

public class StrUtil {
    public static boolean isEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    /** Joins the parts that are not null. */
    public static String join(String separator, String... parts) {
        return Joiner.on(separator).skipNulls().join(parts);
    }
}
