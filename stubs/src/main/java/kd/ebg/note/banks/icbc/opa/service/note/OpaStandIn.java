/* Stand-in for the sibling plug-in kd.ebg.note.banks.icbc.opa (the bank's channel for old notes): it sends nothing and
   answers each request with its own notes, marked SUBMITED under the bank version and login it found in EBContext. */
package kd.ebg.note.banks.icbc.opa.service.note;

import java.util.ArrayList;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;

public class OpaStandIn {
    public static EBBankNotePayableResponse answer(BankNotePayableRequest request) {
        EBGNotePayableUtils.setPaymentState(request.getNotePayableInfoList(), PaymentState.SUBMITED, "", message());
        return new EBBankNotePayableResponse(request.getNotePayableInfoList());
    }

    public static EBBankNoteReceivableResponse answer(BankNoteReceivableRequest request) {
        EBGNoteReceivableUtils.setPaymentState(request.getNoteReceivableInfos(), PaymentState.SUBMITED, "", message());
        return new EBBankNoteReceivableResponse(request.getNoteReceivableInfos());
    }

    public static EBBankDetailResponse answerDetail() {
        return new EBBankDetailResponse(new ArrayList<>());
    }

    private static String message() {
        EBContext context = EBContext.getContext();
        return "handled by the " + context.getBankVersionID() + " stand-in under bank login " + context.getBankLoginID()
                + " (userID " + context.getParameter().getBankParameter("userID") + ")";
    }
}
