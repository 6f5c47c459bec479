/*
 * Submits a discount application for one receivable note under transaction code BIDISC. pack
 * builds the request from the first note: bill and registrant fields, the amount in cents, a
 * receiver block that differs for same-bank and cross-bank payees, the discount rate converted by
 * getDouble, and a sign time. It then signs the XML and wraps it with a message head. parse passes
 * the reply to ICBC_CMP_NoteParser.parsePay, which fills in the request's notes. Follow-up status
 * checks use QueryDiscountNoteReceivableImpl. doBiz routes notes whose isNewECDS is "0" to the
 * opa-package implementation after switching context, and all others to the superclass.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.discount;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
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

public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {

	@Override
	public long getBankInterval() {
		return 0;
	}

	@Override
	public int getBatchSize() {
		// One note per bank request, which fits pack reading only infos[0].
		return 1;
	}

	@Override
	public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
		// After submission, the discount's status is tracked through this query class.
		return QueryDiscountNoteReceivableImpl.class;
	}

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "BIDISC";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据贴现", "DiscountNoteReceivableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
    	return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
    	NoteReceivableInfo[] infos = request.getNotePayableInfosAsArray();
    	String TransCode = "BIDISC";
    	Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(TransCode,infos[0].getBankBatchSeqId());
    	Element eb = root.getChild("eb");
    	Element in = JDomUtils.addChild(eb, "in");
    	JDomUtils.addChild(in, "BillNo", infos[0].getBillNo());
    	JDomUtils.addChild(in, "BillOpenName", infos[0].getRegisterNmae());
    	JDomUtils.addChild(in, "BillOpenAcc", infos[0].getRegisterAcno());
    	JDomUtils.addChild(in, "AccNo", infos[0].getDrawerAccNo());
    	// The amount is sent in cents as a string, converted from yuan by ParserUtils.
    	JDomUtils.addChild(in, "BillAmt", ParserUtils.convertYuan2CentStr(infos[0].getAmount()));
    	// When the payee bank name is null, isSameBank stays false and the cross-bank fields are
    	// written. Otherwise SameBankUtil compares the name against the current bank version, and
    	// "1" means same bank.
    	boolean isSameBank = false;
		if(infos[0].getPayeeBankName()!=null) {
			isSameBank = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), infos[0].getPayeeBankName()).equals("1");
		}
		
		// Cross-bank sends SysFlag "0" and passes the payee bank number through unchanged.
		// Same-bank sends SysFlag "1", and the number must not be empty.
		if(!isSameBank) {
			JDomUtils.addChild(in, "SysFlag", "0");
			JDomUtils.addChild(in, "RecBankName", infos[0].getPayeeBankName());
   	    	JDomUtils.addChild(in, "RecCityName", infos[0].getPayeeCity());
   	    	JDomUtils.addChild(in, "RecBankNo", infos[0].getPayeeBankCnaps());
		}else {
			JDomUtils.addChild(in, "SysFlag", "1");
			JDomUtils.addChild(in, "RecBankName", infos[0].getPayeeBankName());
    	    JDomUtils.addChild(in, "RecCityName", infos[0].getPayeeCity());
    	    String bankno = infos[0].getPayeeBankCnaps();
    	    if (StringUtils.isEmpty(bankno) ){
    	    	throw EBExceiptionUtil.serviceException(ResManager.loadKDString("行号为空", "DiscountNoteReceivableImpl_3", "ebg-note-banks-icbc-cmp", new Object[0]));
    	    }
		    int length = bankno.length();
		    // Keeps only the last eight characters; for example, "123456789012" becomes
		    // "56789012". The number must therefore have at least eight characters.
		    bankno = bankno.substring(length - 8, length);
    	    JDomUtils.addChild(in, "RecBankNo", bankno);
		}
    	JDomUtils.addChild(in, "TranType", infos[0].getOperationCode());
    	// An autoAccept of "0" sends SM00; any other value, null included, sends SM01.
    	JDomUtils.addChild(in, "OnlineFlag", "0".equals(infos[0].getAutoAccept())?"SM00":"SM01");
    	JDomUtils.addChild(in, "BanFlag", infos[0].getTransferFlag());
    	JDomUtils.addChild(in, "TranRate", getDouble(infos[0].getDisCountRate()));
    	JDomUtils.addChild(in, "RedeemOpenDate","");
    	JDomUtils.addChild(in, "RedeemEndDate", "");
    	JDomUtils.addChild(in, "RedeemRate", "");
    	JDomUtils.addChild(in, "SMSFlag", "");
    	JDomUtils.addChild(in, "RecList", "");
    	JDomUtils.addChild(in, "PhoneList", "");
    	// When the bank parameter signDate4Test is set, its value replaces the date part, followed
    	// by the current HHmmssSSS. Otherwise the full current timestamp to milliseconds is used.
    	String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
		if(StringUtils.isEmpty(signDate4Test)){
			 JDomUtils.addChild(in, "SignTime", DateTimeUtils.format(new Date(),"yyyyMMddHHmmssSSS"));
		}else {
			JDomUtils.addChild(in, "SignTime", signDate4Test+DateTimeUtils.format(new Date(),"HHmmssSSS"));
		}
    	JDomUtils.addChild(in, "ReqReserved1", "");
    	JDomUtils.addChild(in, "ReqReserved2", "");
		String encoding = RequestContextUtils.getCharset();
		// The XML is serialized with the request charset before signing, because sign works on
		// that string. The signed text is then wrapped with a head keyed by the transaction code.
		String reqstMsg = JDomUtils.root2String(root, encoding);
		String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
		return ICBC_CMP_Packer.createMessageWithHead(msgSigned,TransCode);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        ICBC_CMP_NoteParser.parsePay(noteReceivableInfos,responseStr);
        return noteReceivableInfos;
    }
    
    /**
     * Treats the input as a percentage and rounds it to six decimals. For example, "3.5" becomes
     * "3.5%", the percent parser yields 0.035, the format gives "0.035000", and the method returns
     * "0.035". Empty input and unparsable text both raise service exceptions.
     */
    public static String getDouble(String str){
    	
    	if(StringUtils.isEmpty(str)) {
    		throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴现率为空", "DiscountNoteReceivableImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]));
    	}
        str = str+"%";
        NumberFormat nf = NumberFormat.getPercentInstance();
        Number m;
		try {
			m = nf.parse(str);

	        DecimalFormat myformat=new DecimalFormat("#0.000000");
	        Double num =Double.parseDouble(m.toString());

	        num =Double.parseDouble( myformat.format(num));
	        System.out.println(num);

	        return num.toString();
		} catch (ParseException e) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("小数转换错误", "DiscountNoteReceivableImpl_5", "ebg-note-banks-icbc-cmp", new Object[0]),e);
		}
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
    	
    	// A flag of "0" means the opa-package discount implementation does the whole job, after
    	// NewNoteUtil.changeExcontext switches the context. Any other value uses the superclass
    	// doBiz.
    	if (info.getIsNewECDS().equals("0")){ //旧版
    		
    		NewNoteUtil.changeExcontext();
    		
    		kd.ebg.note.banks.icbc.opa.service.note.receivable.discount.DiscountNoteReceivableImpl impl 
    		= new kd.ebg.note.banks.icbc.opa.service.note.receivable.discount.DiscountNoteReceivableImpl();
    		return impl.doBiz(request);
    	} else { //新版
    	 	return super.doBiz(request);
    	}
	}
}
