/*
 * Turns an image into a PNG attachment: the image is drawn onto an ARGB buffer of the given or its
 * own size, encoded, and registered in AttachmentSource under a new random id, which also names
 * the file.
 */
package com.fr.web;

import com.fr.base.ImageProvider;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.cache.factory.AttachmentFileFactory;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Keeps images as attachments (PNG) that the browser fetches by id.
 */
public class AttachmentHelper {

    private AttachmentHelper() {
    }

    public static Attachment addAttachment(Image image) {
        // ImageIcon loads the image fully, so the width and height read next are known rather than
        // -1.
        Image loaded = new ImageIcon(image).getImage();
        return addAttachment(loaded, loaded.getWidth(null), loaded.getHeight(null));
    }

    /**
     * The image the provider holds, as a PNG attachment.
     */
    public static Attachment addAttachment(ImageProvider provider) {
        return addAttachment(provider.getImage());
    }

    /**
     * The image drawn at that size and kept as a PNG attachment.
     */
    public static Attachment addAttachment(Image image, int width, int height) {
        // Each side is at least 1 pixel: a width of -1 or 0 gives a buffer 1 pixel wide, and the
        // image is scaled to fill the buffer.
        BufferedImage png = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = png.createGraphics();
        g.drawImage(image, 0, 0, png.getWidth(), png.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(png, "png", out);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        String id = UUID.randomUUID().toString();
        Attachment attachment = new Attachment(id, "image", id + ".png", AttachmentFileFactory.createFile(out.toByteArray()));
        AttachmentSource.putAttachment(id, attachment);
        return attachment;
    }
}
