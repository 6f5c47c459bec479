/* Stand-in for the host's SDK: builds connections to the bank front-end from the login settings. */
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.conf.IParameter;

public class ConnectionFactory {
    private final IParameter parameter;
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();
    private String uri = "";

    private ConnectionFactory(IParameter parameter) {
        this.parameter = parameter;
    }

    public static ConnectionFactory getInstanceAutoInit() {
        return new ConnectionFactory(EBContext.getContext().getParameter());
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    /** To the exchange port, at the URI set. */
    public IConnection createConnection() {
        return create("exchangeProtocol", "exchangePort", uri);
    }

    /** To the sign port. */
    public IConnection createSignConnection() {
        return create("signProtocol", "signPort", "/");
    }

    private IConnection create(String protocolKey, String portKey, String path) {
        String protocol = parameter.getBankParameter(protocolKey);
        String url = (protocol == null || protocol.isEmpty() ? "http" : protocol) + "://"
                + parameter.getBankParameter("ip") + ":" + parameter.getBankParameter(portKey) + path;
        String timeout = parameter.getBankParameter("timeout");
        int timeoutMillis = (timeout == null || timeout.isEmpty() ? 3 : Integer.parseInt(timeout.trim())) * 60_000;
        Map<String, String> headers = new LinkedHashMap<>(httpHeaders);
        if (EBContext.getContext().getProxyType() != null) {
            return new SSLConnection(url, headers, timeoutMillis);
        }
        return new HttpConnection(url, headers, timeoutMillis);
    }
}
