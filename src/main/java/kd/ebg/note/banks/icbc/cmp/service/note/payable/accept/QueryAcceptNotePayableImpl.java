/*
 * Queries the bank for the acceptance state of one payable note and turns the answer into a
 * payment state. pack builds a QBIINFO request carrying the first record's BillNo. parse checks
 * the reply header and then maps the returned BillState onto the same record. doBiz picks the
 * path: when the record's isNewECDS flag is "0", it switches context and hands the request to the
 * opa-package class of the same name; otherwise it runs the single-request flow with pack and
 * parse.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.accept;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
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

public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This business code differs from the QBIINFO transaction code that pack builds and parse
        // reads.
        return "QBSACPT";
    }

    @Override
    public String getBizDesc() {

        return ResManager.loadKDString("提示承兑查询", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returns true for any record; no field of the info is inspected.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // Only the first record is sent, which fits getBatchSize returning 1.
        NotePayableInfo[] notePayableInfos = request.getNotePayableInfosAsArray();
        NotePayableInfo notePayableInfo = notePayableInfos[0];
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIINFO");
        Element eb = JDomUtils.getChildElement(root, "eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "BillNo", notePayableInfo.getBillNo());
        // NextTag and both reserved fields are sent empty, and the pageTag argument is not used.
        JDomUtils.addChild(in, "NextTag", "");
        JDomUtils.addChild(in, "ReqReserved1", ""); //预留字段1
        JDomUtils.addChild(in, "ReqReserved2", ""); //预留字段2
        // The request charset is used here to serialize and again in parse to read the reply, so
        // both steps use the same encoding.
        String encoding = RequestContextUtils.getCharset();
        String reqstMsg = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(reqstMsg, "QBIINFO");

    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // Only the first record receives the BillState mapping below, while a header failure marks
        // every record in the list.
        NotePayableInfo info = notePayableInfos.get(0);
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);

        Element eb = JDomUtils.getChildElement(root, "eb");
        Element pub = JDomUtils.getChildElement(eb, "pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankMsg = new StringBuilder().append("<RetCode>").append(headRsp.getResponseCode()).append("</RetCode>").toString();
        // Any header code other than "0" marks every record UNKNOWN, with the bank's response
        // message attached, and skips reading the out section.
        if (!"0".equals(headRsp.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, ResManager.loadKDString("同步承兑结果失败", "QueryAcceptNotePayableImpl_1", "ebg-note-banks-icbc-cmp", new Object[0]), headRsp.getResponseMessage());
        } else {
            Element out = JDomUtils.getChildElement(eb, "out");
            String BillState = JDomUtils.getChildText(out, "BillState");
            // The raw BillState is stored as the note status before mapping, so even unrecognised
            // codes are kept on the record.
            info.setNoteStatus(BillState);
            // For example, BillState "020001" gives SUBMITED with code "020001", "020006" gives
            // SUCCESS, and any other value, including a missing one, gives UNKNOWN with an empty
            // code.
            if ("020001".equals(BillState)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, "020001", ResManager.loadKDString("提示承兑待签收", "QueryAcceptNotePayableImpl_2", "ebg-note-banks-icbc-cmp", new Object[0]));
            } else if ("020006".equals(BillState)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, "020006", ResManager.loadKDString("指令提交成功，人行处理成功", "QueryAcceptNotePayableImpl_3", "ebg-note-banks-icbc-cmp", new Object[0]));
            } else {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, "", ResManager.loadKDString("交易状态未知", "QueryAcceptNotePayableImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]));
            }
        }
        return notePayableInfos;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The servlet URI and form-encoded content type are set after the parent's configuration,
        // so they take precedence over whatever it set for these keys.
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");

    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        NotePayableInfo notePayableInfo = request.getNotePayableInfoList().get(0);
        // Only the first record's flag decides the route for the whole request.
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            // changeExcontext runs before the opa implementation is created and called, so that
            // call sees the switched context.
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.payable.accept.QueryAcceptNotePayableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.payable.accept.QueryAcceptNotePayableImpl();
            return impl.doBiz(request);
        } else {
            return doBizNoPage(request);
        }
    }
}
