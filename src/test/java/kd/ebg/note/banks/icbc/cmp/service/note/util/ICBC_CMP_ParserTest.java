package kd.ebg.note.banks.icbc.cmp.service.note.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class ICBC_CMP_ParserTest {

    @Test
    void decodeRspReadsOnlyReqData() {
        EBContext.newRequest("ICBC_CMP", "PARSER_TEST");
        String xml = "<a>工行</a>";
        assertEquals(xml, ICBC_CMP_Parser.decodeRsp("reqData=" + Base64.getEncoder().encodeToString(xml.getBytes(Charset.forName("GBK"))), false));
        Map<String, String> refused = Map.of("", "为空", "reqData", "不含'='", "errorCode=E9999", "errorCode=E9999", "data=PGE+", "不含reqData");
        refused.forEach((content, why) -> {
            EBServiceException e = assertThrows(EBServiceException.class, () -> ICBC_CMP_Parser.decodeRsp(content, false));
            assertTrue(e.getMessage().contains(why), e.getMessage());
        });
    }

    @Test
    void parseHeaderKeepsMarkupAndJoinsErrMsg() throws Exception {
        Element pub = new SAXBuilder().build(new StringReader(
                "<pub><RetCode> B0116 </RetCode><RetMsg>无<b>记录</b></RetMsg><ErrMsg>请核对</ErrMsg></pub>")).getRootElement();
        BankResponse header = ICBC_CMP_Parser.parseHeader(pub);
        assertEquals("B0116", header.getResponseCode());
        assertEquals("无<b>记录</b> 请核对", header.getResponseMessage());
        pub.removeChild("ErrMsg");
        pub.getChild("RetMsg").setContent(new org.jdom2.Text(""));
        assertEquals("", ICBC_CMP_Parser.parseHeader(pub).getResponseMessage());
    }
}
