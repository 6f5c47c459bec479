/*
 * Routes a pledge status query for a receivable note to the opa package's
 * QueryPledgeNoteReceivableImpl, in the same way NoteReceivablePledgeImpl routes the pledge
 * itself. doBiz checks the first note's getIsNewECDS flag. When it is "0", it resets the execution
 * context through NewNoteUtil and returns the delegate's response. Any other value throws, and
 * nothing is packed or parsed here.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.pledge;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.banks.icbc.opa.service.note.receivable.pledge.QueryPledgeNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

//质押查询
public class QueryPledgeNoteReceivaleImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo bankAccount) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pageTag) {
        return null;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String responseStr) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankRequest) {
        // As in the pledge class, only element 0's flag is checked, and the list must not be
        // empty.
        NoteReceivableInfo info = bankRequest.getNoteReceivableInfos().get(0);
        if (info.getIsNewECDS().equals("0")) {
            // 兼容老票 如果为老票则重置excontext里的参数
            NewNoteUtil.changeExcontext();

            QueryPledgeNoteReceivableImpl  impl = new QueryPledgeNoteReceivableImpl();

            return impl.doBiz(bankRequest);

        }
        // Reuses NoteReceivablePledgeImpl's resource key, so the pledge call and its query report
        // an identical message.
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("老票暂时不支持质押","NoteReceivablePledgeImpl_0","ebg-note-banks-icbc-cmp", new Object[0]));


    }
}
