/*
 * Queries the bank for the outcome of a payable-note revocation (撤票) on the ICBC CMP channel.
 * doBiz looks at the first note's isNewECDS flag. A value of "0" switches context through
 * NewNoteUtil.changeExcontext and hands the request to the OPA implementation; any other value
 * goes through the base class's doBizNoPage. pack turns all of the request's notes into a
 * detail-query XML message. parse decodes the reply, rejects it when the header code is not "0",
 * and maps BillState onto the payment state of the request's notes.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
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

public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRevocationNotePayableImpl.class);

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
        return "QBCBILL";
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {

        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        NotePayableInfo notePayableInfo = infos[0];
        // The whole array goes to the packer, so a batch of several notes is queried in one
        // message.
        String msg = ICBC_CMP_NotePacker.packQueryDetailPayableXml(infos);
        return msg;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // The raw response is decoded before XML parsing, and the decoded text is read with the
        // charset of the current request context.
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        // The reply is expected to nest both pub and out under eb. getChild returns null when an
        // element is absent.
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankMsg = headRsp.getResponseMessage();

        // 报文头返回码非0时视为同步失败
        if (!"0".equals(headRsp.getResponseCode())) {
            // Any header code other than "0", including a missing one, aborts the sync with an
            // exception before any note state is changed.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同步撤销结果失败。",
                    "QueryRevocationNotePayableImpl_0",
                    "ebg-note-banks-icbc-cmp",
                    new Object[] {}));
        }

        Element out = eb.getChild("out");
        // The trimmed BillState text is the only value used to decide the revocation outcome.
        String result = out.getChildTextTrim("BillState");
        //查询结果
        if ("000002".equals(result)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, result,
                    ResManager.loadKDString("指令提交成功，人行处理成功",
                            "QueryRevocationNotePayableImpl_1",
                        "ebg-note-banks-icbc-cmp", new Object[] {}));
            //撤票成功，将状态置为撤票成功
            infos.get(0).setNoteStatus("000002");
        } else {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("结果未知",
                            "QueryRevocationNotePayableImpl_2",
                            "ebg-note-banks-icbc-cmp", new Object[] {}),
                    bankMsg);
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The servlet path and form content type match those used by the revocation submit, so the
        // query and the submit reach the same endpoint.
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        NotePayableInfo notePayableInfo = request.getNotePayableInfoList().get(0);
        // The first note's flag alone decides the route for the whole request.
        if (notePayableInfo.getIsNewECDS().equals("0")){
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.payable.revocation.QueryRevocationNotePayableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.payable.revocation.QueryRevocationNotePayableImpl();
            //交由OPA实现处理
            return impl.doBiz(request);
        }
        //不分页处理
        return doBizNoPage(request);
    }
}
