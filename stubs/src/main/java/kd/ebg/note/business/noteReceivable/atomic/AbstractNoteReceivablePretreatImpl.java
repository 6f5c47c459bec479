/* Stand-in for the host's SDK: the router that tells the host which class of a bank version takes a receivable note operation, and under which package key. */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractNoteReceivablePretreatImpl implements IBankService<BankNoteReceivableRequest, EBBankNoteReceivableResponse> {

    protected abstract String getDefautPackageKey(NoteReceivableInfo noteInfo);

    protected abstract String getNoteSignInImplClass();

    protected abstract String getNoteSignInPackageKey(NoteReceivableInfo noteInfo);

    protected abstract String getNoteEndoreseImplClass();

    protected abstract String getNoteEndoresePackageKey(NoteReceivableInfo noteInfo);

    protected abstract String getNoteDiscountImplClass();

    protected abstract String getNoteDiscountPackageKey(NoteReceivableInfo noteInfo);

    protected abstract String getNoteDiscountAmountImplClass();

    protected abstract String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteInfo);

    protected abstract String getPresentPaymentImplClass();

    protected abstract String getPresentPaymentPackageKey(NoteReceivableInfo noteInfo);

    protected abstract String getPledgeNoteImplClass();

    protected abstract String getPledgeNotePackageKey(NoteReceivableInfo noteInfo);

    protected abstract String getRemovePledgeImplClass();

    protected abstract String getRemovePledgePackageKey(NoteReceivableInfo noteInfo);

    protected abstract String getNoteCancleImplClass();

    protected abstract String getNoteCanclePackageKey(NoteReceivableInfo noteInfo);

    /** The class name for an operation (signin, endorse, discount, discountAmount, payment, pledge, removePledge, cancel); null when the bank version does not support it. */
    public String getImplClass(String operation) {
        switch (operation) {
            case "signin":
                return getNoteSignInImplClass();
            case "endorse":
                return getNoteEndoreseImplClass();
            case "discount":
                return getNoteDiscountImplClass();
            case "discountAmount":
                return getNoteDiscountAmountImplClass();
            case "payment":
                return getPresentPaymentImplClass();
            case "pledge":
                return getPledgeNoteImplClass();
            case "removePledge":
                return getRemovePledgeImplClass();
            case "cancel":
                return getNoteCancleImplClass();
            default:
                return null;
        }
    }

    /** The package key of a note for an operation; the default key where the operation gives none. */
    public String getPackageKey(String operation, NoteReceivableInfo noteInfo) {
        String key = null;
        switch (operation) {
            case "signin":
                key = getNoteSignInPackageKey(noteInfo);
                break;
            case "endorse":
                key = getNoteEndoresePackageKey(noteInfo);
                break;
            case "discount":
                key = getNoteDiscountPackageKey(noteInfo);
                break;
            case "discountAmount":
                key = getNoteDiscountAmountPackageKey(noteInfo);
                break;
            case "payment":
                key = getPresentPaymentPackageKey(noteInfo);
                break;
            case "pledge":
                key = getPledgeNotePackageKey(noteInfo);
                break;
            case "removePledge":
                key = getRemovePledgePackageKey(noteInfo);
                break;
            case "cancel":
                key = getNoteCanclePackageKey(noteInfo);
                break;
            default:
                break;
        }
        return key == null ? getDefautPackageKey(noteInfo) : key;
    }
}
