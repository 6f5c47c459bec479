/* Stand-in for the host's SDK: the notes a detail query found. */
package kd.ebg.note.business.noteDetail.bank;

import java.util.List;

import kd.ebg.note.common.entity.biz.notedetail.Detail;

public class EBBankDetailResponse {
    private final List<Detail> details;

    public EBBankDetailResponse(List<Detail> details) {
        this.details = details;
    }

    public List<Detail> getDetails() {
        return details;
    }
}
