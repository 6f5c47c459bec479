/*
 * Tests the note detail job. The job lists the notes awaiting an account's reply for one
 * transaction type, across the bank's pages, and for types 10 and 20 it attaches each note's
 * endorsement back sides. Most tests build real histories through the payable and receivable
 * helpers and read them back with doBiz; one test feeds a hand-built reply to parse. Refusals
 * arrive as EBServiceException, carrying either the bank's return code or the project's own text.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import frontend.BankFrontEnd;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.banks.icbc.cmp.service.note.BankJobSupport;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestHeader;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class NoteDetailJobTest extends BankJobSupport {
    private static final String ICBC = "中国工商银行";

    private static BankNoteDetailRequest request(String subBizType, String tranType, String accNo) {
        return new BankNoteDetailRequest(new BankNoteDetailRequestHeader(subBizType),
                new BankNoteDetailRequestBody(tranType, null, "1"), new BankAcnt(accNo));
    }

    /**
     * A new request context comes before each query, as with every other job helper.
     */
    private static List<Detail> detail(String subBizType, String tranType, String accNo) {
        newRequest();
        return new NoteDetailImpl().doBiz(request(subBizType, tranType, accNo)).getDetails();
    }

    /** A note the first holder received and signed in to, then endorsed on to each next holder, who signed in. */
    private static NoteReceivableInfo held(String drawer, String... holders) {
        // The payable side issues the note and prompts receipt to the first holder, and the
        // receivable note takes over that bill number.
        NoteReceivableInfo n = note(new NoteReceivableInfo(), payable("receive", issued(drawer, holders[0])).getBillNo(), "1000.00");
        n.setOtherInfo("SU00");
        n.setTransferFlag("EM00");
        n.setAcceptorBankName(ICBC);
        n.setDrawerAccNo(holders[0]);
        // The first sign-in carries no operation code; each later one uses code 10 and is made by
        // the holder the note was just endorsed to.
        receivable("signin", n);
        for (int i = 1; i < holders.length; i++) {
            endorse(n, holders[i]);
            n.setOperationCode("10");
            // The drawer account field carries the acting account, so this sign-in is made by
            // holders[i].
            n.setDrawerAccNo(holders[i]);
            receivable("signin", n);
        }
        return n;
    }

    private static NoteReceivableInfo endorse(NoteReceivableInfo n, String to) {
        n.setPayeeAccNo(to);
        n.setPayeeAccName("Endorsee");
        n.setPayeeBankName(ICBC);
        return receivable("endorse", n);
    }

    /** Bill number of a new note awaiting acc's reply for the step of tranType. */
    private static String awaiting(String tranType, String acc) {
        // Each branch leaves a note in the state that tranType lists. For 03 it is a receipt
        // prompted to acc, for 02 a registered note awaiting acc's acceptance, and for 10 an
        // endorsement to acc. Any other code, 20 here, gives a presentment for payment to acc as
        // drawer.
        switch (tranType) {
            case "03":
                return payable("receive", issued(account(), acc)).getBillNo();
            case "02":
                NotePayableInfo p = note(new NotePayableInfo(), null, "1000.00");
                p.setDraftType("AC01");
                p.setDrawerAccNo(account());
                p.setAcceptorAccNo(acc);
                p.setAcceptorAccName("Acceptor");
                p.setAcceptorBankName(ICBC);
                p.setAcceptorBankCnaps("102100000021");
                p.setPayeeAccNo(account());
                p.setPayeeBankName(ICBC);
                p.setPayeeBankCnaps("102100000021");
                return payableQuery("register", payable("register", p)).getBillNo();
            case "10":
                return endorse(held(account(), account()), acc).getBillNo();
            default:
                return receivable("payment", held(acc, account())).getBillNo();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"03", "02", "10", "20"})
    void listsTheNotesAwaitingTheAccountOverPages(String tranType) {
        String acc = account();
        Set<String> billNos = new TreeSet<>();
        // PAGE_SIZE + 1 notes is one more than a page, so the listing is complete only if the job
        // fetches the next page.
        for (int i = 0; i <= BankFrontEnd.PAGE_SIZE; i++) {
            billNos.add(awaiting(tranType, acc));
        }
        List<Detail> details = detail("", tranType, acc);
        Set<String> listed = new TreeSet<>();
        // Only types 10 and 20 carry back sides; for 03 and 02 getNoteSidesInfo stays null.
        boolean sides = Set.of("10", "20").contains(tranType);
        for (Detail d : details) {
            listed.add(d.getNoteNo());
            assertEquals("1000.00", d.getAmount());
            assertEquals(tranType, d.getBusinessCode());
            assertEquals(Map.of("03", "030001", "02", "020001", "10", "100001", "20", "400001").get(tranType), d.getNoteStatus());
            assertEquals(sides, d.getNoteSidesInfo() != null);
            assertNull(d.getIsNoteSidesError());
        }
        // Equal sizes together with equal sets show that no note is listed twice and none is left
        // out.
        assertEquals(billNos.size(), details.size());
        assertEquals(billNos, listed);
    }

    @Test
    void backSidesAreTheEndorsementsNewestFirstFetchedOverPages() {
        String drawer = account();
        String[] holders = {account(), account(), account(), account(), account()};
        // history: issue, acceptance, receipt | 3 endorsements | 1 endorsement
        String billNo = receivable("payment", held(drawer, holders)).getBillNo();
        // Five holders give four endorsements, holders[0]→[1] up to holders[3]→[4]. Sides come
        // newest first, so index 0 holds holders[3]→[4] with Resv1 "0" and index 3 holds
        // holders[0]→[1].
        List<NoteSidesInfo> sides = detail("", "20", drawer).get(0).getNoteSidesInfo();
        assertEquals(4, sides.size());
        for (int i = 0; i < 4; i++) {
            NoteSidesInfo side = sides.get(i);
            assertEquals(List.of(String.valueOf(i), billNo, holders[3 - i], holders[4 - i], LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)),
                    List.of(side.getResv1(), side.getNoteNo(), side.getInitiatorAcNo(), side.getOpponentAcNo(), side.getSignDate()));
        }
    }

    @Test
    void aFailedBackSideQueryMarksOnlyItsNote() {
        String known = issued(account(), account()).getBillNo();
        // Two records: a bill number the bank does not know, with BillAmt 123456, and a known bill
        // with an empty amount.
        String rds = "<rd><BillNo>000000000000000000000000000001</BillNo><BillAmt>123456</BillAmt></rd>"
                + "<rd><BillNo>" + known + "</BillNo><BillAmt></BillAmt></rd>";
        String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><CMS><eb><pub><TransCode>QBENDOS</TransCode><RetCode>0</RetCode>"
                + "<RetMsg>OK</RetMsg></pub><out><NextTag></NextTag>" + rds + "</out></eb></CMS>";
        newRequest();
        // parse takes the raw reply as "reqData=" followed by the Base64 of its GBK bytes.
        List<Detail> details = new NoteDetailImpl().parse(request("", "10", account()),
                "reqData=" + Base64.getEncoder().encodeToString(xml.getBytes(Charset.forName("GBK"))));
        assertEquals(2, details.size());
        // The back-side query fails for the unknown bill, and only its row is flagged "Y"; its
        // 123456 cents reads as 1234.56.
        assertEquals(List.of("Y", "1234.56"), List.of(details.get(0).getIsNoteSidesError(), details.get(0).getAmount()));
        assertNull(details.get(1).getIsNoteSidesError());
        // The known bill has no endorsements, which gives an empty list rather than null; its
        // empty BillAmt reads as "0".
        assertEquals(List.of(), details.get(1).getNoteSidesInfo());
        assertEquals("0", details.get(1).getAmount());
    }

    @Test
    void noRecordIsAnEmptyListOtherwiseTheProjectsRefusals() {
        // A fresh account with nothing waiting gives an empty list, not an error.
        assertTrue(detail("", "10", account()).isEmpty());
        assertEquals("该银行暂不支持持票查询", assertThrows(EBServiceException.class, () -> detail("hold", "10", account())).getMessage());
        assertEquals("无法处理的回复类型。请联系管理员。", assertThrows(EBServiceException.class, () -> detail("", "99", account())).getMessage());
        // An empty account number reaches the bank, which answers D0089; the message starts with
        // that return code.
        String msg = assertThrows(EBServiceException.class, () -> detail("", "03", "")).getMessage();
        assertTrue(msg.startsWith("银行返回状态码：<RetCode>D0089</RetCode>"), msg);
    }
}
