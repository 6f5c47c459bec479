/*
 * Describes the ICBC_CMP bank version to the note framework through the BankMetaDataCollector
 * methods. These return descriptive metadata with a concurrency limit read from a JVM system
 * property, the login fields to be filled in, the note service implementation classes, no
 * sequence-ID creators, and a property config. Each method builds a new list or object on every
 * call, and no state is kept between calls. The public constants are the keys under which four of
 * the login fields are declared.
 */
package kd.ebg.note.banks.icbc.cmp.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.icbc.cmp.service.note.NotePayablePretreatImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.NoteReceivablePretreatImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.detail.NoteDetailImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle.CancleNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.cancle.QueryCancleNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.receive.QueryReceiveNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.register.QueryRegisterNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.register.RegisterNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.revocation.QueryRevocationNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.payable.revocation.RevocationNotePayableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.cancle.CancleNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.cancle.QueryCancleNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.discount.DiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.endorse.EndorseNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.endorse.QueryEndorseNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.payment.PaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.payment.QueryPaymentNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.pledge.NoteReceivablePledgeImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.pledge.QueryPledgeNoteReceivaleImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.signin.QuerySigninNoteReceivableImpl;
import kd.ebg.note.banks.icbc.cmp.service.note.receivable.signin.SigninNoteReceivableImpl;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.note.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.note.common.framework.properties.BankPropertyConfig;

public class IcbcCmpMetaDataImpl implements BankMetaDataCollector {

    /**
     * USER_ID and AUTH_NO are the keys of the first two login fields declared in
     * getBankLoginConfig.
     */
    public static final String USER_ID = "userID";//集团CIS号
    public static final String AUTH_NO = "authNo";//证书ID
    /**
     * The key's value equals the constant's name; its field is labelled as the signing time for
     * payments in the ICBC test environment, in YYYYMMDD format.
     */
    public static final String signDate4Test = "signDate4Test";
    /**
     * Key of the last login field; its hint asks for the new note front-end machine code when the
     * new note interface is to be called from this version.
     */
    public static final String note_bank_login_id = "note_bank_login_id";//新版票据前置机编号

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {

        // Builds the property key ICBC_CMP_concurrentCount, so starting the JVM with
        // -DICBC_CMP_concurrentCount=5 makes the reported count 5.
        String icbc = "ICBC_CMP" + "_concurrentCount";
        // The count stays 0 when the property is unset or empty, and also when parsing fails,
        // because the NumberFormatException from a value like "abc" is caught and dropped; a
        // negative value such as "-3" parses and is passed on unchanged.
        int concurrentCount = 0;
        try {
            String keyvalue = System.getProperty(icbc);
            if (!StringUtils.isEmpty(keyvalue)) {
                concurrentCount = Integer.parseInt(keyvalue);
            }
        } catch (Exception e) {
            //ignore
        }
        // bankVersionID repeats the literal ICBC_CMP that also appears in BankBusinessConfig and
        // in the property key above, so changing it in one place leaves them out of step; bankName
        // and description load the same resource key and so show the same text, and keyNames is
        // left empty.
        return BankVersionMetaInfo.builder()
                .bankShortName("ICBC")
                .bankName(ResManager.loadKDString("中国工商银行", "IcbcCmpMetaDataImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]))
                .bankVersionID("ICBC_CMP")
                .bankVersionName(ResManager.loadKDString("中国工商银行推广版", "IcbcCmpMetaDataImpl_1", "ebg-note-banks-icbc-cmp", new Object[0]))
                .description(ResManager.loadKDString("中国工商银行", "IcbcCmpMetaDataImpl_0", "ebg-note-banks-icbc-cmp", new Object[0]))
                .keyNames(Lists.newArrayList())
                .concurrentCount(concurrentCount)
                .build();
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Each of the twelve entries gets a key and a label, loaded through ResManager with keys
        // IcbcCmpMetaDataImpl_4 to _21 in the ebg-note-banks-icbc-cmp group, followed by hint or
        // default strings and boolean flags that BankLoginConfigUtil interprets. Examples of these
        // strings are http for both protocols, 3 minutes for the timeout, GBK for the charset,
        // /servlet/ICBCCMPAPIReqServlet for exchangeUri, and hints of 448 and 449 for the two
        // ports. AUTH_NO's hint says customers without a certificate may leave it blank.
        return Lists.newArrayList(
                BankLoginConfigUtil.getBankLoginConfig(USER_ID, ResManager.loadKDString("集团CIS号", "IcbcCmpMetaDataImpl_4", "ebg-note-banks-icbc-cmp", new Object[0]), ResManager.loadKDString("客户注册时的归属编码", "IcbcCmpMetaDataImpl_5", "ebg-note-banks-icbc-cmp", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig(AUTH_NO, ResManager.loadKDString("证书ID", "IcbcCmpMetaDataImpl_6", "ebg-note-banks-icbc-cmp", new Object[0]), ResManager.loadKDString("无证书客户可不填。", "IcbcCmpMetaDataImpl_7", "ebg-note-banks-icbc-cmp", new Object[0]), "", false, true), // 如果为空，代表为无证书客户，反之为有证书客户
                BankLoginConfigUtil.getBankLoginConfig("ip", ResManager.loadKDString("前置机IP地址", "IcbcCmpMetaDataImpl_8", "ebg-note-banks-icbc-cmp", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangePort", ResManager.loadKDString("安全HTTP服务端口号", "IcbcCmpMetaDataImpl_9", "ebg-note-banks-icbc-cmp", new Object[0]), ResManager.loadKDString("通常是448", "IcbcCmpMetaDataImpl_10", "ebg-note-banks-icbc-cmp", new Object[0]), "", false, false),
                BankLoginConfigUtil.getBankLoginConfig("signPort", ResManager.loadKDString("签名服务端口号", "IcbcCmpMetaDataImpl_11", "ebg-note-banks-icbc-cmp", new Object[0]), ResManager.loadKDString("通常是449", "IcbcCmpMetaDataImpl_12", "ebg-note-banks-icbc-cmp", new Object[0]), "", false, true),
                BankLoginConfigUtil.getBankLoginConfig(signDate4Test, ResManager.loadKDString("工行测试环境付款签名时间", "IcbcCmpMetaDataImpl_13", "ebg-note-banks-icbc-cmp", new Object[0]), ResManager.loadKDString("格式为YYYYMMDD", "IcbcCmpMetaDataImpl_14", "ebg-note-banks-icbc-cmp", new Object[0]), "", false, true),
                // 通讯地址
                BankLoginConfigUtil.getBankLoginConfig("exchangeProtocol", ResManager.loadKDString("通讯协议", "IcbcCmpMetaDataImpl_15", "ebg-note-banks-icbc-cmp", new Object[0]), "http", true, false),
                BankLoginConfigUtil.getBankLoginConfig("exchangeUri", ResManager.loadKDString("访问的url", "IcbcCmpMetaDataImpl_16", "ebg-note-banks-icbc-cmp", new Object[0]), "/servlet/ICBCCMPAPIReqServlet", "", false, false, true),
                // 签名地址
                BankLoginConfigUtil.getBankLoginConfig("signProtocol", ResManager.loadKDString("签名协议", "IcbcCmpMetaDataImpl_17", "ebg-note-banks-icbc-cmp", new Object[0]), "http", true, false),
                BankLoginConfigUtil.getBankLoginConfig("timeout", ResManager.loadKDString("超时设置（分钟）", "IcbcCmpMetaDataImpl_18", "ebg-note-banks-icbc-cmp", new Object[0]), "3", false, false),

                // 签名编码
                BankLoginConfigUtil.getBankLoginConfig("charset", ResManager.loadKDString("字符集", "IcbcCmpMetaDataImpl_19", "ebg-note-banks-icbc-cmp", new Object[0]), "GBK", true, false),
                BankLoginConfigUtil.getBankLoginConfig(note_bank_login_id, ResManager.loadKDString("新版票据前置机编号", "IcbcCmpMetaDataImpl_20", "ebg-note-banks-icbc-cmp", new Object[0]), ResManager.loadKDString("如需要在该版本调用新版票据接口，需要填写新票据前置机编码", "IcbcCmpMetaDataImpl_21", "ebg-note-banks-icbc-cmp", new Object[0]), "", false, true)

        );
    }

    /**
     * Returns 25 service classes, most of them in pairs named X and QueryX, plus NoteDetailImpl
     * and the two pretreat classes; the bounded wildcard type admits only IBankService
     * implementations.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                NoteDetailImpl.class,
                AcceptNotePayableImpl.class,
                QueryAcceptNotePayableImpl.class,
                CancleNotePayableImpl.class,
                QueryCancleNotePayableImpl.class,
                QueryReceiveNotePayableImpl.class,//票据收票查询
                ReceiveNotePayableImpl.class,//票据收票
                QueryRegisterNotePayableImpl.class,
                RegisterNotePayableImpl.class,
                QueryRevocationNotePayableImpl.class,
                RevocationNotePayableImpl.class,
                CancleNoteReceivableImpl.class,
                QueryCancleNoteReceivableImpl.class,
                DiscountNoteReceivableImpl.class,
                QueryDiscountNoteReceivableImpl.class,
                EndorseNoteReceivableImpl.class,
                QueryEndorseNoteReceivableImpl.class,
                PaymentNoteReceivableImpl.class,
                QueryPaymentNoteReceivableImpl.class,
                QuerySigninNoteReceivableImpl.class,
                SigninNoteReceivableImpl.class,
                NotePayablePretreatImpl.class,
                NoteReceivablePretreatImpl.class,
                NoteReceivablePledgeImpl.class,
                QueryPledgeNoteReceivaleImpl.class
        );
    }

    /**
     * Returns a new empty list, so this version registers no batch sequence-ID creator of its own.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Likewise empty, so no detail sequence-ID creator is registered here.
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * A new BankBusinessConfig is created on each call, and its item list holds only the base
     * class's additional items.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
