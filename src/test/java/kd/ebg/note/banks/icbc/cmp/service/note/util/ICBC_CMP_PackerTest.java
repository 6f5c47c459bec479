/*
 * Tests two behaviours of message packing under a logged-in test bank. First, each malformed reply
 * from the sign service must end in an exception whose innermost cause names the problem. Second,
 * a non-empty signDate4Test setting must replace today's date in the TranDate and SignTime of
 * packed messages. The first test serves the bad reply from a throwaway loopback HTTP server. The
 * second packs a payment, a detail query and a register request and decodes each back to XML.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.note.banks.icbc.cmp.service.note.BankJobSupport;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class ICBC_CMP_PackerTest extends BankJobSupport {

    /**
     * Each row is the sign server's reply and a fragment expected in the root message; the empty
     * first column arrives as null and is sent as an empty body.
     */
    @ParameterizedTest
    @CsvSource(value = {"|响应内容为空", "errorCode=S0001|errorCode=S0001", "<html><head/></html>|没有body",
            "<html><body><p/></body></html>|没有sign", "<html><body><sign> </sign></body></html>|sign节点内容为空"}, delimiter = '|')
    void signRefusesABadSignReply(String reply, String why) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the signPort
        // setting.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = reply == null ? new byte[0] : reply.getBytes("GBK");
            // A length of -1 tells HttpServer there is no body, so the empty row sends zero bytes;
            // other rows give their exact GBK length.
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        try {
            // The signPort property of this test bank points ICBC_CMP_Packer.sign at the local
            // server.
            login("SIGN_FAIL_TEST", Map.of("signPort", String.valueOf(server.getAddress().getPort())));
            EBContext.newRequest("ICBC_CMP", "SIGN_FAIL_TEST");
            Throwable t = assertThrows(RuntimeException.class, () -> ICBC_CMP_Packer.sign("<CMS/>"));
            // The reason may sit under several wrapping exceptions, so the innermost cause is the
            // one checked.
            while (t.getCause() != null) {
                t = t.getCause();
            }
            assertTrue(t.getMessage().contains(why), t.getMessage());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"", "20250102"})
    void signDate4TestReplacesTheDatePart(String signDate4Test) throws Exception {
        login("SIGN_DATE_TEST", Map.of("signDate4Test", signDate4Test));
        EBContext.newRequest("ICBC_CMP", "SIGN_DATE_TEST");
        // With an empty setting the expected date is today as yyyyMMdd; otherwise it is the
        // configured value, e.g. 20250102.
        String date = signDate4Test.isEmpty() ? LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) : signDate4Test;
        NotePayableInfo note = note(new NotePayableInfo(), "B1", "10.00");
        note.setDraftType("AC01");
        note.setDrawerAccNo(account());
        note.setAcceptorAccNo(note.getDrawerAccNo());
        note.setPayeeBankName("中国工商银行");
        note.setPayeeBankCnaps("102");
        NotePayableInfo[] notes = {note};
        for (String msg : List.of(ICBC_CMP_NotePacker.packPay(notes, "BIPCOL"), ICBC_CMP_NotePacker.packQueryDetailPayableXml(notes),
                new RegisterNotePayableImpl().pack(new BankNotePayableRequest(List.of(note)), null))) {
            // Adding 8 skips the text "reqData=" itself.
            String data = msg.substring(msg.indexOf("reqData=") + 8);
            // A payload starting with '<' is plain XML; anything else is taken as Base64 of GBK
            // bytes and decoded first.
            String xml = data.startsWith("<") ? data : new String(Base64.getDecoder().decode(data), Charset.forName("GBK"));
            Element eb = new SAXBuilder().build(new StringReader(xml)).getRootElement().getChild("eb");
            assertEquals(date, eb.getChild("pub").getChildText("TranDate"));
            String signTime = eb.getChild("in").getChildText("SignTime");
            // SignTime may be absent; when present it must be the expected date followed by
            // exactly nine digits.
            assertTrue(signTime == null || signTime.matches(date + "\\d{9}"), signTime);
        }
    }
}
