/* Stand-in for the host's SDK: the body of a note detail query. */
package kd.ebg.note.business.noteDetail.bank;

public class BankNoteDetailRequestBody {
    private final String tranType;
    private final String noteNo;
    private final String isNewECDS;

    public BankNoteDetailRequestBody(String tranType, String noteNo, String isNewECDS) {
        this.tranType = tranType;
        this.noteNo = noteNo;
        this.isNewECDS = isNewECDS;
    }

    public String getTranType() {
        return tranType;
    }

    public String getNoteNo() {
        return noteNo;
    }

    public String getIsNewECDS() {
        return isNewECDS;
    }
}
