/*
 * Writes an uncompressed SWF movie in which each rendered page image is one frame. export first
 * builds the body in memory: stage rectangle, frame rate and frame count, and a white background.
 * For every page it then adds a lossless bitmap, a rectangle shape filled with that bitmap, a
 * replacement at depth 1 and a ShowFrame. Only then does it write the FWS header with the total
 * length. BitWriter packs SWF bit fields, while tag, le16 and le32 write tag headers and
 * little-endian integers.
 */
package com.fr.io.exporter;

import com.fr.page.PageSetProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Flash打印用的SWF: 每页一帧, 帧里是这一页的图片.
 */
public class SWFExporter extends AbstractPageImageExporter {

    /**
     * SWF coordinates are twips, 20 per pixel.
     */
    private static final int TWIPS = 20;
    private static final int SWF_VERSION = 8;

    private final boolean printAsImage;
    private final boolean ppAPI;

    /**
     * @param printAsImage 按图片打印(页总是画成图片)
     * @param ppAPI        浏览器用PPAPI的Flash插件
     */
    public SWFExporter(boolean printAsImage, boolean ppAPI) {
        this.printAsImage = printAsImage;
        this.ppAPI = ppAPI;
    }

    public boolean isPrintAsImage() {
        return printAsImage;
    }

    public boolean isPPAPI() {
        return ppAPI;
    }

    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        List<BufferedImage> pages = pageImages(pageSet);
        // Stage size is the largest page width and the largest page height, at least 1 pixel each,
        // so every page fits.
        int width = 1;
        int height = 1;
        for (BufferedImage page : pages) {
            width = Math.max(width, page.getWidth());
            height = Math.max(height, page.getHeight());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        BitWriter header = new BitWriter();
        // Stage rectangle in twips; e.g. a 600×800 page gives xMax 12000 and yMax 16000.
        header.rect(0, width * TWIPS, 0, height * TWIPS);
        body.write(header.toByteArray());
        // Frame rate as 8.8 fixed point, fraction byte first: 0 then 12 means 12 frames per
        // second.
        body.write(new byte[]{0, 12});
        // Frame count is at least 1, because an empty page set still gets one ShowFrame below.
        le16(body, Math.max(1, pages.size()));
        // SetBackgroundColor: 白色
        tag(body, 9, new byte[]{(byte) 255, (byte) 255, (byte) 255});
        int id = 1;
        for (int i = 0; i < pages.size(); i++) {
            BufferedImage page = pages.get(i);
            // Each page takes two fresh character ids, bitmap first; e.g. the third page gets
            // bitmap 5 and shape 6.
            int bitmapId = id++;
            int shapeId = id++;
            // Tag 36 defines the bitmap and tag 2 the shape that fills with it, so the bitmap must
            // be written first.
            tag(body, 36, bitmap(bitmapId, page));
            tag(body, 2, shape(shapeId, bitmapId, page.getWidth(), page.getHeight()));
            if (i > 0) {
                // RemoveObject2: 去掉上一页
                tag(body, 28, new byte[]{1, 0});
            }
            // PlaceObject2: 深度1放这一页
            tag(body, 26, new byte[]{0x02, 1, 0, (byte) shapeId, (byte) (shapeId >> 8)});
            // Tag 1 is ShowFrame and ends this page's frame.
            tag(body, 1, new byte[0]);
        }
        if (pages.isEmpty()) {
            // With no pages, one empty frame matches the frame count of 1.
            tag(body, 1, new byte[0]);
        }
        // Tag 0 ends the movie.
        tag(body, 0, new byte[0]);

        byte[] content = body.toByteArray();
        // FWS marks an uncompressed SWF; the fourth byte is the version.
        out.write(new byte[]{'F', 'W', 'S', SWF_VERSION});
        // The file length includes the 8 header bytes: signature, version and this 32-bit length.
        le32(out, content.length + 8);
        out.write(content);
        out.flush();
    }

    /**
     * DefineBitsLossless2: 32位ARGB(预乘透明度), zlib压缩
     */
    private static byte[] bitmap(int id, BufferedImage image) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        le16(data, id);
        // Format 5 selects 32-bit pixels.
        data.write(5);
        le16(data, image.getWidth());
        le16(data, image.getHeight());
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(pixels);
        // Pixels go row by row as alpha, red, green and blue, each colour scaled by alpha; e.g.
        // 0x80FF0000 becomes 128, 128, 0, 0.
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                int a = argb >>> 24;
                zip.write(a);
                zip.write(((argb >> 16) & 0xff) * a / 255);
                zip.write(((argb >> 8) & 0xff) * a / 255);
                zip.write((argb & 0xff) * a / 255);
            }
        }
        // close finishes the deflate stream, so all compressed bytes are in pixels before they are
        // copied.
        zip.close();
        data.write(pixels.toByteArray());
        return data.toByteArray();
    }

    /**
     * DefineShape: 一个用位图填充的矩形
     */
    private static byte[] shape(int id, int bitmapId, int width, int height) {
        int w = width * TWIPS;
        int h = height * TWIPS;
        BitWriter bits = new BitWriter();
        bits.byte16(id);
        // Shape bounds equal the page rectangle in twips.
        bits.rect(0, w, 0, h);
        // 一个填充样式: 裁剪的位图, 矩阵放大20倍(像素到twips)
        bits.byte8(1);
        bits.byte8(0x41);
        bits.byte16(bitmapId);
        bits.ub(1, 1);
        // Scale is 16.16 fixed point: 20 << 16 is 1310720, which fits in a 23-bit signed field.
        bits.ub(5, 23);
        bits.sb(23, TWIPS << 16);
        bits.sb(23, TWIPS << 16);
        // No rotate part, and a translate field size of 0 means no translation.
        bits.ub(1, 0);
        bits.ub(5, 0);
        bits.align();
        // 没有线条样式
        bits.byte8(0);
        // NumFillBits 1 and NumLineBits 0 size the style indexes used by the shape records.
        bits.ub(4, 1);
        bits.ub(4, 0);
        // 移到(0,0), 两侧都用填充样式1
        bits.ub(1, 0);
        // Flags 0x07 set move-to, fill style 0 and fill style 1; the move uses 1-bit zero deltas,
        // and both fill indexes that follow are 1.
        bits.ub(5, 0x07);
        bits.ub(5, 1);
        bits.sb(1, 0);
        bits.sb(1, 0);
        bits.ub(1, 1);
        bits.ub(1, 1);
        // Edge fields fit the larger of w and h; e.g. 600 px is 12000 twips, which needs 15 signed
        // bits.
        int nbits = Math.max(BitWriter.signedBits(w), BitWriter.signedBits(h));
        // Four straight edges trace the rectangle right, down, left, then up back to the start.
        edge(bits, nbits, w, false);
        edge(bits, nbits, h, true);
        edge(bits, nbits, -w, false);
        edge(bits, nbits, -h, true);
        // Six zero bits form the end-of-shape record.
        bits.ub(6, 0);
        bits.align();
        return bits.toByteArray();
    }

    private static void edge(BitWriter bits, int nbits, int delta, boolean vertical) {
        bits.ub(1, 1);
        bits.ub(1, 1);
        // The 4-bit field stores the delta size minus 2.
        bits.ub(4, nbits - 2);
        // General-line flag 0 means the edge moves along one axis only, chosen by the vertical
        // flag.
        bits.ub(1, 0);
        bits.ub(1, vertical ? 1 : 0);
        bits.sb(nbits, delta);
    }

    private static void tag(ByteArrayOutputStream out, int code, byte[] data) throws IOException {
        // The short header packs code and length into 16 bits when length is under 63; 63 in the
        // length bits flags a long header with a 32-bit length. E.g. code 9 with 3 bytes gives
        // 0x0243.
        if (data.length < 63) {
            le16(out, (code << 6) | data.length);
        } else {
            le16(out, (code << 6) | 0x3f);
            le32(out, data.length);
        }
        out.write(data);
    }

    private static void le16(OutputStream out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void le32(OutputStream out, int v) throws IOException {
        // Low 16 bits first, keeping little-endian order.
        le16(out, v & 0xffff);
        le16(out, (v >>> 16) & 0xffff);
    }

    /**
     * SWF的位字段: 高位在前, 按字节对齐后写字节字段(小端)
     */
    private static class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current = 0;
        private int used = 0;

        /**
         * Bits needed for v as a signed field: the magnitude bits of v, or of ~v when negative,
         * plus a sign bit; e.g. 5 and -6 both need 4.
         */
        static int signedBits(int v) {
            int n = 32 - Integer.numberOfLeadingZeros(v < 0 ? ~v : v);
            return n + 1;
        }

        /**
         * Writes the low n bits of v, most significant first, emitting a byte each time 8 bits
         * have gathered.
         */
        void ub(int n, int v) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((v >> i) & 1);
                if (++used == 8) {
                    out.write(current);
                    current = 0;
                    used = 0;
                }
            }
        }

        void sb(int n, int v) {
            // Two's complement values need only their low n bits, so signed writes reuse ub; n
            // must be at least signedBits of the value.
            ub(n, v);
        }

        void align() {
            // Pads a partial byte with zero bits.
            if (used > 0) {
                ub(8 - used, 0);
            }
        }

        void byte8(int v) {
            // Byte fields start on a byte boundary.
            align();
            out.write(v & 0xff);
        }

        void byte16(int v) {
            // Low byte first.
            byte8(v);
            byte8(v >> 8);
        }

        void rect(int xMin, int xMax, int yMin, int yMax) {
            // A RECT is a 5-bit size followed by four fields of that size, padded to a byte
            // boundary before and after.
            align();
            int n = Math.max(Math.max(signedBits(xMin), signedBits(xMax)), Math.max(signedBits(yMin), signedBits(yMax)));
            ub(5, n);
            sb(n, xMin);
            sb(n, xMax);
            sb(n, yMin);
            sb(n, yMax);
            align();
        }

        byte[] toByteArray() {
            // Pending bits are padded out before the bytes are returned.
            align();
            return out.toByteArray();
        }
    }
}
