/*
 * Base for job tests that run the plug-in's note operations against a BankFrontEnd on loopback.
 * startBank registers two logins in EBContext: LOGIN, whose note_bank_login_id names OPA_LOGIN,
 * and OPA_LOGIN with its own user ID. Each helper opens a new request context before running a
 * job. The helpers change the note objects in place, so a test passes the same object to an
 * operation and then to its query, and the query finds its operation through the batch IDs left on
 * the note.
 */
package kd.ebg.note.banks.icbc.cmp.service.note;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import frontend.BankFrontEnd;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.banks.icbc.cmp.service.IcbcCmpMetaDataImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs jobs the way the host joins the plug-in: the router names the class, the class's doBiz runs, then
 * its defaultQueryClass's doBiz; against the bank front-end stand-in on free loopback ports.
 */
public abstract class BankJobSupport {
    protected static final String LOGIN = "CMP_TEST";
    protected static final String OPA_LOGIN = "OPA_TEST";
    /**
     * Seeded from the clock and shared by seq and account, so every call of either one advances
     * the same counter.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.nanoTime() % 1_000_000_000L);
    protected static BankFrontEnd bank;

    @BeforeAll
    static void startBank() {
        // Port 0 for both lets the front end choose free ports; login reads them back, so it must
        // run only after this call.
        bank = BankFrontEnd.start(0, 0);
        // CMP_TEST names OPA_TEST through note_bank_login_id, and the old-note tests rely on this
        // link to switch login.
        login(LOGIN, Map.of(IcbcCmpMetaDataImpl.note_bank_login_id, OPA_LOGIN));
        login(OPA_LOGIN, Map.of(IcbcCmpMetaDataImpl.USER_ID, "OPA-CIS"));
    }

    @AfterAll
    static void stopBank() {
        bank.stop();
    }

    /** The login's settings as the host fills them: the defaults, the stand-in's address, then the overrides. */
    protected static void login(String loginID, Map<String, String> overrides) {
        // Later puts override earlier ones: first the defaults, then the fixed user ID and
        // loopback ports, then the caller's map. OPA_LOGIN uses this to replace USER_ID.
        Map<String, String> settings = new HashMap<>();
        for (BankLoginConfig config : new IcbcCmpMetaDataImpl().getBankLoginConfig()) {
            settings.put(config.getKey(), config.getDefaultValue());
        }
        settings.put(IcbcCmpMetaDataImpl.USER_ID, "0200EG0000001");
        settings.put("ip", "127.0.0.1");
        settings.put("signPort", String.valueOf(bank.signPort()));
        settings.put("exchangePort", String.valueOf(bank.exchangePort()));
        settings.putAll(overrides);
        EBContext.putBankLogin(loginID, settings);
    }

    protected static EBContext newRequest() {
        return EBContext.newRequest("ICBC_CMP", LOGIN);
    }

    protected static String seq(String prefix) {
        return prefix + SEQ.incrementAndGet();
    }

    /** A new account number of this bank (19 digits, starting with a branch code). */
    protected static String account() {
        // A ten-digit prefix plus the counter padded to nine digits, e.g. counter 42 gives
        // 1102027509000000042.
        return "1102027509" + String.format("%09d", SEQ.incrementAndGet() % 1_000_000_000L);
    }

    /**
     * Every note built here is marked new ECDS with "1" and falls due six months from today; tests
     * of old notes overwrite the flag afterwards.
     */
    protected static <T extends NoteInfo> T note(T note, String billNo, String amount) {
        note.setIsNewECDS("1");
        note.setBillNo(billNo);
        note.setAmount(new BigDecimal(amount));
        note.setDueDate(LocalDate.now().plusMonths(6));
        return note;
    }

    /** Issues an AC01 note of the drawer's, accepted by the drawer's bank at once, payee at this bank. */
    protected static NotePayableInfo issued(String drawer, String payee) {
        NotePayableInfo note = note(new NotePayableInfo(), null, "1000.00");
        note.setDraftType("AC01");
        note.setDrawerAccName("Drawer");
        note.setDrawerAccNo(drawer);
        note.setAcceptorAccNo(drawer);
        note.setPayeeAccName("Payee");
        note.setPayeeAccNo(payee);
        note.setPayeeBankName("中国工商银行北京分行");
        note.setPayeeBankCnaps("102100000021");
        note.setPayeeCity("北京");
        note.setTransferFlag("EM00");
        // Runs register and then its query, so callers get a note on which both steps have run;
        // later steps read the bill number from it.
        payable("register", note);
        payableQuery("register", note);
        return note;
    }

    protected static AbstractNotePayableImpl payableImpl(String operation) {
        return create(new NotePayablePretreatImpl().getImplClass(operation));
    }

    protected static AbstractNoteReceivableImpl receivableImpl(String operation) {
        return create(new NoteReceivablePretreatImpl().getImplClass(operation));
    }

    /** As the host does for each batch it submits: new batch and detail sequence IDs. */
    protected static void newBatch(NoteInfo note) {
        // Every operation call gets fresh IDs with one shared batch value, while the query helpers
        // keep the last ones. That is how a query finds the operation it checks.
        String batch = seq("B");
        note.setBatchSeqId(batch);
        note.setBankBatchSeqId(batch);
        note.setBankDetailSeqId(seq("D"));
    }

    protected static NotePayableInfo payable(String operation, NotePayableInfo note) {
        newBatch(note);
        // Called only for its effect on EBContext; the returned context is not used.
        newRequest();
        payableImpl(operation).doBiz(new BankNotePayableRequest(List.of(note)));
        return note;
    }

    protected static NotePayableInfo payableQuery(String operation, NotePayableInfo note) {
        newRequest();
        // The query class comes from the operation class's defaultQueryClass and is created by
        // name, not through the router.
        BankJobSupport.<IQueryNotePayable>create(payableImpl(operation).defaultQueryClass().getName()).doBiz(new BankNotePayableRequest(List.of(note)));
        return note;
    }

    protected static NoteReceivableInfo receivable(String operation, NoteReceivableInfo note) {
        newBatch(note);
        newRequest();
        receivableImpl(operation).doBiz(new BankNoteReceivableRequest(List.of(note)));
        return note;
    }

    protected static NoteReceivableInfo receivableQuery(String operation, NoteReceivableInfo note) {
        newRequest();
        BankJobSupport.<IQueryNoteReceivable>create(receivableImpl(operation).defaultQueryClass().getName()).doBiz(new BankNoteReceivableRequest(List.of(note)));
        return note;
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
