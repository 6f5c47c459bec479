/* Stand-in for the host's SDK: records the bank's answer on receivable notes. */
package kd.ebg.note.business.noteReceivable.util;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class EBGNoteReceivableUtils {
    public static void setPaymentState(NoteReceivableInfo info, PaymentState state, String bankStatus, String bankMsg) {
        info.setPaymentState(state);
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }

    public static void setPaymentState(List<NoteReceivableInfo> infos, PaymentState state, String bankStatus, String bankMsg) {
        for (NoteReceivableInfo info : infos) {
            setPaymentState(info, state, bankStatus, bankMsg);
        }
    }
}
