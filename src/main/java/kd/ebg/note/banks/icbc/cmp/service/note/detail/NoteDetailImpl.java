/*
 * Queries the bank for note summaries and turns each returned record into a Detail. pack rejects
 * holder queries and maps the request's transaction type to a bank transaction code and operation
 * type, then hands off to NoteDetailPacker. parse decodes the reply, checks the header return code
 * and reads every rd record, fetching endorsement history per note for transaction types other
 * than 03 and 02. Paging relies on getNextPageTag, which reads NextTag from the reply, and on
 * isLastPage, which treats an empty tag as the end. doBiz sends requests whose IsNewECDS is "0" to
 * the OPA channel's NoteDetailImpl instead.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.detail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Parser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NoteDetailPacker;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.framework.utils.ParserUtils;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("1.1..87 票据查询-查询多笔票据概要信息（421101）","NoteDetailImpl_0","ebg-note-banks-icbc-cmp",new Object[0]);
    }


    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询","NoteDetailImpl_1","ebg-note-banks-icbc-cmp",new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest request) { return true;}


    @Override
    public long getBankInterval() {return 0;}

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        String subBizType=request.getHeader().getSubBizType();
        // Holder-position queries are refused up front, before any tranType check, so no request
        // is packed for them.
        if ("hold".equals(subBizType)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该银行暂不支持持票查询","NoteDetailImpl_2","ebg-note-banks-icbc-cmp",new Object[0]));
        }

        BankNoteDetailRequestBody requestBody = request.getBody();
        BankAcnt acnt = request.getAcnt();
        String tranType = requestBody.getTranType();
        String transCode = "";
        String opType = "";

        // Only four tranType values are handled. For example, "10" selects QBENDOS with opType
        // "12", while any other value, such as "01", throws before packing.
        if (tranType.equals("03")) {
            transCode = "QBPCOLS";
            opType = "11";
        } else if (tranType.equals("02")) {
            transCode = "QBACPTL";
            opType = "30";
        } else if (tranType.equals("10")) {
            transCode = "QBENDOS";
            opType = "12";
        } else if (tranType.equals("20")) {
            transCode = "QBPPAYS";
            opType = "14";
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("无法处理的回复类型。请联系管理员。","NoteDetailImpl_3","ebg-note-banks-icbc-cmp",new Object[0]));
        }

        return new NoteDetailPacker().packNoteDetailReplyRequset(request, pageTag,acnt,transCode,opType);

    }


    // 解析查询结果
    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        BankNoteDetailRequestBody requestbody = request.getBody();
        String tranType = requestbody.getTranType();
        List<Detail> detailList = new ArrayList<>(1);

        // 对响应报文进行解码
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);

        // 将解码后的xml文件转为Element对象
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);

        // 获取eb子结点  并解析报文头
        Element eb = JDomUtils.getChildElement(root, "eb");
        Element pub = JDomUtils.getChildElement(eb, "pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // 判断响应状态码是否为0   B0116无记录
        if (headRsp.getResponseCode().equals("B0116")) {
            // B0116 yields an empty list instead of an error, so a query with no matching notes
            // ends quietly.
            return detailList;
        }

        String bankStatus = new StringBuilder("<RetCode>").append(headRsp.getResponseCode()).append("</RetCode>").toString();
        if (!("0".equals(headRsp.getResponseCode()) || "B0116".equals(headRsp.getResponseCode())))
        {
            // Any code other than "0" reaches here and aborts the whole parse. The message holds
            // the code wrapped in RetCode tags followed by the bank's message; for example, code
            // E1 gives "<RetCode>E1</RetCode>" plus the message text.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回状态码：%s。","NoteDetailImpl_6","ebg-note-banks-icbc-cmp",new Object[0]),
                    bankStatus + headRsp.getResponseMessage()));
        }

        // 响应成功，则获取Out结点对象
        Element out = JDomUtils.getChildElement(eb, "out");

        // Each rd child becomes one Detail, in reply order; a reply with no rd elements returns an
        // empty list.
        List<Element> rds = out.getChildren("rd");
        for (Element rd : rds) {
            Detail detailInfo = new Detail();

            detailInfo.setIssueDate(JDomUtils.getChildText(rd, "BillOpenDate"));//出票日期
            detailInfo.setDueDate(JDomUtils.getChildText(rd, "BillDueDate"));//到期日期
            detailInfo.setNoteNo(JDomUtils.getChildText(rd, "BillNo"));//票据号码
            detailInfo.setDraftType(JDomUtils.getChildText(rd, "BillType"));//票据类型
            detailInfo.setAcceptorAccName(JDomUtils.getChildText(rd, "AcceptName"));//承兑人名称
            detailInfo.setAcceptorBankName(JDomUtils.getChildText(rd, "AcceptBank"));//承兑行名称
            detailInfo.setAcceptorCnapsCode(JDomUtils.getChildText(rd, "AcceptBankNo"));//承兑行CNAPS
            detailInfo.setAcceptorAccNo(JDomUtils.getChildText(rd, "AcceptAccNo"));//承兑人账号

            detailInfo.setDrawerAccName(JDomUtils.getChildText(rd, "BillOpenName"));//出票人名称
            detailInfo.setDrawerAccNo(JDomUtils.getChildText(rd, "BillOpenAcc"));//出票人账号
            detailInfo.setDrawerBankName(JDomUtils.getChildText(rd, "BillOpenBank"));//出票人银行

            detailInfo.setPayeeAccName(JDomUtils.getChildText(rd, "RecvAccName"));// 收款人名称
            detailInfo.setPayeeAccNo(JDomUtils.getChildText(rd, "RecvAccNo"));//收款人账号
            detailInfo.setPayeeBankName(JDomUtils.getChildText(rd, "RecvBankName"));//收款行名称

            // BillHoldAcc and BillHoldName fill both the applicant fields here and the holder
            // fields below, with the name going to preHolderName.
            detailInfo.setApplicantAcNo(JDomUtils.getChildText(rd, "BillHoldAcc"));
            detailInfo.setApplicantAcName(JDomUtils.getChildText(rd, "BillHoldName"));
            detailInfo.setApplicantBankName(JDomUtils.getChildText(rd, "BillHoldBank"));
            //添加持票人信息
            detailInfo.setHolderAccNo(JDomUtils.getChildText(rd, "BillHoldAcc"));
            detailInfo.setPreHolderName(JDomUtils.getChildText(rd, "BillHoldName"));
            //添加可转让标识
            detailInfo.setTransferFlag(JDomUtils.getChildText(rd, "ReciteFlag"));

            String billAmt = JDomUtils.getChildText(rd, "BillAmt");//票据金额

            String billStat = JDomUtils.getChildText(rd, "BillStat");//票据状态--重要

            EndorseInfoImpl impl = new EndorseInfoImpl();

            String billNo = JDomUtils.getChildText(rd, "BillNo");

            detailInfo.setNoteStatus(billStat);
            logger.info("获取到的电票状态：" + billStat);

            String Remark = JDomUtils.getChildText(rd, "Remark");//备注
            String BankTranSerial = JDomUtils.getChildText(rd, "BankTranSerial");//银行流水号

            // This bank reference is replaced later by RefNo, so the BankTranSerial value survives
            // only in the log line.
            detailInfo.setBankRefKey(BankTranSerial);//银行流水号
            logger.info("获取到的银行流水号：" + BankTranSerial);
            detailInfo.setExplain(Remark);//摘要---备注
            detailInfo.setRemark(Remark);//备注
            // businessCode echoes the request's tranType, not a value read from the record.
            detailInfo.setBusinessCode(tranType);

            if (!(requestbody.getTranType().equals("03") || requestbody.getTranType().equals("02"))) {// 收票的票据和承兑票据不做信息采集
                // Any exception from the lookup, reversal or indexing is caught. The record then
                // keeps no sides list and is flagged with isNoteSidesError "Y", but it is still
                // added to the result.
                try {
                    // Endorsement history is fetched per note with a separate call, so a page of N
                    // records triggers N extra getMessage calls.
                    List<NoteSidesInfo> list = impl.getMessage(billNo);
                    // The list is reversed, then each entry's resv1 gets its new position: entries
                    // A, B, C become C, B, A with resv1 "0", "1", "2".
                    Collections.reverse(list);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setResv1(i + "");
                    }
                    detailInfo.setNoteSidesInfo(list);
                }catch (Exception e){
                    //若查询失败，标记错误，不影响后续流程
                    detailInfo.setIsNoteSidesError("Y");
                }
            }
            // A missing or empty BillAmt becomes "0"; otherwise the text goes through
            // ParserUtils.convertCentStr2Yuan and the result is stored in its string form.
            if (StringUtils.isEmpty(billAmt)) {
                detailInfo.setAmount("0");
            } else {
                detailInfo.setAmount(String.valueOf(ParserUtils.convertCentStr2Yuan(billAmt)));
            }
            // Set last, so RefNo is the bank reference the Detail finally carries.
            detailInfo.setBankRefKey(JDomUtils.getChildText(rd,"RefNo"));
            logger.info("amount:" + detailInfo.getAmount());

            detailList.add(detailInfo);
        }

        return detailList;
    }


    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // Decodes the same reply again, passing false where parse passes true, and repeats the
        // header check.
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspStr, false);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);

        Element eb = JDomUtils.getChildElement(root, "eb");
        Element pub = JDomUtils.getChildElement(eb, "pub");

        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);

        String bankStatus = new StringBuilder("<RetCode>").append(headRsp.getResponseCode()).append("</RetCode>").toString();
        // Both "0" and B0116 pass. Any other code throws with the code wrapped in RetCode tags,
        // without the bank's message.
        if (!("0".equals(headRsp.getResponseCode()) || "B0116".equals(headRsp.getResponseCode())))
        {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("代签收票据查询分页异常：%s。","NoteDetailImpl_7","ebg-note-banks-icbc-cmp",new Object[0]),
                    bankStatus));
        }
        Element out = JDomUtils.getChildElement(eb, "out");
        String NextTag = JDomUtils.getChildText(out,"NextTag");
        // The NextTag text becomes the tag for the next page; isLastPage treats an empty tag as
        // the end.
        return NextTag;
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        //分页标签为空 则为最后一页
        if (StringUtils.isEmpty(pageTag)){
            // The decision rests only on the tag argument; the response text is ignored.
            return true;
        }
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Inherited setup runs first, then the servlet path and the form-encoded content type are
        // set on the factory.
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        //IsNewECDS为0时切换到OPA接口查询
        if ("0".equals(request.getBody().getIsNewECDS())) {
                // changeExcontext runs before the OPA implementation is created, and the same
                // request object is passed on unchanged.
                NewNoteUtil.changeExcontext();
                kd.ebg.note.banks.icbc.opa.service.note.detail.NoteDetailImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.detail.NoteDetailImpl();
                return impl.doBiz(request);
        }
        // Any IsNewECDS other than "0", including null, stays on this class's inherited flow.
        return super.doBiz(request);
    }
}
