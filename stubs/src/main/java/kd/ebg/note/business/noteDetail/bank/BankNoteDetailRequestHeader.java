/* Stand-in for the host's SDK: the header of a note detail query. */
package kd.ebg.note.business.noteDetail.bank;

public class BankNoteDetailRequestHeader {
    private final String subBizType;

    public BankNoteDetailRequestHeader(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getSubBizType() {
        return subBizType;
    }
}
