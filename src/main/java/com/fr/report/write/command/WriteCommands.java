/*
 * Factory enum: each constant builds a new command of its own class, bound to the given session
 * and request.
 */
package com.fr.report.write.command;

import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;

public enum WriteCommands {

    SimpleInsert {
        @Override
        public WriteCommand create(ReportSessionIDInfor session, HttpServletRequest request) {
            return new SimpleInsertCommand(session, request);
        }
    },

    SimpleDelete {
        @Override
        public WriteCommand create(ReportSessionIDInfor session, HttpServletRequest request) {
            return new SimpleDeleteCommand(session, request);
        }
    },

    SmartInsert {
        @Override
        public WriteCommand create(ReportSessionIDInfor session, HttpServletRequest request) {
            return new SmartInsertCommand(session, request);
        }
    },

    SmartDelete {
        @Override
        public WriteCommand create(ReportSessionIDInfor session, HttpServletRequest request) {
            return new SmartDeleteCommand(session, request);
        }
    };

    /**
     * Adding an operation means a new constant here plus a command class that implements
     * executeSafely.
     */
    public abstract WriteCommand create(ReportSessionIDInfor session, HttpServletRequest request);
}
