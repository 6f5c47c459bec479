/* Stand-in for the host's SDK: a note detail query for one account. */
package kd.ebg.note.business.noteDetail.bank;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankNoteDetailRequest {
    private final BankNoteDetailRequestHeader header;
    private final BankNoteDetailRequestBody body;
    private final BankAcnt acnt;

    public BankNoteDetailRequest(BankNoteDetailRequestHeader header, BankNoteDetailRequestBody body, BankAcnt acnt) {
        this.header = header;
        this.body = body;
        this.acnt = acnt;
    }

    public BankNoteDetailRequestHeader getHeader() {
        return header;
    }

    public BankNoteDetailRequestBody getBody() {
        return body;
    }

    public BankAcnt getAcnt() {
        return acnt;
    }
}
