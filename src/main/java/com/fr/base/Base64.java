package com.fr.base;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import javax.imageio.ImageIO;

/**
 * Base64 text of bytes and images; the coding itself is java.util.Base64's.
 */
public class Base64 {

    /**
     * Weak keys: an entry goes once its provider is no longer referenced elsewhere. The map is not
     * thread-safe by itself, so every use synchronizes on it.
     */
    private static final Map<ImageProvider, String> CACHE = new WeakHashMap<ImageProvider, String>();

    private Base64() {
    }

    public static String encode(byte[] bytes) {
        return bytes == null ? "" : java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String s) {
        if (s == null) {
            return new byte[0];
        }
        // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet.
        // Leading and trailing blanks are trimmed first.
        return java.util.Base64.getMimeDecoder().decode(s.trim());
    }

    /**
     * Decodes the Base64 text of a picture (as in a "data:" URL) into the picture.
     */
    public static BufferedImage base64Decoder(String s) throws IOException {
        // ImageIO gives null when no reader recognises the bytes.
        return ImageIO.read(new java.io.ByteArrayInputStream(decode(s)));
    }

    /**
     * Encodes the image in the given format ("png", "jpg" ...).
     */
    public static String encode(Image image, String format) {
        if (image == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(toRendered(image), format, out);
        } catch (IOException e) {
            // A failed write gives "", the same as a null image. When no writer handles the
            // format, nothing is written and the result is also "".
            return "";
        }
        return encode(out.toByteArray());
    }

    public static String encodeAndCache(Image image, String format) {
        // Plain images are not cached; each call encodes again.
        return encode(image, format);
    }

    /**
     * Encodes the provider's image once and keeps the text while the provider lives.
     */
    public static String encodeAndCache(ImageProvider provider, String format) {
        if (provider == null) {
            return "";
        }
        synchronized (CACHE) {
            String s = CACHE.get(provider);
            // A failed encoding is stored as "" and is not retried while the provider lives.
            if (s == null) {
                s = encode(provider.getImage(), format);
                CACHE.put(provider, s);
            }
            return s;
        }
    }

    private static RenderedImage toRendered(Image image) {
        if (image instanceof RenderedImage) {
            return (RenderedImage) image;
        }
        return GraphHelper.createBufferedImageFromImage(image);
    }
}
