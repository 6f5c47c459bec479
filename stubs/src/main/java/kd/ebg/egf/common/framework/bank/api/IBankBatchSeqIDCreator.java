/* Stand-in for the host's SDK: a bank version's maker of batch sequence IDs. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator {
}
