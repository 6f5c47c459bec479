/* Stand-in for the host's SDK: records the bank's answer on payable notes. */
package kd.ebg.note.business.notePayable.util;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class EBGNotePayableUtils {
    public static void setPaymentState(NotePayableInfo info, PaymentState state, String bankStatus, String bankMsg) {
        info.setPaymentState(state);
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }

    public static void setPaymentState(List<NotePayableInfo> infos, PaymentState state, String bankStatus, String bankMsg) {
        for (NotePayableInfo info : infos) {
            setPaymentState(info, state, bankStatus, bankMsg);
        }
    }
}
