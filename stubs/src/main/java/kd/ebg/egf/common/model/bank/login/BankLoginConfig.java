/* Stand-in for the host's SDK: one login setting that a bank version declares. */
package kd.ebg.egf.common.model.bank.login;

public class BankLoginConfig {
    private final String key;
    private final String name;
    private final String description;
    private final String defaultValue;
    private final boolean advanced;
    private final boolean nullable;
    private final boolean hidden;

    public BankLoginConfig(String key, String name, String description, String defaultValue, boolean advanced, boolean nullable, boolean hidden) {
        this.key = key;
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
        this.advanced = advanced;
        this.nullable = nullable;
        this.hidden = hidden;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
