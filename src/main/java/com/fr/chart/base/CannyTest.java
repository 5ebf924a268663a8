package com.fr.chart.base;

import com.fr.stable.image4j.util.ImageUtil;
import ij.ImagePlus;
import ij.plugin.filter.GaussianBlur;
import ij.process.ImageProcessor;

import java.awt.Image;

/**
 * Edge detection of a picture (with ImageJ): the grey picture is smoothed and its gradient taken,
 * so the edge picture is bright where the colour changes and dark elsewhere.
 */
public class CannyTest {

    private static final double SIGMA = 1.0;

    private Image sourceImage;
    private Image edgeImage;

    public void setSourceImage(Image sourceImage) {
        this.sourceImage = sourceImage;
    }

    /**
     * Finds the edges of the source picture.
     */
    public void process() {
        // Converted to 8-bit grey first, so the blur and edge finding work on one channel.
        ImageProcessor processor = new ImagePlus("source", sourceImage).getProcessor().convertToByte(true);
        // Smooths away pixel noise before the gradient, so single odd pixels don't show as edges.
        new GaussianBlur().blurGaussian(processor, SIGMA);
        processor.findEdges();
        // Blur and edge finding change the processor in place. getEdgeImage returns null until
        // this has run.
        edgeImage = processor.createImage();
    }

    public Image getEdgeImage() {
        return edgeImage;
    }

    /**
     * @return the ARGB pixels of the picture, row by row
     */
    public static int[] image2pixels(Image image) {
        // Uses the picture's own size. For an image whose size is not yet known, getWidth(null)
        // returns -1.
        return ImageUtil.image2Pixs(image, image.getWidth(null), image.getHeight(null));
    }
}
