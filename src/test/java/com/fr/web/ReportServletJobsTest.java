package com.fr.web;

import org.junit.Test;

import static com.fr.web.HttpDoubles.assertRefused;
import static com.fr.web.HttpDoubles.get;
import static org.junit.Assert.fail;

/**
 * Every job the report servlet serves, asked as the browser asks it (op and cmd). The servlet
 * class is the first guarded class on the way, so each request ends in the licence refusal.
 */
public class ReportServletJobsTest {

    private static final String[][] JOBS = {
            {"op", "page_content", "cmd", "html"},                      // page preview
            {"viewlet", "demo.frm"},                                    // form display
            {"op", "fr_view", "cmd", "view_content"},                   // data-analysis view
            {"op", "export", "format", "pdf", "sessionID", "1"},        // export
            {"op", "fr_print", "cmd", "no_client"},                     // print
            {"op", "fr_dialog", "cmd", "page_setup_dialog"},            // parameter and setup dialogs
            {"op", "widget", "cmd", "getdata"},                         // widget data
            {"op", "fr_write", "cmd", "submit_w_report"},               // fill-in write and submit
            {"op", "fr_base", "cmd", "evaluate_formula"},               // formula evaluation
            {"op", "fr_email", "cmd", "send_mail"},                     // e-mail
            {"op", "fr_log", "cmd", "fg_manager"},                      // logs
            {"op", "fr_utils", "cmd", "gs_gc"},                         // admin utilities
            {"op", "ecp", "cmd", "ecp_encode"},                         // template encryption
            {"op", "reg", "cmd", "info"},                               // licence info
            {"op", "fr_watermark", "cmd", "get_watermark_attr"},        // watermark
            {"op", "fr_copyright", "cmd", "get_copyright_info"},        // copyright
    };

    @Test
    public void everyServletJobEndsInTheRefusal() throws Exception {
        for (String[] job : JOBS) {
            try {
                ReportServlet servlet = new ReportServlet();
                servlet.init();
                servlet.service(get(job), new HttpDoubles.Response().proxy);
                fail("served without a licence: " + String.join(",", job));
            } catch (Throwable e) {
                assertRefused(e);
            }
        }
    }
}
