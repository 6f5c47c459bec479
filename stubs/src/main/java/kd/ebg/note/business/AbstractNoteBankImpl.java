/* Stand-in for the host's SDK: the transport that every note operation of a bank version goes through. */
package kd.ebg.note.business;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public abstract class AbstractNoteBankImpl<Q, R> implements IBankService<Q, R> {

    public abstract String pack(Q request, String pageTag);

    public long getBankInterval() {
        return 0;
    }

    /** The base part: the exchange URI from the login settings. */
    public void configFactory(ConnectionFactory factory) {
        String exchangeUri = RequestContextUtils.getParameter().getBankParameter("exchangeUri");
        if (exchangeUri != null) {
            factory.setUri(exchangeUri);
        }
    }

    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        return factory;
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createConnection();
    }

    public void openConnection(IConnection connection) {
        EBContext.getContext().setConnection(connection);
        try {
            connection.openConnection();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public OutputStream getOutputStream(IConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    public InputStream getInputStream(IConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public void send(OutputStream outputStream, String message) {
        IOUtils.sendFully(outputStream, message);
    }

    public String recv(InputStream inputStream) {
        return IOUtils.readFully(inputStream);
    }

    /** Sends a message already built and returns the raw reply. */
    public String doBussiness(String message) {
        IConnection connection = getConnection(getConnectionFactory());
        openConnection(connection);
        try (OutputStream outputStream = getOutputStream(connection)) {
            send(outputStream, message);
            try (InputStream inputStream = getInputStream(connection)) {
                return recv(inputStream);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
