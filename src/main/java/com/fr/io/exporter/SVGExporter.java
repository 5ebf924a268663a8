/*
 * Draws every page image from the inherited pageImages into one Batik SVG canvas, stacked top to
 * bottom, and streams the SVG as UTF-8 text.
 */
package com.fr.io.exporter;

import com.fr.page.PageSetProvider;
import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 导出SVG: 各页从上到下排在一张SVG里.
 */
public class SVGExporter extends AbstractPageImageExporter {

    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        List<BufferedImage> images = pageImages(pageSet);
        Document document = GenericDOMImplementation.getDOMImplementation().createDocument("http://www.w3.org/2000/svg", "svg", null);
        SVGGraphics2D g = new SVGGraphics2D(document);
        // Canvas width is the widest page, at least 1; height is the sum of the page heights, also
        // at least 1, so an empty page set still yields a 1×1 canvas.
        int width = 1;
        int y = 0;
        for (BufferedImage image : images) {
            g.drawImage(image, 0, y, null);
            y += image.getHeight();
            width = Math.max(width, image.getWidth());
        }
        g.setSVGCanvasSize(new Dimension(width, Math.max(1, y)));
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        // The true flag asks Batik to write styles as CSS style attributes.
        g.stream(writer, true);
        // The writer is flushed, not closed, so the caller's stream stays open.
        writer.flush();
    }
}
