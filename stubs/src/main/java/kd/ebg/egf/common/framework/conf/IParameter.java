/* Stand-in for the host's SDK: the settings of a bank login. */
package kd.ebg.egf.common.framework.conf;

public interface IParameter {
    String getBankParameter(String key);
}
