/*
 * Renders the pages to images through the inherited pageImages, stacks them vertically with the
 * inherited stack, and encodes the result with ImageIO. The format is picked from the type name.
 */
package com.fr.io.exporter;

import com.fr.page.PageSetProvider;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * 导出图片: 各页从上到下接成一张图, 格式为png, jpg, gif或bmp.
 */
public class ImageExporter extends AbstractPageImageExporter {

    private final String format;
    private final int resolution;

    /**
     * @param type       导出类型的名字, 含有图片格式(如image_jpg), 认不出时为png
     * @param resolution 分辨率
     */
    public ImageExporter(String type, int resolution) {
        this.format = parseFormat(type);
        this.resolution = resolution;
    }

    public String getFormat() {
        return format;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * Matches substrings of the lower-cased name in order: jpg or jpeg, then gif, then bmp. E.g.
     * "image_JPEG" gives jpg, while null or "image_tiff" falls back to png.
     */
    private static String parseFormat(String type) {
        String t = type == null ? "" : type.toLowerCase(Locale.ENGLISH);
        if (t.contains("jpg") || t.contains("jpeg")) {
            return "jpg";
        }
        if (t.contains("gif")) {
            return "gif";
        }
        if (t.contains("bmp")) {
            return "bmp";
        }
        return "png";
    }

    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        List<BufferedImage> images = pageImages(pageSet);
        // jpg和bmp没有透明通道
        int type = "png".equals(format) || "gif".equals(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
        ImageIO.write(stack(images, type), format, out);
        // The stream is flushed but left open for the caller.
        out.flush();
    }
}
