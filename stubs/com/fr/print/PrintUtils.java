// Stand-in for the maker's print library: prints the pages of a page set on a printer of this
// machine (the named one, or the default printer), each page as its image scaled into the
// printable area.
package com.fr.print;

import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class PrintUtils {

    public static void print(final PageSetProvider pageSet, boolean showDialog, String printerName)
            throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        PrintService service = null;
        for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (printerName != null && s.getName().equals(printerName)) {
                service = s;
            }
        }
        if (service == null) {
            service = PrintServiceLookup.lookupDefaultPrintService();
        }
        if (service == null) {
            throw new PrinterException(printerName == null ? "No printer" : "No printer " + printerName);
        }
        job.setPrintService(service);
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat format, int index) {
                if (index >= pageSet.size()) {
                    return NO_SUCH_PAGE;
                }
                ReportPageProvider page = pageSet.getPage(index);
                Image image = page.toImage();
                double w = image.getWidth(null);
                double h = image.getHeight(null);
                double scale = Math.min(format.getImageableWidth() / w, format.getImageableHeight() / h);
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(format.getImageableX(), format.getImageableY());
                g2.scale(scale, scale);
                g2.drawImage(image, 0, 0, null);
                return PAGE_EXISTS;
            }
        });
        if (!showDialog || job.printDialog()) {
            job.print();
        }
    }
}
