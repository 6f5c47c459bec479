/*
 * Serves as a minimal note-payable implementation whose only use here is sending an already-packed
 * message and returning the raw reply. QueryCancleNotePayableImpl builds a bill-detail request,
 * passes it to sendAndRecvMsg, and decodes the reply string itself. configFactory gives it the
 * same servlet URI and form content type as the cancel classes. The remaining overrides return
 * null, false or zero.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle;

import java.util.List;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class StatusUtil extends AbstractNotePayableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(StatusUtil.class);


    /**
     * Passes the packed message straight to the inherited doBussiness and returns its result
     * unchanged; no pack or parse step of this class is involved.
     */
    public String sendAndRecvMsg(String msg) {

        return super.doBussiness(msg);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public int getBatchSize() {
        // Batch size, query class, pack and parse are not used on the sendAndRecvMsg path, which
        // works on a ready message string.
        return 0;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return null;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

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
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }
}
