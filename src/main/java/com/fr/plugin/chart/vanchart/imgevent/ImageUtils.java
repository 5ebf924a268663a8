/*
 * Converts between base64 strings, in-memory images and image streams, and supplies placeholder
 * pictures when no real render exists. A value that is null or the no-service marker maps to an
 * info picture, and an empty value or the render-fault marker maps to a loading picture. Anything
 * else is decoded, and generateDefaultImage produces those markers from an empty service reply.
 * The remaining helpers resize or smooth-scale pictures onto opaque RGB canvases, encode a picture
 * to a stream, crop a region while reading, and paste tiles at given points onto one white canvas.
 */
package com.fr.plugin.chart.vanchart.imgevent;

import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import java.util.Base64;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * Marker stored in place of an empty render reply. Base64Image.isNullImage treats it like an
     * empty string.
     */
    public static final String SERVER_RENDER_FAULT = "server render fault";
    private static final int BUFFER_SIZE = 256;
    /**
     * The four placeholder pictures are read from the classpath on first use and then reused by
     * every caller.
     */
    private static BufferedImage infoImage;//默认显示的报错信息提示图片
    private static BufferedImage loadingImage;//默认显示的"loading"图片
    private static BufferedImage slotInfoImage;
    private static BufferedImage slotLoadingImage;

    private static final String INFO_IMAGE_PATH = "com/fr/plugin/chart/vanchart/imgevent/imageinfo/info.png";
    private static final String LOADING_IMAGE_PATH = "com/fr/plugin/chart/vanchart/imgevent/imageinfo/loading.png";
    private static final String SLOT_INFO_IMAGE_PATH = "com/fr/plugin/chart/vanchart/imgevent/imageinfo/slotInfo.png";
    private static final String SLOT_LOADING_IMAGE_PATH = "com/fr/plugin/chart/vanchart/imgevent/imageinfo/slotLoading.png";

    /**
     * null 返回 no service，空字符串返回渲染失败标记，其余原样返回
     */
    public static String generateDefaultImage(String base64) {
        if (base64 == null) {
            return "no service";
        } else if (ComparatorUtils.equals(base64, "")) {
            return ImageUtils.SERVER_RENDER_FAULT;
        }
        return base64;
    }

    public static BufferedImage generateImage(Base64Image image) {
        BufferedImage bufferedImage = generateImage(image.getBase64());
        // Only the two marker values are rescaled to the stored size. A decoded picture is
        // returned at its encoded size, and an empty string also yields the loading picture
        // without rescaling.
        if (ComparatorUtils.equals("no service", image.getBase64()) || ComparatorUtils.equals(ImageUtils.SERVER_RENDER_FAULT, image.getBase64())) {
            // reduceImage needs a positive width and height, since BufferedImage rejects zero or
            // negative sizes.
            bufferedImage = ImageUtils.reduceImage(bufferedImage, image.getWidth(), image.getHeight());
        }
        return bufferedImage;
    }

    public static BufferedImage resizeImage(BufferedImage bufferedImage, int width, int height) {
        if (bufferedImage == null) {
            return bufferedImage;
        }
        // Returns the same object, not a copy, when no resize is needed, and also when either
        // target side is 0.
        if (ComparatorUtils.equals(bufferedImage.getWidth(), width) && ComparatorUtils.equals(bufferedImage.getHeight(), height)) {
            return bufferedImage;
        }
        if (ComparatorUtils.equals(height, 0) || ComparatorUtils.equals(width, 0)) {
            return bufferedImage;
        }
        // TYPE_INT_RGB has no alpha, so filling white first makes transparent source pixels come
        // out white rather than black.
        BufferedImage resizedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = resizedImage.createGraphics();
        g.setBackground(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.drawImage(bufferedImage, 0, 0, width, height, null);
        return resizedImage;
    }

    public static BufferedImage generateImage(String base64) {
        if (!ComparatorUtils.equals(base64, null) && !ComparatorUtils.equals("no service", base64)) {
            // 空值或渲染失败时显示loading图片
            if (ComparatorUtils.equals(base64, "") || ComparatorUtils.equals(SERVER_RENDER_FAULT, base64)) {
                if (loadingImage == null) {
                    loadingImage = IOUtils.readImage(LOADING_IMAGE_PATH);
                }
                return loadingImage;
            } else {
                // Decoding returns null when the string is not valid base64 or not a readable
                // image, so callers must handle a null picture.
                return ImageUtils.base64Decoder(base64);
            }
        } else {
            if (infoImage == null) {
                infoImage = IOUtils.readImage(INFO_IMAGE_PATH);
            }
            return infoImage;
        }
    }

    /**
     * Same mapping as generateImage(String), but with the slot variants of the two placeholder
     * pictures.
     */
    public static BufferedImage generateSlotImage(String base64) {
        if (!ComparatorUtils.equals(base64, null) && !ComparatorUtils.equals("no service", base64)) {
            // 空值或渲染失败时显示loading图片
            if (ComparatorUtils.equals(base64, "") || ComparatorUtils.equals(SERVER_RENDER_FAULT, base64)) {
                if (slotLoadingImage == null) {
                    slotLoadingImage = IOUtils.readImage(SLOT_LOADING_IMAGE_PATH);
                }
                return slotLoadingImage;
            } else {
                return ImageUtils.base64Decoder(base64);
            }
        } else {
            if (slotInfoImage == null) {
                slotInfoImage = IOUtils.readImage(SLOT_INFO_IMAGE_PATH);
            }
            return slotInfoImage;
        }
    }
    /**
     * base64字符串转成图片，失败时返回null
     */
    @Deprecated
    public static BufferedImage base64Decoder(String base64) {
        // The MIME decoder ignores line breaks and other characters outside the base64 alphabet,
        // so wrapped strings decode as well.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        BufferedImage bufferedImageRead = null;
        try {
            byte[] b = decoder.decode(base64);
            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {// 调整异常数据
                    b[i] += 256;
                }
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    b, 0, b.length);
            // ImageIO.read returns null when no installed reader recognizes the bytes. Any
            // exception, including illegal base64, also ends in null.
            bufferedImageRead = ImageIO.read(byteArrayInputStream);
        } catch (Exception e) {
            return null;
        }
        return bufferedImageRead;
    }

    /**
     * 取得文件输入流
     */
    public static InputStream getImageStream(BufferedImage bufferedImage,
                                             String formatName) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ImageOutputStream outputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            outputStream = ImageIO.createImageOutputStream(byteArrayOutputStream);
            // A null or empty format falls back to PNG. If no writer exists for the given format,
            // ImageIO.write returns false and the stream is empty rather than null.
            ImageIO.write(bufferedImage, StringUtils.isEmpty(formatName) ? "png" : formatName, outputStream);
            byteArrayInputStream = new ByteArrayInputStream(
                    byteArrayOutputStream.toByteArray());
            // The returned stream reads from an in-memory copy of the encoded bytes. It therefore
            // needs no closing and does not depend on the output stream closed below.
            inputStream = byteArrayInputStream;
        } catch (IOException ex) {
            FineLoggerFactory.getLogger().info(ex.getMessage());
            inputStream = null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    FineLoggerFactory.getLogger().info(ex.getMessage());
                }
            }
        }
        return inputStream;
    }


    /**
     * 图片裁切
     *
     * @param srcX       裁切源区域开始点X坐标
     * @param srcY       裁切源区域开始点Y坐标
     * @param destWidth  裁切宽度
     * @param destHeight 裁切高度
     * @throws IOException
     */
    public static BufferedImage cutImage(InputStream input, String formatName,
                                         int srcX, int srcY, int destWidth, int destHeight) throws IOException {
        BufferedImage result = null;
        ImageReader reader = null;
        ImageInputStream imageInput = null;
        try {
            // A null or empty format falls back to JPEG, and the first registered reader is used.
            // it.next() throws NoSuchElementException when no reader handles the format.
            Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName((null == formatName
                    || "".equals(formatName)) ? "jpg"
                    : formatName);
            reader = it.next();
            imageInput = ImageIO.createImageInputStream(input);
            // Passing true marks the input as seek-forward-only, which is enough because only
            // image index 0 is read.
            reader.setInput(imageInput, true);
            ImageReadParam param = reader.getDefaultReadParam();
            // Only the source region is decoded, so a 50×40 crop at (10, 20) yields a 50×40 image,
            // or less if the region runs past the edge.
            param.setSourceRegion(new Rectangle(srcX, srcY, destWidth, destHeight));
            result = reader.read(0, param);
        } finally {
            imageInput.close();
        }
        return result;
    }

    /**
     * 实现多张相同格式的图片合并
     */
    public static BufferedImage merge(Map<Point2D, BufferedImage> imgMap, String formatName) {
        // imgMap must not be null. An empty map yields null before any canvas is built.
        if (imgMap.size() < 1) {
            return null;
        }
        Map<Point2D, int[]> imgRgbMap = initImageRGB(imgMap);
        // 排列RGB
        int w = 0;
        int h = 0;
        // Canvas size comes from the tile with the largest coordinate on each axis. Tiles 100 wide
        // at x 0 and 80 wide at x 100 give a width of 180.
        int imageWidth = getMergeImageLength(imgMap, false);
        int imageHeight = getMergeImageLength(imgMap, true);
        BufferedImage bufferImage = null;
        ByteArrayOutputStream bos = null;
        try {
            bufferImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
            int[] imageArrayOne = new int[imageWidth * imageHeight];
            //赋值默认白色
            for (int i = 0; i < imageArrayOne.length; i++) {
                imageArrayOne[i] = new Color(255, 255, 255).getRGB();
            }
            // The canvas starts white so that gaps between tiles are not left black.
            bufferImage.setRGB(0, 0, imageWidth, imageHeight, imageArrayOne, 0, imageWidth);
            if (imgRgbMap != null) {
                Set<Point2D> set = imgRgbMap.keySet();
                Iterator<Point2D> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Point2D p = iterator.next();
                    int[] Argbs = imgRgbMap.get(p);
                    BufferedImage bufferedImage = imgMap.get(p);
                    w = bufferedImage.getWidth();
                    h = bufferedImage.getHeight();
                    // Each tile is pasted at its point rounded to whole pixels. A tile reaching
                    // past the canvas makes setRGB throw, and the catch below turns that into a
                    // null result.
                    bufferImage.setRGB((int) Math.round(p.getX()), (int) Math.round(p.getY()), w, h, Argbs, 0, w);
                }
            }
            bos = new ByteArrayOutputStream();
            ImageIO.write(bufferImage, StringUtils.isEmpty(formatName) ? "png" : formatName, bos); // 写图片
        } catch (Exception ex) {
            FineLoggerFactory.getLogger().info(ex.getMessage());
            bufferImage = null;
        }
        return bufferImage;
    }

    /**
     * 图片的RGB值用map 包装好
     */
    private static Map<Point2D, int[]> initImageRGB(Map<Point2D, BufferedImage> imgMap) {
        // Null pictures are skipped, so merge only pastes tiles that exist. A null map yields an
        // empty map.
        Map<Point2D, int[]> imgRgbMap = new HashMap<Point2D, int[]>();
        int Argb[] = null;
        if (imgMap != null) {
            int width = 0;
            int height = 0;
            BufferedImage bufferedImage = null;
            Set<Point2D> set = imgMap.keySet();
            for (Point2D point2D : set) {
                bufferedImage = imgMap.get(point2D);
                if (bufferedImage != null) {
                    width = bufferedImage.getWidth();
                    height = bufferedImage.getHeight();
                    Argb = new int[width * height];
                    // getRGB returns packed ARGB ints in row-major order, with a scan width equal
                    // to the picture width. This is the layout that setRGB in merge expects.
                    Argb = bufferedImage.getRGB(0, 0, width, height, Argb, 0, width); //  取得彩色图片像素
                    imgRgbMap.put(point2D, Argb);
                }
            }
        }
        return imgRgbMap;
    }

    /**
     * 合并图片的长度：横向取最右边的点的横坐标加上对应图片宽度，
     * 竖向取最下面的点的纵坐标加上对应图片高度
     */
    private static int getMergeImageLength(Map<Point2D, BufferedImage> imgMap, boolean verticalAppend) {
        int length = 0;
        BufferedImage bufferedImage = null;
        // Starting at -1 lets a tile at coordinate 0 set the length.
        int max_x = -1;
        int max_y = -1;
        int x = 0;
        int y = 0;
        if (imgMap != null) {
            Set<Point2D> set = imgMap.keySet();
            for (Point2D point2D : set) {
                x = (int) Math.round(point2D.getX());
                y = (int) Math.round(point2D.getY());
                bufferedImage = imgMap.get(point2D);
                if (verticalAppend) {
                    // 竖向拼接时，取最下面的点的距离
                    if (y > max_y) {
                        // The comparison is strict, so among tiles sharing the largest coordinate,
                        // the one iterated first sets the length. A taller or wider tile at that
                        // same coordinate is not counted.
                        max_y = y;
                        length = y + bufferedImage.getHeight();
                    }
                } else {
                    if (x > max_x) {
                        max_x = x;
                        length = x + bufferedImage.getWidth();
                    }
                }
            }
        }
        return length;
    }

    /**
     * 图片缩放 默认取平滑缩放
     */
    public static BufferedImage reduceImage(BufferedImage image,  int width, int height) {

        // Output is always opaque RGB at exactly width × height, and both sides must be positive
        // because BufferedImage rejects zero or negative dimensions. SCALE_SMOOTH favors quality
        // over speed.
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        bufferedImage.getGraphics()
                .drawImage(image.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
        return bufferedImage;
    }

}
