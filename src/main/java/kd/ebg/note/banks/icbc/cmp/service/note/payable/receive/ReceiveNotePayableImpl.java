/*
 * Submits a receive-note payable instruction under code BIPCOL, packing and parsing through shared
 * ICBC CMP note helpers. defaultQueryClass links each submission to QueryReceiveNotePayableImpl
 * for later status checks. doBiz sends records whose isNewECDS is "0" to the opa-package
 * implementation, the same way the query class does.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NotePacker;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NoteParser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {
    public ReceiveNotePayableImpl() {
    }

    /**
     * A zero interval returns no delay between bank calls.
     */
    public long getBankInterval() {
        return 0L;
    }

    public int getBatchSize() {
        return 1;
    }

    /**
     * Follow-up status for this submission is read through QueryReceiveNotePayableImpl.
     */
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceiveNotePayableImpl.class;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "BIPCOL";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("提示收票", "ReceiveNotePayableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
    }

    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * All records are passed to packPay as an array with this class's code; with a batch size of 1
     * that is one record.
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        return ICBC_CMP_NotePacker.packPay(request.getNotePayableInfosAsArray(), "BIPCOL");
    }

    /**
     * parsePayable gets the request's own list and the raw reply, and that list is returned
     * unchanged as the result.
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        ICBC_CMP_NoteParser.parsePayable(notePayableInfos, responseStr);
        return notePayableInfos;
    }

    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request){
        // The first record decides the route: "0" changes the execution context and delegates to
        // the opa implementation, and any other value uses the inherited flow.
        NotePayableInfo notePayableInfo=request.getNotePayableInfoList().get(0);
        if (notePayableInfo.getIsNewECDS().equals("0")){
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.payable.receive.ReceiveNotePayableImpl impl=new kd.ebg.note.banks.icbc.opa.service.note.payable.receive.ReceiveNotePayableImpl();
            return impl.doBiz(request);
        }
        return super.doBiz(request);
    }
}
