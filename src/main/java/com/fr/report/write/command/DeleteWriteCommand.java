/*
 * Common parent type for the simple and smart delete commands; it only passes the session and
 * request on.
 */
package com.fr.report.write.command;

import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;

abstract class DeleteWriteCommand extends AbstractWriteCommand {

    DeleteWriteCommand(ReportSessionIDInfor session, HttpServletRequest request) {
        super(session, request);
    }
}
