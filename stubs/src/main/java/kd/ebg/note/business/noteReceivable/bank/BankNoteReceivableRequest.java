/* Stand-in for the host's SDK: the receivable notes of one call. */
package kd.ebg.note.business.noteReceivable.bank;

import java.util.List;

import kd.ebg.note.common.model.NoteReceivableInfo;

public class BankNoteReceivableRequest {
    private final List<NoteReceivableInfo> infos;

    public BankNoteReceivableRequest(List<NoteReceivableInfo> infos) {
        this.infos = infos;
    }

    public List<NoteReceivableInfo> getNoteReceivableInfos() {
        return infos;
    }

    public NoteReceivableInfo[] getNotePayableInfosAsArray() {
        return infos.toArray(new NoteReceivableInfo[0]);
    }
}
