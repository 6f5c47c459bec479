/*
 * Reads the bank's replies: parseHeader turns the pub section into a BankResponse, the two time
 * helpers parse the bank's yyyy-MM-dd-HH.mm.ss timestamps, and decodeRsp unpacks a key=value reply
 * into Base64-decoded plaintext or raises an error. Every parse or format failure is rethrown as a
 * service exception.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.LoggerConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.time.DateUtils;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class ICBC_CMP_Parser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_CMP_Parser.class);

    public ICBC_CMP_Parser() {
    }

    /**
     * The response code is RetCode trimmed. The message is RetMsg and ErrMsg joined with a space;
     * ErrMsg is read untrimmed.
     */
    public static BankResponse parseHeader(Element pub) {
        BankResponse rsp = new BankResponse();
        String retCode = pub.getChildTextTrim("RetCode");
        String retMsg = "";
        Element RetMsgElement = pub.getChild("RetMsg");
        if (null != RetMsgElement) {
            // RetMsg is serialized to markup and its text is cut out between the opening and
            // closing tags. Because e2StrPlain expands empty elements, an empty RetMsg renders as
            // <RetMsg></RetMsg>, so both tags are found and retMsg becomes "".
            String retMessage = e2StrPlain(RetMsgElement, "GBK");
            int start = retMessage.indexOf("<RetMsg>");//NoSonar
            int end = retMessage.indexOf("</RetMsg>", start);
            retMsg = retMessage.substring(start + "<RetMsg>".length(), end);
        }
        String errMsg = pub.getChildText("ErrMsg");
        rsp.setResponseCode(retCode);
        rsp.setResponseMessage(StrUtil.join(" ", retMsg, errMsg));
        return rsp;
    }

    /**
     * A pretty format with an empty indent and an empty line separator gives single-line output,
     * which lets the tag search in parseHeader find both tags on one line.
     */
    private static String e2StrPlain(Element element, String encoding) {
        XMLOutputter outputter = new XMLOutputter();
        Format format = Format.getPrettyFormat();
        format.setEncoding(encoding);
        format.setIndent("");
        format.setLineSeparator("");
        format.setExpandEmptyElements(true);
        outputter.setFormat(format);
        return outputter.outputString(element).trim();
    }

    public static Date parseICBCTransTime(String timeStampStr) {
        try {
            return DateUtils.parseDate(timeStampStr, new String[]{"yyyy-MM-dd-HH.mm.ss"});
        } catch (ParseException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Only the time of day is taken from the timestamp; its date part is dropped and replaced by
     * dateStr, which must be yyyyMMdd. A timestamp ending 08.30.15 gives "083015", and that is
     * appended to dateStr and parsed as yyyyMMddHHmmss.
     */
    public static Date convertICBCTransTime(String dateStr, String timeStampStr) {
        try {
            Date timeStamp = DateUtils.parseDate(timeStampStr, new String[]{"yyyy-MM-dd-HH.mm.ss"});
            String timeStr = DateUtil.formatDate(timeStamp, "HHmmss");
            return DateUtils.parseDate(dateStr + timeStr, new String[]{"yyyyMMddHHmmss"});
        } catch (ParseException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Splits at the first '=' only, since Base64 padding may add more. reqData is Base64-decoded
     * with the context charset, and the plaintext is logged only when logContent is true.
     * errorCode fails with the whole content, and any other key also fails.
     */
    public static String decodeRsp(String content, boolean logContent) {
        //安全性检查 NOSONAR
        if (StrUtil.isEmpty(content))
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("工行响应内容为空。", "ICBC_CMP_Parser_0", "ebg-note-banks-icbc-cmp", new Object[0]));
        // Any content with no '=' is rejected before the key is read.
        int sep = content.indexOf("=");
        if (sep == -1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解码失败,工行响应格式错误:不含'='", "ICBC_CMP_Parser_1", "ebg-note-banks-icbc-cmp", new Object[0]));
        }
        String key = content.substring(0, sep);
        // Everything after the first '=' is kept, so "reqData=xyz==" gives the key reqData and the
        // value "xyz==" with both padding characters intact.
        String result = content.substring(1 + sep); //NOSONAR
        if ("reqData".equals(key)) {
            String charsetName = EBContext.getContext().getCharsetName();
            String reqData;
            try {
                byte[] bytesSource = Base64.decodeBase64(result);
                reqData = new String(bytesSource, charsetName);
            } catch (UnsupportedEncodingException e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解码失败，不支持的字符集%s。", "ICBC_CMP_Parser_6", "ebg-note-banks-icbc-cmp", new Object[0]), charsetName), e);
            }
            if (logContent) {
                LoggerConnection.writeLogger("response", String.format(ResManager.loadKDString("解码后得到明文是%s。", "ICBC_CMP_Parser_7", "ebg-note-banks-icbc-cmp", new Object[0]), reqData));
            }
            return reqData;
        } else if ("errorCode".equals(key)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("工行响应内容错误:%s", "ICBC_CMP_Parser_8", "ebg-note-banks-icbc-cmp", new Object[0]), content));
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解码失败,工行响应内容错误:工行返回的密文中不含reqData", "ICBC_CMP_Parser_5", "ebg-note-banks-icbc-cmp", new Object[0]));
    }
}
