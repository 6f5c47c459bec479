/*
 * Sends a BIPPAY prompt-payment request for one receivable note. pack builds a signed message from
 * the first note's fields, and parse hands the bank reply to ICBC_CMP_NoteParser.parsePay.
 * defaultQueryClass names QueryPaymentNoteReceivableImpl as the query used to follow up on the
 * outcome. doBiz sends notes whose isNewECDS flag is "0" to the opa-package implementation and all
 * others through the inherited flow.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.payment;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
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

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

	@Override
	public long getBankInterval() {
		return 0;
	}

	@Override
	public int getBatchSize() {
		// A batch size of one matches pack, which reads only element 0 of the request list.
		return 1;
	}

	@Override
	public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
		return QueryPaymentNoteReceivableImpl.class;
	}

	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return "BIPPAY";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("提示付款","PaymentNoteReceivableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
	}

	@Override
	public boolean match(NoteReceivableInfo noteReceivableInfo) {
		return true;
	}

	@Override
	public String pack(BankNoteReceivableRequest request, String pageTag) {

		List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
		NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);

		String TransCode = "BIPPAY";
		// The batch sequence id goes into the root here rather than into the in element.
		Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(TransCode,receivableInfo.getBankBatchSeqId());
		Element eb = root.getChild("eb");
		Element in = JDomUtils.addChild(eb, "in");
		JDomUtils.addChild(in, "BillNo", receivableInfo.getBillNo());
		JDomUtils.addChild(in, "BillOpenName", receivableInfo.getRegisterNmae());
		JDomUtils.addChild(in, "BillOpenAcc", receivableInfo.getRegisterAcno());
		JDomUtils.addChild(in, "AccNo", receivableInfo.getDrawerAccNo());
		// The amount is sent in the cent form produced by ParserUtils.convertYuan2CentStr.
		JDomUtils.addChild(in, "BillAmt",ParserUtils.convertYuan2CentStr(receivableInfo.getAmount()));
		// DueFlag and ValueDate are sent as empty elements.
		JDomUtils.addChild(in, "DueFlag", "");
		JDomUtils.addChild(in, "ValueDate", "");
		String name = receivableInfo.getAcceptorBankName();
		// If the acceptor bank name contains any of the three loaded names, OnlineFlag is fixed to
		// "SM01"; otherwise the note's otherInfo is sent. contains is called on the name, so the
		// name must not be null.
		if (name.contains(ResManager.loadKDString("工商银行","PaymentNoteReceivableImpl_1", "ebg-note-banks-icbc-cmp", new Object[0])) || name.contains(ResManager.loadKDString("中国工商银行","PaymentNoteReceivableImpl_2", "ebg-note-banks-icbc-cmp", new Object[0])) || name.contains(ResManager.loadKDString("工行","PaymentNoteReceivableImpl_3", "ebg-note-banks-icbc-cmp", new Object[0]))) {
			JDomUtils.addChild(in, "OnlineFlag", "SM01");
		} else {
			JDomUtils.addChild(in, "OnlineFlag", receivableInfo.getOtherInfo());
		}
		JDomUtils.addChild(in, "Reason", receivableInfo.getExplanation());
		JDomUtils.addChild(in, "SMSFlag", "");
		JDomUtils.addChild(in, "RecList", "");
		JDomUtils.addChild(in, "PhoneList", "");
		// With no signDate4Test parameter, SignTime is the current time as yyyyMMddHHmmssSSS, 17
		// digits. When the parameter is set, its value replaces the date part and the current
		// HHmmssSSS (9 digits) is appended, so an 8-digit value keeps the 17-digit shape.
		String signDate4Test= RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        if(StringUtils.isEmpty(signDate4Test)) {
            JDomUtils.addChild(in,"SignTime",DateTimeUtils.format(new Date(),"yyyyMMddHHmmssSSS"));
        }else{
            JDomUtils.addChild(in,"SignTime",signDate4Test+DateTimeUtils.format(new Date(),"HHmmssSSS"));
        }
		JDomUtils.addChild(in, "ReqReserved1", "");
		JDomUtils.addChild(in, "ReqReserved2", "");
		String encoding = RequestContextUtils.getCharset();
		String reqstMsg = JDomUtils.root2String(root, encoding);
		// Signing happens on the serialized body before the head is added, so the head is outside
		// the signed text.
		String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
		return ICBC_CMP_Packer.createMessageWithHead(msgSigned, TransCode);
	}

	@Override
	public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

		List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
		// parsePay writes its results into the request's own list, and that same list is returned.
		ICBC_CMP_NoteParser.parsePay(noteReceivableInfos, responseStr);

		return noteReceivableInfos;

	}

	@Override
	public void configFactory(ConnectionFactory factory){
		// The superclass is configured first, then the servlet path and form-encoded content type
		// are set.
		super.configFactory(factory);
		// ICBC API 接口请求地址
		factory.setUri("/servlet/ICBCCMPAPIReqServlet");
		factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
	}

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request)
    {

    	NoteReceivableInfo info =  request.getNoteReceivableInfos().get(0);
        // Before delegating, changeExcontext is called; the delegate's doBiz result is returned as
        // is.
        if(info.getIsNewECDS().equals("0")){
        	NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.receivable.payment.PaymentNoteReceivableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.receivable.payment.PaymentNoteReceivableImpl();
            return impl.doBiz(request);
        }
        else  return super.doBiz(request);
    }
    
}
