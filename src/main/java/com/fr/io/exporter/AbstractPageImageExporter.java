/*
 * Shared path for image exporters. A workbook is paged with its own paper settings and the pages
 * go through the page-set export. The page set is released afterwards, even on failure. Subclasses
 * render the pages with pageImages and may merge them into one image with stack.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 把结果分页后按页画成图片再输出的导出器的公共部分.
 */
public abstract class AbstractPageImageExporter extends AbstractAppExporter<Boolean> {

    @Override
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PageSetProvider pageSet = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        try {
            export(out, pageSet);
        } finally {
            pageSet.release();
        }
    }

    /**
     * 各页的图片
     */
    protected List<BufferedImage> pageImages(PageSetProvider pageSet) {
        List<BufferedImage> images = new ArrayList<BufferedImage>();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            // Stops at the first null page; later pages are not drawn.
            if (page == null) {
                break;
            }
            images.add(toBufferedImage(page.toImage()));
        }
        return images;
    }

    /**
     * 各页从上到下接成一张图
     */
    protected static BufferedImage stack(List<BufferedImage> images, int imageType) {
        // Width starts at 1 and height is raised to 1 below, because BufferedImage rejects a zero
        // size; e.g. pages of 600x800 and 500x800 give a 600x1600 image, with the second page
        // drawn at y = 800.
        int width = 1;
        int height = 0;
        for (BufferedImage image : images) {
            width = Math.max(width, image.getWidth());
            height += image.getHeight();
        }
        BufferedImage result = new BufferedImage(width, Math.max(1, height), imageType);
        Graphics2D g = result.createGraphics();
        // The white fill shows beside narrower pages and under any transparent areas.
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, Math.max(1, height));
        int y = 0;
        for (BufferedImage image : images) {
            g.drawImage(image, 0, y, null);
            y += image.getHeight();
        }
        g.dispose();
        return result;
    }

    protected static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // getWidth(null) and getHeight(null) return -1 while the size is unknown, so each is
        // raised to at least 1.
        BufferedImage buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = buffered.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return buffered;
    }
}
