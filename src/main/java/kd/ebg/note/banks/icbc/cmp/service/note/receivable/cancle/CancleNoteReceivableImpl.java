/*
 * Withdraws (撤回) an earlier receivable-note application through ICBC CMP. pack reads the first
 * note's operation code to pick the bank transaction code, then packPay builds, signs and wraps
 * the message. parse delegates to ICBC_CMP_NoteParser.parsePay and returns the request's own note
 * list. QueryCancleNoteReceivableImpl is named as the follow-up status query. doBiz sends notes
 * flagged isNewECDS "0" to the OPA implementation; all other notes go through the base class's
 * doBiz.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.cancle;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NoteParser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Packer;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // A batch size of 1 fits pack and packPay, which read only the first element of the array.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据申请撤回",
                "CancleNoteReceivableImpl_0",
                "ebg-note-banks-icbc-cmp", new Object[] {});
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        NoteReceivableInfo[] receivableInfos = request.getNotePayableInfosAsArray();
        String operationCode = receivableInfos[0].getOperationCode();
        // Operation code "02" (提示承兑) has no bank transaction, so it is rejected before any message
        // is built.
        if ("02".equals(operationCode)){
            //不支持提示承兑撤回
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行不支持提示承兑撤回",
                    "CancleNoteReceivableImpl_1",
                    "ebg-note-banks-icbc-cmp", new Object[] {}));
        }
        // Each supported code maps to one transaction code. For example, "11" (贴现) produces a
        // BCDISC message.
        if ("03".equals(operationCode)){
            //托收
            return packPay(receivableInfos,"BCPCOL");
        }
        if ("10".equals(operationCode)){
            //背书申请
            return packPay(receivableInfos,"BCENDO");
        }
        if ("11".equals(operationCode)){
            //贴现
            return packPay(receivableInfos,"BCDISC");
        }
        if ("20".equals(operationCode)){
            //提示付款
            return packPay(receivableInfos,"BCPPAY");
        }
        // Any other code, including a null one, ends here with an exception.
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂时不支持的撤销类型。",
                "CancleNoteReceivableImpl_2",
                "ebg-note-banks-icbc-cmp", new Object[] {}));
    }


    /**
     * Builds one signed request from the first note only. The root carries the transaction code
     * and the note's bank batch sequence id, and the in element carries the bill fields.
     */
    public static String packPay(NoteReceivableInfo[] noteReceivableInfos, String transCode) {
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos[0];
        //创建XML报文的根元素root
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(transCode, noteReceivableInfo.getBankBatchSeqId());
        //获取报文元素eb
        Element eb = JDomUtils.getChildElement(root, "eb");
        //添加报文元素in
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "BillNo", noteReceivableInfo.getBillNo()); // 商业承兑汇票号码
        JDomUtils.addChild(in, "BillOpenName", noteReceivableInfo.getRegisterNmae()); // 出票人全称
        JDomUtils.addChild(in, "BillOpenAcc", noteReceivableInfo.getRegisterAcno()); // 出票人账号
        JDomUtils.addChild(in, "AccNo", noteReceivableInfo.getDrawerAccNo()); // 交易对手账号

        JDomUtils.addChild(in, "BillAmt", ParserUtils.convertYuan2CentStr(noteReceivableInfo.getAmount())); // 票面金额
        JDomUtils.addChild(in, "SignFlag", noteReceivableInfo.getOtherInfo()); // 是否内部人签约
        // These revocation-related fields are always sent as empty elements, so the tags appear in
        // every request.
        JDomUtils.addChild(in, "Addr", "");         // 出票人地址
        JDomUtils.addChild(in, "RejectReason", ""); //	人行拒绝原因编码(撤票)
        JDomUtils.addChild(in, "RejectRemark", ""); //	拒绝原因说明(撤票)
        JDomUtils.addChild(in, "SMSFlag", "");		//是否短信通知出票人(撤票）
        JDomUtils.addChild(in, "RecList", "");		//短信绑定手机号（撤票） 手机号1|手机号2|手机号3..※多个手机号，使用“|”分离
        JDomUtils.addChild(in, "PhoneList", "");


        // When the signDate4Test bank parameter is empty, SignTime is the current time in
        // yyyyMMddHHmmssSSS, which is 17 characters. Otherwise the parameter replaces the date
        // part and is followed by the current HHmmssSSS. An 8-character date parameter therefore
        // gives the same 17-character length.
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if(isProduct){
            JDomUtils.addChild(in, "SignTime", DateTimeUtils.format(new Date(), "yyyyMMddHHmmssSSS"));
        } else {
            //用于签约的日期，用于测试（非正式环境使用）
            JDomUtils.addChild(in, "SignTime", signDate4Test + DateTimeUtils.format(new Date(), "HHmmssSSS"));
        }

        JDomUtils.addChild(in, "ReqReserved1", ""); // 请求保留域 1
        JDomUtils.addChild(in, "ReqReserved2", ""); // 请求保留域 2
        //元素拼装成请求报文
        String encoding = RequestContextUtils.getCharset();
        // The XML is serialized only after every child element is added, because the signature
        // covers this exact string.
        String reqstMsg = JDomUtils.root2String(root, encoding);
        //对请求报文进行签名
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
        // The transaction head is added after signing, outside the signed body.
        return ICBC_CMP_Packer.createMessageWithHead(msgSigned, transCode);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // As with the payable side, results must land in the note objects themselves, since the
        // request's list is returned unchanged.
        ICBC_CMP_NoteParser.parsePay(noteReceivableInfos, responseStr);
        return noteReceivableInfos;
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
        // The first note's flag decides the channel for the whole request. This class calls
        // super.doBiz instead of doBizNoPage.
        if (info.getIsNewECDS().equals("0")){
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle.CancleNoteReceivableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle.CancleNoteReceivableImpl();
            //交由OPA实现处理
            return impl.doBiz(request);
        }
        return super.doBiz(request);
    }
}
