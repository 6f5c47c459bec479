/* Stand-in for the host's SDK: writes and reads whole messages in the request charset. */
package kd.ebg.egf.common.framework.communication.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.LoggerConnection;

public class IOUtils {
    public static void sendFully(OutputStream outputStream, String message) {
        try {
            LoggerConnection.writeLogger("request", message);
            outputStream.write(message.getBytes(RequestContextUtils.getCharset()));
            outputStream.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String readFully(InputStream inputStream) {
        try {
            String message = new String(inputStream.readAllBytes(), RequestContextUtils.getCharset());
            LoggerConnection.writeLogger("response", message);
            return message;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
