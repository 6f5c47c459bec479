/*
 * Builds the XML request messages for issuing a payable note and for the status and detail queries
 * on payable and receivable notes. Each method takes a root from ICBC_CMP_Packer and adds an in
 * element under its eb child. That element is filled with fields from a single note, which for
 * array parameters is element 0, while later entries are ignored. The tree is then serialized in
 * the request charset and wrapped with a head for the transaction code. Only packPay signs the
 * serialized body before the head is added. Request fields this code does not fill are still
 * emitted as empty elements.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class ICBC_CMP_NotePacker {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_CMP_NotePacker.class);
    /**
     * Reads notePayableInfos[0] without checking the length, so an empty array throws
     * ArrayIndexOutOfBoundsException. The root is created with the note's bank batch sequence id.
     */
    public static String packPay(NotePayableInfo[] notePayableInfos, String transCode) {
        NotePayableInfo notePayableInfo = notePayableInfos[0];

        // These two log lines only record the amount; the value actually sent is computed
        // separately for BillAmt below.
        logger.info(transCode+",amount:" + notePayableInfo.getAmount());
        logger.info(transCode+",BillAmt:" + ParserUtils.convertCentStr2Yuan(notePayableInfo.getAmount()
                .toString()).toString());
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(transCode,notePayableInfo.getBankBatchSeqId()); //创建树结构
        
        //创建子树
        Element eb = JDomUtils.getChildElement(root,"eb");
        Element in = JDomUtils.addChild(eb,"in");
        JDomUtils.addChild(in,"BillNo",notePayableInfo.getBillNo());
        JDomUtils.addChild(in,"BillOpenName",notePayableInfo.getDrawerAccName());
        // The drawer account number is written twice, as BillOpenAcc and again as AccNo.
        JDomUtils.addChild(in,"BillOpenAcc",notePayableInfo.getDrawerAccNo());
        JDomUtils.addChild(in,"AccNo",notePayableInfo.getDrawerAccNo());
        // As the existing marker says, this field is in cents, so the amount goes through the
        // yuan-to-cent conversion before being sent.
        JDomUtils.addChild(in,"BillAmt",ParserUtils.convertYuan2CentStr(notePayableInfo.getAmount()));//分！！！！！！！
        JDomUtils.addChild(in,"SignFlag","");
        JDomUtils.addChild(in,"Addr","");
        JDomUtils.addChild(in,"RejectReason","");
        JDomUtils.addChild(in,"RejectRemark","");
        JDomUtils.addChild(in,"SMSFlag","");
        JDomUtils.addChild(in,"RecList","");
        JDomUtils.addChild(in,"PhoneList","");
        
        // When the signDate4Test bank parameter is empty, SignTime is the full current timestamp
        // to milliseconds (17 digits). Otherwise the parameter value replaces the date part and is
        // followed by the current HHmmssSSS, so an 8-character value keeps the same 17-character
        // length.
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if (isProduct){
    		JDomUtils.addChild(in,"SignTime", DateTimeUtils.format(new Date(), "yyyyMMddHHmmssSSS"));
    	}else{
    		JDomUtils.addChild(in,"SignTime", signDate4Test + DateTimeUtils.format(new Date(), "HHmmssSSS"));
    	}
        
        JDomUtils.addChild(in,"ReqReserved1","");
        JDomUtils.addChild(in,"ReqReserved2","");

        //签名
        String encoding = RequestContextUtils.getCharset();
        // The signature is computed over this string, so every element must be added to the tree
        // before this point.
        String reqstMsg = JDomUtils.root2String(root,encoding);
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);

        // The head wraps the signed text rather than the plain XML built above.
        return ICBC_CMP_Packer.createMessageWithHead(msgSigned,transCode);

    }

    /**
     * Queries one payable's status by its bank detail sequence id, sent as RefNo, with QryfSeqno
     * left blank; the by-batch variant below does the reverse and sends no RefNo.
     */
    public static String packQueryStatusXml(NotePayableInfo[] notePayableInfos,String transCode) {
        // 树结构
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        //创建子树
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb,"in");
        JDomUtils.addChild(in,"QryfSeqno","");
        JDomUtils.addChild(in,"QrySerialNo","");
        JDomUtils.addChild(in,"RefNo",notePayableInfos[0].getBankDetailSeqId());
        JDomUtils.addChild(in,"ReqReserved1","");
        JDomUtils.addChild(in,"ReqReserved2","");

        //报文组装
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);

        return   ICBC_CMP_Packer.createMessageWithHead(requestMessage,transCode);

    }

    /**
     * Keys the status query on the first payable's bank batch sequence id in QryfSeqno; no RefNo
     * element is added.
     */
    public static String packQueryStatusXmlByBatchSeqId(NotePayableInfo[] notePayableInfos,String transCode) {
        // 树结构
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        //创建子树
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb,"in");
        JDomUtils.addChild(in,"QryfSeqno",notePayableInfos[0].getBankBatchSeqId());
        JDomUtils.addChild(in,"QrySerialNo","");
        JDomUtils.addChild(in,"ReqReserved1","");
        JDomUtils.addChild(in,"ReqReserved2","");

        //报文组装
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);

        return   ICBC_CMP_Packer.createMessageWithHead(requestMessage,transCode);

    }

    /**
     * Receivable counterpart of packQueryStatusXmlByBatchSeqId, also keyed by the batch sequence id.
     */
    public static String packQueryStatusXml(NoteReceivableInfo[] receivableInfos,String transCode) {

        // 树结构
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);
        //创建子树
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb,"in");
        JDomUtils.addChild(in,"QryfSeqno",receivableInfos[0].getBankBatchSeqId());
        JDomUtils.addChild(in,"QrySerialNo","");
        JDomUtils.addChild(in,"ReqReserved1","");
        JDomUtils.addChild(in,"ReqReserved2","");

        //报文组装
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);

        return   ICBC_CMP_Packer.createMessageWithHead(requestMessage,transCode);

    }

    /**
     * Detail queries take no transaction-code parameter; QBIINFO is passed both to the root and to
     * the head. This overload keys the query on the BillNo of the first receivable.
     */
    public static String packQueryDetailXml(NoteReceivableInfo[] receivableInfos){
        // 树结构
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIINFO");
        //创建子树
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb,"in");
        JDomUtils.addChild(in,"BillNo",receivableInfos[0].getBillNo());
        JDomUtils.addChild(in,"NextTag","");
        JDomUtils.addChild(in,"ReqReserved1","");
        JDomUtils.addChild(in,"ReqReserved2","");

        //报文组装
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);

        return ICBC_CMP_Packer.createMessageWithHead(requestMessage,"QBIINFO");
    }

    /**
     * Same QBIINFO message as the array overload, but built from one receivable passed directly,
     * so no array indexing is involved.
     */
    public static String packQueryDetailXml(NoteReceivableInfo receivableInfos){
        // 树结构
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIINFO");
        //创建子树
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb,"in");
        JDomUtils.addChild(in,"BillNo",receivableInfos.getBillNo());
        JDomUtils.addChild(in,"NextTag","");
        JDomUtils.addChild(in,"ReqReserved1","");
        JDomUtils.addChild(in,"ReqReserved2","");

        //报文组装
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);

        return ICBC_CMP_Packer.createMessageWithHead(requestMessage,"QBIINFO");
    }

    /**
     * Payable counterpart of the receivable detail query, sending the first payable's BillNo under
     * the same QBIINFO code.
     */
    public static String packQueryDetailPayableXml(NotePayableInfo[] notePayableInfos){
        // 树结构
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIINFO");
        //创建子树
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb,"in");
        JDomUtils.addChild(in,"BillNo",notePayableInfos[0].getBillNo());
        JDomUtils.addChild(in,"NextTag","");
        JDomUtils.addChild(in,"ReqReserved1","");
        JDomUtils.addChild(in,"ReqReserved2","");

        //报文组装
        String encoding = RequestContextUtils.getCharset();
        String requestMessage = JDomUtils.root2String(root, encoding);

        return ICBC_CMP_Packer.createMessageWithHead(requestMessage,"QBIINFO");
    }
}
