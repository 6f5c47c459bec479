/*
 * Submits a payable-note revocation (撤票) to ICBC CMP under transaction code BCBILL. pack builds a
 * pay-style message from all of the request's notes with that code. parse hands the response to
 * ICBC_CMP_NoteParser.parsePayable and returns the request's own note list. defaultQueryClass
 * links the submit to QueryRevocationNotePayableImpl, which later reads the revocation result.
 * doBiz sends notes whose first isNewECDS flag is "0" to the OPA implementation, and runs every
 * other request through doBizNoPage.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.revocation;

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

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // This query class reads BillState "000002" as a successful revocation.
        return QueryRevocationNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code, BCBILL, is passed to packPay in pack, so the two values must be changed
        // together.
        return "BCBILL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤票",
                "RevocationNotePayableImpl_0",
                "ebg-note-banks-icbc-cmp", new Object[] {});
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] notePayableInfos = request.getNotePayableInfosAsArray();
        return ICBC_CMP_NotePacker.packPay(notePayableInfos,"BCBILL");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        // The parser's return value is not used and the request's own list is returned. Any result
        // must therefore be written into those note objects.
        ICBC_CMP_NoteParser.parsePayable(notePayableInfos, responseStr);
        return notePayableInfos;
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
        // The routing rule matches the query class, so a revocation and its status query take the
        // same channel.
        if (notePayableInfo.getIsNewECDS().equals("0")){
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.payable.revocation.RevocationNotePayableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.payable.revocation.RevocationNotePayableImpl();
            //交由OPA实现处理
            return impl.doBiz(request);
        }
        //不分页处理
        return doBizNoPage(request);
    }
}
