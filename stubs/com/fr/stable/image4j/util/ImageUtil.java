// Stand-in for the maker's stable library (com.fr.stable.image4j.util.ImageUtil): written from this project's callers.
package com.fr.stable.image4j.util;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/** Pixel arrays of images: grabbing, black-and-white, thinning to one-pixel lines. */
public class ImageUtil {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private ImageUtil() {
    }

    /** The image's ARGB pixels, row by row (an empty array when they cannot be read). */
    public static int[] image2Pixs(Image image, int width, int height) {
        if (image == null || width <= 0 || height <= 0) {
            return new int[0];
        }
        int[] pixels = new int[width * height];
        PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try {
            if (!pg.grabPixels()) {
                return new int[0];
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new int[0];
        }
        return pixels;
    }

    /** 1 for a light pixel (brightness at least half), 0 for a dark one. */
    public static int[] toBinary(int[] pixels, int width, int height) {
        int n = Math.min(pixels.length, width * height);
        int[] bin = new int[width * height];
        for (int i = 0; i < n; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            int gray = (r * 299 + g * 587 + b * 114) / 1000;
            bin[i] = gray >= 128 ? 1 : 0;
        }
        return bin;
    }

    /** Thins the 1-regions of a binary image to lines one pixel wide (Zhang-Suen). */
    public static int[] Thinner2(int[] bin, int width, int height) {
        int[] img = bin.clone();
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int step = 0; step < 2; step++) {
                java.util.List<Integer> remove = new java.util.ArrayList<Integer>();
                for (int y = 1; y < height - 1; y++) {
                    for (int x = 1; x < width - 1; x++) {
                        int i = y * width + x;
                        if (img[i] != 1) {
                            continue;
                        }
                        int p2 = img[i - width], p3 = img[i - width + 1], p4 = img[i + 1], p5 = img[i + width + 1];
                        int p6 = img[i + width], p7 = img[i + width - 1], p8 = img[i - 1], p9 = img[i - width - 1];
                        int b = p2 + p3 + p4 + p5 + p6 + p7 + p8 + p9;
                        if (b < 2 || b > 6) {
                            continue;
                        }
                        int[] seq = {p2, p3, p4, p5, p6, p7, p8, p9, p2};
                        int a = 0;
                        for (int k = 0; k < 8; k++) {
                            if (seq[k] == 0 && seq[k + 1] == 1) {
                                a++;
                            }
                        }
                        if (a != 1) {
                            continue;
                        }
                        if (step == 0 ? (p2 * p4 * p6 == 0 && p4 * p6 * p8 == 0) : (p2 * p4 * p8 == 0 && p2 * p6 * p8 == 0)) {
                            remove.add(i);
                        }
                    }
                }
                for (int i : remove) {
                    img[i] = 0;
                }
                changed |= !remove.isEmpty();
            }
        }
        return img;
    }

    /** A binary image as ARGB pixels: 1 white, 0 black. */
    public static int[] bin2Rgb(int[] bin, int width, int height) {
        int[] rgb = new int[bin.length];
        for (int i = 0; i < bin.length; i++) {
            rgb[i] = bin[i] == 1 ? WHITE : BLACK;
        }
        return rgb;
    }
}
