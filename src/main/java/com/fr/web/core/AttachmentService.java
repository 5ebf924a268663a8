/*
 * Looks up the attachment named by the id parameter and answers 404 when id is absent or unknown.
 * Otherwise it sets the headers according to cmd and writes the bytes in a single write.
 */
package com.fr.web.core;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.stable.fun.Service;
import com.fr.web.Browser;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_attach: sends an attachment (an image a page shows, cmd=ah_image, or a file to
 * download, cmd=ah_download) by its id.
 */
public class AttachmentService implements Service {

    public String actionOP() {
        return "fr_attach";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        Attachment attachment = id == null ? null : AttachmentSource.getAttachment(id);
        if (attachment == null) {
            // The id becomes the error message, and it is null when the parameter is missing.
            res.sendError(HttpServletResponse.SC_NOT_FOUND, id);
            return;
        }
        // Any cmd other than ah_download, including none, sends the file inline with a content
        // type taken from its name.
        if ("ah_download".equals(WebUtils.getHTTPRequestParameter(req, "cmd"))) {
            res.setContentType("application/octet-stream");
            // The name is URL-encoded, so "a b.xls" goes out as filename=a%20b.xls.
            res.setHeader("Content-disposition", "attachment; filename="
                    + Browser.resolve(req).getEncodedFileName4Download(attachment.getFilename()));
        } else {
            WebUtils.setResourceContentType(attachment.getFilename(), res);
        }
        OutputStream out = res.getOutputStream();
        // The whole byte array goes out at once; the stream is flushed but not closed here.
        out.write(attachment.getBytes());
        out.flush();
    }
}
