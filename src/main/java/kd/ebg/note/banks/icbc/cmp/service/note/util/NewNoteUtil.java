/*
 * Switches the current EBContext to the login id held in the note_bank_login_id bank parameter and
 * to the ICBC_OPA version, then calls EBContext.initParameter so the context's parameters are set
 * up again for that login and version.
 */
package kd.ebg.note.banks.icbc.cmp.service.note.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class NewNoteUtil {


    public static void changeExcontext(){

        String note_bank_login_id = RequestContextUtils.getParameter().getBankParameter("note_bank_login_id");

        // An empty id throws before the context is touched, so the context stays unchanged.
        if(StringUtils.isEmpty(note_bank_login_id)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("新版票据前置机编号参数为空，无法处理新票业务","NewNoteUtil_1", "ebg-note-banks-icbc-cmp", new Object[0]));
        }

        EBContext context = EBContext.getContext();
        //重新设置EBContext参数
        //登录号
        context.setBankLoginID(note_bank_login_id);
        //版本号
        context.setBankVersionID("ICBC_OPA");

        //重新初始化参数
        EBContext.initParameter();
    }

}
