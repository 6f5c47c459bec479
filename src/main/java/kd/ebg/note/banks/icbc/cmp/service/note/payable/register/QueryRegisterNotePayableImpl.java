/*
 * Queries the bank over the ICBC CMP channel for the status of an issued note payable. pack builds
 * a query message from the first request entry's draft type, configFactory points the connection
 * at the CMP servlet, and parse hands the reply to the shared parser. doBiz first checks the first
 * entry's ECDS flag. When that flag is "0", it switches the context and delegates the whole
 * request to the opa package's class of the same name.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NotePacker;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NoteParser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Packer;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("银票-QBIBANK,商票-QBICORP","QueryRegisterNotePayableImpl_0", "ebg-note-banks-icbc-cmp");
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票查询","QueryRegisterNotePayableImpl_1", "ebg-note-banks-icbc-cmp");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] notePayableInfos = request.getNotePayableInfosAsArray();
        // Only the first entry's draft type is read, so every entry is packed as that type. AC01
        // uses the shared NotePacker builder with QBIBANK, AC02 uses the local builder below with
        // QBICORP, and any other value throws a service exception.
        String DraftType = notePayableInfos[0].getDraftType();
        if(DraftType.equals("AC01"))
            return ICBC_CMP_NotePacker.packQueryStatusXml(notePayableInfos,"QBIBANK");
        else if(DraftType.equals("AC02"))
            return packQueryStatusXml(notePayableInfos,"QBICORP");
        else
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的出票类型，必须是银承或者商承","QueryRegisterNotePayableImpl_2", "ebg-note-banks-icbc-cmp"));
    }

    /**
     * Builds an unsigned query body from the CMP root's eb element. Its in child carries the first
     * entry's bank batch sequence id as QryfSeqno, and the serial and reference numbers are left
     * empty. The XML is serialised in the request charset, then wrapped with the head for the same
     * transaction code.
     */
    public static String packQueryStatusXml(NotePayableInfo[] notePayableInfos,String transCode) {
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        Element eb = root.getChild("eb");

        Element in = JDomUtils.addChild(eb,"in");


        JDomUtils.addChild(in,"QryfSeqno",notePayableInfos[0].getBankBatchSeqId());
        JDomUtils.addChild(in,"QrySerialNo","");
        JDomUtils.addChild(in,"RefNo","");//业务参考号

        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root,encoding);
        return ICBC_CMP_Packer.createMessageWithHeadNew(requestMessage,transCode);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        // The request's own list is passed to the parser and returned; no new list is built here.
        ICBC_CMP_NoteParser.parseQueryNoteMessagePayable(notePayableInfoList,responseStr);
        return notePayableInfoList;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The servlet URI and form-encoded content type are applied after the parent's setup has
        // run.
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader(
                "Content-Type",
                "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        NotePayableInfo notePayableInfo = request.getNotePayableInfoList().get(0);
        if(notePayableInfo.getIsNewECDS().equals("0"))
        {
            // The context switch comes before delegation, so the opa class runs under it.
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.payable.register.QueryRegisterNotePayableImpl impl =
                    new kd.ebg.note.banks.icbc.opa.service.note.payable.register.QueryRegisterNotePayableImpl();
            return impl.doBiz(request);
        }
        return super.doBiz(request);
    }
}
