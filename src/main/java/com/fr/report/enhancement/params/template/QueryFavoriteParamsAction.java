/*
 * Answers the "query_favorite_params" command with the current user's saved parameter sets for the
 * session's template, as a JSON array under "favorites". It answers with an "error" message
 * instead when the session ID is unknown. The user name comes from the request cookie and the
 * template from the session's relative path, and together they key the store.
 */
package com.fr.report.enhancement.params.template;

import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.json.JSONObject;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前用户为当前模板收藏的参数.
 */
public class QueryFavoriteParamsAction implements RequestCMDReceiver {

    @Override
    public String getCMD() {
        return "query_favorite_params";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        TemplateSessionIDInfo session = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
        JSONObject result = new JSONObject();
        if (session == null) {
            result.put("error", "SessionID: \"" + sessionID + "\" not exist.");
        } else {
            String user = LoginService.getInstance().getCurrentUserNameFromRequestCookie(req);
            // Gives an empty array when nothing was saved for this user and template.
            result.put("favorites", FavoriteParamsStore.query(user, session.getRelativePath()));
        }
        WebUtils.printAsJSON(res, result);
    }
}
