/* Stand-in for the sibling plug-in kd.ebg.note.banks.icbc.opa: see OpaStandIn. */
package kd.ebg.note.banks.icbc.opa.service.note.payable.revocation;

import kd.ebg.note.banks.icbc.opa.service.note.OpaStandIn;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;

public class QueryRevocationNotePayableImpl {
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return OpaStandIn.answer(request);
    }
}
