/*
 * Synchronizes the outcome of a prompt-acceptance for a bill by querying the bill's state with the
 * QBIINFO transaction. doBiz sends requests marked "0" in isNewECDS to the OPA implementation and
 * all others to doBizNoPage. doBizNoPage packs a single-page request, sends it over a connection
 * from the configured factory and maps the returned bill state onto a PaymentState. Because the
 * batch size is 1, pack and parse only ever read the first info of a request.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.payable.accept;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Packer;
import kd.ebg.note.banks.icbc.cmp.service.note.util.ICBC_CMP_Parser;
import kd.ebg.note.banks.icbc.cmp.service.note.util.NewNoteUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class AcceptNotePayableImpl extends AbstractNotePayableImpl {
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(AcceptNotePayableImpl.class);

    /**
     * No waiting interval is requested between bank calls.
     */
    public long getBankInterval() {
        return 0;
    }

    /**
     * With one info per batch, pack can safely take index 0 and parse can update only index 0.
     */
    public int getBatchSize() {
        return 1;
    }

    /**
     * Names QueryAcceptNotePayableImpl as the query implementation for this business.
     */
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryAcceptNotePayableImpl.class;
    }

    public String getDeveloper() {
        return "";
    }


    public String getBizCode() {
        // Uses the same code as the endorsement query, because the acceptance result is read from
        // the bill-information query.
        return "QBIINFO";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑","AcceptNotePayableImpl_0","ebg-note-banks-icbc-cmp",new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Every NotePayableInfo is accepted by this implementation.
        return true;
    }

    /**
     * The pageTag argument is ignored and NextTag is always empty, so only the first page of the
     * bill information is requested. The request carries only the bill number of the first info.
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] notePayableInfos = request.getNotePayableInfosAsArray();
        NotePayableInfo notePayableInfo = notePayableInfos[0];

        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QBIINFO");
        Element eb = JDomUtils.getChildElement(root, "eb");
        Element in = JDomUtils.addChild(eb, "in");
        JDomUtils.addChild(in, "BillNo", notePayableInfo.getBillNo());
        JDomUtils.addChild(in, "NextTag", "");
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");

        String encoding = RequestContextUtils.getCharset();
        String reqstMsg = JDomUtils.root2String(root, encoding);

        return ICBC_CMP_Packer.createMessageWithHead(reqstMsg, "QBIINFO");
    }

    /**
     * When the header code is not "0", every info in the request is set to UNKNOWN rather than
     * failed. Each gets the "sync acceptance result failed" text plus the bank's own response
     * message, so the outcome stays open. Otherwise only the first info is updated from BillState.
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        Element eb = JDomUtils.getChildElement(root, "eb");
        Element pub = JDomUtils.getChildElement(eb, "pub");

        //解析Header
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        String bankStatus = "<RetCode>" + headRsp.getResponseCode() + "</RetCode>";

        if (!"0".equals(headRsp.getResponseCode())) {
            //请求状态异常
            //服务端返回错误的响应。
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("同步承兑结果失败","AcceptNotePayableImpl_1","ebg-note-banks-icbc-cmp",new Object[0]),
                    headRsp.getResponseMessage());
            return notePayableInfos;
        }

        //获取票据状态
        Element out = JDomUtils.getChildElement(eb, "out");
        String BillState = JDomUtils.getChildText(out, "BillState");
        // The raw bank state is stored before mapping, so even unrecognized codes remain visible
        // on the info.
        info.setNoteStatus(BillState);
        //020001 : 提示承兑待签收
        //020006 : 指令提交成功，人行处理成功
        if ("020001".equals(BillState)) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED,
                    "020001",ResManager.loadKDString("提示承兑待签收","AcceptNotePayableImpl_2","ebg-note-banks-icbc-cmp",new Object[0]));
        } else if ("020006".equals(BillState)) {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS,
                    "020006", ResManager.loadKDString("指令提交成功，人行处理成功","AcceptNotePayableImpl_3","ebg-note-banks-icbc-cmp",new Object[0]));
        } else {
            EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN,
                    "", ResManager.loadKDString("交易状态未知","AcceptNotePayableImpl_4","ebg-note-banks-icbc-cmp",new Object[0]));
        }
        return notePayableInfos;
    }

    @Override
    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request) {
        try {
            // Passing null is harmless because pack never reads the tag.
            String requestStr = pack(request, null);
            ConnectionFactory factory = getConnectionFactory();

            IConnection connection = getConnection(factory);
            openConnection(connection);
            // Both streams are closed by try-with-resources. The inner catch covers receiving and
            // parsing, and this outer catch covers sending and opening the output stream.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    return new EBBankNotePayableResponse(parse(request, responseStr));
                } catch (Throwable te) {
                    logger.error("发送异常：" + te.getMessage());
                    // No exception reaches the caller from here. The throwable is recorded in
                    // EBContext through setThrowableAfterSend, and null is returned instead of a
                    // response.
                    EBContext.getContext().setThrowableAfterSend(te);
                    return null;
                }
            } catch (Throwable t) {
                logger.error("发送异常：" + t.getMessage());
                EBContext.getContext().setThrowableAfterSend(t);
                return null;
            }

        } catch (Exception e) {
            // Failures in pack, in building the factory or connection, or in opening the
            // connection take this path. They are recorded in the same way, and the method returns
            // null.
            logger.error("发送异常：" + e.getMessage());
            EBContext.getContext().setThrowableAfterSend(e);
            return null;
        }
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setUri("/servlet/ICBCCMPAPIReqServlet");
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        NotePayableInfo notePayableInfo = request.getNotePayableInfoList().get(0);
        //"0"代表老版本，需要使用OPA包 ；"1"代表新版本，使用新版本CMP包
        if (notePayableInfo.getIsNewECDS().equals("0")){
          // changeExcontext is called before delegating. The OPA implementation then handles the
          // whole request with its own packing, sending and parsing.
          NewNoteUtil.changeExcontext();
          kd.ebg.note.banks.icbc.opa.service.note.payable.accept.AcceptNotePayableImpl acceptNotePayable =
                  new kd.ebg.note.banks.icbc.opa.service.note.payable.accept.AcceptNotePayableImpl();
          return acceptNotePayable.doBiz(request);
        }
        return doBizNoPage(request);
    }
}
