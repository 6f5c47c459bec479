/* Stand-in for the host's SDK: the query that follows a submitted payable note operation. */
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;

public interface IQueryNotePayable extends IBankService<BankNotePayableRequest, EBBankNotePayableResponse> {
}
