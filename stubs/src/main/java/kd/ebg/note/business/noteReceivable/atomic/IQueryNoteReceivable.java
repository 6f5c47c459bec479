/* Stand-in for the host's SDK: the query that follows a submitted receivable note operation. */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;

public interface IQueryNoteReceivable extends IBankService<BankNoteReceivableRequest, EBBankNoteReceivableResponse> {
}
