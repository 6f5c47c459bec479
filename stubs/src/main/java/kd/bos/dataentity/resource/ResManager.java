/* Stand-in for the host's SDK: resource lookup. It returns the text it is given; callers format it themselves. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String module, Object... args) {
        return text;
    }
}
