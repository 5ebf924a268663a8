/*
 * Encrypts and decrypts the templates of a temporary workspace with XMLEncryptUtils, and checks
 * that TplCollectHelper can still count IM elements when the key is set. Each test switches the
 * work context to a fresh folder holding reportlets/sub/a.cpt and a notes.txt with the same bytes.
 * The key is shared state, so it is reset after each test.
 */
package com.fr.base.io;

import com.fr.analysis.cloud.collect.TplCollectHelper;
import com.fr.workspace.WorkContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XMLEncryptUtilsTest {

    /**
     * IM elements sit both at top level and nested inside Report; imageSize is expected to count
     * all of them.
     */
    private static final String TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<WorkBook><IM>QUJDRA==</IM><Report><IM>nested</IM></Report><IM>QQ==</IM></WorkBook>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File template;
    private byte[] plain;

    @Before
    public void setUp() throws Exception {
        WorkContext.switchTo(folder.getRoot().getPath());
        File reportlets = new File(folder.getRoot(), "reportlets/sub");
        assertTrue(reportlets.mkdirs());
        template = new File(reportlets, "a.cpt");
        plain = TEMPLATE.getBytes(StandardCharsets.UTF_8);
        Files.write(template.toPath(), plain);
        // The text file gets the template bytes too, so its staying unchanged shows that encoding
        // chooses files by more than their content.
        Files.write(new File(reportlets, "notes.txt").toPath(), plain);
    }

    @After
    public void tearDown() {
        XMLEncryptUtils.setKEY("");
    }

    @Test
    public void encryptedTemplatesAreStillReadWithTheKey() throws Exception {
        assertEquals("every IM of the template, nested ones too", 18, TplCollectHelper.imageSize("reportlets/sub/a.cpt"));

        XMLEncryptUtils.setKEY("s3cret");
        assertTrue(XMLEncryptUtils.isCptEncoded());
        XMLEncryptUtils.encodeAllFile(XMLEncryptUtils.getReportletFolder());
        byte[] stored = Files.readAllBytes(template.toPath());
        // Once encoded, the stored bytes no longer contain the WorkBook tag, yet imageSize gives
        // the same count while the key is set.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("<WorkBook>"));
        assertArrayEquals("other files are left alone", plain,
                Files.readAllBytes(new File(template.getParentFile(), "notes.txt").toPath()));
        assertEquals("every IM of the template, nested ones too", 18, TplCollectHelper.imageSize("reportlets/sub/a.cpt"));

        // A second encode must not add a layer, since a single decode restores the plain bytes.
        XMLEncryptUtils.encodeAllFile(XMLEncryptUtils.getReportletFolder());
        XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());
        assertArrayEquals("encoding twice does not wrap twice", plain, Files.readAllBytes(template.toPath()));
    }

    @Test
    public void aWrongKeyReadsNothingAndDecodingFails() throws Exception {
        XMLEncryptUtils.setKEY("right");
        XMLEncryptUtils.encodeAllFile(XMLEncryptUtils.getReportletFolder());
        XMLEncryptUtils.setKEY("wrong");
        // With a different key, the encoded template yields no IM at all, and decoding throws an
        // IllegalStateException naming the file.
        assertEquals(0, TplCollectHelper.imageSize("reportlets/sub/a.cpt"));
        try {
            XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());
            throw new AssertionError("decoding with a wrong key must fail");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("a.cpt"));
        }
        // Setting back the key used to encode lets decoding restore the original bytes.
        XMLEncryptUtils.setKEY("right");
        XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());
        assertArrayEquals(plain, Files.readAllBytes(template.toPath()));
    }
}
