/*
 * Tests the payable operations (register, accept, receive, revocation and cancel) and their
 * queries against the bank front end. Each test drives one note through a sequence and, after each
 * step, checks the payment state, bank status and note status that the plug-in sets. The other
 * party's replies go through the receivable sign-in job, so that a later payable query sees the
 * note's new state.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable;

import static kd.ebg.note.common.entity.biz.status.PaymentState.FAIL;
import static kd.ebg.note.common.entity.biz.status.PaymentState.SUBMITED;
import static kd.ebg.note.common.entity.biz.status.PaymentState.SUCCESS;
import static kd.ebg.note.common.entity.biz.status.PaymentState.UNKNOWN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.icbc.cmp.service.note.BankJobSupport;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class PayableJobTest extends BankJobSupport {

    private static void check(NoteInfo note, PaymentState state, String bankStatus, String noteStatus) {
        // The bank message is used as the assertion text, so a wrong state shows the bank's
        // reason.
        assertEquals(state, note.getPaymentState(), note.getBankMsg());
        assertEquals(bankStatus, note.getBankStatus());
        assertEquals(noteStatus, note.getNoteStatus());
    }

    private static NotePayableInfo issue(String type, String drawer, String acceptor, String payeeBank) {
        NotePayableInfo note = note(new NotePayableInfo(), null, "250.50");
        note.setDraftType(type);
        note.setDrawerAccName("Drawer");
        note.setDrawerAccNo(drawer);
        note.setAcceptorAccName("Acceptor");
        note.setAcceptorAccNo(acceptor);
        note.setAcceptorBankName("中国工商银行上海分行");
        note.setAcceptorBankCnaps("102290000011");
        note.setPayeeAccName("Payee");
        note.setPayeeAccNo(account());
        note.setPayeeBankName(payeeBank);
        note.setPayeeBankCnaps("105290000012 ");
        note.setPayeeCity("上海");
        note.setTransferFlag("EM00");
        return payable("register", note);
    }

    /** The other party's reply (BSACPT for code 02, else BSPCOL), through the sign-in job. */
    private static void reply(String code, String acc, NotePayableInfo bill, String signFlag) {
        // toPlainString keeps the scale and avoids exponent notation, so 250.50 is sent as
        // written.
        NoteReceivableInfo r = note(new NoteReceivableInfo(), bill.getBillNo(), bill.getAmount().toPlainString());
        r.setOperationCode(code);
        r.setDrawerAccNo(acc);
        r.setOtherInfo(signFlag);
        // The reply only has to be accepted as submitted; its effect is read later through a
        // payable query.
        assertEquals(SUBMITED, receivable("signin", r).getPaymentState(), r.getBankMsg());
    }

    @ParameterizedTest
    @CsvSource({"AC01, true, 中国工商银行北京分行", "AC02, false, 中国建设银行上海分行"})
    void issuesANote(String type, boolean drawerAccepts, String payeeBank) {
        String drawer = account();
        // AC01 uses the drawer as acceptor and AC02 uses another account; the bill number prefix
        // is then checked for each type.
        NotePayableInfo note = issue(type, drawer, drawerAccepts ? drawer : account(), payeeBank);
        // Straight after register the state is submitted with bank status 7 and no note status;
        // the query moves it to success with 15 and 010004.
        check(note, SUBMITED, "7", null);
        check(payableQuery("register", note), SUCCESS, "15", "010004");
        assertTrue(note.getBillNo().startsWith(type.equals("AC01") ? "1102" : "2102"), note.getBillNo());
    }

    @Test
    void refusesAnAc03Note() {
        String drawer = account();
        NotePayableInfo note = issue("AC03", drawer, drawer, "中国工商银行");
        // The bank refuses AC03 with D0089, yet the register step reports UNKNOWN rather than
        // FAIL; the query then throws with the refusal text.
        check(note, UNKNOWN, "<RetCode>D0089</RetCode>", null);
        String why = assertThrows(EBServiceException.class, () -> payableQuery("register", note)).getMessage();
        assertTrue(why.contains("不支持的出票类型"), why);
    }

    @Test
    void promptAcceptanceFollowsTheBillState() {
        String acceptor = account();
        NotePayableInfo note = payableQuery("register", issue("AC02", account(), acceptor, "中国工商银行"));
        check(payable("accept", note), SUBMITED, "020001", "020001");
        reply("02", acceptor, note, "SU00");
        check(payableQuery("accept", note), SUCCESS, "020006", "020006");
        // After revocation the accept query reports UNKNOWN with an empty bank status and note
        // status 000002.
        payable("revocation", note);
        check(payableQuery("accept", note), UNKNOWN, "", "000002");
    }

    @Test
    void promptReceiveWaitsForThePayee() {
        String payee = account();
        NotePayableInfo note = issued(account(), payee);
        // A bank batch ID under which no prompt was sent makes the receive query get D0087 and
        // report UNKNOWN.
        note.setBankBatchSeqId(seq("X"));
        check(payableQuery("receive", note), UNKNOWN, "<RetCode>D0087</RetCode>", "010004");
        check(payable("receive", note), SUBMITED, "7", "010004");
        check(payableQuery("receive", note), SUBMITED, "7", "030001");
        reply("01", payee, note, "DC08");
        // The note status is cleared after the DC08 reply, so 020006 can only come from this
        // query.
        note.setNoteStatus(null);
        assertEquals("020006", payableQuery("receive", note).getNoteStatus());
        // Receipt is prompted again, and an SU00 reply completes it with 030006.
        payable("receive", note);
        reply("01", payee, note, "SU00");
        check(payableQuery("receive", note), SUCCESS, "15", "030006");
    }

    @Test
    void revokesOnlyAnUndeliveredNote() {
        NotePayableInfo undelivered = issued(account(), account());
        check(payable("revocation", undelivered), SUBMITED, "7", "010004");
        check(payableQuery("revocation", undelivered), SUCCESS, "000002", "000002");
        String payee = account();
        NotePayableInfo delivered = issued(account(), payee);
        payable("receive", delivered);
        reply("01", payee, delivered, "SU00");
        // Once the payee has signed in, revocation fails at once with bank status 6 and the note
        // stays at 010004.
        check(payable("revocation", delivered), FAIL, "6", "010004");
    }

    @Test
    void cancelWithdrawsAPendingPromptReceive() {
        NotePayableInfo note = issued(account(), account());
        payable("receive", note);
        // The operation code names the pending step to withdraw: 03 is accepted, while 02 throws
        // with the unsupported-type text.
        note.setOperationCode("03");
        check(payable("cancel", note), SUBMITED, "7", "010004");
        // Withdrawing the pending receipt returns the note to 020006.
        check(payableQuery("cancel", note), SUCCESS, "15", "020006");
        note.setOperationCode("02");
        EBServiceException refused = assertThrows(EBServiceException.class, () -> payable("cancel", note));
        assertTrue(refused.getMessage().contains("不支持的撤销类型"), refused.getMessage());
    }
}
