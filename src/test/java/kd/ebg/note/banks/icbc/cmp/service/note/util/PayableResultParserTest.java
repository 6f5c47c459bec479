/*
 * Each row builds a GBK reply with fSeqno F1, SerialNo S1 and, when a Result is given, BillNo B1,
 * then parses it into a note that starts with bill number B0. Both parsers read Result the same
 * way: 0, 1, 2, 7 and 9 are submitted, 6 and 16 fail, and 15 succeeds. Only the query parser also
 * sets the note status and copies the reply's bill number.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** parsePayable and parseQueryNoteMessagePayable on replies built by hand; a null result means no out. */
class PayableResultParserTest {

    /**
     * The query flag selects which parser runs; starting the note at B0 shows whether B1 from the
     * reply was taken.
     */
    private static NotePayableInfo parse(boolean query, String retCode, String result) {
        String out = result == null ? "" : "<out><Result>" + result + "</Result><BillNo>B1</BillNo></out>";
        String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><CMS><eb><pub><fSeqno>F1</fSeqno><SerialNo>S1</SerialNo><RetCode>"
                + retCode + "</RetCode><RetMsg>说明</RetMsg></pub>" + out + "</eb></CMS>";
        EBContext.newRequest("ICBC_CMP", "PARSER_TEST");
        NotePayableInfo note = new NotePayableInfo();
        note.setBillNo("B0");
        String reply = "reqData=" + Base64.getEncoder().encodeToString(xml.getBytes(Charset.forName("GBK")));
        if (query) {
            ICBC_CMP_NoteParser.parseQueryNoteMessagePayable(List.of(note), reply);
        } else {
            ICBC_CMP_NoteParser.parsePayable(List.of(note), reply);
        }
        return note;
    }

    /**
     * Unlike the receivable parser, D0089 with no out gives UNKNOWN here; a non-zero RetCode wins
     * over Result 14, and RetCode 0 with no out stays SUBMITED with status 0.
     */
    @ParameterizedTest
    @CsvSource({"0,0,SUBMITED,0", "0,1,SUBMITED,1", "0,2,SUBMITED,2", "0,7,SUBMITED,7", "0,9,SUBMITED,9",
            "0,6,FAIL,6", "0,16,FAIL,16", "0,15,SUCCESS,15", "D0087,14,UNKNOWN,<RetCode>D0087</RetCode>",
            "D0089,,UNKNOWN,<RetCode>D0089</RetCode>", "0,,SUBMITED,0"})
    void parsePayableMapsTheResult(String retCode, String result, PaymentState state, String bankStatus) {
        NotePayableInfo note = parse(false, retCode, result);
        assertEquals(state, note.getPaymentState());
        assertEquals(bankStatus, note.getBankStatus());
        // Rspserialno comes from SerialNo and Rqstserialno from fSeqno.
        assertEquals("S1", note.getRspserialno());
        assertEquals("F1", note.getRqstserialno());
    }

    /**
     * Failed Results set note status 000002 and Result 15 sets 010004; with D0087 and no out the
     * bill number stays B0 and no status is set.
     */
    @ParameterizedTest
    @CsvSource({"0,0,SUBMITED,,B1", "0,1,SUBMITED,,B1", "0,2,SUBMITED,,B1", "0,7,SUBMITED,,B1", "0,9,SUBMITED,,B1",
            "0,6,FAIL,000002,B1", "0,16,FAIL,000002,B1", "0,15,SUCCESS,010004,B1", "D0087,,UNKNOWN,,B0"})
    void parseQueryNoteMessagePayableMapsTheResult(String retCode, String result, PaymentState state, String noteStatus, String billNo) {
        NotePayableInfo note = parse(true, retCode, result);
        assertEquals(state, note.getPaymentState());
        assertEquals(noteStatus, note.getNoteStatus());
        assertEquals(billNo, note.getBillNo());
    }
}
