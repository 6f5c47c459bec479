/* Stand-in for the host's SDK: a note detail query, page by page while the class asks for paging. */
package kd.ebg.note.business.noteDetail.atomic;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.note.business.AbstractNoteBankImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class AbstractNoteDetailImpl extends AbstractNoteBankImpl<BankNoteDetailRequest, EBBankDetailResponse> {

    public abstract boolean match(NoteDetailRequest request);

    public abstract List<Detail> parse(BankNoteDetailRequest request, String responseStr);

    public boolean isNeedPage() {
        return false;
    }

    public String getFirstPageTag() {
        return null;
    }

    public String getNextPageTag(String responseStr, String pageTag) {
        return null;
    }

    public boolean isLastPage(String responseStr, String pageTag) {
        return true;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        List<Detail> details = new ArrayList<>();
        String pageTag = getFirstPageTag();
        String responseStr;
        do {
            responseStr = doBussiness(pack(request, pageTag));
            details.addAll(parse(request, responseStr));
            pageTag = isNeedPage() ? getNextPageTag(responseStr, pageTag) : null;
        } while (isNeedPage() && !isLastPage(responseStr, pageTag));
        return new EBBankDetailResponse(details);
    }
}
