/* Stand-in for the host's SDK: the log of what crosses the connection. */
package kd.ebg.egf.common.framework.communication;

import kd.ebg.egf.common.log.EBGLogger;

public class LoggerConnection {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoggerConnection.class);

    public static void writeLogger(String type, String message) {
        logger.info("{}: {}", type, message);
    }
}
