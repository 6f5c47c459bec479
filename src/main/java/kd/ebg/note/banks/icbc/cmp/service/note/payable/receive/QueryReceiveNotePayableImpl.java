/*
 * Builds and reads the status query for a single receive-note payable record. pack sends the
 * record's bank batch sequence id under code QBIPCOL. parse first records the response serial
 * numbers. It then sets the payment state from the header return code and from the Result of the
 * out element. If no note status results, it sends a second detail query and takes the BillState
 * through getstatus. doBiz sends records whose isNewECDS is "0" to the opa-package implementation
 * instead of the inherited flow.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle.StatusUtil;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NotePacker;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Packer;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Parser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveNotePayableImpl.class);

    public QueryReceiveNotePayableImpl() {
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "QBIPCOL";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("提示收票查询", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
    }

    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * Only the first record's bank batch sequence id is sent, which fits getBatchSize returning 1;
     * the serial number and both reserved fields go as empty elements.
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIPCOL");
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "QryfSeqno", request.getNotePayableInfoList().get(0).getBankBatchSeqId());
        JDomUtils.addChild(in, "QrySerialNo", "");
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        // The same request-context charset is used to serialize the request here and to parse the
        // reply in parse and getstatus.
        String encoding = RequestContextUtils.getCharset();

        String requestMessage = JDomUtils.root2String(root, encoding);
        // The serialized XML is wrapped in a message head carrying the same QBIPCOL code used for
        // the root.
        String str = ICBC_CMP_Packer.createMessageWithHead(requestMessage, "QBIPCOL");
        return str;
    }

    /**
     * The bank result is written into the request's own record objects, and that same list is
     * returned, so callers read states from the objects they passed in.
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);

        // The reply is decoded first and only then parsed as XML with the request charset; the eb
        // and pub elements are read without null checks.
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        String SerialNo = pub.getChildText("SerialNo");
        logger.info("SerialNo:{}", SerialNo);
        String fSeqno = pub.getChildText("fSeqno");
        logger.info("fSeqno:{}", fSeqno);

        // Both serial numbers are stored before any state decision, so they are kept even when the
        // header reports an error.
        notePayableInfo.setRspserialno(SerialNo);
        notePayableInfo.setRqstserialno(fSeqno);

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // The header code is wrapped in a tag for the bank status field; for example, code 1 gives
        // "<RetCode>1</RetCode>".
        String bankStatus = new StringBuilder("<RetCode>").append(headRsp.getResponseCode()).append("</RetCode>").toString();

        logger.info("parsePay RetCode=" + headRsp.getResponseCode() + ", parsePay RetMsg=" + headRsp.getResponseMessage());

        // A non-zero header marks every record UNKNOWN, but parsing goes on, so a Result in the
        // out element can still overwrite the first record's state below.
        if (!"0".equals(headRsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankStatus, headRsp.getResponseMessage());
        }

        Element out = eb.getChild("out");

        // This block only logs the out element and its Result; the state decision comes
        // afterwards.
        if (out != null) {
            String outstr = JDomUtils.element2StringPlain(out, "UTF-8");
            logger.info("outstr 中报文是：" + outstr);
            String resultstr = out.getChildTextTrim("Result");
            logger.info("outstr 中result是：" + resultstr + ",是否为15:" + "15".equals(resultstr));
        }

        // Without an "out" element, a non-empty list is marked SUBMITED with the raw header code
        // when that code is "0". An error reply or an empty list goes through the UNKNOWN call.
        if (out == null) {
            if ("0".equals(headRsp.getResponseCode()) && notePayableInfos.size() != 0) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, headRsp.getResponseCode(), headRsp.getResponseMessage());
                return notePayableInfos;
            } else {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, bankStatus, headRsp.getResponseMessage());
                return notePayableInfos;
            }
        }

        // Result codes 0, 1, 2 and 9 give SUBMITED, 6 and 16 give FAIL, 7 gives SUBMITED and 15
        // gives SUCCESS. Any other value leaves the state set above unchanged. Only the first
        // record is updated here, unlike the list-wide calls above.
        String result = out.getChildTextTrim("Result");
        if (result.equals("0")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待银行处理。", "QueryReceiveNotePayableImpl_1", "ebg-note-banks-icbc-cmp", new Object[0]));
        } else if (result.equals("1")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("授权成功,等待银行处理（预留）", "QueryReceiveNotePayableImpl_2", "ebg-note-banks-icbc-cmp", new Object[0]));
        } else if (result.equals("2")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("提交成功，等待授权（预留）", "QueryReceiveNotePayableImpl_3", "ebg-note-banks-icbc-cmp", new Object[0]));
        } else if (result.equals("6")) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, result, ResManager.loadKDString("被银行拒绝", "QueryReceiveNotePayableImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]));

        }else if (result.equals("7")){
            logger.info("提示收票同步返回7，可以算结束了");
            // Setting a note status for code 7 means the detail query below is skipped for this
            // reply.
            notePayableInfo.setNoteStatus("030001");
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("指令提交成功", "QueryReceiveNotePayableImpl_5", "ebg-note-banks-icbc-cmp", new Object[0]));

        }else if (result.equals("9")){
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, result, ResManager.loadKDString("银行正在处理", "QueryReceiveNotePayableImpl_6", "ebg-note-banks-icbc-cmp", new Object[0]));
        } else if (result.equals("15")) {
            // Code 15 is the only branch that reaches SUCCESS, and it also fixes the note status
            // so no detail query follows.
            notePayableInfo.setNoteStatus("030006");
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, result, ResManager.loadKDString("指令提交成功，人行处理成功", "QueryReceiveNotePayableImpl_7", "ebg-note-banks-icbc-cmp", new Object[0]));

        } else if (result.equals("16")){
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.FAIL, result, ResManager.loadKDString("指令提交成功，人行处理失败", "QueryReceiveNotePayableImpl_8", "ebg-note-banks-icbc-cmp", new Object[0]));
        }

        // No note status from the result code: query the bill detail for it
        if (StringUtils.isEmpty(notePayableInfo.getNoteStatus())){
            // The detail query is packed from every record in the request, but the returned
            // BillState is stored only on the first record.
            NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
            String msg = ICBC_CMP_NotePacker.packQueryDetailPayableXml(infos);
            StatusUtil status = new StatusUtil();
            String returnmsg = status.sendAndRecvMsg(msg);
            notePayableInfo.setNoteStatus(getstatus(infos,returnmsg));
        }

        return notePayableInfos;
    }
    /**
     * getstatus decodes the reply the same way parse does and returns the trimmed BillState text
     * of the out element.
     */
    public String getstatus(NotePayableInfo[] notePayableInfos, String rspStr){
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // A non-zero header code throws a service exception instead of returning, and the
        // exception leaves parse without the note status being set.
        if (!"0".equals(headRsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同步结果失败", "QueryReceiveNotePayableImpl_9", "ebg-note-banks-icbc-cmp", new Object[0]));

        }
        Element out = eb.getChild("out");
        String resultstr = out.getChildTextTrim("BillState");
        return resultstr;
    }

    /**
     * getBatchSize returns 1, which matches pack and parse reading only index 0.
     */
    public int getBatchSize() {
        return 1;
    }

    /**
     * The endpoint path and form-urlencoded content type are set on top of the inherited factory
     * setup and match ReceiveNotePayableImpl.
     */
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request){
        // When isNewECDS is "0", the execution context is changed first and the opa implementation
        // handles the whole request. Otherwise the inherited doBiz runs and calls this class's
        // pack and parse.
        NotePayableInfo notePayableInfo=request.getNotePayableInfoList().get(0);
        if (notePayableInfo.getIsNewECDS().equals("0")){
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.payable.receive.QueryReceiveNotePayableImpl impl=new kd.ebg.note.banks.icbc.opa.service.note.payable.receive.QueryReceiveNotePayableImpl();
            return impl.doBiz(request);
        }
        return super.doBiz(request);
    }
}
