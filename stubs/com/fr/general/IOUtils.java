// Stand-in for the maker's general library: stream copying, class-path resources and images.
// A picture that cannot be found or read comes back as null.
package com.fr.general;

import com.fr.log.FineLoggerFactory;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class IOUtils {

    /** A class-path resource (relative paths are taken from the root), or a file; null when neither. */
    public static InputStream getResourceAsStream(String path, Class<?> owner) {
        if (path == null) {
            return null;
        }
        Class<?> base = owner == null ? IOUtils.class : owner;
        InputStream in = base.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
        if (in == null) {
            File file = new File(path);
            if (file.isFile()) {
                try {
                    in = new FileInputStream(file);
                } catch (IOException ignore) {
                    return null;
                }
            }
        }
        return in;
    }

    public static BufferedImage readImage(String path) {
        return readImage(getResourceAsStream(path, IOUtils.class));
    }

    public static BufferedImage readImage(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return ImageIO.read(in);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            close(in);
        }
    }

    public static Icon readIcon(String path) {
        BufferedImage image = readImage(path);
        return image == null ? null : new ImageIcon(image);
    }

    /** Writes the image in the format; a failing stream is reported as an UncheckedIOException. */
    public static void writeImage(Image image, String format, OutputStream out) {
        RenderedImage rendered;
        if (image instanceof RenderedImage) {
            rendered = (RenderedImage) image;
        } else {
            int w = Math.max(1, image.getWidth(null));
            int h = Math.max(1, image.getHeight(null));
            BufferedImage buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            buffered.getGraphics().drawImage(image, 0, 0, null);
            rendered = buffered;
        }
        if (!"png".equalsIgnoreCase(format) && rendered instanceof BufferedImage
                && ((BufferedImage) rendered).getColorModel().hasAlpha()) {
            BufferedImage src = (BufferedImage) rendered;
            BufferedImage rgb = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(src, 0, 0, java.awt.Color.WHITE, null);
            rendered = rgb;
        }
        try {
            ImageIO.write(rendered, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies the whole stream; neither stream is closed. */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Copies a file, or a folder with all it holds, into the target folder (created when missing). */
    public static void copy(File from, File toDir) throws IOException {
        if (from == null || !from.exists()) {
            return;
        }
        if (!toDir.exists() && !toDir.mkdirs()) {
            throw new IOException("Cannot create " + toDir);
        }
        File target = new File(toDir, from.getName());
        if (from.isDirectory()) {
            File[] children = from.listFiles();
            if (children != null) {
                if (!target.exists() && !target.mkdirs()) {
                    throw new IOException("Cannot create " + target);
                }
                for (File child : children) {
                    copy(child, target);
                }
            }
        } else {
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    copyBinaryTo(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /** The text of the given resources or files, joined by the separator; missing ones are skipped. */
    public static String concatFiles(String[] paths, char separator) {
        StringBuilder sb = new StringBuilder();
        if (paths == null) {
            return "";
        }
        for (String path : paths) {
            InputStream in = getResourceAsStream(path, IOUtils.class);
            if (in == null) {
                continue;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copyBinaryTo(in, out);
                sb.append(new String(out.toByteArray(), StandardCharsets.UTF_8)).append(separator);
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                close(in);
            }
        }
        return sb.toString();
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignore) {
            // closing a read stream
        }
    }
}
