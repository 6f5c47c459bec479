/*
 * Submits an ICBC CMP endorsement (BIENDO) for one receivable note. pack reads the first note and
 * builds the XML from its bill and drawer details, the amount in cents, the receiving party and a
 * SysFlag chosen by whether SameBankUtil reports the payee bank as the same bank; it then signs
 * the XML and adds the head. parse hands the reply to ICBC_CMP_NoteParser.parsePay, which updates
 * the request's notes. Status follow-up is done by QueryEndorseNoteReceivableImpl, named by
 * defaultQueryClass. doBiz sends notes flagged isNewECDS "0" to the opa endorsement
 * implementation.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.endorse;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NoteParser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Packer;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class EndorseNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseNoteReceivableImpl.class);

    /**
     * 银行请求间隔
     */
    public long getBankInterval() {
        return 0;
    }

    /**
     * 本接口的一次性交易量
     */
    public int getBatchSize() {
        // A batch size of one fits pack, which reads only the first note of the request.
        return 1;
    }

    /**
     * @return 对应的查询实现类
     */
    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryEndorseNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() { return "BIENDO"; }
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据背书", "EndorseNoteReceivableImpl_0",
                "ebg-note-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }


    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

        String TransCode="BIENDO";
        // The pay root carries the note's bank batch sequence id, which the query side uses to
        // find this submission.
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(TransCode,receivableInfo.getBankBatchSeqId());
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");

        JDomUtils.addChild(in, "BillNo", receivableInfo.getBillNo());  //票据号
        JDomUtils.addChild(in, "BillOpenName", receivableInfo.getRegisterNmae()); //出票人名称
        JDomUtils.addChild(in, "BillOpenAcc", receivableInfo.getRegisterAcno());  //出票人账号
        JDomUtils.addChild(in, "BillOpenBank", receivableInfo.getRegisterBankName());   //出票人开户行
        // The yuan amount is sent as whole cents, so an amount of 100.50 is sent as 10050.
        JDomUtils.addChild(in, "BillAmt", ParserUtils.convertYuan2CentStr(receivableInfo.getAmount()));  //票据金额（分）
        JDomUtils.addChild(in, "AccNo", receivableInfo.getDrawerAccNo());             //账号

        boolean isSameBank = false;         //标记是否同行
        // A null payee bank name skips the same-bank check and takes the other-bank branch; the
        // same-bank branch needs isSameBank to return "1" for the current context's bank version.
        if (receivableInfo.getPayeeBankName()!= null && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), receivableInfo.getPayeeBankName()).equals("1")) {
            isSameBank = true;
        }
        if (!isSameBank) {
            JDomUtils.addChild(in, "SysFlag", "0");          //标志系统标志 此处为他行
            JDomUtils.addChild(in, "RecBankName", receivableInfo.getPayeeBankName());  //收款方开户行名字
            JDomUtils.addChild(in, "RecCityName", receivableInfo.getPayeeCity()); //收款方开户行地址
            JDomUtils.addChild(in, "RecBankNo", receivableInfo.getPayeeBankCnaps());        //收款方开户行行号
        } else {
            JDomUtils.addChild(in, "SysFlag", "1");          //标志系统标志 此处为同行
            JDomUtils.addChild(in, "RecBankName","");  //收款方开户行名字
            JDomUtils.addChild(in, "RecCityName", ""); //收款方开户行地址
            JDomUtils.addChild(in, "RecBankNo","");        //收款方开户行行号
        }

        JDomUtils.addChild(in, "RecAccName", receivableInfo.getPayeeAccName());  //收款人户名
        JDomUtils.addChild(in, "RecAccNo", receivableInfo.getPayeeAccNo());  //收款人账号
        JDomUtils.addChild(in, "EndFlag", receivableInfo.getTransferFlag());  //是否允许背书转让
        JDomUtils.addChild(in, "SMSFlag", "");  //短信通知标志
        JDomUtils.addChild(in, "RecList", "");  //接收短信通知电子邮箱列表
        JDomUtils.addChild(in, "PhoneList", "");  //接收短信通知电话号码列表


        // 配置了测试签名日期时，用其替换签名时间的日期部分
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        // SignTime normally has 17 characters (yyyyMMddHHmmssSSS); a test value is prefixed as
        // given before HHmmssSSS, so only an eight-character yyyyMMdd value keeps that layout.
        if(StringUtils.isEmpty(signDate4Test))
        {
            JDomUtils.addChild(in, "SignTime", DateTimeUtils.format(new Date(),"yyyyMMddHHmmssSSS"));
        }
        else
        {
            JDomUtils.addChild(in, "SignTime", signDate4Test + DateTimeUtils.format(new Date(),"HHmmssSSS"));

        }

        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");

        String encoding = RequestContextUtils.getCharset();                                  //取得银行配置的编码格式
        String reqstMsg = JDomUtils.root2String(root, encoding);
        // Signing works on the XML already serialized in the bank charset, and the head is wrapped
        // around the signed result rather than the raw XML.
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
        return ICBC_CMP_Packer.createMessageWithHead(msgSigned, TransCode);
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        // parsePay writes the results into the request's own note objects, so the same list is
        // returned rather than a new one.
        ICBC_CMP_NoteParser.parsePay(noteReceivableInfos, responseStr);
        return noteReceivableInfos;
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Uses the same CMP servlet path and form-encoded content type as the discount query.
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
    @Override
	public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
		NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
		// Only the first note's flag is checked; for "0", changeExcontext runs before a new opa
		// endorsement implementation handles the whole request.
		if(info.getIsNewECDS().equals("0")) {
			NewNoteUtil.changeExcontext();
			kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse.EndorseNoteReceivableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse.EndorseNoteReceivableImpl();
			return impl.doBiz(request);
		}
		return super.doBiz(request);
	}

}
