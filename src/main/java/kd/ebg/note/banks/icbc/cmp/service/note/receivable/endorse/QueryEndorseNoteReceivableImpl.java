/*
 * Queries the bank for the outcome of an earlier endorsement of a receivable note. pack builds a
 * QBIENDO request keyed by the first note's bank batch sequence id. parse checks the reply header
 * and reads its Result code. On a "0" header, every Result branch first sends a second detail
 * query through StatusUtil and stores the BillState it returns as the note status, then maps
 * Result to a payment state. Only the first note of the request is updated. doBiz sends notes
 * whose isNewECDS flag is "0" to the opa-package implementation and all others through the
 * inherited flow.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.endorse;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle.StatusUtil;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NotePacker;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Packer;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Parser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

	@Override
	public String getDeveloper() {
		return "";
	}
	
	@Override
	public String getBizCode() {
		// pack repeats this same literal for the root element and the message head, so change them
		// together.
		return "QBIENDO";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("背书转让查询","QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
	}

	@Override
	public boolean match(NoteReceivableInfo noteReceivableInfo) {
		// Always true, so this query is accepted for any note.
		return true;
	}

	@Override
	public String pack(BankNoteReceivableRequest request, String pageTag) {

		// Only element 0 is read, so the request must hold at least one note or this index throws.
		NoteReceivableInfo[] infos = request.getNotePayableInfosAsArray();
		Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIENDO");
		Element eb = root.getChild("eb");
		Element in = JDomUtils.addChild(eb, "in");
		JDomUtils.addChild(in, "QryfSeqno", infos[0].getBankBatchSeqId());
		// The serial number and both reserved fields are sent as empty elements.
		JDomUtils.addChild(in, "QrySerialNo", "");
		JDomUtils.addChild(in, "ReqReserved1", "");
		JDomUtils.addChild(in, "ReqReserved2", "");
		String encoding = RequestContextUtils.getCharset();
		// Serialized with the request charset and wrapped with the head directly, without the
		// ICBC_CMP_Packer.sign step that the payment request uses.
		String requestMessage = JDomUtils.root2String(root, encoding);
		return ICBC_CMP_Packer.createMessageWithHead(requestMessage, "QBIENDO");
	}

	@SuppressWarnings("unused")
	@Override
	public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {

		// 获取请求实例
		List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
		// The array form is what packQueryDetailXml takes for the follow-up detail query in each
		// branch below.
		NoteReceivableInfo[] info = request.getNotePayableInfosAsArray();

		// 获取到实例
		NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);

		// 对响应报文进行解码和删除头标记,然后转成xml
		String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);
		String encoding = RequestContextUtils.getCharset();
		// Decoding uses the same request charset as packing, so both directions agree on encoding.
		Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
		Element eb = root.getChild("eb");
		Element pub = eb.getChild("pub");
		// 解析头部
		BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
		String bankMsg = headRsp.getResponseMessage();

		// 判断是否解析成功，不成功 设置状态为未知
		if (!"0".equals(headRsp.getResponseCode())) {
			// Any header code other than "0" marks the first note UNKNOWN with the bank's message
			// and returns before the out element is read.
			EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN,
					ResManager.loadKDString("同步背书结果失败","QueryEndorseNoteReceivableImpl_1", "ebg-note-banks-icbc-cmp", new Object[0]), bankMsg);
			return noteReceivableInfos;
		}

		Element out = eb.getChild("out");
		// Result selects the branch below; iRetMsg is reported only for the "6"/"16" failure case.
		String Result = out.getChildTextTrim("Result");
		String iRetMsg = out.getChildTextTrim("iRetMsg");
		// 判断是否申请成功,如果申请成功
		if("15".equals(Result)){
			// If the detail reply's header code is not "0", getstatus throws a service exception,
			// so parse fails here rather than setting a payment state.
			String msg = ICBC_CMP_NotePacker.packQueryDetailXml( info);
			String returnmsg =new StatusUtil().sendAndRecvMsg(msg);
			String status = getstatus( info, returnmsg);
			noteReceivableInfo.setNoteStatus(status);
			// Within code "15" the detail status decides the outcome: "100006" gives SUCCESS, and
			// any other status gives SUBMITED with a hint to sync the note status later.
			if(!"100006".equals(status)){
				EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result,
						
						ResManager.loadKDString("请后续同步票据状态。","ICBC_CMP_NoteParser_26", "ebg-note-banks-icbc-cmp", new Object[0]));
			}else{
				EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, Result,
						
						ResManager.loadKDString("背书已签收","QueryEndorseNoteReceivableImpl_2", "ebg-note-banks-icbc-cmp", new Object[0]));
			}

		// 判断是否申请失败
		}else if("6".equals(Result) || "16".equals(Result)){
			// Codes "6" and "16" both map to FAIL, carrying the bank's own iRetMsg as the message.
			String msg = ICBC_CMP_NotePacker.packQueryDetailXml( info);
			String returnmsg =new StatusUtil().sendAndRecvMsg(msg);
			noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
			EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, Result, iRetMsg);
		// 判断是否申请失败
		}else if("14".equals(Result)){
			// Code "14" also maps to FAIL, but with a fixed rejection text instead of iRetMsg.
			String msg = ICBC_CMP_NotePacker.packQueryDetailXml( info);
			String returnmsg =new StatusUtil().sendAndRecvMsg(msg);
			noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
			EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, Result
					,ResManager.loadKDString("签收方驳回","QueryEndorseNoteReceivableImpl_3", "ebg-note-banks-icbc-cmp", new Object[0]));
		}else if("7".equals(Result)){
			// Codes "7" and "9" both leave the note SUBMITED with the same processing text.
			String msg = ICBC_CMP_NotePacker.packQueryDetailXml( info);
			String returnmsg =new StatusUtil().sendAndRecvMsg(msg);
			noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
			EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result,
					
					ResManager.loadKDString("银行处理中","QueryEndorseNoteReceivableImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]));
		}else if("9".equals(Result)){
			String msg = ICBC_CMP_NotePacker.packQueryDetailXml( info);
			String returnmsg =new StatusUtil().sendAndRecvMsg(msg);
			noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
			EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result,
					
					ResManager.loadKDString("银行处理中","QueryEndorseNoteReceivableImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]));
		}else{
			// Any Result not matched above, including null when the element is absent, becomes
			// UNKNOWN, still with the processing text.
			String msg = ICBC_CMP_NotePacker.packQueryDetailXml( info);
			String returnmsg =new StatusUtil().sendAndRecvMsg(msg);
			noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
			EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, Result,
					
					ResManager.loadKDString("银行处理中","QueryEndorseNoteReceivableImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]));
		}

		// Returns the list taken from the request, whose first entry now carries the note status
		// and payment state.
		return noteReceivableInfos;
	}

	@Override
	public int getBatchSize() {
		return 0;
	}
	/**
	 * Decodes and parses the detail reply the same way parse handles the main reply. It throws
	 * when the header code is not "0", and otherwise returns the trimmed BillState text of the out
	 * element, or null if there is no such child.
	 */
	public String getstatus(NoteReceivableInfo[] receivableInfos,String rsp){
		String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rsp, true);
		String encoding = RequestContextUtils.getCharset();
		Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
		Element eb = root.getChild("eb");
		Element pub = eb.getChild("pub");
		// 解析头部
		BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
		String bankMsg = headRsp.getResponseMessage();

		// 判断是否解析成功
		if (!"0".equals(headRsp.getResponseCode())) {

			throw EBExceiptionUtil.serviceException(
					ResManager.loadKDString("同步结果失败","QueryEndorseNoteReceivableImpl_5", "ebg-note-banks-icbc-cmp", new Object[0]));
		}
		Element out = eb.getChild("out");
		String BillNo = out.getChildTextTrim("BillNo");
		String BillState = out.getChildTextTrim("BillState");
		return BillState;

	}
	@Override
	public void configFactory(ConnectionFactory factory){
		// The superclass is configured first, so the URI and content type set here take the final
		// values.
		super.configFactory(factory);
		// ICBC API 接口请求地址
		factory.setUri("/servlet/ICBCCMPAPIReqServlet");
		factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
	}
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request)
    {
        NoteReceivableInfo info =  request.getNoteReceivableInfos().get(0);
        // Before delegating, changeExcontext is called; the delegate's response is then returned
        // unchanged.
        if(info.getIsNewECDS().equals("0")){
        	NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl();
            return impl.doBiz(request);
        }
        else  return super.doBiz(request);
    }
}
