/*
 * Routes receivable-note operations for this bank channel by filling in the hooks of
 * AbstractNoteReceivablePretreatImpl. It pairs each operation (discount, endorsement, sign-in,
 * pledge, presentment for payment, pledge release, discount inquiry, cancellation) with an
 * implementation class name and a package key. Where a key is derived from the note, it is the
 * batch sequence id, so notes sharing that id are grouped together. Discount and discount inquiry
 * both name DiscountNoteReceivableImpl, so a change to that class affects both operations. No
 * state is kept, and each hook depends only on its argument or on constants.
 */
package kd.ebg.note.banks.icbc.cmp.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.pledge.NoteReceivablePledgeImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteReceivablePretreatImpl extends AbstractNoteReceivablePretreatImpl {
    @Override
    protected String getDefautPackageKey(NoteReceivableInfo noteInfo) {
        // Default key; it is the same batch sequence id as the per-operation keys, so grouping is
        // consistent whichever hook is used.
        return noteInfo.getBatchSeqId();
    }

    // 贴现
    @Override
    protected String getNoteDiscountPackageKey(NoteReceivableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteDiscountImplClass() {
        return DiscountNoteReceivableImpl.class.getName();
    }

    // 背书
    @Override
    protected String getNoteEndoresePackageKey(NoteReceivableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteEndoreseImplClass() {
        return EndorseNoteReceivableImpl.class.getName();
    }

    // 签收
    @Override
    protected String getNoteSignInPackageKey(NoteReceivableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteSignInImplClass() {
        return SigninNoteReceivableImpl.class.getName();
    }

    // 质押
    @Override
    protected String getPledgeNotePackageKey(NoteReceivableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getPledgeNoteImplClass() {
        return NoteReceivablePledgeImpl.class.getName();
    }

    // 托收
    @Override
    protected String getPresentPaymentPackageKey(NoteReceivableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getPresentPaymentImplClass() {
        return PaymentNoteReceivableImpl.class.getName();
    }

    // 解质押
    @Override
    protected String getRemovePledgePackageKey(NoteReceivableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getRemovePledgeImplClass() {
        return null;
    }

    // 询价
    @Override
    protected String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteInfo) {
        return null;
    }

    @Override
    protected String getNoteDiscountAmountImplClass() {
        // Discount inquiry reuses the discount implementation rather than a separate class, so
        // DiscountNoteReceivableImpl receives both discount and amount-inquiry requests.
        return DiscountNoteReceivableImpl.class.getName();
    }

    // 撤回
    @Override
    protected String getNoteCanclePackageKey(NoteReceivableInfo noteInfo) {
        return noteInfo.getBatchSeqId();
    }

    @Override
    protected String getNoteCancleImplClass() {
        // Named by its full class-name string, so moving CancleNoteReceivableImpl updates this
        // value with no further edit.
        return CancleNoteReceivableImpl.class.getName();
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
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
        // The description is looked up through ResManager by key NoteReceivablePretreatImpl_0 in
        // the ebg-note-banks-icbc-cmp resources.
        return ResManager.loadKDString("应收票据接口路由","NoteReceivablePretreatImpl_0","ebg-note-banks-icbc-cmp",new Object[0]);
    }
}
