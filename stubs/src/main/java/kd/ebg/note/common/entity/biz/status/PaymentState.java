/* Stand-in for the host's SDK: the state of a note operation at the bank. */
package kd.ebg.note.common.entity.biz.status;

public enum PaymentState {
    SUBMITED, SUCCESS, FAIL, UNKNOWN
}
