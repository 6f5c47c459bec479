/*
 * Tests the receivable operations (sign-in, endorse, discount, payment, cancel and pledge) and the
 * switch to the note bank login for old notes. The helpers build a NoteReceivableInfo whose drawer
 * account field carries the acting account. They run an operation and then its query on that same
 * object, and they set up bills by issuing them through the payable jobs. packed calls pack
 * directly and decodes the Base64 GBK payload, so tests can inspect the XML sent. Old notes, with
 * isNewECDS "0", come back with the OPA message under the login named by note_bank_login_id.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable;

import static kd.ebg.note.common.entity.biz.status.PaymentState.FAIL;
import static kd.ebg.note.common.entity.biz.status.PaymentState.SUBMITED;
import static kd.ebg.note.common.entity.biz.status.PaymentState.SUCCESS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.banks.icbc.cmp.service.note.BankJobSupport;
import kd.ebg.note.banks.icbc.cmp.service.note.detail.NoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestHeader;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ReceivableJobsTest extends BankJobSupport {

    /** A receivable note on the bill, acted on by the account acc. */
    static NoteReceivableInfo rn(String billNo, String acc) {
        NoteReceivableInfo n = note(new NoteReceivableInfo(), billNo, "1000.00");
        n.setDrawerAccNo(acc);
        return n;
    }

    /** Runs the operation and its query; returns the note as the query left it. */
    static NoteReceivableInfo run(String op, NoteReceivableInfo n) {
        // The query reuses the batch IDs that receivable just set, because only receivable calls
        // newBatch.
        receivable(op, n);
        return receivableQuery(op, n);
    }

    static NoteReceivableInfo signin(String billNo, String acc, String code, String flag) {
        NoteReceivableInfo n = rn(billNo, acc);
        n.setOperationCode(code);
        n.setOtherInfo(flag);
        return run("signin", n);
    }

    static void assertNote(NoteInfo n, PaymentState state, String status) {
        assertEquals(state, n.getPaymentState(), n.getBankMsg());
        assertEquals(status, n.getNoteStatus(), n.getBankMsg());
    }

    /** Issued by the drawer and prompted for receipt; the payee has not signed in yet. */
    static String prompted(String drawer, String payee) {
        NotePayableInfo p = issued(drawer, payee);
        // Prompting receipt after issuing leaves the note waiting for the payee's sign-in with
        // code 03.
        payable("receive", p);
        return p.getBillNo();
    }

    /** Delivered: the payee holds the note. */
    static String delivered(String drawer, String payee) {
        String billNo = prompted(drawer, payee);
        // The payee signs with SU00 and the note reaches 030006.
        assertNote(signin(billNo, payee, "03", "SU00"), SUCCESS, "030006");
        return billNo;
    }

    static String packed(String op, NoteReceivableInfo n) {
        newBatch(n);
        newRequest();
        // pack gets null as its second argument; the payload starts after "reqData=", which is 8
        // characters long.
        String msg = receivableImpl(op).pack(new BankNoteReceivableRequest(List.of(n)), null);
        return new String(Base64.getDecoder().decode(msg.substring(msg.indexOf("reqData=") + 8)), Charset.forName("GBK"));
    }

    @Test
    void signinSignsOrRefusesTheAwaitedStep() {
        String drawer = account(), payee = account(), acceptor = account();
        NotePayableInfo p = issued(drawer, payee);
        payable("receive", p);
        // a sign-in the bank cannot read (no BillNo) gets RetCode D0089, listed as a definite failure
        assertEquals(FAIL, receivable("signin", rn(null, payee)).getPaymentState());
        // SU01 refuses the receipt and leaves the note at 020006; after a new prompt, SU00 reaches
        // 030006.
        assertNote(signin(p.getBillNo(), payee, "03", "SU01"), SUCCESS, "020006");
        payable("receive", p);
        assertNote(signin(p.getBillNo(), payee, "03", "SU00"), SUCCESS, "030006");
        // 02: the acceptor's reply (BSACPT, rd record) to a note that awaits its acceptance; the bank
        // refuses it unless TotalAmt and the record's BillAmt agree, both in cents
        NotePayableInfo a = note(new NotePayableInfo(), null, "1000.00");
        a.setDraftType("AC01");
        a.setDrawerAccNo(drawer);
        a.setAcceptorAccNo(acceptor);
        a.setAcceptorAccName("Acceptor");
        a.setAcceptorBankName("中国工商银行北京分行");
        a.setAcceptorBankCnaps("102100000021");
        a.setPayeeAccNo(payee);
        a.setPayeeBankName("中国工商银行北京分行");
        a.setPayeeBankCnaps("102100000021");
        payableQuery("register", payable("register", a));
        // The acceptor replies with code 02 and no sign flag.
        assertNote(signin(a.getBillNo(), acceptor, "02", null), SUCCESS, "020006");
    }

    static NoteReceivableInfo endorse(String billNo, String holder, String endorsee) {
        NoteReceivableInfo n = rn(billNo, holder);
        n.setPayeeAccNo(endorsee);
        n.setPayeeAccName("Endorsee");
        n.setPayeeBankName("中国工商银行上海分行");
        return n;
    }

    @Test
    void endorseAwaitsTheEndorseeAndFollowsItsReply() {
        String drawer = account(), payee = account(), endorsee = account();
        String billNo = delivered(drawer, payee);
        // The drawer no longer holds the note, so its endorsement fails and the bank message names
        // the step.
        NoteReceivableInfo other = run("endorse", endorse(billNo, drawer, endorsee));
        assertEquals(FAIL, other.getPaymentState());
        assertTrue(other.getBankMsg().contains("may not take step BIENDO"), other.getBankMsg());
        NoteReceivableInfo n = receivable("endorse", endorse(billNo, payee, endorsee));
        assertEquals(SUBMITED, n.getPaymentState(), n.getBankMsg());
        // The endorsement waits on the endorsee with 100001.
        assertNote(receivableQuery("endorse", n), SUBMITED, "100001");
        // A refusal with SU01 returns the note to 030006 and turns the pending endorsement's query
        // to FAIL; a second endorsement signed with SU00 ends at 100006 on both sides.
        assertNote(signin(billNo, endorsee, "10", "SU01"), SUCCESS, "030006");
        assertNote(receivableQuery("endorse", n), FAIL, "030006");
        n = run("endorse", endorse(billNo, payee, endorsee));
        assertNote(signin(billNo, endorsee, "10", "SU00"), SUCCESS, "100006");
        assertNote(receivableQuery("endorse", n), SUCCESS, "100006");
    }

    static NoteReceivableInfo discount(String billNo, String holder, String bank, String cnaps, String rate) {
        NoteReceivableInfo n = rn(billNo, holder);
        n.setPayeeBankName(bank);
        n.setPayeeBankCnaps(cnaps);
        n.setPayeeCity("北京");
        n.setDisCountRate(rate);
        n.setOperationCode("RM00");
        return n;
    }

    @Test
    void discountSendsTheRateAsAFractionAndTheSameBankNumberShort() {
        String holder = account();
        String billNo = delivered(account(), holder);
        String icbc = "中国工商银行北京分行";
        // Each empty field throws its own message: first the rate, then the bank number.
        EBServiceException e = assertThrows(EBServiceException.class, () -> receivable("discount", discount(billNo, holder, icbc, "102100000021", "")));
        assertEquals("贴现率为空", e.getMessage());
        e = assertThrows(EBServiceException.class, () -> receivable("discount", discount(billNo, holder, icbc, "", "3.5")));
        assertEquals("行号为空", e.getMessage());
        // A rate of 3.5 is sent as 3.5 / 100 = 0.035. An ICBC payee bank gives SysFlag 1, and the
        // bank number 123456789012 is cut to its last eight digits, 56789012.
        String xml = packed("discount", discount(billNo, holder, icbc, "123456789012", "3.5"));
        assertTrue(xml.contains("<SysFlag>1</SysFlag>") && xml.contains("<RecBankNo>56789012</RecBankNo>")
                && xml.contains("<TranRate>0.035</TranRate>"), xml);
        assertNote(run("discount", discount(billNo, holder, icbc, "123456789012", "3.5")), SUCCESS, "200006");
    }

    static NoteReceivableInfo present(String billNo, String holder, String acceptorBank) {
        NoteReceivableInfo n = rn(billNo, holder);
        n.setAcceptorBankName(acceptorBank);
        n.setOtherInfo("SM00");
        return n;
    }

    @Test
    void presentmentAwaitsTheAcceptorsPayment() {
        String drawer = account(), holder = account();
        String billNo = delivered(drawer, holder);
        // OnlineFlag follows the acceptor bank name: an ICBC branch gives SM01, while another bank
        // keeps the note's SM00.
        assertTrue(packed("payment", present(billNo, holder, "中国工商银行北京分行")).contains("<OnlineFlag>SM01</OnlineFlag>"));
        assertTrue(packed("payment", present(billNo, holder, "中国银行北京分行")).contains("<OnlineFlag>SM00</OnlineFlag>"));
        NoteReceivableInfo n = run("payment", present(billNo, holder, "中国工商银行北京分行"));
        assertNote(n, SUBMITED, "400001");
        // The drawer refuses with SU01, which returns the note to 030006 and turns the payment
        // query to FAIL; a second presentment accepted with SU00 ends at 400006.
        assertNote(signin(billNo, drawer, "20", "SU01"), SUCCESS, "030006");
        assertNote(receivableQuery("payment", n), FAIL, "030006");
        n = run("payment", present(billNo, holder, "中国银行北京分行"));
        assertNote(signin(billNo, drawer, "20", "SU00"), SUCCESS, "400006");
        assertNote(receivableQuery("payment", n), SUCCESS, "400006");
    }

    @ParameterizedTest
    @CsvSource({"03,030001,020006", "10,100001,030006", "11,200001,030006", "20,400001,030006"})
    void cancelWithdrawsThePendingStep(String code, String pending, String back) {
        String drawer = account(), holder = account();
        // Code 03 withdraws a prompted receipt, so the drawer acts; the other codes withdraw a
        // step the holder started on a delivered note.
        String billNo = code.equals("03") ? prompted(drawer, holder) : delivered(drawer, holder);
        NoteReceivableInfo step = switch (code) {
            case "10" -> run("endorse", endorse(billNo, holder, account()));
            case "11" -> run("discount", discount(billNo, holder, "中国银行北京分行", "104100000004", "3.5"));
            case "20" -> run("payment", present(billNo, holder, "中国工商银行北京分行"));
            default -> null;
        };
        // The step must be pending with its expected status before the cancel runs.
        if (step != null) assertNote(step, SUBMITED, pending);
        NoteReceivableInfo n = rn(billNo, code.equals("03") ? drawer : holder);
        n.setOperationCode(code);
        assertNote(run("cancel", n), SUCCESS, back);
        // After the cancel, the withdrawn step's own query reports FAIL.
        if (step != null) assertEquals(FAIL, receivableQuery(code.equals("10") ? "endorse" : code.equals("11") ? "discount" : "payment", step).getPaymentState());
    }

    @ParameterizedTest
    @CsvSource({"02,银行不支持提示承兑撤回", "99,暂时不支持的撤销类型。"})
    void cancelRefusesOtherCodesBeforeSending(String code, String refusal) {
        // A 30-digit bill number, "1" followed by 29 zeros, that was never issued; both codes are
        // refused with the project's own text whatever the bill.
        NoteReceivableInfo n = rn("1" + "0".repeat(29), account());
        n.setOperationCode(code);
        assertEquals(refusal, assertThrows(EBServiceException.class, () -> receivable("cancel", n)).getMessage());
    }

    /**
     * The bank message expected back from every old-note operation sent under OPA_LOGIN.
     */
    static final String OPA = "handled by the ICBC_OPA stand-in under bank login " + OPA_LOGIN + " (userID OPA-CIS)";

    @Test
    void pledgeGoesToTheSiblingForOldNotesOnly() {
        NoteReceivableInfo n = rn("1" + "0".repeat(29), account());
        // An old note goes through with the OPA message and a submitted state; with "1" the
        // operation and its query both throw the same message.
        n.setIsNewECDS("0");
        assertEquals(OPA, run("pledge", n).getBankMsg());
        assertEquals(SUBMITED, n.getPaymentState());
        n.setIsNewECDS("1");
        assertEquals("老票暂时不支持质押", assertThrows(EBServiceException.class, () -> receivable("pledge", n)).getMessage());
        assertEquals("老票暂时不支持质押", assertThrows(EBServiceException.class, () -> receivableQuery("pledge", n)).getMessage());
    }

    @Test
    void oldNotesSwitchToTheNoteBankLogin() {
        NotePayableInfo p = note(new NotePayableInfo(), null, "1000.00");
        p.setIsNewECDS("0");
        assertEquals(OPA, payable("register", p).getBankMsg());
        NoteReceivableInfo r = rn("1" + "0".repeat(29), account());
        r.setIsNewECDS("0");
        r.setOperationCode("03");
        assertEquals(OPA, run("signin", r).getBankMsg());
        // After the detail call the context has moved to ICBC_OPA, OPA_LOGIN and user ID OPA-CIS,
        // which shows the job switches the current request context itself.
        newRequest();
        EBBankDetailResponse d = new NoteDetailImpl().doBiz(new BankNoteDetailRequest(new BankNoteDetailRequestHeader(""),
                new BankNoteDetailRequestBody("03", null, "0"), new BankAcnt(account())));
        assertTrue(d.getDetails().isEmpty());
        assertEquals("ICBC_OPA/" + OPA_LOGIN + "/OPA-CIS", EBContext.getContext().getBankVersionID() + "/"
                + EBContext.getContext().getBankLoginID() + "/" + RequestContextUtils.getParameter().getBankParameter("userID"));
        // A login with no note_bank_login_id makes the old note's sign-in throw the
        // empty-parameter message.
        login("CMP_NO_OPA", Map.of());
        EBContext.newRequest("ICBC_CMP", "CMP_NO_OPA");
        assertEquals("新版票据前置机编号参数为空，无法处理新票业务", assertThrows(EBServiceException.class,
                () -> receivableImpl("signin").doBiz(new BankNoteReceivableRequest(List.of(r)))).getMessage());
    }
}
