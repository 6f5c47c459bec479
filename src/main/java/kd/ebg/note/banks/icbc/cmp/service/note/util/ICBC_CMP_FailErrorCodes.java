/*
 * Answers whether a bank error code appears in a list loaded from the XML resource
 * failErrorList.xml on the classpath. The list is read lazily on the first check and cached in
 * static fields. Each error element supplies code, message and level, stored as one row of a
 * three-column table. Only the code column is ever consulted.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import java.net.URL;
import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class ICBC_CMP_FailErrorCodes {
    private static boolean inited = false;
    private static String [][] errors;
    public static final String fileName = "failErrorList.xml";

    private static void init(){
        SAXBuilder builder = new SAXBuilder();
        Document doc = null;
        try {
            URL url = ICBC_CMP_FailErrorCodes.class.getClassLoader().getResource(fileName);
            doc = builder.build(url);
        } catch (Exception e) {
            // A missing resource or a parse error surfaces as a service exception and leaves
            // inited false, so the next isFailed call tries loading again.
            throw EBExceiptionUtil.serviceException(e);
        }
        Element root = doc.getRootElement();
        List<Element> errorList = root.getChildren("error");
        // Row i holds the code, message and level of the i-th error element in columns 0, 1 and 2.
        String [][] loaded = new String[errorList.size()][3];
        for (int i=0;i<loaded.length;i++ ){
            Element error = errorList.get(i);
            String code = error.getChildTextTrim("code");
            String message = error.getChildTextTrim("message");
            String level = error.getChildTextTrim("level");
            loaded[i][0] = code;
            loaded[i][1] = message;
            loaded[i][2] = level;
        }
        // The table is assigned before the flag is set, so once init returns the flag is never
        // true while errors is still null.
        errors = loaded;
        inited  = true;
    }

    public static boolean isFailed(String errorCode) {
        if (!inited){
            init();
        }
        // Linear scan comparing each stored code to errorCode with equals, so matching is exact
        // and case-sensitive; an empty list returns false.
        for (int i=0;i<errors.length;i++){
            if (errors[i][0].equals(errorCode)){
                return true;
            }
        }
        return false;
    }

    public static void main(String[] args){
        System.out.println(isFailed("D0089"));
        System.out.println(isFailed("D0087"));
    }

}
