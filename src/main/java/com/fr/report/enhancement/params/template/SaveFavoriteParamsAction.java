/*
 * Handles the "save_favorite_params" command by storing the JSON text in params under the given
 * name, for the current user and the session's template. A blank params deletes that name instead.
 * The reply is {"success": false} for an unknown session or a blank name, and true otherwise,
 * keying the store the same way as the query command.
 */
package com.fr.report.enhancement.params.template;

import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 收藏当前参数: name为收藏的名字, params为参数(JSON); 没有params时删除这个收藏.
 */
public class SaveFavoriteParamsAction implements RequestCMDReceiver {

    @Override
    public String getCMD() {
        return "save_favorite_params";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        TemplateSessionIDInfo session = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        String params = WebUtils.getHTTPRequestParameter(req, "params");
        JSONObject result = new JSONObject();
        // A blank name is refused before the store is touched, so neither a save nor a delete
        // happens.
        if (session == null || StringUtils.isBlank(name)) {
            result.put("success", false);
        } else {
            String user = LoginService.getInstance().getCurrentUserNameFromRequestCookie(req);
            if (StringUtils.isBlank(params)) {
                // Removing a name that was never saved changes nothing and still reports success.
                FavoriteParamsStore.remove(user, session.getRelativePath(), name);
            } else {
                // Saving under an existing name replaces its parameters but keeps its place in the
                // order the query returns.
                FavoriteParamsStore.save(user, session.getRelativePath(), name, new JSONObject(params));
            }
            result.put("success", true);
        }
        WebUtils.printAsJSON(res, result);
    }
}
