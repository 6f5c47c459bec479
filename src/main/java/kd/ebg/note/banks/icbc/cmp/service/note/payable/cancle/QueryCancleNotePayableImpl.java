/*
 * Follows up a submitted cancellation by asking the bank for the status of the batch, then writes
 * a payment state and note status onto the first record. pack sends a QBCPCOL status query, but
 * only for operation code "03". parse reads the Result code. When the bank reports final success
 * ("15"), parse makes a second round trip through StatusUtil to fetch the bill detail. getstatus
 * then extracts BillState from that detail to use as the note status. doBiz sends old-flagged
 * records to the opa implementation and runs the rest through doBizNoPage.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NotePacker;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Parser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        // The description returns the transaction code, while the developer and business code are
        // null.
        return "QBCPCOL";

    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returns false for every record.
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] notePayableInfos = request.getNotePayableInfosAsArray();
        String operationCode = notePayableInfos[0].getOperationCode();
        if ("03".equals(operationCode)) {
            // The status query is packed from the batch sequence data of the records, under
            // transaction code QBCPCOL.
            return ICBC_CMP_NotePacker.packQueryStatusXmlByBatchSeqId(notePayableInfos,"QBCPCOL");
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂时不支持的撤销类型。", "QueryCancleNotePayableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]));
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {

        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // This variable is the first payable record; all state changes below go onto this one
        // entry.
        NotePayableInfo noteReceivableInfo=notePayableInfos.get(0);
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);

        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankMsg = headRsp.getResponseMessage();
        // A header code other than "0" sets UNKNOWN with the bank message and leaves the note
        // status and BillNo untouched.
        if (!"0".equals(headRsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, ResManager.loadKDString("同步交易结果失败。", "QueryCancleNotePayableImpl_1", "ebg-note-banks-icbc-cmp", new Object[0]), bankMsg);
        } else {
            Element out = eb.getChild("out");
            String BillNo = out.getChildTextTrim("BillNo");
            String BillOpenDate = out.getChildTextTrim("BillOpenDate");
            String BillDueDate = out.getChildTextTrim("BillDueDate");
            String Result = out.getChildTextTrim("Result");
            // Each Result code sets both a payment state and a note status. "0", "1", "2", "7" and
            // "9" give SUBMITED, "6" and "16" give FAIL, and "15" gives SUCCESS. Any other code
            // leaves both unchanged, and then only BillNo is overwritten.
            if (Result.equals("0")) {
                EBGNotePayableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("提交成功，等待银行处理。", "QueryCancleNotePayableImpl_2", "ebg-note-banks-icbc-cmp", new Object[0]));
                noteReceivableInfo.setNoteStatus(ResManager.loadKDString("提交成功，等待银行处理。", "QueryCancleNotePayableImpl_2", "ebg-note-banks-icbc-cmp", new Object[0]));
            } else if (Result.equals("1")) {
                // Here the payment-state message and the note status use different resource keys,
                // so their texts can differ.
                EBGNotePayableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("授权成功,等待银行处理（预留）", "QueryCancleNotePayableImpl_3", "ebg-note-banks-icbc-cmp", new Object[0]));
                noteReceivableInfo.setNoteStatus(ResManager.loadKDString("授权成功，等待银行处理。", "QueryCancleNotePayableImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]));
            } else if (Result.equals("2")) {
                EBGNotePayableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("提交成功，等待授权（预留）", "QueryCancleNotePayableImpl_5", "ebg-note-banks-icbc-cmp", new Object[0]));
                noteReceivableInfo.setNoteStatus(ResManager.loadKDString("提交成功，等待授权。", "QueryCancleNotePayableImpl_6", "ebg-note-banks-icbc-cmp", new Object[0]));
            } else if (Result.equals("6")) {
                EBGNotePayableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, Result, ResManager.loadKDString("被银行拒绝", "QueryCancleNotePayableImpl_7", "ebg-note-banks-icbc-cmp", new Object[0]));
                noteReceivableInfo.setNoteStatus(ResManager.loadKDString("被银行拒绝", "QueryCancleNotePayableImpl_7", "ebg-note-banks-icbc-cmp", new Object[0]));
            } else if (Result.equals("7")) {
                EBGNotePayableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("指令提交成功", "QueryCancleNotePayableImpl_8", "ebg-note-banks-icbc-cmp", new Object[0]));
                noteReceivableInfo.setNoteStatus(ResManager.loadKDString("指令提交成功", "QueryCancleNotePayableImpl_8", "ebg-note-banks-icbc-cmp", new Object[0]));
            } else if (Result.equals("9")) {
                EBGNotePayableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("银行正在处理", "QueryCancleNotePayableImpl_9", "ebg-note-banks-icbc-cmp", new Object[0]));
                noteReceivableInfo.setNoteStatus(ResManager.loadKDString("银行正在处理", "QueryCancleNotePayableImpl_9", "ebg-note-banks-icbc-cmp", new Object[0]));
            } else if (Result.equals("15")) {
                // Success alone triggers an extra bank call. For Result "15", the note status
                // becomes the BillState from the detail query and not a fixed text.
                EBGNotePayableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, Result, ResManager.loadKDString("指令提交成功，人行处理成功", "QueryCancleNotePayableImpl_10", "ebg-note-banks-icbc-cmp", new Object[0]));
                // query the bill detail to get its current state
                NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
                String msg = ICBC_CMP_NotePacker.packQueryDetailPayableXml(infos);
                // StatusUtil sends the detail request over the same servlet URI. If getstatus sees
                // a failed header, it throws, and the exception leaves parse after the SUCCESS
                // state has already been set.
                String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
                noteReceivableInfo.setNoteStatus(getstatus(infos, returnmsg));
            } else if (Result.equals("16")) {
                EBGNotePayableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, Result, ResManager.loadKDString("指令提交成功，人行处理失败", "QueryCancleNotePayableImpl_11", "ebg-note-banks-icbc-cmp", new Object[0]));
                noteReceivableInfo.setNoteStatus(ResManager.loadKDString("指令提交成功，人行处理失败", "QueryCancleNotePayableImpl_11", "ebg-note-banks-icbc-cmp", new Object[0]));
            }
            // BillNo from the reply replaces the record's value whenever the header succeeds,
            // whatever the Result code.
            notePayableInfos.get(0).setBillNo(BillNo);
        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * Decodes a detail-query reply the same way parse does and returns only the trimmed BillState
     * text. Unlike parse, a failing header throws a service exception instead of setting a state.
     */
    public String getstatus(NotePayableInfo[] notePayableInfos, String rspStr) {
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);

        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankMsg = headRsp.getResponseMessage();
        if (!"0".equals(headRsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同步撤销结果失败。", "QueryCancleNotePayableImpl_12", "ebg-note-banks-icbc-cmp", new Object[0]));
        } else {
            Element out = eb.getChild("out");
            String BillNo = out.getChildTextTrim("BillNo");
            // BillState is returned as is, without being mapped to a payment state, so the caller
            // stores the bank's raw code as the note status.
            String Result = out.getChildTextTrim("BillState");


            return Result;
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        NotePayableInfo notePayableInfo = request.getNotePayableInfoList().get(0);
        // Only the first record's isNewECDS value decides whether the whole request goes to the
        // opa implementation.
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.payable.cancle.QueryCancleNotePayableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.payable.cancle.QueryCancleNotePayableImpl();
            return impl.doBiz(request);
        } else {
            return doBizNoPage(request);
        }
    }
}
