/* Stand-in for the host's SDK: tells whether a bank name is of the same bank as a bank version. */
package kd.ebg.note.business;

import java.util.List;
import java.util.Map;

public class SameBankUtil {
    /** The names each bank goes by, under the short name that starts its bank version IDs. */
    private static final Map<String, List<String>> BANK_NAMES = Map.of(
            "ICBC", List.of("中国工商银行", "工商银行", "工行", "ICBC"));

    /** "1" when the bank name is of the bank whose version ID is given, "0" otherwise. */
    public static String isSameBank(String bankVersionID, String bankName) {
        String shortName = bankVersionID == null ? "" : bankVersionID.split("_")[0];
        for (String name : BANK_NAMES.getOrDefault(shortName, List.of())) {
            if (bankName.contains(name)) {
                return "1";
            }
        }
        return "0";
    }
}
