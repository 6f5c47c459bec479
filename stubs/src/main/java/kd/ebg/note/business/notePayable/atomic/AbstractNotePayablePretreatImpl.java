/* Stand-in for the host's SDK: the router that tells the host which class of a bank version takes a payable note operation, and under which package key. */
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractNotePayablePretreatImpl implements IBankService<BankNotePayableRequest, EBBankNotePayableResponse> {

    protected abstract String getDefautPackageKey(NotePayableInfo noteInfo);

    protected abstract String getRemitRegisterImplClass();

    protected abstract String getRemitRegisterPackageKey(NotePayableInfo noteInfo);

    protected abstract String getRemitAcceptImplClass();

    protected abstract String getRemitAcceptPackageKey(NotePayableInfo noteInfo);

    protected abstract String getRemitReceiveImplClass();

    protected abstract String getRemitReceivePackageKey(NotePayableInfo noteInfo);

    protected abstract String getRemitRevocationImplClass();

    protected abstract String getRemitRevocationPackageKey(NotePayableInfo noteInfo);

    protected abstract String getNoteCancleImplClass();

    protected abstract String getNoteCanclePackageKey(NotePayableInfo noteInfo);

    /** The class name for an operation (register, accept, receive, revocation, cancel); null when the bank version does not support it. */
    public String getImplClass(String operation) {
        switch (operation) {
            case "register":
                return getRemitRegisterImplClass();
            case "accept":
                return getRemitAcceptImplClass();
            case "receive":
                return getRemitReceiveImplClass();
            case "revocation":
                return getRemitRevocationImplClass();
            case "cancel":
                return getNoteCancleImplClass();
            default:
                return null;
        }
    }

    /** The package key of a note for an operation; the default key where the operation gives none. */
    public String getPackageKey(String operation, NotePayableInfo noteInfo) {
        String key = null;
        switch (operation) {
            case "register":
                key = getRemitRegisterPackageKey(noteInfo);
                break;
            case "accept":
                key = getRemitAcceptPackageKey(noteInfo);
                break;
            case "receive":
                key = getRemitReceivePackageKey(noteInfo);
                break;
            case "revocation":
                key = getRemitRevocationPackageKey(noteInfo);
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
