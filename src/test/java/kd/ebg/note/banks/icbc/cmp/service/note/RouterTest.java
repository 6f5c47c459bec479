/*
 * Checks the two pretreat routers the plug-in registers. For each operation name it checks the
 * implementation class, that the class is among the registered business classes, and that the
 * package key is the note's batch sequence ID rather than its bank batch ID. Each router is found
 * as the first registered class assignable to the router type and is built with its no-argument
 * constructor.
 */
package kd.ebg.note.banks.icbc.cmp.service.note;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.banks.icbc.cmp.service.IcbcCmpMetaDataImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.pledge.NoteReceivablePledgeImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayablePretreatImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivablePretreatImpl;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.Test;

class RouterTest {
    /**
     * Read once from a new metadata instance and used by both router and assertRoute.
     */
    private static final List<Class<? extends IBankService>> CLASSES = new IcbcCmpMetaDataImpl().getBizImplClasses();

    /** The router as the host finds it: the plug-in's class of that type. */
    private static <T> T router(Class<T> type) throws ReflectiveOperationException {
        // If several registered classes fit the type, only the first in list order is tested;
        // orElseThrow fails when none fits.
        return type.cast(CLASSES.stream().filter(type::isAssignableFrom).findFirst().orElseThrow().getDeclaredConstructor().newInstance());
    }

    private static void assertRoute(String op, Class<?> expected, String className, String key) {
        assertEquals(expected.getName(), className, op);
        assertTrue(CLASSES.contains(expected), op);
        // The notes carry BATCH and BANK as different values, so the key shows which of the two
        // IDs the router groups by.
        assertEquals("BATCH", key, op);
    }

    @Test
    void eachOperationGoesToItsClassUnderTheNotesBatchKey() throws ReflectiveOperationException {
        AbstractNotePayablePretreatImpl payable = router(AbstractNotePayablePretreatImpl.class);
        NotePayableInfo p = new NotePayableInfo();
        p.setBatchSeqId("BATCH");
        p.setBankBatchSeqId("BANK");
        // Map.of has no fixed order, so every assertion carries the operation name as its message.
        Map.of("register", RegisterNotePayableImpl.class, "accept", AcceptNotePayableImpl.class, "receive", ReceiveNotePayableImpl.class,
                "revocation", RevocationNotePayableImpl.class, "cancel", CancleNotePayableImpl.class)
                .forEach((op, c) -> assertRoute(op, c, payable.getImplClass(op), payable.getPackageKey(op, p)));

        AbstractNoteReceivablePretreatImpl receivable = router(AbstractNoteReceivablePretreatImpl.class);
        NoteReceivableInfo r = new NoteReceivableInfo();
        r.setBatchSeqId("BATCH");
        r.setBankBatchSeqId("BANK");
        // Both discount and discountAmount are expected to route to DiscountNoteReceivableImpl.
        Map.of("signin", SigninNoteReceivableImpl.class, "endorse", EndorseNoteReceivableImpl.class, "discount", DiscountNoteReceivableImpl.class,
                "discountAmount", DiscountNoteReceivableImpl.class, "payment", PaymentNoteReceivableImpl.class,
                "pledge", NoteReceivablePledgeImpl.class, "cancel", CancleNoteReceivableImpl.class)
                .forEach((op, c) -> assertRoute(op, c, receivable.getImplClass(op), receivable.getPackageKey(op, r)));
        // An operation with no class gives null from getImplClass rather than an exception.
        assertNull(receivable.getImplClass("removePledge"));
    }
}
