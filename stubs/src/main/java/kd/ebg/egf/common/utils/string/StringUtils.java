/* Stand-in for the host's SDK: string helpers, handing on to Commons Lang. */
package kd.ebg.egf.common.utils.string;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static String[] split(String text, String separators) {
        return org.apache.commons.lang3.StringUtils.split(text, separators);
    }
}
