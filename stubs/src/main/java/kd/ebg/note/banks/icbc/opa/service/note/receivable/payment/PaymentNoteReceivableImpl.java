/* Stand-in for the sibling plug-in kd.ebg.note.banks.icbc.opa: see OpaStandIn. */
package kd.ebg.note.banks.icbc.opa.service.note.receivable.payment;

import kd.ebg.note.banks.icbc.opa.service.note.OpaStandIn;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;

public class PaymentNoteReceivableImpl {
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return OpaStandIn.answer(request);
    }
}
