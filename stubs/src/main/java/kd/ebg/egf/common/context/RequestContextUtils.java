/* Stand-in for the host's SDK: reads the current request's context. */
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.conf.IParameter;

public class RequestContextUtils {
    public static IParameter getParameter() {
        return EBContext.getContext().getParameter();
    }

    public static String getCharset() {
        return EBContext.getContext().getCharsetName();
    }
}
