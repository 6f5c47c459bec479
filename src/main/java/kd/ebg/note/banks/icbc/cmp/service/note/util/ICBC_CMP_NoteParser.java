/*
 * Turns the bank's XML replies for payable and receivable note transactions into payment states on
 * NotePayableInfo and NoteReceivableInfo objects. Each method decodes the raw reply with
 * ICBC_CMP_Parser.decodeRsp, parses it with the request context charset, and reads the eb/pub
 * header through ICBC_CMP_Parser.parseHeader. When the header code is "0", the trimmed out/Result
 * code is mapped to SUBMITED, SUCCESS or FAIL with a localized message. The receivable sync also
 * calls getstatus on a second reply, fetched through StatusUtil, to decide whether a Result of 15
 * is final. The static logger is the only state the methods share.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle.StatusUtil;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class ICBC_CMP_NoteParser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_CMP_NoteParser.class);

    //应付票据交易响应解析
    public static void parsePayable(List<NotePayableInfo> notePayableInfos, String rspStr) {
        // The list must be non-empty, because get(0) throws on an empty list. Serial numbers, and
        // later the per-Result states, go only to this first entry.
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);
        // The reply is decoded before parsing, and the decoded text is parsed with the charset
        // from the current request context rather than a fixed one.
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        String SerialNo = pub.getChildText("SerialNo");
        logger.info("SerialNo:{}", SerialNo);
        String fSeqno = pub.getChildText("fSeqno");
        logger.info("fSeqno:{}", fSeqno);
        // The bank's SerialNo is stored as the response serial and fSeqno as the request serial.
        notePayableInfo.setRspserialno(SerialNo);
        notePayableInfo.setRqstserialno(fSeqno);
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // bankStatus wraps the header code in a RetCode tag, so a code X becomes
        // "<RetCode>X</RetCode>". It is used as the status text on header-level outcomes.
        String bankStatus = new StringBuilder("<RetCode>")
                .append(headRsp.getResponseCode())
                .append("</RetCode>").toString();
        logger.info("parsePay RetCode=" + headRsp.getResponseCode() + ", parsePay RetMsg=" + headRsp.getResponseMessage());
        // There is no return after this, so parsing goes on. If out is present, a Result branch
        // below can replace the first entry's state. If out is absent, the else branch below sets
        // UNKNOWN again.
        if (!"0".equals(headRsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankStatus, headRsp.getResponseMessage());
        }

        //根据节点out下Result的返回码做处理
        Element out = eb.getChild("out");
        // out is serialized only so it can be logged, and this is null when the node is absent.
        String outstr = out == null ? null : JDomUtils.element2StringPlain(out,"UTF-8");
        logger.info("outstr 中报文是："+outstr);

        String resultstr = out == null ? null : out.getChildTextTrim("Result");
        logger.info("outstr 中result是："+resultstr+",是否为15:"+"15".equals(resultstr));

        // With no out node and a zero header code the list is marked SUBMITED, with the raw header
        // code as the status; a nonzero header code (an error reply) stays UNKNOWN.
        if (out == null) {
            if("0".equals(headRsp.getResponseCode()) && notePayableInfos.size()!=0) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED,headRsp.getResponseCode(), headRsp.getResponseMessage());
                return;
            } else {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankStatus, headRsp.getResponseMessage());
                return;
            }
        }
        // A missing Result child gives null here, and the equals calls below would then throw
        // NullPointerException.
        String result = out.getChildTextTrim("Result");
        // Each branch below updates only the first entry, not the whole list. A Result outside 0,
        // 1, 2, 6, 7, 9, 15 and 16 leaves the state unchanged. For 6 the message is the header
        // message, not a fixed text.
        if (result.equals("0")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待银行处理。", "ICBC_CMP_NoteParser_0", "ebg-note-banks-icbc-cmp"));
        } else if (result.equals("1")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("授权成功,等待银行处理（预留）", "ICBC_CMP_NoteParser_1", "ebg-note-banks-icbc-cmp"));
        } else if (result.equals("2")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待授权（预留）", "ICBC_CMP_NoteParser_2", "ebg-note-banks-icbc-cmp"));
        } else if (result.equals("6")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, result, headRsp.getResponseMessage());
        } else if (result.equals("7")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("指令提交成功", "ICBC_CMP_NoteParser_3", "ebg-note-banks-icbc-cmp"));
        } else if (result.equals("9")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("银行正在处理", "ICBC_CMP_NoteParser_4", "ebg-note-banks-icbc-cmp"));
        } else if (result.equals("15")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, result, ResManager.loadKDString("指令提交成功，人行处理成功", "ICBC_CMP_NoteParser_5", "ebg-note-banks-icbc-cmp"));
        } else if (result.equals("16")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, result, ResManager.loadKDString("指令提交成功，人行处理失败", "ICBC_CMP_NoteParser_6", "ebg-note-banks-icbc-cmp"));
        }
    }

    //应收票据交易响应解析
    public static void parsePay(List<NoteReceivableInfo> infos, String rsp) {
        // As with payables, the list must be non-empty. The serial numbers go to the first entry,
        // but unlike parsePayable every state change here covers the whole list.
        NoteReceivableInfo info = infos.get(0);
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rsp, true);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        // 接收处理bank响应，解析是否成功
        // 获取bank响应错误code, msg
        String retmsg = pub.getChildText("RetMsg");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankStatus = new StringBuilder("<RetCode>")
                .append(headRsp.getResponseCode())
                .append("</RetCode>").toString();
        String SerialNo = pub.getChildText("SerialNo");
        logger.info("获取到的流水号："+SerialNo);
        info.setRspserialno(SerialNo);
        // The same bank SerialNo serves as both the response serial and the bank reference key.
        info.setBankRefKey(SerialNo);
        // A nonzero header code returns at once. Codes listed by ICBC_CMP_FailErrorCodes become
        // FAIL, and any other nonzero code becomes UNKNOWN.
        if (!"0".equals(headRsp.getResponseCode())) {
            if (ICBC_CMP_FailErrorCodes.isFailed(headRsp.getResponseCode())) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, bankStatus, headRsp.getResponseMessage());
            } else {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, bankStatus, headRsp.getResponseMessage());
            }
            return;
        }

        Element out = eb.getChild("out");
        if (out == null) {
            if(infos.size()!=0) {
                // Unlike parsePayable, the status stored here is the wrapped code, for example
                // "<RetCode>0</RetCode>", not the bare "0".
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, bankStatus, headRsp.getResponseMessage());
            }else{
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, bankStatus, headRsp.getResponseMessage());
            }
        } else {
            // Result must be present, because a null value would throw on the equals calls. Codes
            // other than the eight handled below leave the list's state unchanged.
            String result = out.getChildTextTrim("Result");
            if (result.equals("0")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待银行处理。", "ICBC_CMP_NoteParser_0", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("1")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, result, ResManager.loadKDString("授权成功,等待银行处理（预留）", "ICBC_CMP_NoteParser_1", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("2")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待授权（预留）", "ICBC_CMP_NoteParser_2", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("6")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, result, String.format(ResManager.loadKDString("被银行拒绝:%s", "ICBC_CMP_NoteParser_23", "ebg-note-banks-icbc-cmp"), retmsg));
            } else if (result.equals("7")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, result, ResManager.loadKDString("指令提交成功", "ICBC_CMP_NoteParser_3", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("9")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, result, ResManager.loadKDString("银行正在处理", "ICBC_CMP_NoteParser_4", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("15")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, result, ResManager.loadKDString("指令提交成功，人行处理成功", "ICBC_CMP_NoteParser_5", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("16")) {
                EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, result, String.format(ResManager.loadKDString("指令提交成功，人行处理失败:%s。", "ICBC_CMP_NoteParser_24", "ebg-note-banks-icbc-cmp"), retmsg));
            }
        }

    }

    //解析票据详情查询响应，返回票据状态
    public static String getstatus(NoteReceivableInfo receivableInfos, String rsp){

        // This parses a detail-query reply and returns the trimmed BillState text, or null if that
        // child is absent. The receivable argument is not read.
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rsp, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankMsg = headRsp.getResponseMessage();
        // A nonzero header code throws a service exception instead of setting a state. The
        // exception reaches parseQueryNoteMessage's caller before any state there is set.
        if (!"0".equals(headRsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同步结果失败", "ICBC_CMP_NoteParser_19", "ebg-note-banks-icbc-cmp"));
        }
        Element out = eb.getChild("out");
        // out is assumed present once the header code is "0"; if it is absent, this call throws
        // NullPointerException.
        String BillNo = out.getChildTextTrim("BillNo");
        String result = out.getChildTextTrim("BillState");//票据状态
        return result;
    }

    //应付票据出票结果同步
    public static void parseQueryNoteMessagePayable(List<NotePayableInfo> paymentInfos, String rspStr) {
        // Results update every entry's payment state. noteStatus and BillNo are written only on
        // this first entry.
        NotePayableInfo paymentinfo = paymentInfos.get(0);
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, true);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);

        String rootXml=JDomUtils.element2StringPlain(root,"UTF-8");
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        // 接收处理bank响应，解析是否成功
        // 获取bank响应错误code, msg
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        logger.info("parseQueryNoteMessage RetCode=" + headRsp.getResponseCode() + ", parseQueryNoteMessage RetMsg=" + headRsp.getResponseMessage());
        logger.info("parseQueryNoteMessage batchSeqId=" + paymentinfo.getBatchSeqId());
        logger.info("paymentInfos.length=" + paymentInfos.size());
        // On a header failure the localized text is passed in the status position and the bank
        // message in the message position.
        if (!"0".equals(headRsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("同步出票结果失败", "ICBC_CMP_NoteParser_20", "ebg-note-banks-icbc-cmp"), headRsp.getResponseMessage());
        }else {
            Element out = eb.getChild("out");

            // out is assumed present once the header is "0"; if it is absent, this serialization
            // or the next line throws.
            String outstr = JDomUtils.element2StringPlain(out, "UTF-8");
            logger.info("outstr 中报文是：" + outstr);

            String resultstr = out.getChildTextTrim("Result");
            // If Result is absent, resultstr is null and this log line throws NullPointerException
            // before any state is set.
            logger.info("outstr 中result是：" + resultstr + ",是否为15:" + resultstr.equals("15"));

            String BillNo = out.getChildTextTrim("BillNo");
            String BillOpenDate = out.getChildTextTrim("BillOpenDate");
            String BillDueDate = out.getChildTextTrim("BillDueDate");
            String result = out.getChildTextTrim("Result");//交易结果码
            if (result.equals("0")) {
                EBGNotePayableUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待银行处理。", "ICBC_CMP_NoteParser_0", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("1")) {
                EBGNotePayableUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, result, ResManager.loadKDString("授权成功,等待银行处理（预留）", "ICBC_CMP_NoteParser_1", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("2")) {
                EBGNotePayableUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待授权（预留）", "ICBC_CMP_NoteParser_2", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("6")) {
                EBGNotePayableUtils.setPaymentState(paymentInfos, PaymentState.FAIL, result, ResManager.loadKDString("被银行拒绝", "ICBC_CMP_NoteParser_21", "ebg-note-banks-icbc-cmp"));
                // Result 6 and Result 16 both set noteStatus to "000002", and Result 15 sets
                // "010004". Other codes leave noteStatus as it was.
                paymentinfo.setNoteStatus("000002");
            } else if (result.equals("7")) {
                EBGNotePayableUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, result, ResManager.loadKDString("指令提交成功", "ICBC_CMP_NoteParser_3", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("9")) {
                EBGNotePayableUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, result, ResManager.loadKDString("银行正在处理", "ICBC_CMP_NoteParser_4", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("15")) {
                EBGNotePayableUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, result, ResManager.loadKDString("指令提交成功，人行处理成功", "ICBC_CMP_NoteParser_5", "ebg-note-banks-icbc-cmp"));
                paymentinfo.setNoteStatus("010004");
            } else if (result.equals("16")) {
                EBGNotePayableUtils.setPaymentState(paymentInfos, PaymentState.FAIL, result, ResManager.loadKDString("指令提交成功，人行处理失败", "ICBC_CMP_NoteParser_6", "ebg-note-banks-icbc-cmp"));
                paymentinfo.setNoteStatus("000002");
            }
            // BillNo is written for every Result code, including unhandled ones. It is null if the
            // reply has no BillNo.
            paymentinfo.setBillNo(BillNo);
        }
    }

    /**
     * Syncs a receivable note transaction, but only the first list entry is updated, even on a
     * header failure. Unlike parsePay, this is done entry by entry through the single-object
     * overload of setPaymentState.
     */
    public static void parseQueryNoteMessage(List<NoteReceivableInfo> receivableInfos, String rsp) {
        NoteReceivableInfo noteReceivableInfo = receivableInfos.get(0);
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rsp, true);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        // 接收处理bank响应，解析是否成功
        // 获取bank响应错误code, msg
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankMsg = headRsp.getResponseMessage();
        if (!"0".equals(headRsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, ResManager.loadKDString("同步交易结果失败。", "ICBC_CMP_NoteParser_22", "ebg-note-banks-icbc-cmp"), bankMsg);
        }else {
            // out is assumed present once the header is "0".
            Element out = eb.getChild("out");

            String BillNo = out.getChildTextTrim("BillNo");
            String BillOpenDate = out.getChildTextTrim("BillOpenDate");
            String BillDueDate = out.getChildTextTrim("BillDueDate");
            String result = out.getChildTextTrim("Result");//交易结果码

            //查询票据详情以获取票据状态
            String msg = ICBC_CMP_NotePacker.packQueryDetailXml(noteReceivableInfo);
            StatusUtil statusUtil = new StatusUtil();
            String returnmsg = statusUtil.sendAndRecvMsg(msg);
            String status = getstatus(noteReceivableInfo,returnmsg);
            // noteStatus is stored before the Result check because the Result 15 branch reads it
            // back.
            noteReceivableInfo.setNoteStatus(status);


            noteReceivableInfo.setBillNo(BillNo);

            // Result must be present, because a null value would throw on the equals calls.
            if (result.equals("0")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待银行处理。", "ICBC_CMP_NoteParser_0", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("1")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("授权成功,等待银行处理（预留）", "ICBC_CMP_NoteParser_1", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("2")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待授权（预留）", "ICBC_CMP_NoteParser_2", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("6")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, result,  ResManager.loadKDString("被银行拒绝", "ICBC_CMP_NoteParser_21", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("7")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("指令提交成功", "ICBC_CMP_NoteParser_3", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("9")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("银行正在处理", "ICBC_CMP_NoteParser_4", "ebg-note-banks-icbc-cmp"));
            } else if (result.equals("15")) {
                // Example: Result 15 with noteStatus "030001" stays SUBMITED so a later sync can
                // retry. Any other status, including null from a missing BillState, becomes
                // SUCCESS.
                String noteStatus = noteReceivableInfo.getNoteStatus();//票据状态
                // 处于待签收状态时，稍后再同步
                if ("100001".equals(noteStatus) || "030001".equals(noteStatus) || "200001".equals(noteStatus)) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("银行返回代签收状态，请稍后同步。", "ICBC_CMP_NoteParser_25", "ebg-note-banks-icbc-cmp"));
                } else {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, result, ResManager.loadKDString("指令提交成功，人行处理成功", "ICBC_CMP_NoteParser_5", "ebg-note-banks-icbc-cmp"));
                }
            } else if (result.equals("16")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, result, ResManager.loadKDString("指令提交成功，人行处理失败", "ICBC_CMP_NoteParser_6", "ebg-note-banks-icbc-cmp"));
            }
        }
    }

}
