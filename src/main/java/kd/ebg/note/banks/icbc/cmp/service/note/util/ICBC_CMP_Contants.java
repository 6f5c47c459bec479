/*
 * Declares two dotted version strings as interface constants, implicitly public and static final.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

public interface ICBC_CMP_Contants {
    String ICBC_VERSION_01 = "0.0.0.1";
    String ICBC_VERSION_10 = "0.0.1.0";
}
