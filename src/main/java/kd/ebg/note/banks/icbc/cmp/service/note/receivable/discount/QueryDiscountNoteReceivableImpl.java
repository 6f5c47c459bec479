/*
 * Queries the status of a discount application at ICBC through the CMP API for a receivable-note
 * request. pack builds a QBIDISC XML query keyed by the first note's bank batch sequence id,
 * serializes it in the configured charset and wraps it with a message head. parse decodes the
 * reply, checks the header response code and maps the out Result code to a PaymentState. For every
 * Result value it also sends a detail query through StatusUtil, and getstatus turns that reply's
 * BillState into the note status. doBiz sends notes whose isNewECDS flag is "0" to the opa
 * implementation instead of the inherited flow.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.discount;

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

/**
 * 工商银行企业版票据-贴现申请查询
 */
public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return "420102";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("贴现申请查询", "QueryDiscountNoteReceivableImpl_0", "ebg-note-banks-icbc-cmp",
				new Object[0]);
	}

	@Override
	public boolean match(NoteReceivableInfo noteReceivableInfo) {
		return true;
	}

	public String pack(BankNoteReceivableRequest request, String pageTag) {
		// Only the first element's batch sequence id is put into the query, so the other entries
		// of the array do not shape the request.
		NoteReceivableInfo[] infos = request.getNotePayableInfosAsArray();

		Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIDISC"); // 创建报文根节点

		Element eb = root.getChild("eb");
		Element in = JDomUtils.addChild(eb, "in");

		JDomUtils.addChild(in, "QryfSeqno", infos[0].getBankBatchSeqId());// 查询流水号
		JDomUtils.addChild(in, "QrySerialNo", "");// 业务流水号
		JDomUtils.addChild(in, "ReqReserved1", "");// 请求方保留域1
		JDomUtils.addChild(in, "ReqReserved2", "");// 请求方保留域2

		// 获取并设置请求报文的字符集编码格式
		String encoding = RequestContextUtils.getCharset();
		// The XML is serialized and then wrapped with the head directly; unlike the endorsement
		// request, this query message is not signed.
		String requestMessage = JDomUtils.root2String(root, encoding);
		return ICBC_CMP_Packer.createMessageWithHead(requestMessage, "QBIDISC");
	}

	@Override
	public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
		List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
		// Only this first note receives a note status and a per-note payment state; the whole list
		// is returned either way.
		NoteReceivableInfo noteReceivableInfo = infos.get(0);
		String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);
		String encoding = RequestContextUtils.getCharset();
		Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
		Element eb = root.getChild("eb");
		Element pub = eb.getChild("pub");
		BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);

		// 请求失败
		if (!"0".equals(headRsp.getResponseCode())) {
			EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
					headRsp.getResponseCode(), headRsp.getResponseMessage());
		} else {
			// getChildTextTrim yields null when Result is absent, which matches none of the listed
			// codes and falls to the UNKNOWN branch.
			Element out = eb.getChild("out");
			String Result = out.getChildTextTrim("Result");
			String iRetMsg = out.getChildTextTrim("iRetMsg");
			NoteReceivableInfo[] info = request.getNotePayableInfosAsArray();
			// 交易成功
			if ("15".equals(Result)) {
				String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
				String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
				// The note status is set before the payment state, so if getstatus throws, parse
				// ends with no payment state written for this code path.
				noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
				EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS,
						Result, ResManager.loadKDString("交易成功",
								"QueryDiscountNoteReceivableImpl_1", "ebg-note-banks-icbc-cmp", new Object[0]));
			}
			// 交易失败
			else if ("6".equals(Result) || "16".equals(Result)) {
				String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
				String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
				noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
				EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, Result,
						iRetMsg);
			}
			// 签收方驳回
			else if ("14".equals(Result)) {
				String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
				String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
				noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
				EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, Result,
						ResManager.loadKDString("签收方驳回",
								"QueryDiscountNoteReceivableImpl_2", "ebg-note-banks-icbc-cmp", new Object[0]));
			}
			// 银行处理中
			else if ("7".equals(Result)) {
				String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
				String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
				noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
				EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result,
						ResManager.loadKDString("银行处理中",
								"QueryDiscountNoteReceivableImpl_3", "ebg-note-banks-icbc-cmp", new Object[0]));
				
			}
			// 未知
			else {
				String msg = ICBC_CMP_NotePacker.packQueryDetailXml(info);
				String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
				noteReceivableInfo.setNoteStatus(getstatus(info, returnmsg));
				EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, Result,
						ResManager.loadKDString("银行处理中",
								"QueryDiscountNoteReceivableImpl_3", "ebg-note-banks-icbc-cmp", new Object[0]));
			}
		}
		return infos;
	}

	@Override
	public int getBatchSize() {
		return 0;
	}

	public String getstatus(NoteReceivableInfo[] receivableInfos, String rsp) {
		// Decodes and parses the detail reply with the same steps parse uses, so both replies must
		// share the charset from the request context.
		String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rsp, true);
		String encoding = RequestContextUtils.getCharset();
		Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
		Element eb = root.getChild("eb");
		Element pub = eb.getChild("pub");
		BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);

		// 判断是否请求成功,不成功则同步结果失败
		if (!"0".equals(headRsp.getResponseCode())) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同步结果失败",
					"QueryDiscountNoteReceivableImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]));
		} else {
			Element out = eb.getChild("out");
			// Returns the trimmed BillState text unchanged, or null when the out element has no
			// BillState child.
			String result = out.getChildTextTrim("BillState");
			return result;
		}
	}

	@Override
	public void configFactory(ConnectionFactory factory) {
		super.configFactory(factory);
		// Requests go to the CMP servlet path as form-encoded content, on top of whatever the
		// parent configuration sets.
		factory.setUri("/servlet/ICBCCMPAPIReqServlet");
		factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
	}
	@Override
	public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
		NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
		// The routing decision rests only on the first note's flag; for "0", changeExcontext runs
		// before a fresh opa implementation handles the entire request.
		if(info.getIsNewECDS().equals("0")) {
			NewNoteUtil.changeExcontext();
			kd.ebg.note.banks.icbc.opa.service.note.receivable.discount.QueryDiscountNoteReceivableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.receivable.discount.QueryDiscountNoteReceivableImpl();
			return impl.doBiz(request);
		}
		return super.doBiz(request);
	}
}
