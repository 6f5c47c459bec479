/* Stand-in for the host's SDK: one operation of a bank version, called by the host with a request. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService<Q, R> {
    R doBiz(Q request);

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
