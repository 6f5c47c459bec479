/*
 * Queries the bank for the outcome of a submitted payment request on a receivable note and writes
 * that outcome back onto the request's first note. pack builds a QBIPPAY XML message keyed by that
 * note's bank batch sequence id. configFactory points the connection at the servlet path with a
 * form-encoded content type. parse maps the returned Result code to a PaymentState, and for each
 * recognised code it first sends a second detail query through StatusUtil, storing the bill state
 * that getstatus extracts as the note status. doBiz decides up front whether a note goes through
 * this flow or through the opa package's implementation.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle.StatusUtil;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NotePacker;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Packer;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Parser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    public QueryPaymentNoteReceivableImpl() {
        super();
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same literal is hard-coded again in pack for both the XML root and the message head;
        // keep all three in step.
        return "QBIPPAY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示付款申请查询","QueryPaymentNoteReceivableImpl_0","ebg-note-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // Only element 0 is read, so the request must carry at least one note; pageTag is ignored,
        // so there is no paging.
        NoteReceivableInfo[] infos = request.getNotePayableInfosAsArray();
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIPPAY");
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");
        // The query is keyed only by the first note's bank batch sequence id; QrySerialNo and both
        // reserved fields go out as empty elements.
        JDomUtils.addChild(in, "QryfSeqno", infos[0].getBankBatchSeqId());
        JDomUtils.addChild(in, "QrySerialNo", "");
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        // The charset comes from the request context, the same source parse and getstatus use to
        // decode replies, so both directions agree.
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHead(requestMessage, "QBIPPAY");
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // The list's first element is the note that gets updated, and the list is what is
        // returned; the array form only feeds packQueryDetailXml.
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo[] info = request.getNotePayableInfosAsArray();
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
        // The raw reply is decoded first and then parsed with the context charset before the pub
        // header is read.
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankMsg = headRsp.getResponseMessage();
        // A header code other than "0" means the query itself failed, so the outcome is left
        // UNKNOWN with the bank's header message, and the out element is never read.
        if (!"0".equals(headRsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, ResManager.loadKDString("同步背书结果失败","QueryPaymentNoteReceivableImpl_1","ebg-note-banks-icbc-cmp", new Object[0]), bankMsg);
        } else {
            Element out = eb.getChild("out");
            String Result = out.getChildTextTrim("Result");
            String iRetMsg = out.getChildTextTrim("iRetMsg");
            // Dispatch on Result: 15 or 21 gives SUCCESS, 6 or 16 gives FAIL with the bank's
            // iRetMsg, 14 and 22 give FAIL with a fixed rejection text, 7 gives SUBMITED, and any
            // other value gives UNKNOWN, including a missing Result (null). For example "21" fails
            // this test and lands in the outer else as SUCCESS.
            if (!"15".equals(Result) && !"21".equals(Result)) {
                if (!"6".equals(Result) && !"16".equals(Result)) {
                    if ("14".equals(Result)) {
                        // Each recognised code sends a second detail query and stores its bill
                        // state before the payment state is set. If that reply carries an error
                        // header, getstatus throws and the payment state is never written.
                        String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
                        String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
                        noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL,Result ,ResManager.loadKDString("签收方驳回","QueryPaymentNoteReceivableImpl_3","ebg-note-banks-icbc-cmp", new Object[0]));
                    } else if ("7".equals(Result)) {
                        String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
                        String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
                        noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result ,ResManager.loadKDString("银行处理中","QueryPaymentNoteReceivableImpl_4","ebg-note-banks-icbc-cmp", new Object[0]));
                    } else if ("22".equals(Result)) {
                        String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
                        String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
                        noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL,Result ,ResManager.loadKDString("签收方拒签","QueryPaymentNoteReceivableImpl_5","ebg-note-banks-icbc-cmp", new Object[0]));
                    } else {
                            // Unrecognised codes skip the detail query, so the note status keeps
                            // whatever value it had.
                            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, Result, ResManager.loadKDString("银行处理中","QueryPaymentNoteReceivableImpl_4","ebg-note-banks-icbc-cmp", new Object[0]));

                    }
                } else {
                        String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
                        String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
                        noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
                        // Codes 6 and 16 are the only cases that keep the bank's own iRetMsg as
                        // the message text.
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, Result, iRetMsg);
                }
            } else {
                String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
                String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
                noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS,Result ,ResManager.loadKDString("已签收","QueryPaymentNoteReceivableImpl_2","ebg-note-banks-icbc-cmp", new Object[0]));
            }
        }

        // The whole list is returned, but only its first element has been changed.
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
    /**
     * Reads a detail-query reply the same way parse reads its header, but fails hard: a non-"0"
     * code throws a service exception instead of recording UNKNOWN. Otherwise it returns the
     * trimmed BillState text, or null when out has no BillState child.
     */
    public String getstatus(NoteReceivableInfo[] receivableInfos, String rsp) {
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rsp, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankMsg = headRsp.getResponseMessage();
        if (!"0".equals(headRsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同步结果失败","QueryPaymentNoteReceivableImpl_6","ebg-note-banks-icbc-cmp", new Object[0]));
        } else {
            Element out = eb.getChild("out");
            String billno = out.getChildTextTrim("BillNo");
            String BillState = out.getChildTextTrim("BillState");
            return BillState;
        }
    }
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Both values are set after super.configFactory, so they replace anything the parent set
        // for the URI or that header.
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }



    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankRequest) {
        NoteReceivableInfo info = bankRequest.getNoteReceivableInfos().get(0);
        // A flag of "0" sends the whole request to the opa package after the context reset; any
        // other value falls through to the inherited doBiz.
        if (info.getIsNewECDS().equals("0")) {
            // 兼容老票 如果为老票则重置excontext里的参数
            NewNoteUtil.changeExcontext();

            // The delegate shares this class's simple name, so it has to be written fully
            // qualified.
            kd.ebg.note.banks.icbc.opa.service.note.receivable.payment.QueryPaymentNoteReceivableImpl  impl = new kd.ebg.note.banks.icbc.opa.service.note.receivable.payment.QueryPaymentNoteReceivableImpl();

            return impl.doBiz(bankRequest);

        }

        return super.doBiz(bankRequest);
    }
}
