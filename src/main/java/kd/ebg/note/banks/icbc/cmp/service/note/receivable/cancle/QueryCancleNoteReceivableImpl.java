/*
 * Queries the bank for the outcome of a withdrawal request on a receivable note, and reads only
 * the first note in the request. doBiz hands notes whose isNewECDS flag is "0" to the opa-package
 * implementation after NewNoteUtil switches the context, and defers to the superclass otherwise.
 * pack picks a query transaction code from the note's operation code. parse maps the reply's
 * Result to a PaymentState. Within the same call, parse then sends a second, detail query whose
 * BillState becomes the note status.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle.StatusUtil;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NotePacker;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Parser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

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
        return ResManager.loadKDString("通用撤回申请查询", "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
    	// Accepts every note, so selection never depends on note content.
    	return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
    	NoteReceivableInfo[] receivableInfos = request.getNotePayableInfosAsArray();
    	// Only the first note's operation code is read: "03" → QBCPCOL, "10" → QBCENDO, "11" →
    	// QBCDISC, "20" → QBCPPAY. Any other code, including null, raises the unsupported-type
    	// service exception.
    	String operationCode = receivableInfos[0].getOperationCode();
    	// "02" has its own branch, but it ends exactly like the final else.
    	if("02".equals(operationCode)){
    		throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂时不支持的撤销类型。", "QueryCancleNoteReceivableImpl_1", "ebg-note-banks-icbc-cmp", new Object[0]));
    	}else if("03".equals(operationCode)){
    		return ICBC_CMP_NotePacker.packQueryStatusXml(receivableInfos,"QBCPCOL");
    	}else if("10".equals(operationCode)){
    		return ICBC_CMP_NotePacker.packQueryStatusXml(receivableInfos,"QBCENDO");
    	}else if("11".equals(operationCode)){
    		return ICBC_CMP_NotePacker.packQueryStatusXml(receivableInfos,"QBCDISC");
    	}else if("20".equals(operationCode)){
    		return ICBC_CMP_NotePacker.packQueryStatusXml(receivableInfos,"QBCPPAY");
    	}else{
    		throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂时不支持的撤销类型。", "QueryCancleNoteReceivableImpl_1", "ebg-note-banks-icbc-cmp", new Object[0]));
    	}
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
    	
        // Only the first note is updated. The returned list is the request's own list, so callers
        // see that change through it.
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
        // The reply is decoded and then parsed with the request charset. A header code other than
        // "0" marks the note UNKNOWN with the bank message and skips both the Result mapping and
        // the detail query.
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankMsg = headRsp.getResponseMessage();
        if (!"0".equals(headRsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, ResManager.loadKDString("同步交易结果失败。", "QueryCancleNoteReceivableImpl_2", "ebg-note-banks-icbc-cmp", new Object[0]), bankMsg);
        }else{
            Element out = eb.getChild("out");
            // Result "0", "1", "2", "7" and "9" map to SUBMITED, "6" and "16" to FAIL, and "15" to
            // SUCCESS. Any other value leaves the payment state untouched; for example, "15" sets
            // SUCCESS with the central-bank-success text.
            String Result = out.getChildTextTrim("Result");
            if(Result.equals("0")){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("提交成功，等待银行处理。", "QueryCancleNoteReceivableImpl_3", "ebg-note-banks-icbc-cmp", new Object[0]));
            }else if(Result.equals("1")){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("授权成功,等待银行处理（预留）", "QueryCancleNoteReceivableImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]));
            }else if(Result.equals("2")){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("提交成功，等待授权（预留）", "QueryCancleNoteReceivableImpl_5", "ebg-note-banks-icbc-cmp", new Object[0]));
            }else if(Result.equals("6")){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, Result, ResManager.loadKDString("被银行拒绝", "QueryCancleNoteReceivableImpl_6", "ebg-note-banks-icbc-cmp", new Object[0]));
            }else if(Result.equals("7")){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("指令提交成功", "QueryCancleNoteReceivableImpl_7", "ebg-note-banks-icbc-cmp", new Object[0]));
            }else if(Result.equals("9")){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, Result, ResManager.loadKDString("银行正在处理", "QueryCancleNoteReceivableImpl_8", "ebg-note-banks-icbc-cmp", new Object[0]));
            }else if(Result.equals("15")){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, Result, ResManager.loadKDString("指令提交成功，人行处理成功", "QueryCancleNoteReceivableImpl_9", "ebg-note-banks-icbc-cmp", new Object[0]));
            }else if(Result.equals("16")){
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, Result, ResManager.loadKDString("指令提交成功，人行处理失败", "QueryCancleNoteReceivableImpl_10", "ebg-note-banks-icbc-cmp", new Object[0]));
            }
            
            // This runs whatever Result came back, as long as the header code was "0". It sends a
            // detail query synchronously through StatusUtil and stores that reply's BillState as
            // the note status. If getstatus throws, parse ends with that exception and returns
            // nothing.
            NoteReceivableInfo[] infos = request.getNotePayableInfosAsArray();
			String msg = ICBC_CMP_NotePacker.packQueryDetailXml(infos);
			String returnmsg = new StatusUtil().sendAndRecvMsg(msg);
			noteReceivableInfo.setNoteStatus(getstatus(infos,returnmsg));
        }
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
    
    /**
     * Reads a detail-query reply the same way parse reads its header, then returns the trimmed
     * BillState text from the out element. receivableInfos is not used. A header code other than
     * "0" becomes a service exception rather than a status.
     */
    public String getstatus(NoteReceivableInfo[] receivableInfos,String rsp){
    	String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rsp, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        if (!"0".equals(headRsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同步撤销结果失败。", "QueryCancleNoteReceivableImpl_11", "ebg-note-banks-icbc-cmp", new Object[0]));
        }else{
            Element out = eb.getChild("out");
            String result = out.getChildTextTrim("BillState");
            return result;
        }
    }
    
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Requests go to the bank servlet path as form-urlencoded bodies. These settings are
        // applied after super.configFactory has run.
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
    
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request){
    	NoteReceivableInfo info = request.getNoteReceivableInfos().get(0);
    	
    	// A note whose flag is "0" is handled entirely by the opa-package query implementation,
    	// and the context must be switched before that call. Any other flag value goes through the
    	// superclass doBiz.
    	if (info.getIsNewECDS().equals("0")){ //旧版
    		NewNoteUtil.changeExcontext();
    		kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle.QueryCancleNoteReceivableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.receivable.cancle.QueryCancleNoteReceivableImpl();
    		return impl.doBiz(request);
    	} else { //新版
    	 	return super.doBiz(request);
    	}
	}
}
