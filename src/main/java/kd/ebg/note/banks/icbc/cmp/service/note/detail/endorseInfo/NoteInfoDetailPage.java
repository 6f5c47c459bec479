/*
 * Drives the paging of the endorsement query. The first page is requested with an empty tag, and
 * each following tag is read from eb/out/NextTag of the latest reply. Paging ends as soon as that
 * tag is empty.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.detail.endorseInfo;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Parser;

import org.jdom2.Element;

public class NoteInfoDetailPage {

    public String getFirstPageTag() {
        return "";
    }

    /**
     * Parses the reply separately from NoteInfoParser, passing false to decodeRsp instead of true.
     * It checks the eb/pub header, and any return code other than "0" throws with the RetCode
     * embedded in the message, so a failed page stops the paging loop.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, false);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = JDomUtils.getChildElement(root, "eb");
        Element pub = JDomUtils.getChildElement(eb, "pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankStatus = "<RetCode>" + headRsp.getResponseCode() + "</RetCode>";
        if (!"0".equals(headRsp.getResponseCode())) {
            //请求状态异常
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("背面信息查询分页异常%s", "NoteInfoDetailPage_1", "ebg-note-banks-icbc-cmp", new Object[0]),
                    bankStatus));
        }
        //获取NextTag的值
        Element out = JDomUtils.getChildElement(eb, "out");
        String NextTag = JDomUtils.getChildText(out, "NextTag");
        return NextTag;
    }

    public boolean isLastPage(String rspStr, String pageTag) {

        // The response text is not consulted: the tag alone decides whether another page is
        // fetched.
        if (StringUtils.isEmpty(pageTag)) {
            return true;
        }
        return false;
    }
}
