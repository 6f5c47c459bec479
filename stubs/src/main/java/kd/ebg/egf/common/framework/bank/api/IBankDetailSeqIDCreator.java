/* Stand-in for the host's SDK: a bank version's maker of detail sequence IDs. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator {
}
