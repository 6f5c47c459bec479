/*
 * Queries the bank for the outcome of earlier sign-in operations on receivable notes and writes
 * the results back onto the request's note records. doBiz picks a route from the first record's
 * getIsNewECDS value. "0" switches context with NewNoteUtil.changeExcontext() and hands the whole
 * request to the opa implementation. Any other value runs the inherited flow, which uses
 * configFactory, pack and parse.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NotePacker;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NoteParser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 签收操作记录查询
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("签收操作记录查询", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * Only the first record's operation code picks the transaction code for the whole array. "10"
     * gives QBSENDO, "20" gives QBSPPAY, and any other value, null included, keeps QBSPCOL. An
     * empty array fails at index 0.
     */
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String loggerID) {
        NoteReceivableInfo[] noteReceivableInfos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        String code = noteReceivableInfos[0].getOperationCode();
        String TransCode = "QBSPCOL";
        if("10".equals(code)){
            TransCode = "QBSENDO";
        }else if("20".equals(code)){
            TransCode = "QBSPPAY";
        }
        return ICBC_CMP_NotePacker.packQueryStatusXml(noteReceivableInfos, TransCode);
    }

    /**
     * parsePay is not used here; parseQueryNoteMessage fills the request's own list in place, and
     * that same list is returned, so the caller sees the status on the objects it passed in.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String packXml) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        ICBC_CMP_NoteParser.parseQueryNoteMessage(noteReceivableInfos, packXml);
        return noteReceivableInfos;
    }

    public int getBatchSize() {
        return 0;
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        connectionFactory.setUri("/servlet/ICBCCMPAPIReqServlet");
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankNoteReceivableRequest) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
        String version = noteReceivableInfo.getIsNewECDS();

        // Only the first record's flag decides the route, so it must be non-null. Every value
        // other than "0", empty included, goes to the cmp flow.
        if(version.equals("0")){//工行走opa接口
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.receivable.signin.QuerySigninNoteReceivableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.receivable.signin.QuerySigninNoteReceivableImpl();
            return impl.doBiz(bankNoteReceivableRequest);
        }else{//走cmp接口
            return super.doBiz(bankNoteReceivableRequest);
        }

    }
}
