package kd.ebg.note.banks.icbc.cmp.service.note.payable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import kd.ebg.note.banks.icbc.cmp.service.note.BankJobSupport;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.jupiter.api.Test;

class RegisterJobTest extends BankJobSupport {
    @Test
    void issuesAnAc01NoteToABillNumber() {
        NotePayableInfo note = issued(account(), account());
        assertEquals(PaymentState.SUCCESS, note.getPaymentState(), note.getBankMsg());
        assertEquals("010004", note.getNoteStatus());
        assertNotNull(note.getBillNo());
    }
}
