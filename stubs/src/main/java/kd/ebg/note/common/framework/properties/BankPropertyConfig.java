/* Stand-in for the host's SDK: the business properties of a bank version. */
package kd.ebg.note.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

public abstract class BankPropertyConfig {
    private final List<PropertyConfigItem> bankAddtionalPropertyConfigItems = new ArrayList<>();

    public abstract String getBankVersionID();

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    /** The bank version's own properties beyond the host's; none are declared here. */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        return bankAddtionalPropertyConfigItems;
    }
}
