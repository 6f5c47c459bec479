/* Stand-in for the host's SDK: a plain HTTP POST connection to the bank front-end. */
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpConnection implements IConnection {
    private final String url;
    private final Map<String, String> headers;
    private final int timeoutMillis;
    private HttpURLConnection connection;

    public HttpConnection(String url, Map<String, String> headers, int timeoutMillis) {
        this.url = url;
        this.headers = headers;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void openConnection() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        headers.forEach(connection::setRequestProperty);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }
}
