package com.fr.page;

import com.fr.stable.xml.XMLPrintWriter;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

/**
 * Writes pages as XML for the print applet: first the papers of all pages of the print job
 * (Pages, a Page with its PaperSetting each), then each page the applet asks for (a Page with its
 * number, the paper of its report unless the applet keeps its own settings, and the page drawn
 * on its paper as a base64 PNG Image). The stream is flushed, and left open for the caller.
 */
public class PageXmlOperator implements PageXmlProvider {

    public void xmlizable4SinglePage(BaseSinglePagePrintable[] printables, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The count equals the number of Page elements that follow.
        writer.startTAG("Pages").attr("count", printables.length);
        for (BaseSinglePagePrintable printable : printables) {
            writer.startTAG("Page");
            // A page without a paper gets an empty Page element.
            writePaper(writer, printable.getPaperSetting());
            writer.end();
        }
        writer.end();
        writer.flush();
    }

    /**
     * @param readSettings whether the applet prints on the paper of the report's settings
     */
    public void xmlizable(ReportPageProvider page, OutputStream out, boolean readSettings) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The attributes go on the open Page tag, so they must be written before any child.
        writer.startTAG("Page").attr("currentPageNumber", page.getCurrentPageNumber()).attr("totalPages", page.getTotalPages());
        if (readSettings) {
            writePaper(writer, page.getReportSettings().getPaperSetting());
        }
        Image image = page.toImage();
        // For the BufferedImage a ReportPage draws, both sizes are known at once and no observer
        // is needed.
        writer.startTAG("Image").attr("width", image.getWidth(null)).attr("height", image.getHeight(null))
                .textNode(Base64.getEncoder().encodeToString(png(image))).end();
        writer.end();
        writer.flush();
    }

    private static void writePaper(XMLPrintWriter writer, PaperSettingProvider paperSetting) {
        if (paperSetting != null) {
            writer.startTAG("PaperSetting");
            paperSetting.writeXML(writer);
            writer.end();
        }
    }

    /**
     * The page's image (a report page draws itself into a buffered image) as PNG.
     */
    private static byte[] png(Image image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // ImageIO takes a RenderedImage, so an image of another kind fails here with a
            // ClassCastException.
            ImageIO.write((RenderedImage) image, "png", bytes);
        } catch (IOException e) {
            // The XML methods declare no checked exceptions, so a write error leaves as an
            // unchecked one.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
