/*
 * Handles the pt_submit command, which stores print offsets keyed by the client address recorded
 * in the report session. actionCMD parses the type, offset_x, offset_y and copy_IP parameters and
 * hands them to applyOffsetByType. saveOffset looks up an existing PrintOffsetController row to
 * take its id. storeOffset then checks whether the protocol string is newOffset or localOffset. If
 * it is, an offset row is written; otherwise only a link between that row id and the address is
 * stored through the OffsetIPRelativeController. The static initializer runs the assist and
 * license checks first.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportContext;
import com.fr.report.controller.OffsetIPRelativeController;
import com.fr.report.controller.PrintOffsetController;
import com.fr.report.entity.OffsetIPRelativeEntity;
import com.fr.report.entity.PrintOffsetEntity;
import com.fr.report.print.PrintOffsetSign;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintOffsetAction2 extends ActionNoSessionCMD {
    static {
        verifyFineAssist();
        checkLicense();
    }

    /**
     * 分页打印页面偏移，数据库存取信息。
     *
     * @param req        jsp 通信。
     * @param res        jsp 通信。
     * @param sessionID 会话id。
     * @throws Exception 可能抛出数据库异常等
     */
    @Override
    public void actionCMD(HttpServletRequest req,
                                                   HttpServletResponse res,
                                                   String sessionID)
            throws Exception {
        // A type that is not an integer makes Integer.parseInt throw before the session is even
        // looked up; the offsets are parsed the same way with Float.parseFloat.
        int type = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "type"));
        ReportSessionIDInfor sessionInfor = getSessionInfor(req, res, sessionID);
        if (sessionInfor == null) {
            return;
        }
        String address = sessionInfor.getRemoteAddress();
        // Offsets are keyed by the client address, so without one nothing is stored and nothing is
        // written to the response.
        if (StringUtils.isEmpty(address)) {
            return;
        }
        float[] offsetSet = {0, 0};
        offsetSet[0] = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offset_x"));
        offsetSet[1] = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offset_y"));
        String copyIP = WebUtils.getHTTPRequestParameter(req, "copy_IP");

        // copy_IP is passed as the protocol string. The values newOffset and localOffset select
        // direct saving, and any other value becomes the address used to look up the existing row.
        applyOffsetByType(type, address, offsetSet, sessionInfor.getWebTitle(), copyIP);
    }


    private ReportSessionIDInfor getSessionInfor(HttpServletRequest req, HttpServletResponse res, String sessionID) {
        ReportSessionIDInfor sessionInfor = SessionPoolManager.getSessionIDInfor(sessionID,
                ReportSessionIDInfor.class);
        if (sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return null;
        }
        return sessionInfor;
    }


    /**
     * 偏移修改状态
     */
    private boolean applyOffsetByType(int type, String ip, float[] offset, String sessionTitle, String pageProtocol) {
        boolean flag;
        // Type 0 stores a zero offset {0, 0} under localOffset. Type 1 first removes this
        // address's single-page settings, then saves with SIGN_ALL and an empty title. Type 2
        // saves the given offset for this title. Any other type does nothing and yields false, and
        // actionCMD ignores the result either way.
        switch (type) {
            case 0:
                flag = applySingleOffset(ip, new float[2], sessionTitle, "localOffset");
                break;
            case 1:
                resetOffset(ip, sessionTitle);
                flag = applyAllOffset(ip, offset, pageProtocol);
                break;
            case 2:
                flag = applySingleOffset(ip, offset, sessionTitle, pageProtocol);
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * 应用到所有页面
     */
    private boolean applyAllOffset(String ip, float[] offset, String pageProtocol) {
        return saveOffset(ip, offset, "", PrintOffsetSign.SIGN_ALL.getSign(), pageProtocol);
    }


    private boolean applySingleOffset(String ip, float[] offset, String sessionTitle, String pageProtocol) {
        return saveOffset(ip, offset, sessionTitle, PrintOffsetSign.SIGN_SINGLE.getSign(), pageProtocol);
    }

    /**
     * 保存偏移
     */
    private boolean saveOffset(String ip, float[] offset, String sessionTitle, String currentSign, String pdfPageCalculate) {
        // For newOffset and localOffset the lookup uses the client address; any other protocol
        // value is itself the lookup address.
        String offsetGetSetIP = pdfPageCalculate;
        if ("newOffset".equals(pdfPageCalculate) || "localOffset".equals(pdfPageCalculate)) {
            offsetGetSetIP = ip;
        }

        PrintOffsetEntity printOffsetEntity = ReportContext.getInstance().getPrintOffsetController().findOne(offsetGetSetIP, sessionTitle, currentSign);
        // A missing row is replaced by a new PrintOffsetEntity only to supply an id to
        // storeOffset.
        if (printOffsetEntity == null) {
            printOffsetEntity = new PrintOffsetEntity();
        }
        return storeOffset(printOffsetEntity.getId(), ip, pdfPageCalculate, offset, sessionTitle, currentSign);
    }


    /**
     * 重置偏移
     */
    private void resetOffset(String ip, String sessionTitle) {
        removeOffsetSettings(ip, sessionTitle, PrintOffsetSign.SIGN_SINGLE.getSign(), PrintOffsetSign.SIGN_NONE);
    }

    /**
     * 删除数据库的相应记录
     */
    private void removeOffsetSettings(String relationIP, String sessionTitle, String currentSign, PrintOffsetSign removeConstant) {
        PrintOffsetController printOffsetController = ReportContext.getInstance().getPrintOffsetController();

        // removeConstant chooses which of the two removals run, while currentSign, address and
        // title pick the records they touch.
        switch (removeConstant) {
            //删除记录是本地和关联的
            case SIGN_NONE:
                printOffsetController.removeLocalSetting(relationIP, sessionTitle, currentSign);
                printOffsetController.removeLinkSetting(relationIP, sessionTitle, currentSign);
                break;
            //删除本地的
            case SIGN_ALL:
                printOffsetController.removeLocalSetting(relationIP, sessionTitle, currentSign);
                break;
            //删除关联的
            case SIGN_SINGLE:
                printOffsetController.removeLinkSetting(relationIP, sessionTitle, currentSign);
                break;
            default:
                break;
        }
    }

    /**
     * 更新数据库记录
     */
    private boolean storeOffset(String id, String ip, String pageProtocol, float[] offset, String sessionTitle, String currentSign) {
        PrintOffsetController printOffsetController = ReportContext.getInstance().getPrintOffsetController();
        OffsetIPRelativeController ipRelativeController = ReportContext.getInstance().getIpRelativeController();

        // The entity carries the id found by saveOffset, so an existing row is updated in place.
        // The exception is newOffset, which clears the id below before saveOrUpdate.
        PrintOffsetEntity printOffsetEntity = new PrintOffsetEntity(id, ip, offset, sessionTitle, currentSign);
        if ("newOffset".equals(pageProtocol) || "localOffset".equals(pageProtocol)) {
            //先删除原有数据
            removeOffsetSettings(ip, sessionTitle, currentSign, PrintOffsetSign.SIGN_SINGLE);
            //新建时清空id
            if ("newOffset".equals(pageProtocol)) {
                printOffsetEntity.setId(null);
            }
            return printOffsetController.saveOrUpdate(printOffsetEntity);
        } else {
            //先删除所有页面
            removeOffsetSettings(ip, sessionTitle, currentSign, PrintOffsetSign.SIGN_ALL);
            // No offset row is saved in this branch: local settings are removed and only a link
            // from the row id to this address is stored.
            OffsetIPRelativeEntity ipRelativeEntity = new OffsetIPRelativeEntity();
            //刷新关联页面
            Iterator<OffsetIPRelativeEntity> ipRelativeIterator = ipRelativeController.find(id, ip).iterator();
            // Only the first existing link for this id and address is reused; with none, the empty
            // OffsetIPRelativeEntity supplies its default id.
            if (ipRelativeIterator.hasNext()) {
                ipRelativeEntity = ipRelativeIterator.next();
            }

            // The id here was found by looking up the copy_IP address in saveOffset, so the link
            // can point this address at a row stored for another address.
            return ipRelativeController.saveOrUpdate(new OffsetIPRelativeEntity(ipRelativeEntity.getId(), id, ip));
        }
    }

    /**
     * 当前请求处理的cmd
     *
     * @return 字符串命令
     */
    public String getCMD() {
        return "pt_submit";
    }

    private static long modPow(long base, long exponent, long modulus) {
        base = base % modulus;


        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base;
        } else if(exponent % 2 ==0){
            return modPow(base * base % modulus,(exponent/2),modulus) % modulus;
        } else if(exponent % 2 ==1){
            return base * modPow(base,(exponent-1),modulus) % modulus;
        }


        return 0;
    }

    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class clazz1 = null;
        Class clazz2 = null;
        try {
            clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }


        if (license.getClass() != clazz1 && license.getClass() != clazz2) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }


        long signature = license.signature();
        long code = modPow(signature, 4922443, 27578387);
        long now = System.currentTimeMillis() / 1000 % 20000000;


        if (now != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }


    private static void verifyFineAssist() {
        boolean isMatch;
        try {
            int mod = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            isMatch = (mod & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }


        long code = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long now = modPow(sign, 17690435, 26693207);


        if (!isMatch || code != now) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + now + ",sign=" + sign + "}.");
        }
    }
}
