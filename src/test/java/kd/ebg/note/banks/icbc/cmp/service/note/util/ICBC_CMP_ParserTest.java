/*
 * Checks ICBC_CMP_Parser's reply decoding and header reading directly, without any server.
 * decodeRsp must accept only a reqData= payload holding Base64 of GBK XML, and must log the
 * decoded text only when its flag is true. parseHeader must trim the return code, keep markup
 * inside RetMsg and append ErrMsg.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.LoggerConnection;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ICBC_CMP_ParserTest {

    @Test
    void decodeRspReadsOnlyReqData() {
        EBContext.newRequest("ICBC_CMP", "PARSER_TEST");
        String xml = "<a>工行</a>";
        assertEquals(xml, ICBC_CMP_Parser.decodeRsp("reqData=" + Base64.getEncoder().encodeToString(xml.getBytes(Charset.forName("GBK"))), false));
        // Each refused input maps to a fragment of the expected error: an empty reply, no '=', a
        // bank errorCode reply echoed back, and a key other than reqData.
        Map<String, String> refused = Map.of("", "为空", "reqData", "不含'='", "errorCode=E9999", "errorCode=E9999", "data=PGE+", "不含reqData");
        refused.forEach((content, why) -> {
            EBServiceException e = assertThrows(EBServiceException.class, () -> ICBC_CMP_Parser.decodeRsp(content, false));
            assertTrue(e.getMessage().contains(why), e.getMessage());
        });
    }

    @Test
    void decodeRspLogsThePlaintextOnlyWhenAsked() throws Exception {
        EBContext.newRequest("ICBC_CMP", "PARSER_TEST");
        String xml = "<a>账户明细</a>";
        String content = "reqData=" + Base64.getEncoder().encodeToString(xml.getBytes(Charset.forName("GBK")));
        // the tests run at level warn: the connection log is turned to info for this test alone
        Logger log = LoggerFactory.getLogger(LoggerConnection.class);
        // The logger in use keeps its level in the private field currentLogLevel and writes to
        // System.err, so the level is changed by reflection and both are restored in finally.
        Field level = log.getClass().getDeclaredField("currentLogLevel");
        level.setAccessible(true);
        Object before = level.get(log);
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try {
            level.set(log, 20);
            // Autoflush makes each log line appear in the capture buffer as soon as it is written.
            System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
            ICBC_CMP_Parser.decodeRsp(content, false);
            // The same content is decoded twice against one buffer: after the false call the XML
            // must be absent, after the true call present.
            assertFalse(captured.toString(StandardCharsets.UTF_8).contains(xml));
            ICBC_CMP_Parser.decodeRsp(content, true);
            assertTrue(captured.toString(StandardCharsets.UTF_8).contains(xml));
        } finally {
            System.setErr(err);
            level.set(log, before);
        }
    }

    @Test
    void parseHeaderKeepsMarkupAndJoinsErrMsg() throws Exception {
        Element pub = new SAXBuilder().build(new StringReader(
                "<pub><RetCode> B0116 </RetCode><RetMsg>无<b>记录</b></RetMsg><ErrMsg>请核对</ErrMsg></pub>")).getRootElement();
        BankResponse header = ICBC_CMP_Parser.parseHeader(pub);
        // Surrounding spaces in RetCode are trimmed.
        assertEquals("B0116", header.getResponseCode());
        // The b element inside RetMsg is kept as markup text, and ErrMsg follows after a single
        // space.
        assertEquals("无<b>记录</b> 请核对", header.getResponseMessage());
        pub.removeChild("ErrMsg");
        pub.getChild("RetMsg").setContent(new org.jdom2.Text(""));
        // With ErrMsg removed and RetMsg emptied the message is the empty string, with no trailing
        // space.
        assertEquals("", ICBC_CMP_Parser.parseHeader(pub).getResponseMessage());
    }
}
