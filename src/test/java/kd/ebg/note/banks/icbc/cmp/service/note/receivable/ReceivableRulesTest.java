/*
 * Checks how the receivable-note parsing rules turn a hand-built bank reply into a payment state,
 * bank status and message. Replies come from reply and result. The tests feed them to
 * ICBC_CMP_NoteParser and QueryPaymentNoteReceivableImpl, then check the note with helpers
 * imported from ReceivableJobsTest. Bills for the query tests are first driven through those
 * helpers and the inherited job support, so the state each bill has reached decides the expected
 * outcome. The file also pins DiscountNoteReceivableImpl.getDouble and which return codes
 * ICBC_CMP_FailErrorCodes counts as definite failures.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable;

import static kd.ebg.note.common.entity.biz.status.PaymentState.FAIL;
import static kd.ebg.note.common.entity.biz.status.PaymentState.SUBMITED;
import static kd.ebg.note.common.entity.biz.status.PaymentState.SUCCESS;
import static kd.ebg.note.common.entity.biz.status.PaymentState.UNKNOWN;
import static kd.ebg.note.banks.icbc.cmp.service.note.receivable.ReceivableJobsTest.assertNote;
import static kd.ebg.note.banks.icbc.cmp.service.note.receivable.ReceivableJobsTest.delivered;
import static kd.ebg.note.banks.icbc.cmp.service.note.receivable.ReceivableJobsTest.discount;
import static kd.ebg.note.banks.icbc.cmp.service.note.receivable.ReceivableJobsTest.endorse;
import static kd.ebg.note.banks.icbc.cmp.service.note.receivable.ReceivableJobsTest.prompted;
import static kd.ebg.note.banks.icbc.cmp.service.note.receivable.ReceivableJobsTest.rn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.note.banks.icbc.cmp.service.note.BankJobSupport;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_FailErrorCodes;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NoteParser;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ReceivableRulesTest extends BankJobSupport {

    /** A bank reply as the bank sends it; out is left off when null. */
    static String reply(String retCode, String out) {
        // Builds a GBK CMS/eb/pub message with SerialNo S9 and RetMsg "msg " plus the code, so
        // tests can check the bank ref key and message; out is only appended when non-null.
        String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><CMS><eb><pub><TransCode>T</TransCode><SerialNo>S9</SerialNo><RetCode>"
                + retCode + "</RetCode><RetMsg>msg " + retCode + "</RetMsg></pub>" + (out == null ? "" : "<out>" + out + "</out>") + "</eb></CMS>";
        // The XML's GBK bytes are Base64-encoded behind reqData=, the same wrapping
        // BankFrontEnd.answer produces.
        return "reqData=" + Base64.getEncoder().encodeToString(xml.getBytes(Charset.forName("GBK")));
    }

    static String result(String result, String billNo) {
        // Gives iRetMsg as "i" plus the result (e.g. i16) so a test can tell which field a bank
        // message was copied from.
        return "<Result>" + result + "</Result><iRetMsg>i" + result + "</iRetMsg><BillNo>" + billNo + "</BillNo>";
    }

    /**
     * Columns are RetCode, Result, expected state, expected bank status; an empty Result arrives
     * as null and leaves out off. With RetCode 0 the status is the Result itself, with no out it
     * is the RetCode wrapped in its tag, and D0089 gives FAIL while D0087 gives UNKNOWN, matching
     * isFailed below.
     */
    @ParameterizedTest
    @CsvSource({"0,0,SUBMITED,0", "0,1,SUBMITED,1", "0,2,SUBMITED,2", "0,6,FAIL,6", "0,7,SUBMITED,7", "0,9,SUBMITED,9",
            "0,15,SUCCESS,15", "0,16,FAIL,16", "0,,SUBMITED,<RetCode>0</RetCode>",
            "D0089,,FAIL,<RetCode>D0089</RetCode>", "D0087,,UNKNOWN,<RetCode>D0087</RetCode>"})
    void parsePayMapsHeaderAndResult(String retCode, String result, PaymentState state, String bankStatus) {
        newRequest();
        NoteReceivableInfo n = new NoteReceivableInfo();
        // An empty BillNo means only the header and Result decide the outcome here, not any bill
        // state.
        ICBC_CMP_NoteParser.parsePay(List.of(n), reply(retCode, result == null ? null : result(result, "")));
        assertEquals(state, n.getPaymentState());
        assertEquals(bankStatus, n.getBankStatus());
        assertEquals("S9", n.getBankRefKey());
        // A refused step (Result 6) expects the fixed refusal prefix followed by the header
        // RetMsg, here "msg 0".
        if ("6".equals(result)) assertEquals("被银行拒绝:msg 0", n.getBankMsg());
    }

    /**
     * Parses a RetCode-0 reply carrying the given bill number into the note rn makes for that
     * bill, then checks state and status through assertNote.
     */
    static void assertParsed(String billNo, String result, PaymentState state, String status) {
        newRequest();
        NoteReceivableInfo n = rn(billNo, "");
        ICBC_CMP_NoteParser.parseQueryNoteMessage(List.of(n), reply("0", result(result, billNo)));
        assertNote(n, state, status);
    }

    @Test
    void parseQueryNoteMessageJudgesByResultAndNoteStatus() {
        String drawer = account(), payee = account();
        String prompted = prompted(drawer, payee);
        // Results 0 to 15 on a bill that is still at 030001 all stay SUBMITED, so even Result 15
        // is not a success before the bill has reached 030006.
        for (String r : new String[] {"0", "1", "2", "7", "9", "15"}) assertParsed(prompted, r, SUBMITED, "030001");
        // Results 6 and 16 fail whatever state the bill is in.
        assertParsed(prompted, "6", FAIL, "030001");
        assertParsed(prompted, "16", FAIL, "030001");
        String endorsed = delivered(drawer, payee);
        // After this endorse request the test expects the bill at 100001, which keeps Result 15 at
        // SUBMITED.
        receivable("endorse", endorse(endorsed, payee, account()));
        assertParsed(endorsed, "15", SUBMITED, "100001");
        String discounted = delivered(drawer, payee);
        receivable("discount", discount(discounted, payee, "中国银行北京分行", "104100000004", "3.5"));
        assertParsed(discounted, "15", SUBMITED, "200001");
        // Only a delivered bill at 030006 turns Result 15 into SUCCESS.
        assertParsed(delivered(drawer, payee), "15", SUCCESS, "030006");
        NoteReceivableInfo n = rn(prompted, "");
        // A non-zero RetCode with no out gives UNKNOWN and the bare header RetMsg, without the
        // refusal prefix.
        ICBC_CMP_NoteParser.parseQueryNoteMessage(List.of(n), reply("D0087", null));
        assertEquals(UNKNOWN, n.getPaymentState());
        assertEquals("msg D0087", n.getBankMsg());
    }

    @Test
    void getstatusReadsTheBillStateOrRefuses() {
        newRequest();
        // With RetCode 0 the BillState of out is returned; with D0087 and no out the call throws
        // instead of returning an empty state.
        assertEquals("030006", ICBC_CMP_NoteParser.getstatus(null, reply("0", "<BillNo>1</BillNo><BillState>030006</BillState>")));
        assertEquals("同步结果失败", assertThrows(EBServiceException.class, () -> ICBC_CMP_NoteParser.getstatus(null, reply("D0087", null))).getMessage());
    }

    @ParameterizedTest
    @CsvSource({"21,SUCCESS,030006", "16,FAIL,030006", "22,FAIL,030006", "99,UNKNOWN,"})
    void queryPaymentMapsTheOtherResults(String result, PaymentState state, String status) {
        String billNo = delivered(account(), account());
        newRequest();
        NoteReceivableInfo n = rn(billNo, "");
        new QueryPaymentNoteReceivableImpl().parse(new BankNoteReceivableRequest(List.of(n)), reply("0", result(result, billNo)));
        assertNote(n, state, status);
        // For Result 16 the bank message is the iRetMsg, i16, not the header RetMsg.
        if (result.equals("16")) assertEquals("i16", n.getBankMsg());
    }

    @Test
    void getDoubleTurnsAPercentIntoAFraction() {
        // The percent is divided by 100 and kept to six decimals: 3.5 gives 0.035, and 1.23456789
        // gives 0.0123456789, rounded to 0.012346.
        assertEquals("0.035", DiscountNoteReceivableImpl.getDouble("3.5"));
        assertEquals("0.012346", DiscountNoteReceivableImpl.getDouble("1.23456789"));
        assertEquals("贴现率为空", assertThrows(EBServiceException.class, () -> DiscountNoteReceivableImpl.getDouble(null)).getMessage());
        assertEquals("小数转换错误", assertThrows(EBServiceException.class, () -> DiscountNoteReceivableImpl.getDouble("x")).getMessage());
    }

    @Test
    void isFailedOnlyForListedCodes() {
        // Only codes on the failure list count; D0087 and a null code are not failures.
        assertTrue(ICBC_CMP_FailErrorCodes.isFailed("D0089"));
        assertFalse(ICBC_CMP_FailErrorCodes.isFailed("D0087"));
        assertFalse(ICBC_CMP_FailErrorCodes.isFailed(null));
    }
}
