/* Stand-in for the host's SDK: the payable notes of one call, as the bank answered. */
package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.note.common.model.NotePayableInfo;

public class EBBankNotePayableResponse {
    private final List<NotePayableInfo> infos;

    public EBBankNotePayableResponse(List<NotePayableInfo> infos) {
        this.infos = infos;
    }

    public List<NotePayableInfo> getNotePayableInfos() {
        return infos;
    }
}
