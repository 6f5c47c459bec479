/* Stand-in for the host's SDK: one receivable note query. */
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.note.business.AbstractNoteBankImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractQueryNoteReceivableImpl extends AbstractNoteBankImpl<BankNoteReceivableRequest, EBBankNoteReceivableResponse> implements IQueryNoteReceivable {

    public abstract int getBatchSize();

    public abstract boolean match(NoteReceivableInfo info);

    public abstract List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr);

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return doBizNoPage(request);
    }

    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest request) {
        return new EBBankNoteReceivableResponse(parse(request, doBussiness(pack(request, null))));
    }
}
