/* Stand-in for the host's SDK: builds the login settings a bank version declares. */
package kd.ebg.egf.common.framework.conf;

import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankLoginConfigUtil {
    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, boolean advanced, boolean nullable) {
        return new BankLoginConfig(key, name, "", defaultValue, advanced, nullable, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String description, String defaultValue, boolean advanced, boolean nullable) {
        return new BankLoginConfig(key, name, description, defaultValue, advanced, nullable, false);
    }

    public static BankLoginConfig getBankLoginConfig(String key, String name, String defaultValue, String description, boolean advanced, boolean nullable, boolean hidden) {
        return new BankLoginConfig(key, name, description, defaultValue, advanced, nullable, hidden);
    }
}
