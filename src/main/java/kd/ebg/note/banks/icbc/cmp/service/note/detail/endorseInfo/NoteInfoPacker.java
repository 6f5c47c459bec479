/*
 * Builds the QBIINFO request for one bill number and page tag. The eb/in block carries BillNo,
 * NextTag and two empty reserved fields, and is serialized with the request-context charset and
 * then wrapped with the message head.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.detail.endorseInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Packer;

import org.jdom2.Element;

public class NoteInfoPacker {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoPacker.class);

    public NoteInfoPacker() {

    }

    /**
     * @param billNo  票号
     * @param pageTag 分页
     */
    public String packNoteInfoRequest(String billNo, String pageTag) {
        // The root from ICBC_CMP_Packer already contains eb, so eb is looked up here rather than
        // added.
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIINFO");
        Element eb = JDomUtils.getChildElement(root, "eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "BillNo", billNo);
        // An empty tag asks for the first page, and a tag taken from an earlier reply asks for the
        // page after it.
        JDomUtils.addChild(in, "NextTag", pageTag);
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");

        String encoding = RequestContextUtils.getCharset();
        String reqstMsg = JDomUtils.root2String(root, encoding);

        return ICBC_CMP_Packer.createMessageWithHead(reqstMsg, "QBIINFO");
    }

}
