/* Stand-in for the host's SDK: the context of one request. */
package kd.ebg.egf.common.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.conf.IParameter;

public class EBContext {
    private static final ThreadLocal<EBContext> CURRENT = ThreadLocal.withInitial(EBContext::new);
    private static final Map<String, Map<String, String>> BANK_LOGINS = new ConcurrentHashMap<>();
    private static final AtomicLong DETAIL_NO = new AtomicLong(System.currentTimeMillis());

    private String bankVersionID;
    private String bankLoginID;
    private IParameter parameter = key -> null;
    private final String logger_detail_no = String.valueOf(DETAIL_NO.incrementAndGet());
    private IConnection connection;
    private String proxyType;
    private Throwable throwableAfterSend;

    public static EBContext getContext() {
        return CURRENT.get();
    }

    /** The host's part: the settings of one bank login, as initParameter reads them. */
    public static void putBankLogin(String bankLoginID, Map<String, String> parameters) {
        BANK_LOGINS.put(bankLoginID, Map.copyOf(parameters));
    }

    /** The host's part: a fresh context, with a fresh logger detail number, for one request. */
    public static EBContext newRequest(String bankVersionID, String bankLoginID) {
        EBContext context = new EBContext();
        context.bankVersionID = bankVersionID;
        context.bankLoginID = bankLoginID;
        CURRENT.set(context);
        initParameter();
        return context;
    }

    /** Re-reads the parameters of the context's current login. */
    public static void initParameter() {
        EBContext context = getContext();
        Map<String, String> parameters = BANK_LOGINS.getOrDefault(context.bankLoginID, Map.of());
        context.parameter = parameters::get;
    }

    public String getCharsetName() {
        String charset = parameter.getBankParameter("charset");
        return charset == null || charset.isEmpty() ? "GBK" : charset;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public IParameter getParameter() {
        return parameter;
    }

    public String getLogger_detail_no() {
        return logger_detail_no;
    }

    public IConnection getConnection() {
        return connection;
    }

    public void setConnection(IConnection connection) {
        this.connection = connection;
    }

    public String getProxyType() {
        return proxyType;
    }

    public Throwable getThrowableAfterSend() {
        return throwableAfterSend;
    }

    public void setThrowableAfterSend(Throwable throwableAfterSend) {
        this.throwableAfterSend = throwableAfterSend;
    }
}
