/*
 * Routes payable-note operations for this bank channel by filling in the hooks of
 * AbstractNotePayablePretreatImpl. For acceptance, receipt, registration, revocation and
 * cancellation, it names the implementation class to run and gives the package key used to group
 * requests. Every package key, including the default one, is the note's batch sequence id, so
 * notes carrying the same id are grouped under one key. The class holds no state, and every hook
 * reads only its NotePayableInfo argument or returns a constant.
 */
package kd.ebg.note.banks.icbc.cmp.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * Description: 应付预处理器
 */
public class NotePayablePretreatImpl extends AbstractNotePayablePretreatImpl {

    @Override
    protected String getDefautPackageKey(NotePayableInfo noteInfo) {
        // Default grouping key; it matches the per-operation keys below, so the choice of hook
        // does not change how a batch is grouped.
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        // Returned as a fully qualified class-name string, so moving or renaming
        // AcceptNotePayableImpl updates this value with no further edit.
        return AcceptNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitAcceptPackageKey(NotePayableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return ReceiveNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitReceivePackageKey(NotePayableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return RegisterNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return RevocationNotePayableImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationPackageKey(NotePayableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    /**
     * 票据撤回
     */
    @Override
    protected String getNoteCancleImplClass() {
        return CancleNotePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }


    @Override
    public String getBizDesc() {
        // The description is looked up through ResManager by key NotePayablePretreatImpl_0 in this
        // module's resources.
        return ResManager.loadKDString("应付票据接口路由","NotePayablePretreatImpl_0","ebg-note-banks-icbc-cmp",new Object[0]);
    }
}
