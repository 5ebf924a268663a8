package com.fr.page.web;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.service.UserMiddleRoleServiceBridge;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the receivers a report can be mailed to: the names of the users that have an e-mail address, as "RealName(username)" text and username value, as JSON.
 */
public class EmailGetContactsNameAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "email_get_contacts_name";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Takes no session ID, and the request is not read. Every caller gets the same list of
        // users.
        WebUtils.printAsJSON(res, UserMiddleRoleServiceBridge.getInstance().getAllUsersJson(true));
    }
}
