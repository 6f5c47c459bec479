/* Stand-in for the sibling plug-in kd.ebg.note.banks.icbc.opa: see OpaStandIn. */
package kd.ebg.note.banks.icbc.opa.service.note.detail;

import kd.ebg.note.banks.icbc.opa.service.note.OpaStandIn;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;

public class NoteDetailImpl {
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        return OpaStandIn.answerDetail();
    }
}
