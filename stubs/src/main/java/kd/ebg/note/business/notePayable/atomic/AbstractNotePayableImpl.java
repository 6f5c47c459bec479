/* Stand-in for the host's SDK: one submitting payable note operation; its defaultQueryClass follows it up. */
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.note.business.AbstractNoteBankImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractNotePayableImpl extends AbstractNoteBankImpl<BankNotePayableRequest, EBBankNotePayableResponse> {

    public abstract int getBatchSize();

    public abstract Class<? extends IQueryNotePayable> defaultQueryClass();

    public abstract boolean match(NotePayableInfo info);

    public abstract List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr);

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        return doBizNoPage(request);
    }

    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request) {
        return new EBBankNotePayableResponse(parse(request, doBussiness(pack(request, null))));
    }
}
