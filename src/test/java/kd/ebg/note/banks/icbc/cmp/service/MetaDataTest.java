/*
 * Checks the metadata that the plug-in publishes through ServiceLoader. It covers the version
 * identity and names, the concurrency count read from a system property, the login settings with
 * their defaults, the registered business classes and the property config. All tests share the one
 * collector in META, loaded when the class initialises, and each test reads it through fresh
 * getter calls.
 */
package kd.ebg.note.banks.icbc.cmp.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;
import kd.ebg.note.common.framework.properties.PropertyConfigItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MetaDataTest {
    /** The plug-in as the host finds it. */
    private static final BankMetaDataCollector META = ServiceLoader.load(BankMetaDataCollector.class).findFirst().orElseThrow();

    @Test
    void versionIcbcCmpWithItsNames() {
        BankVersionMetaInfo info = META.getBankVersionMetaInfo();
        // List.of on both sides compares the six values in order; the description is expected to
        // equal the bank name, and the key names are expected to be an empty list.
        assertEquals(List.of("ICBC", "ICBC_CMP", "中国工商银行", "中国工商银行推广版", "中国工商银行", List.of()),
                List.of(info.getBankShortName(), info.getBankVersionID(), info.getBankName(), info.getBankVersionName(),
                        info.getDescription(), info.getKeyNames()));
    }

    /**
     * In CsvSource an empty column gives null, so ",0" tests a cleared property while "''" tests
     * an empty string; both of these, like "abc", expect a count of 0.
     */
    @ParameterizedTest
    @CsvSource({"5,5", ",0", "'',0", "abc,0"})
    void concurrentCountFromTheSystemProperty(String value, int count) {
        try {
            if (value == null) {
                System.clearProperty("ICBC_CMP_concurrentCount");
            } else {
                System.setProperty("ICBC_CMP_concurrentCount", value);
            }
            assertEquals(count, META.getBankVersionMetaInfo().getConcurrentCount());
        } finally {
            // Clearing in finally stops one row's value from leaking into the next row or into
            // other tests.
            System.clearProperty("ICBC_CMP_concurrentCount");
        }
    }

    @Test
    void loginSettingsWithTheirDefaults() {
        Map<String, String> settings = new HashMap<>();
        for (BankLoginConfig config : META.getBankLoginConfig()) {
            settings.put(config.getKey(), config.getDefaultValue());
        }
        // Five keys have non-empty defaults and the seven keys added below default to the empty
        // string.
        Map<String, String> expected = new HashMap<>(Map.of("exchangeProtocol", "http", "exchangeUri", "/servlet/ICBCCMPAPIReqServlet",
                "signProtocol", "http", "timeout", "3", "charset", "GBK"));
        for (String key : List.of("userID", "authNo", "ip", "exchangePort", "signPort", "signDate4Test", "note_bank_login_id")) {
            expected.put(key, "");
        }
        assertEquals(expected, settings);
        // A map keeps one entry per key, so the list size is checked on its own to catch
        // duplicates: 5 + 7 = 12.
        assertEquals(12, META.getBankLoginConfig().size());
    }

    @Test
    void twentyFiveOperationClassesEachWithItsQueryClass() throws ReflectiveOperationException {
        List<Class<? extends IBankService>> classes = META.getBizImplClasses();
        // Only distinct classes are counted, so a class listed twice does not add to the 25.
        assertEquals(25, classes.stream().distinct().count());
        for (Class<? extends IBankService> c : classes) {
            // Each class needs a no-argument constructor, or newInstance throws and the test
            // fails.
            Object impl = c.getDeclaredConstructor().newInstance();
            // Classes outside the two note base types are only instantiated; their query class is
            // not checked.
            if (impl instanceof AbstractNotePayableImpl) {
                assertTrue(classes.contains(((AbstractNotePayableImpl) impl).defaultQueryClass()), c.getName());
            } else if (impl instanceof AbstractNoteReceivableImpl) {
                assertTrue(classes.contains(((AbstractNoteReceivableImpl) impl).defaultQueryClass()), c.getName());
            }
        }
    }

    @Test
    void propertyConfigOfIcbcCmpGivesACopy() {
        BankPropertyConfig config = META.getPropertyConfig();
        assertEquals("ICBC_CMP", config.getBankVersionID());
        // An item added to the additional list shows up in getAllPropertyConfigItems. Adding to
        // that returned list leaves the additional list at one item, which shows the returned list
        // is a separate list.
        config.getBankAddtionalPropertyConfigItems().add(new PropertyConfigItem());
        List<PropertyConfigItem> all = config.getAllPropertyConfigItems();
        assertEquals(config.getBankAddtionalPropertyConfigItems(), all);
        all.add(new PropertyConfigItem());
        assertEquals(1, config.getBankAddtionalPropertyConfigItems().size());
    }
}
