/*
 * Collects the back-side (endorsement) records of one bill from the bank, one page at a time. Each
 * round builds a request with NoteInfoPacker and sends it through the inherited doBussiness call.
 * It then adds the records NoteInfoParser reads from the reply and asks NoteInfoDetailPage for the
 * next page tag. The loop stops once that tag comes back empty. configFactory points the
 * connection at the bank servlet and sets a form-urlencoded content type.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.detail.endorseInfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseInfoImpl extends AbstractNoteDetailImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * The result is the concatenation of every page in bank order. If any page fails, the pages
     * already gathered are dropped: the bill number is logged and the cause is rethrown as a
     * service exception.
     */
    public List<NoteSidesInfo> getMessage(String billNo) {
        List<NoteSidesInfo> list = new ArrayList<>();
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            NoteInfoParser parser = new NoteInfoParser();
            NoteInfoDetailPage page = new NoteInfoDetailPage();
            String pageTag = page.getFirstPageTag();
            String rspStr = "";
            // A do-while is used so the first request always goes out with the empty first-page
            // tag. For example, if the bank answers with tag "A" and then with an empty tag,
            // exactly two requests are sent and the list holds both pages.
            do {
                String rqstStr = packer.packNoteInfoRequest(billNo, pageTag);
                logger.info("发送数据" + rqstStr);
                rspStr = super.doBussiness(rqstStr);
                list.addAll(parser.parseNoteInfoResponse(rspStr));
                //获取下一页的pageTag
                pageTag = page.getNextPageTag(rspStr, pageTag);

            } while (!page.isLastPage(rspStr, pageTag));
            return list;
        } catch (Exception e) {
            logger.error("票号为：{}的背面信息查询异常，请后续手动同步", billNo);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String pageTag) {
        return null;
    }

    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String responseStr) {
        return null;
    }
    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base configuration is applied first, and then the URI and content-type header are
        // set on top of it.
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}
