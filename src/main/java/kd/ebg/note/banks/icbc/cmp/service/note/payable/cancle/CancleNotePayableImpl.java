/*
 * Submits the cancellation of a payable note and reads the bank's direct reply. Only operation
 * code "03" can be packed; it becomes a BCPCOL message built by the shared packer, and any other
 * code stops with a service exception. The shared parser writes the reply into the request's
 * records. Follow-up status queries use QueryCancleNotePayableImpl. As in the query classes, a
 * record whose isNewECDS flag is "0" is routed to the opa-package implementation after a context
 * switch.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NotePacker;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NoteParser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CancleNotePayableImpl extends AbstractNotePayableImpl {
    @Override
    public long getBankInterval() {
        // A zero bank interval adds no wait of its own between calls.
        return 0L;
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // This class is named as the follow-up query, and its pack also accepts only operation
        // code "03".
        return QueryCancleNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "BCPCOL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销", "CancleNotePayableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {

        NotePayableInfo[] notePayableInfos = request.getNotePayableInfosAsArray();
        // The operation code is read from the first record only, so it decides the message type
        // for the whole batch.
        String operationCode = notePayableInfos[0].getOperationCode();

        if ("03".equals(operationCode)) {
            return ICBC_CMP_NotePacker.packPay(notePayableInfos,"BCPCOL");
        } else {
            // Any code other than "03", including null, throws here, so nothing is sent to the
            // bank.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂时不支持的撤销类型。", "CancleNotePayableImpl_1", "ebg-note-banks-icbc-cmp", new Object[0]));
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
        // The parser updates the request's own records, and the same list is returned, not a copy.
        ICBC_CMP_NoteParser.parsePayable(notePayableInfoList, responseStr);
        return notePayableInfoList;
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
        // The isNewECDS flag of the first record alone chooses between the opa route and
        // doBizNoPage.
        if (notePayableInfo.getIsNewECDS().equals("0")) {
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.payable.cancle.CancleNotePayableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.payable.cancle.CancleNotePayableImpl();
            return impl.doBiz(request);
        } else {
            return doBizNoPage(request);
        }
    }
}
