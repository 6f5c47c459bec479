/*
 * Issues a note payable to the bank over the ICBC CMP channel, one entry per batch. pack reads the
 * first entry, builds the issuing XML field by field, signs the serialised body and prepends the
 * message head. parse passes the reply to the shared payable parser. The issued note's status is
 * later looked up through QueryRegisterNotePayableImpl, which defaultQueryClass returns. doBiz
 * checks the first entry's ECDS flag first and, for "0", switches the context and hands the
 * request to the opa package's register class.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.register;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_NoteParser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Packer;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);
    @Override
    public long getBankInterval() {
        return 0;
    }
    @Override
    public int getBatchSize() {
        // A batch size of 1 matches pack, which reads only the first entry of each request.
        return 1;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "BIBANK";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票处理","RegisterNotePayableImpl_0", "ebg-note-banks-icbc-cmp");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] notePayableInfos = request.getNotePayableInfosAsArray();
        NotePayableInfo notePayableInfo = notePayableInfos[0];

        // The amount is logged twice, once raw and once after cent-to-yuan conversion, while
        // BillAmt below is built with the yuan-to-cent conversion.
        logger.info("register.amount:"+notePayableInfo.getAmount());
        logger.info("register.amount:"+ParserUtils.convertCentStr2Yuan(notePayableInfo.getAmount().toString()).toString());
        String DraftType = notePayableInfo.getDraftType();
        String TransCode = "";
        // AC01 selects transaction code BIBANK and AC02 selects BICORP. The code names both the
        // root and the message head, and the draft type itself also decides AcceptBranch and
        // TranType below.
        if(DraftType.equals("AC01"))
            TransCode = "BIBANK";
        else if(DraftType.equals("AC02"))
            TransCode = "BICORP";
        // The root carries the bank batch sequence id, while RefNo further down carries the bank
        // detail sequence id.
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(TransCode,notePayableInfo.getBankBatchSeqId());
        Element eb = JDomUtils.getChildElement(root, "eb");
        // 业务报文
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "BillType", notePayableInfo.getDraftType());
        JDomUtils.addChild(in, "BillAmt",ParserUtils.convertYuan2CentStr(notePayableInfo.getAmount()));

        /*测试时使用的出票日期，为空则按生产处理*/
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        // An empty signDate4Test bank parameter means production: today's date goes into
        // BillOpenDate and the current timestamp into SignTime. Otherwise the parameter value
        // supplies the date in both places, so the open date and the signing date agree.
        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if(isProduct)
            JDomUtils.addChild(in, "BillOpenDate", DateUtil.formatDate(new Date()));
        else
            JDomUtils.addChild(in, "BillOpenDate", signDate4Test);
        JDomUtils.addChild(in, "BillDueDate", notePayableInfo.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(in, "ReciteFlag", notePayableInfo.getTransferFlag());
        JDomUtils.addChild(in, "AccNo", notePayableInfo.getDrawerAccNo());
        JDomUtils.addChild(in, "AccName", notePayableInfo.getDrawerAccName());

        //银票取出票账号前8位，11020275需写为11020270
        //若为商票这个字段填空字符串
        if(DraftType.equals("AC02"))
            JDomUtils.addChild(in, "AcceptBranch", "");
        else {
            // The drawer account must have at least 8 characters, or substring throws. Only that
            // 8-character prefix is sent, with 11020275 replaced by 11020270 as the comment above
            // requires.
            String num = notePayableInfo.getDrawerAccNo().substring(0,8);
            if(num.equalsIgnoreCase("11020275"))
                num = "11020270";
            JDomUtils.addChild(in, "AcceptBranch", num);
        }

        //银票出票时TranType填0，商票留空
        if(DraftType.equals("AC01"))
        {
            JDomUtils.addChild(in, "TranType", "0");
            JDomUtils.addChild(in, "AgreeNo", "");
        }
        else {
            JDomUtils.addChild(in, "TranType", "");
            JDomUtils.addChild(in, "AgreeNo", "");
        }
        JDomUtils.addChild(in, "RecAccName", notePayableInfo.getPayeeAccName());
        // SysFlag is 1 only when the payee bank name is present and SameBankUtil returns "1" for
        // it under the current bank version. A null name skips the lookup and gives 0.
        boolean isSameBank = false;
        if (notePayableInfo.getPayeeBankName() != null
                && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), notePayableInfo.getPayeeBankName()).equals("1"))
            isSameBank = true;
        if (isSameBank) {
            JDomUtils.addChild(in, "SysFlag", "1");
        } else {
            JDomUtils.addChild(in, "SysFlag", "0");
        }
        JDomUtils.addChild(in, "RecBankName", notePayableInfo.getPayeeBankName());
        JDomUtils.addChild(in, "RecCityName", notePayableInfo.getPayeeCity());
        // The payee CNAPS number is trimmed, so it must not be null here.
        JDomUtils.addChild(in, "RecBankNo", notePayableInfo.getPayeeBankCnaps().trim());
        JDomUtils.addChild(in, "RecAccNo", notePayableInfo.getPayeeAccNo());

        boolean AccptFlag = true;
        // Matching drawer and acceptor account numbers give AccptFlag 1, and every acceptor field
        // is then sent empty. Otherwise AccptFlag 2 sends the acceptor's name, account, bank name
        // and trimmed CNAPS number, with AccptrIsIcbc worked out the same way as SysFlag.
        if(!StringUtils.equals(notePayableInfo.getDrawerAccNo(), notePayableInfo.getAcceptorAccNo()))
            AccptFlag = false;
        if(AccptFlag)
        {
            JDomUtils.addChild(in, "AccptFlag", "1");
            //出票人即承兑人时填空
            JDomUtils.addChild(in, "AccptrAccName", "");
            JDomUtils.addChild(in, "AccptrAccNo", "");
            JDomUtils.addChild(in, "AccptrIsIcbc", "");
            //出票人即承兑人时银行名称为空串，不应为null
            JDomUtils.addChild(in, "AccptrBankName", "");
            JDomUtils.addChild(in, "AccptrBankNo", "");
        }
        else
        {
            JDomUtils.addChild(in, "AccptFlag", "2");
            JDomUtils.addChild(in, "AccptrAccName", notePayableInfo.getAcceptorAccName());
            JDomUtils.addChild(in, "AccptrAccNo", notePayableInfo.getAcceptorAccNo());
            boolean isSameBankAccept = false;
            if (notePayableInfo.getAcceptorBankName() != null
                    && SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), notePayableInfo.getAcceptorBankName()).equals("1"))
                isSameBankAccept = true;
            if (isSameBankAccept)
                JDomUtils.addChild(in, "AccptrIsIcbc", "1");
            else
                JDomUtils.addChild(in, "AccptrIsIcbc", "0");
            JDomUtils.addChild(in, "AccptrBankName", notePayableInfo.getAcceptorBankName());
            JDomUtils.addChild(in, "AccptrBankNo", notePayableInfo.getAcceptorBankCnaps().trim());
        }
        JDomUtils.addChild(in, "AccptrAddr", "");//承兑人地址
        // No guarantor is sent: GuarntFlag is fixed at 0 and every guarantor field is empty.
        JDomUtils.addChild(in, "GuarntFlag","0");
        JDomUtils.addChild(in, "GuarntrAccName", "");
        JDomUtils.addChild(in, "GuarntrAccNo", "");
        JDomUtils.addChild(in, "GuarntrIsIcbc", "");
        JDomUtils.addChild(in, "GuarntrBankName", "");
        JDomUtils.addChild(in, "GuarntrBankNo", "");
        JDomUtils.addChild(in, "GuarntrAddr", "");
        JDomUtils.addChild(in, "AutoFlag", "0");

        //这个字段固定填1
        JDomUtils.addChild(in, "SignFlag", "1");

        JDomUtils.addChild(in, "ContractNo", "");
        JDomUtils.addChild(in, "UseCN", "");
        JDomUtils.addChild(in, "RepayAcct", "");
        JDomUtils.addChild(in, "Remark", notePayableInfo.getExplanation());
        JDomUtils.addChild(in, "RefNo", notePayableInfo.getBankDetailSeqId());//业务参考号
        JDomUtils.addChild(in, "FileName", "");
        JDomUtils.addChild(in, "FileSeq", "");
        JDomUtils.addChild(in, "SMSFlag", "");
        JDomUtils.addChild(in, "RecList", "");
        JDomUtils.addChild(in, "PhoneList", "");

        // Both branches give 17 characters when the test date has the 8-digit yyyyMMdd form. That
        // is 8 date digits plus 9 from HHmmssSSS, the same length as yyyyMMddHHmmssSSS.
        if(isProduct)
            JDomUtils.addChild(in, "SignTime", DateTimeUtils.format(new Date(), "yyyyMMddHHmmssSSS"));//电子签名时间 YYYYMMDDHHMMSSMMM
        else
            JDomUtils.addChild(in, "SignTime", signDate4Test + DateTimeUtils.format(new Date(), "HHmmssSSS"));
        JDomUtils.addChild(in, "ReqReserved1", "");//预留字段1
        String encoding = RequestContextUtils.getCharset();
        String reqstMsg = JDomUtils.root2String(root,encoding);
        // Signing works on the serialised body alone; the head for TransCode is added to the
        // signed result afterwards.
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);

        //加上报文头
        return ICBC_CMP_Packer.createMessageWithHeadNew(msgSigned,TransCode);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos =request.getNotePayableInfoList();
        // The request's own list is handed to the parser and returned as is.
        ICBC_CMP_NoteParser.parsePayable(notePayableInfos,responseStr);
        return notePayableInfos;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader(
                "Content-Type",
                "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        NotePayableInfo notePayableInfo = request.getNotePayableInfoList().get(0);
        if(notePayableInfo.getIsNewECDS().equals("0"))
        {
            // The context switch precedes delegation, so the opa class runs under it. Only the
            // first entry's flag decides the route for the whole request.
            NewNoteUtil.changeExcontext();
            kd.ebg.note.banks.icbc.opa.service.note.payable.register.RegisterNotePayableImpl impl =
                    new kd.ebg.note.banks.icbc.opa.service.note.payable.register.RegisterNotePayableImpl();
            return impl.doBiz(request);
        }
        return super.doBiz(request);
    }
}
