/*
 * Sends a sign-in or refusal for one receivable note to the bank and reads the reply back onto the
 * request's records. doBiz routes on the first record's getIsNewECDS value. "0" delegates to the
 * opa implementation after NewNoteUtil.changeExcontext(). Otherwise the base flow runs: pack
 * builds and signs an XML message, it is sent over the connection set by configFactory, and the
 * reply goes to parse. defaultQueryClass points at QuerySigninNoteReceivableImpl, whose
 * transaction codes mirror these with a Q prefix.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.receivable.signin;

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

/**
 * 票据签收(含签收,拒签)
 */
public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    public long getBankInterval() {
        return 0;
    }


    /**
     * pack reads only noteReceivableInfos.get(0), and the BSACPT body fixes TotalNum to "1", so
     * one record per request matches what gets packed.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QuerySigninNoteReceivableImpl.class;
    }


    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("票据签收", "SigninNoteReceivableImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo payInfo) {
        return true;
    }

    /**
     * The transaction code comes from the first record's operation code: "10" gives BSENDO, "20"
     * gives BSPPAY, "02" gives BSACPT, and anything else, null included, keeps BSPCOL. Code "02"
     * builds a TotalNum/TotalAmt header plus one rd row and is wrapped with
     * createMessageWithHeadNew. Every other code builds flat fields under in and is wrapped with
     * createMessageWithHead.
     */
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String loggerID) {
        List<NoteReceivableInfo>  noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        NoteReceivableInfo     noteReceivableInfo          = noteReceivableInfos.get(0);
        String code = noteReceivableInfo.getOperationCode();
        String TransCode = "BSPCOL";
        if("10".equals(code)){
            TransCode = "BSENDO";
        }else if("20".equals(code)){
            TransCode = "BSPPAY";
        }else if("02".equals(code)){
            TransCode = "BSACPT";
        }

        if("02".equals(code)){//本票见票回复(即期本票) 交易代码：BSACPT
            Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(TransCode, noteReceivableInfo.getBankBatchSeqId());
            Element eb = JDomUtils.getChildElement(root, "eb");
            Element in = JDomUtils.addChild(eb, "in");
            //这里只能传一条信息
            JDomUtils.addChild(in, "TotalNum", "1");
            // TotalAmt is in cents, like BillAmt below.
            JDomUtils.addChild(in, "TotalAmt", ParserUtils.convertYuan2CentStr(noteReceivableInfo.getAmount()));
            // When the signDate4Test bank parameter is set, its text replaces the date part of
            // SignTime, and the current HHmmssSSS (9 digits) is appended. An 8-character value
            // therefore yields the same 17-character layout as yyyyMMddHHmmssSSS.
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            if(StringUtils.isEmpty(signDate4Test)){
                JDomUtils.addChild(in, "SignTime", DateTimeUtils.format(new Date(), "yyyyMMddHHmmssSSS"));;
            }else{
                JDomUtils.addChild(in, "SignTime", signDate4Test+DateTimeUtils.format(new Date(), "HHmmssSSS"));;
            }

            // The single rd row is numbered with iSeqno "1". The optional fields after BillAmt are
            // still sent, as empty elements or fixed "2" flags.
            Element rd = JDomUtils.addChild(in, "rd");
            JDomUtils.addChild(rd, "iSeqno", "1");
            JDomUtils.addChild(rd, "BillNo",noteReceivableInfo.getBillNo());
            JDomUtils.addChild(rd, "BillSerialNo", "");
            JDomUtils.addChild(rd, "BillOpener", noteReceivableInfo.getRegisterNmae());
            JDomUtils.addChild(rd, "BillOpenAcct", noteReceivableInfo.getRegisterAcno());
            JDomUtils.addChild(rd, "Account", noteReceivableInfo.getDrawerAccNo());
            // Amounts are held in yuan and sent as cent strings. Here and in TotalAmt the same
            // conversion is applied to the same amount, so the two always agree.
            JDomUtils.addChild(rd, "BillAmt", ParserUtils.convertYuan2CentStr(noteReceivableInfo.getAmount()));
            JDomUtils.addChild(rd, "IfDateHintTicket", "2");
            JDomUtils.addChild(rd, "HintTicketDate", "");
            JDomUtils.addChild(rd, "IfDatePayHint", "2");
            JDomUtils.addChild(rd, "PayHintDate", "");
            JDomUtils.addChild(rd, "DrwguarntrAddress", "");
            JDomUtils.addChild(rd, "AccptrCreditLV", "");
            JDomUtils.addChild(rd, "AccptrRateAgency", "");
            JDomUtils.addChild(rd, "AccptrRateMaturity", "");
            JDomUtils.addChild(rd, "Notes", "");
            JDomUtils.addChild(rd, "ProtestReason", "");
            JDomUtils.addChild(rd, "ProtestNotes", "");
            JDomUtils.addChild(rd, "ByResourcerName", "");
            JDomUtils.addChild(rd, "ByResourcerAcct", "");
            JDomUtils.addChild(rd, "ByResourcerBank", "");
            JDomUtils.addChild(rd, "IfMessage", "");
            JDomUtils.addChild(rd, "MessagRange", "");
            JDomUtils.addChild(rd, "PhoneNOList", "");

            // The XML is serialized with the request context's charset. That string is what gets
            // signed and then wrapped together with the transaction code.
            String encoding = RequestContextUtils.getCharset();
            String reqstMsg = JDomUtils.root2String(root, encoding);

            String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
            // This path wraps with createMessageWithHeadNew; the non-"02" path below uses
            // createMessageWithHead.
            return ICBC_CMP_Packer.createMessageWithHeadNew(msgSigned, TransCode);
        }else{
            Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(TransCode, noteReceivableInfo.getBankBatchSeqId());
            Element eb = JDomUtils.getChildElement(root, "eb");
            Element in = JDomUtils.addChild(eb, "in");

            JDomUtils.addChild(in, "BillNo",noteReceivableInfo.getBillNo());
            JDomUtils.addChild(in, "BillOpenName", noteReceivableInfo.getRegisterNmae());
            JDomUtils.addChild(in, "BillOpenAcc", noteReceivableInfo.getRegisterAcno());
            JDomUtils.addChild(in, "AccNo", noteReceivableInfo.getDrawerAccNo());
            JDomUtils.addChild(in, "BillAmt", ParserUtils.convertYuan2CentStr(noteReceivableInfo.getAmount()));
            // SignFlag is sent exactly as getOtherInfo returns it, and the same value chooses the
            // branch below.
            JDomUtils.addChild(in, "SignFlag", noteReceivableInfo.getOtherInfo());

            // SU00 为签收，其余按拒签处理
            if("SU00".equals(noteReceivableInfo.getOtherInfo())){
                JDomUtils.addChild(in, "Addr", "");
                JDomUtils.addChild(in, "RejectReason", "");
                JDomUtils.addChild(in, "RejectRemark", "");

            }else{
                JDomUtils.addChild(in, "Addr", "");
                // Every value other than "SU00", null included, sends this fixed reject reason
                // code. Addr and RejectRemark stay empty on both branches.
                JDomUtils.addChild(in, "RejectReason", "DC08");
                JDomUtils.addChild(in, "RejectRemark", "");
            }

            JDomUtils.addChild(in, "SMSFlag", "");    //签收短信发送标志
            JDomUtils.addChild(in, "RecList", "");
            JDomUtils.addChild(in, "PhoneList", ""); //签收短信通知电话号码 序列
            // SignTime follows the same signDate4Test rule as the "02" branch: the parameter value
            // is prefixed to the current HHmmssSSS, otherwise the full current timestamp is used.
            String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
            if(StringUtils.isEmpty(signDate4Test)){
                JDomUtils.addChild(in, "SignTime",  DateTimeUtils.format(new Date(), "yyyyMMddHHmmssSSS"));//签收时间 String
            }else{
                JDomUtils.addChild(in, "SignTime", signDate4Test+DateTimeUtils.format(new Date(), "HHmmssSSS"));//签收时间 String
            }
            JDomUtils.addChild(in, "ReqReserved1", "");
            JDomUtils.addChild(in, "ReqReserved2", "");

            String encoding = RequestContextUtils.getCharset();
            String reqstMsg = JDomUtils.root2String(root, encoding);

            String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);
            return ICBC_CMP_Packer.createMessageWithHead(msgSigned, TransCode);
        }
    }


    /**
     * The request's own list is filled in place by parsePay and returned as is, so the results
     * land on the records that were packed.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String packXml) {
        List<NoteReceivableInfo> noteReceivableInfo = bankNoteReceivableRequest.getNoteReceivableInfos();
        ICBC_CMP_NoteParser.parsePay(noteReceivableInfo, packXml);
        return noteReceivableInfo;
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // Base setup runs first, then the URI and the form-encoded Content-Type header are set on
        // top. The query class uses the same settings.
        super.configFactory(connectionFactory);
        connectionFactory.setUri("/servlet/ICBCCMPAPIReqServlet");
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }


    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest bankNoteReceivableRequest) {
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
        String version = noteReceivableInfo.getIsNewECDS();

        // The route check reads only the first record, whose flag must be non-null. For "0", the
        // context is switched before the opa implementation is created, and that implementation
        // receives the whole request unchanged.
        if(version.equals("0")){//工行走opa接口
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.receivable.signin.SigninNoteReceivableImpl impl = new kd.ebg.note.banks.icbc.opa.service.note.receivable.signin.SigninNoteReceivableImpl();
            return impl.doBiz(bankNoteReceivableRequest);
        }else{//走cmp接口
            return super.doBiz(bankNoteReceivableRequest);
        }
    }



}
