/* Stand-in for the host's SDK: one back-side record of a note. */
package kd.ebg.note.common.entity.biz.notedetail;


public class NoteSidesInfo {
    private String noteNo;
    private String businessCode;
    private String signDate;
    private String initiatorName;
    private String initiatorAcNo;
    private String opponentName;
    private String opponentAcNo;
    private String transferFlag;
    private String remark;
    private String resv1;

    public String getNoteNo() {
        return noteNo;
    }

    public void setNoteNo(String noteNo) {
        this.noteNo = noteNo;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public String getInitiatorAcNo() {
        return initiatorAcNo;
    }

    public void setInitiatorAcNo(String initiatorAcNo) {
        this.initiatorAcNo = initiatorAcNo;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getOpponentAcNo() {
        return opponentAcNo;
    }

    public void setOpponentAcNo(String opponentAcNo) {
        this.opponentAcNo = opponentAcNo;
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getResv1() {
        return resv1;
    }

    public void setResv1(String resv1) {
        this.resv1 = resv1;
    }
}
