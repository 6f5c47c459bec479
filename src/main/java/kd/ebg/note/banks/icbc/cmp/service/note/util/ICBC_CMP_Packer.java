/*
 * Builds the outgoing request messages for the bank's cash-management interface and obtains their
 * signatures from a signing service. createICBCCMPRoot and createICBCCMPRootForPay build a
 * CMS/eb/pub XML skeleton, and callers add their own sections under eb. createMessageWithHead
 * wraps the serialized (optionally signed) XML in a key=value envelope. sign sends plaintext over
 * a sign connection and parses the reply. openConnection stores the connection in EBContext, and
 * send and recv read it back from there, so openConnection must run before either of them on the
 * SSL proxy path.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.SSLConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class ICBC_CMP_Packer {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_CMP_Packer.class);

    public ICBC_CMP_Packer() {
    }

    /**
     * The pub header takes CIS and ID from the bank parameters userID and authNo, and takes fSeqno
     * from the context's logger detail number, so every root built within one request context
     * shares that sequence number. The caller adds in/out elements under eb afterwards, as
     * NoteDetailPacker does.
     */
    public static Element createICBCCMPRoot(String transCode) {
        EBContext context = EBContext.getContext();
        String fSeqno = context.getLogger_detail_no();
        Element root = JDomUtils.createRoot("CMS");
        Element eb = JDomUtils.addChild(root, "eb");
        Element pub = JDomUtils.addChild(eb, "pub");
        JDomUtils.addChild(pub, "TransCode", transCode);
        IParameter parameter = context.getParameter();
        JDomUtils.addChild(pub, "CIS", parameter.getBankParameter("userID"));
        JDomUtils.addChild(pub, "BankCode", "102");
        JDomUtils.addChild(pub, "ID", parameter.getBankParameter("authNo"));
        // A non-empty signDate4Test replaces today's date and is copied as given, with no format
        // check. Otherwise TranDate is BASIC_ISO_DATE, which is eight digits, yyyyMMdd.
        String signDate4Test = parameter.getBankParameter("signDate4Test");
        if (StrUtil.isEmpty(signDate4Test)) {
            JDomUtils.addChild(pub, "TranDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        } else {
            // 测试用
            JDomUtils.addChild(pub, "TranDate", signDate4Test);
        }

        // TranTime has nine digits including milliseconds: 14:05:09.123 becomes "140509123".
        JDomUtils.addChild(pub, "TranTime", DateUtil.formatDate(new Date(), "HHmmssSSS"));
        JDomUtils.addChild(pub, "fSeqno", fSeqno);
        return root;
    }

    /**
     * Same header as createICBCCMPRoot, except fSeqno comes from the caller's bankBatchSeqId
     * instead of the context detail number.
     */
    public static Element createICBCCMPRootForPay(String transCode, String bankBatchSeqId) {
        EBContext context = EBContext.getContext();
        Element root = JDomUtils.createRoot("CMS");
        Element eb = JDomUtils.addChild(root, "eb");
        Element pub = JDomUtils.addChild(eb, "pub");
        JDomUtils.addChild(pub, "TransCode", transCode);
        IParameter parameter = context.getParameter();
        JDomUtils.addChild(pub, "CIS", parameter.getBankParameter("userID"));
        JDomUtils.addChild(pub, "BankCode", "102");
        JDomUtils.addChild(pub, "ID", parameter.getBankParameter("authNo"));
        String signDate4Test = parameter.getBankParameter("signDate4Test");
        if (StrUtil.isEmpty(signDate4Test)) {
            JDomUtils.addChild(pub, "TranDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        } else {
            // 测试用
            JDomUtils.addChild(pub, "TranDate", signDate4Test);
        }

        JDomUtils.addChild(pub, "TranTime", DateUtil.formatDate(new Date(), "HHmmssSSS"));
        JDomUtils.addChild(pub, "fSeqno", bankBatchSeqId);
        return root;
    }

    /**
     * Uses ICBC_VERSION_01 and zipFlag 0; createMessageWithHeadNew differs only in using
     * ICBC_VERSION_10.
     */
    public static String createMessageWithHead(String xmlcontent, String transCode) {
        return createMessageWithHead(xmlcontent, transCode, ICBC_CMP_Contants.ICBC_VERSION_01);
    }

    public static String createMessageWithHeadNew(String xmlcontent, String transCode) {
        return createMessageWithHead(xmlcontent, transCode, ICBC_CMP_Contants.ICBC_VERSION_10);
    }

    public static String createMessageWithHead(String xmlcontent, String transCode, String version) {
        return createMessageWithHead(xmlcontent, transCode, version, 0);
    }

    /**
     * Produces one string of the form
     * Version=v&TransCode=t&BankCode=102&GroupCIS=u&zipFlag=0&ID=a&PackageID=p&Cert=&reqData=<xml>.
     * Every value is appended raw, without escaping, and reqData comes last, so it is the only
     * field whose content can itself hold '&' or '=' while every field before it still splits
     * cleanly. PackageID is the context's logger detail number, the same value createICBCCMPRoot
     * puts in fSeqno.
     */
    public static String createMessageWithHead(String xmlcontent, String transCode, String version, int zipFlag) {
        EBContext context = EBContext.getContext();
        IParameter parameter = context.getParameter();
        String user_id = parameter.getBankParameter("userID");
        String auth_no = parameter.getBankParameter("authNo");
        String packageID = context.getLogger_detail_no();
        StringBuilder sb = new StringBuilder();
        sb.append("Version=").append(version).append("&");
        sb.append("TransCode=").append(transCode).append("&");
        sb.append("BankCode=").append("102").append("&");
        sb.append("GroupCIS=").append(user_id).append("&");
        sb.append("zipFlag=").append(zipFlag).append("&");
        sb.append("ID=").append(auth_no).append("&");
        sb.append("PackageID=").append(packageID).append("&");
        // Cert is always sent as an empty value.
        sb.append("Cert=").append("").append("&");
        sb.append("reqData=").append(xmlcontent);
        return sb.toString();
    }


    /**
     * Returns the text of body/sign from the signing service's reply. The headers are set on the
     * factory before createSignConnection, so they apply to that connection. Content-Length counts
     * bytes in the context charset, not characters: in a two-byte charset such as GBK, a
     * 10-character message with two Chinese characters is 12 bytes. Failures while writing or
     * reading are wrapped with the signing-error message, and anything escaping that is wrapped
     * again by the outer Throwable catch.
     */
    public static String sign(String reqstMsg) {
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            EBContext context = EBContext.getContext();

            String charsetName = context.getCharsetName();
            byte[] bytes = reqstMsg.getBytes(charsetName);

            factory.setHttpHeader("Content-Length", "" + bytes.length);
            factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");
            factory.setHttpHeader("Connection", "close");

            IConnection signConn = factory.createSignConnection();
            // This must run before send and recv, because on the SSL proxy path they take the
            // connection out of EBContext rather than from this local variable.
            openConnection(signConn);

            try (OutputStream os = signConn.getOutputStream()) {
                send(os, reqstMsg, "1");
                try (InputStream is = signConn.getInputStream()) {
                    // Double quotes are removed from the whole reply before it is parsed as XML.
                    String signResult = recv(is, "1").replaceAll("\"", "");
                    return parseSignRspMsg(signResult);
                } catch (Exception ex) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名异常", "ICBC_CMP_Packer_0", "ebg-note-banks-icbc-cmp", new Object[0]), ex);
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名异常", "ICBC_CMP_Packer_0", "ebg-note-banks-icbc-cmp", new Object[0]), e);
            }
        } catch (Throwable t) {
            throw EBExceiptionUtil.serviceException(t);
        }
    }

    /**
     * Each failure path has its own message: an empty reply; a reply containing "errorCode="
     * anywhere, whose whole text is reported; a missing body node; a missing sign node; or blank
     * sign text. The trimmed sign text is returned.
     */
    private static String parseSignRspMsg(String signRspMsg) {
        if (StrUtil.isEmpty(signRspMsg)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名失败，签名响应内容为空。", "ICBC_CMP_Packer_1", "ebg-note-banks-icbc-cmp", new Object[0]));
        }

        int index = signRspMsg.indexOf("errorCode=");
        if (-1 != index) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名失败,%s", "ICBC_CMP_Packer_8", "ebg-note-banks-icbc-cmp", new Object[0]), signRspMsg));
        }

        //返回消息应为格式良好的xml格式
        signRspMsg = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + signRspMsg;
        // The reply has an XML declaration prepended before parsing, and it is parsed as UTF-8
        // whatever charset was used to send it.
        Element root = JDomUtils.string2Root(signRspMsg, "UTF-8");

        Element body = root.getChild("body");
        if (null == body) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名失败，签名响应内容中没有body节点。", "ICBC_CMP_Packer_3", "ebg-note-banks-icbc-cmp", new Object[0]));
        }

        Element sign = body.getChild("sign");
        if (null == sign) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名失败，签名响应内容中没有sign节点。", "ICBC_CMP_Packer_4", "ebg-note-banks-icbc-cmp", new Object[0]));
        }

        String signed = sign.getTextTrim();
        if (StrUtil.isEmpty(signed)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名失败，签名响应内容中sign节点内容为空。", "ICBC_CMP_Packer_5", "ebg-note-banks-icbc-cmp", new Object[0]));
        }

        logger.info("签名成功");

        return signed;
    }

    /**
     * The connection is put into EBContext before it is opened, so the context holds it even when
     * openConnection fails. An IOException is rethrown as a service exception that carries its
     * message.
     */
    public static void openConnection(IConnection connection) {
        try {
            EBContext context = EBContext.getContext();
            context.setConnection(connection);
            connection.openConnection();
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("打开连接异常：%s。", "ICBC_CMP_Packer_9", "ebg-note-banks-icbc-cmp", new Object[0]), e.getMessage()), e);
        }
    }

    /**
     * 是否SSL代理，代理为空则不是SSL代理连接
     */
    public static boolean isSSLProxyConnection() {
        return EBContext.getContext().getProxyType() != null;
    }

    /**
     * With a proxy type set, the context connection is cast to SSLConnection, so it must be the
     * one stored by openConnection; otherwise the string is written straight to the stream with
     * IOUtils.
     */
    public static void send(OutputStream outputStream, String requestStr, String bizSeqId) {
        if (isSSLProxyConnection()) {
            SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
            connection.sendMsg(outputStream, requestStr);
        } else {
            IOUtils.sendFully(outputStream, requestStr);
        }
    }

    /**
     * On the proxy path, an exception with an empty message becomes a generic input-stream error.
     * An EBServiceException keeps its error code, and any other exception is rewrapped with its
     * own message.
     */
    public static String recv(InputStream inputStream, String bizSeqId) {
        if (isSSLProxyConnection()) {
            try {
                SSLConnection connection = (SSLConnection) EBContext.getContext().getConnection();
                return connection.getResponse(inputStream);
            } catch (Exception e) {
                if (StringUtils.isEmpty(e.getMessage())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取输入流异常。", "ICBC_CMP_Packer_7", "ebg-note-banks-icbc-cmp", new Object[0]), e);
                }
                if (e instanceof EBServiceException) {
                    throw EBExceiptionUtil.serviceException(e.getMessage(), ((EBServiceException) e).getErrorCode(), e);
                } else {
                    throw EBExceiptionUtil.serviceException(e.getMessage(), e);
                }
            }
        } else {
            return IOUtils.readFully(inputStream);
        }
    }
}
