/*
 * Turns one page of the QBIINFO reply into NoteSidesInfo back-side records. After decoding, it
 * checks the eb/pub return code and throws unless it is "0". It then walks every rd entry under
 * eb/out, keeping only those whose TranType is "1". For each kept entry it copies account and name
 * fields, the flag and the remark, sets a fixed business code and reformats the sign date.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.detail.endorseInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Parser;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteInfoParser {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);

    public NoteInfoParser() {

    }

    /**
     * The result is empty when out has no rd children or none of them has TranType "1". An empty
     * page still lets the caller continue with the next page tag.
     */
    public List<NoteSidesInfo> parseNoteInfoResponse(String rspStr) {
        List<NoteSidesInfo> result = new ArrayList<>();
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, true);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);

        Element eb = JDomUtils.getChildElement(root, "eb");
        Element pub = JDomUtils.getChildElement(eb, "pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankStatus = "<RetCode>" + headRsp.getResponseCode() + "</RetCode>";
        if (!"0".equals(headRsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(" endorse info query  error");

        }
        Element out = JDomUtils.getChildElement(eb, "out");
        // BillNo is read once per page from out and stamped on every record of that page.
        String billNo = JDomUtils.getChildText(out, "BillNo");
        List<Element> rds = out.getChildren("rd");
        for (Element rd : rds) {
            //过滤掉是收票的记录
            String TranType = JDomUtils.getChildText(rd, "TranType");
            // The literal comes first, so an rd without TranType is skipped without a null check.
            if ("1".equals(TranType)) {
                NoteSidesInfo detailInfo = new NoteSidesInfo();
                detailInfo.setNoteNo(billNo);
                //本期初始出票人账号[工行-出]
                String accno = JDomUtils.getChildText(rd, "AccNo");
                detailInfo.setInitiatorAcNo(accno);
                //本期持票人行名，初始持票人行名[工行-出]
                String AccName = JDomUtils.getChildText(rd, "AccName");
                detailInfo.setInitiatorName(AccName);
                //被背书持票人账号，被质押人，保证人[工行-入]
                String NextAccNo = JDomUtils.getChildText(rd, "NextAccNo");
                String NextAccName = JDomUtils.getChildText(rd, "NextAccName");
                detailInfo.setOpponentAcNo(NextAccNo);
                detailInfo.setOpponentName(NextAccName);
                //粘单是否黏单，'Y'表示有，‘N’表示没有。
                String ReciteFlag = JDomUtils.getChildText(rd, "ReciteFlag");
                detailInfo.setTransferFlag(ReciteFlag);
                //质押保证备注/出票备注/承兑备注 [工行-入]
                String RepReserved5 = JDomUtils.getChildText(rd, "RepReserved5");
                detailInfo.setRemark(RepReserved5);
                //业务类别
                detailInfo.setBusinessCode("10");
                //出票日期yyyyMMdd
                try {
                    // The bank sends SignDate with dashes and the record stores it without them,
                    // so a yyyy-MM-dd value becomes yyyyMMdd. A value that does not parse throws a
                    // service exception and aborts the whole page, not just this record.
                    Date SignDate = DateTimeUtils.parseDate(JDomUtils.getChildText(rd, "SignDate"), "yyyy-MM-dd");
                    detailInfo.setSignDate(DateTimeUtils.format(SignDate, "yyyyMMdd"));
                } catch (ParseException e) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析到期日出错", "NoteInfoParser_0", "ebg-note-banks-icbc-cmp", new Object[0]),e);
                }
                result.add(detailInfo);
            }
        }
        // Logs the count of kept records only, not the total number of rd entries.
        logger.info("获取到的背面数量：" + result.size());
        return result;
    }

    private static String[] split(String serial_record) {
        return StringUtils.split(serial_record, "|");
    }

}
