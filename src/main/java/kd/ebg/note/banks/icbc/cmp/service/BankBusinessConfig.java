/*
 * Supplies property configuration for bank version ICBC_CMP, made up only of the inherited
 * additional items.
 */
package kd.ebg.note.banks.icbc.cmp.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public String getBankVersionID() {
        return "ICBC_CMP";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> allPropertyConfigItems = getBankAddtionalPropertyConfigItems();
        // A fresh copy lets callers add or remove entries without altering the list the base class
        // returned.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList();
        propertyConfigItems.addAll(allPropertyConfigItems);
        return propertyConfigItems;
    }
}
