/* Stand-in for the host's SDK: the payable notes of one call. */
package kd.ebg.note.business.notePayable.bank;

import java.util.List;

import kd.ebg.note.common.model.NotePayableInfo;

public class BankNotePayableRequest {
    private final List<NotePayableInfo> infos;

    public BankNotePayableRequest(List<NotePayableInfo> infos) {
        this.infos = infos;
    }

    public List<NotePayableInfo> getNotePayableInfoList() {
        return infos;
    }

    public NotePayableInfo[] getNotePayableInfosAsArray() {
        return infos.toArray(new NotePayableInfo[0]);
    }
}
