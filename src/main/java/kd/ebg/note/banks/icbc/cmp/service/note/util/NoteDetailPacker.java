/*
 * Builds note-detail query messages. Both methods start from ICBC_CMP_Packer.createICBCCMPRoot,
 * add sections under eb, serialize the XML in the request charset and wrap it with
 * createMessageWithHead. packNoteDetailRequset signs the XML first, while
 * packNoteDetailReplyRequset wraps the serialized XML as it is.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;

import org.jdom2.Element;

public class NoteDetailPacker {
    public NoteDetailPacker() {
    }


    /**
     * The transaction code and OpType come from the caller and the account is the given AccNo.
     * DateType, the date range and the amount range are all sent as empty elements, and NextTag
     * carries the paging tag.
     */
    public String packNoteDetailReplyRequset(BankNoteDetailRequest request ,String pageTag,BankAcnt  ancAcnt,String transCode,String opType) {
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);

        Element eb = JDomUtils.getChildElement(root, "eb");

        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "OpType", opType);
        JDomUtils.addChild(in, "DateType", "");
        JDomUtils.addChild(in, "BeginDate", "");
        JDomUtils.addChild(in, "EndDate", "");
        JDomUtils.addChild(in, "AccNo", ancAcnt.getAccNo());
        JDomUtils.addChild(in, "MinAmt", "");
        JDomUtils.addChild(in, "MaxAmt", "");
        JDomUtils.addChild(in, "NextTag", pageTag);
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        String encoding = RequestContextUtils.getCharset();
        String reqstMsg =  JDomUtils.root2String(root, encoding);


        return ICBC_CMP_Packer.createMessageWithHead(reqstMsg,  transCode);

    }


    /**
     * Queries a single note by the note number in the request body under the transaction code
     * QBIINFO, and puts NextTag under out rather than in.
     */
    public String packNoteDetailRequset(BankNoteDetailRequest request, String pageTag,BankAcnt  ancAcnt) {
        String transCode = "QBIINFO";
        Element root = ICBC_CMP_Packer.createICBCCMPRoot(transCode);

        Element eb = JDomUtils.getChildElement(root, "eb");

        Element in = JDomUtils.addChild(eb, "in");
        Element out = JDomUtils.addChild(eb, "out");
        JDomUtils.addChild(in, "BillNo", request.getBody().getNoteNo());
        JDomUtils.addChild(out, "NextTag", pageTag);
        JDomUtils.addChild(out, "ReqReserved1", "");
        JDomUtils.addChild(out, "ReqReserved2", "");
        String encoding = RequestContextUtils.getCharset();
        String reqstMsg =  JDomUtils.root2String(root, encoding);
        // sign opens its own connection and stores it in EBContext, replacing any connection the
        // context held before.
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);

        return ICBC_CMP_Packer.createMessageWithHead(msgSigned, transCode);

    }



}
