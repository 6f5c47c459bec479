/* Stand-in for the host's part of a run: it finds the plug-in as the host does, sets up the request context from a
   job file, asks the router which class takes the operation and runs it, then its query; or runs the detail query. */
package host;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeMap;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestHeader;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.model.NoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class HostExample {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null) {
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        }
        BankMetaDataCollector plugin = ServiceLoader.load(BankMetaDataCollector.class).findFirst()
                .orElseThrow(() -> new IllegalStateException("no bank plug-in found"));
        BankVersionMetaInfo meta = plugin.getBankVersionMetaInfo();
        System.out.printf("bank version %s (%s, %s), concurrent count %d%n",
                meta.getBankVersionID(), meta.getBankName(), meta.getBankVersionName(), meta.getConcurrentCount());
        if (args.length == 0) {
            return;
        }
        Properties job = new Properties();
        try (Reader reader = new FileReader(args[0], java.nio.charset.StandardCharsets.UTF_8)) {
            job.load(reader);
        }
        String bankLoginID = job.getProperty("bankLoginID", "CMP");
        EBContext.putBankLogin(bankLoginID, loginSettings(plugin, job, ""));
        String noteBankLoginID = job.getProperty("note_bank_login_id", "");
        if (!noteBankLoginID.isEmpty()) {
            EBContext.putBankLogin(noteBankLoginID, loginSettings(plugin, job, "noteBankLogin."));
        }
        String operation = job.getProperty("operation");
        try {
            if ("detail".equals(operation)) {
                runDetail(plugin, meta.getBankVersionID(), bankLoginID, job);
            } else {
                runNoteOperation(plugin, meta.getBankVersionID(), bankLoginID, job, operation);
            }
        } catch (RuntimeException e) {
            System.out.println("refused: " + e.getMessage());
            System.exit(1);
        }
    }

    /** Each login setting from the job file under its key (after the prefix), else its default. */
    private static Map<String, String> loginSettings(BankMetaDataCollector plugin, Properties job, String prefix) {
        Map<String, String> settings = new HashMap<>();
        for (BankLoginConfig config : plugin.getBankLoginConfig()) {
            settings.put(config.getKey(), job.getProperty(prefix + config.getKey(), config.getDefaultValue()));
        }
        return settings;
    }

    private static void runNoteOperation(BankMetaDataCollector plugin, String versionID, String loginID, Properties job, String operation) throws Exception {
        boolean payable = operation.startsWith("payable.");
        String op = operation.substring(operation.indexOf('.') + 1);
        NoteInfo note = readNote(payable ? new NotePayableInfo() : new NoteReceivableInfo(), job);
        boolean queryOnly = Boolean.parseBoolean(job.getProperty("queryOnly", "false"));
        if (!queryOnly) {
            // A new batch, with the sequence IDs that its query uses later.
            String batch = "B" + EBContext.newRequest(versionID, loginID).getLogger_detail_no();
            note.setBatchSeqId(batch);
            note.setBankBatchSeqId(batch);
            note.setBankDetailSeqId("D" + batch.substring(1));
            System.out.println("new batch: note.bankBatchSeqId=" + batch + " note.bankDetailSeqId=" + note.getBankDetailSeqId());
        }
        String className;
        String packageKey;
        if (payable) {
            AbstractNotePayablePretreatImpl router = service(plugin, AbstractNotePayablePretreatImpl.class);
            className = router.getImplClass(op);
            packageKey = className == null ? null : router.getPackageKey(op, (NotePayableInfo) note);
        } else {
            AbstractNoteReceivablePretreatImpl router = service(plugin, AbstractNoteReceivablePretreatImpl.class);
            className = router.getImplClass(op);
            packageKey = className == null ? null : router.getPackageKey(op, (NoteReceivableInfo) note);
        }
        if (className == null || plugin.getBizImplClasses().stream().noneMatch(c -> c.getName().equals(className))) {
            throw new IllegalArgumentException("operation " + operation + " is not supported by " + versionID);
        }
        System.out.println(operation + " -> " + className + ", package key " + packageKey);
        Object impl = Class.forName(className).getDeclaredConstructor().newInstance();
        if (!queryOnly) {
            run((IBankService<?, ?>) impl, note, versionID, loginID);
        }
        if (queryOnly || note.getPaymentState() == PaymentState.SUBMITED || note.getPaymentState() == PaymentState.UNKNOWN) {
            Class<?> queryClass = payable ? ((AbstractNotePayableImpl) impl).defaultQueryClass() : ((AbstractNoteReceivableImpl) impl).defaultQueryClass();
            System.out.println("query " + queryClass.getName());
            run((IBankService<?, ?>) queryClass.getDeclaredConstructor().newInstance(), note, versionID, loginID);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void run(IBankService service, NoteInfo note, String versionID, String loginID) {
        EBContext context = EBContext.newRequest(versionID, loginID);
        Object response = note instanceof NotePayableInfo
                ? service.doBiz(new BankNotePayableRequest(List.of((NotePayableInfo) note)))
                : service.doBiz(new BankNoteReceivableRequest(List.of((NoteReceivableInfo) note)));
        if (response == null && context.getThrowableAfterSend() != null) {
            System.out.println("send failed: " + context.getThrowableAfterSend().getMessage());
        }
        List<? extends NoteInfo> notes = response instanceof EBBankNotePayableResponse
                ? ((EBBankNotePayableResponse) response).getNotePayableInfos()
                : response == null ? List.of() : ((EBBankNoteReceivableResponse) response).getNoteReceivableInfos();
        for (NoteInfo info : notes) {
            System.out.printf("  [%s/%s] %s | bank status %s | %s | bill %s | note status %s%n", context.getBankVersionID(),
                    context.getBankLoginID(), info.getPaymentState(), info.getBankStatus(), info.getBankMsg(), info.getBillNo(), info.getNoteStatus());
        }
    }

    private static void runDetail(BankMetaDataCollector plugin, String versionID, String loginID, Properties job) {
        AbstractNoteDetailImpl impl = service(plugin, AbstractNoteDetailImpl.class);
        BankNoteDetailRequest request = new BankNoteDetailRequest(
                new BankNoteDetailRequestHeader(job.getProperty("detail.subBizType", "")),
                new BankNoteDetailRequestBody(job.getProperty("detail.tranType"), job.getProperty("detail.noteNo"), job.getProperty("detail.isNewECDS", "1")),
                new BankAcnt(job.getProperty("detail.accNo")));
        EBContext context = EBContext.newRequest(versionID, loginID);
        List<Detail> details = impl.doBiz(request).getDetails();
        System.out.printf("[%s/%s] %d notes%n", context.getBankVersionID(), context.getBankLoginID(), details.size());
        for (Detail detail : details) {
            System.out.println("  " + fields(detail));
            if (detail.getNoteSidesInfo() != null) {
                detail.getNoteSidesInfo().forEach(side -> System.out.println("    back side " + fields(side)));
            }
        }
    }

    private static <T> T service(BankMetaDataCollector plugin, Class<T> type) {
        for (Class<? extends IBankService> c : plugin.getBizImplClasses()) {
            if (type.isAssignableFrom(c)) {
                try {
                    return type.cast(c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("the plug-in has no " + type.getSimpleName());
    }

    /** Sets each note.NAME of the job file through the note's setter, converting the text to the setter's type. */
    private static NoteInfo readNote(NoteInfo note, Properties job) throws Exception {
        for (String key : job.stringPropertyNames()) {
            if (!key.startsWith("note.")) {
                continue;
            }
            String name = "set" + Character.toUpperCase(key.charAt(5)) + key.substring(6);
            String text = job.getProperty(key);
            for (Method method : note.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1) {
                    Class<?> type = method.getParameterTypes()[0];
                    method.invoke(note, type == BigDecimal.class ? new BigDecimal(text)
                            : type == LocalDate.class ? LocalDate.parse(text) : text);
                }
            }
        }
        return note;
    }

    /** The non-empty properties of an answer, by their getters. */
    private static Map<String, Object> fields(Object bean) {
        Map<String, Object> fields = new TreeMap<>();
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            if (name.startsWith("get") && method.getParameterCount() == 0 && !name.equals("getClass") && !name.equals("getNoteSidesInfo")) {
                try {
                    Object value = method.invoke(bean);
                    if (value != null && !"".equals(value)) {
                        fields.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), value);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return fields;
    }
}
