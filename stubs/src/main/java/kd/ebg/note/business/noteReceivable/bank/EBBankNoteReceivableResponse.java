/* Stand-in for the host's SDK: the receivable notes of one call, as the bank answered. */
package kd.ebg.note.business.noteReceivable.bank;

import java.util.List;

import kd.ebg.note.common.model.NoteReceivableInfo;

public class EBBankNoteReceivableResponse {
    private final List<NoteReceivableInfo> infos;

    public EBBankNoteReceivableResponse(List<NoteReceivableInfo> infos) {
        this.infos = infos;
    }

    public List<NoteReceivableInfo> getNoteReceivableInfos() {
        return infos;
    }
}
