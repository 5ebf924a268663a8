package com.fr.base.frpx.pack;

import com.fr.base.frpx.exception.InvalidWorkBookException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A workbook package (.cptx): a zip of parts named like paths ("/report.xml", "/media/image1.png"),
 * with a manifest entry "[Content_Types].xml" that gives each part's content type and the ref of
 * its kind. Parts are held in memory; save writes the zip.
 */
public abstract class AbstractFRPackage implements Closeable {

    public static final String MANIFEST = "[Content_Types].xml";

    /**
     * TreeMap keeps the parts sorted by name, so the manifest and the zip entries come out in name
     * order on every save.
     */
    private final Map<String, AbstractPackagePart> parts = new TreeMap<String, AbstractPackagePart>();
    private final PackageAccess access;
    private File file;
    private OutputStream target;

    protected AbstractFRPackage(PackageAccess access) {
        this.access = access;
    }

    /**
     * Reads a package from the stream (which is read to its end, not closed).
     */
    public static AbstractFRPackage open(InputStream in) throws IOException {
        // Made with READ access; reading throws InvalidWorkBookException when the manifest is
        // missing.
        AbstractFRPackage pack = new ZipFRPackage(PackageAccess.READ);
        pack.read(in);
        return pack;
    }

    /**
     * Opens the package file; a file that does not exist yet gives an empty package that save()
     * writes there.
     */
    public static AbstractFRPackage open(File file, PackageAccess access) {
        AbstractFRPackage pack = new ZipFRPackage(access);
        pack.file = file;
        // An I/O failure becomes an InvalidWorkBookException; the file is kept for save() either
        // way.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                pack.read(in);
            } catch (IOException e) {
                throw new InvalidWorkBookException(e);
            }
        }
        return pack;
    }

    /**
     * An empty package that save() writes to the stream.
     */
    public static AbstractFRPackage create(OutputStream out) {
        // save() writes to out without closing it.
        AbstractFRPackage pack = new ZipFRPackage(PackageAccess.WRITE);
        pack.target = out;
        return pack;
    }

    public PackageAccess getAccess() {
        return access;
    }

    /**
     * The parts by name, sorted by name.
     */
    public Map<String, AbstractPackagePart> getParts() {
        // A read-only view that still reflects later changes to the package.
        return Collections.unmodifiableMap(parts);
    }

    /**
     * The parts whose whole name matches the pattern.
     */
    public List<AbstractPackagePart> getPartsByName(Pattern pattern) {
        List<AbstractPackagePart> list = new ArrayList<AbstractPackagePart>();
        for (AbstractPackagePart part : parts.values()) {
            // matches() needs the whole name, so "/media/.*" matches "/media/image1.png" but
            // "media/.*" does not.
            if (pattern.matcher(part.getPartName()).matches()) {
                list.add(part);
            }
        }
        return list;
    }

    public AbstractPackagePart getPart(String partName) {
        return parts.get(partName);
    }

    public boolean containPart(String partName) {
        return parts.containsKey(partName);
    }

    /**
     * Makes an empty part; a part of the same name is replaced.
     */
    public AbstractPackagePart createPart(String partName, String contentType, String ref) {
        // The new part starts with no bytes.
        AbstractPackagePart part = new MemoryPackagePart(this, new PartSummary(partName, contentType, ref), new byte[0]);
        parts.put(partName, part);
        return part;
    }

    public void removePart(String partName) {
        parts.remove(partName);
    }

    /**
     * Takes a part cloned from another package into this one.
     */
    public void registerClone(AbstractPackagePart part) {
        if (part != null) {
            // The part is rebound to this package before it is stored; a part of the same name is
            // replaced.
            part.setPackage(this);
            parts.put(part.getPartName(), part);
        }
    }

    /**
     * Writes the package to where it was opened or created.
     */
    public void save() throws IOException {
        // A file wins over a stream target; the file stream is closed, the target stream is not.
        if (file != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                save(out);
            }
        } else if (target != null) {
            save(target);
        } else {
            // Reached for a package read from a stream, which keeps neither a file nor a target.
            throw new IOException("package has no target to save to");
        }
    }

    /**
     * Writes the package as a zip to the stream (which is finished, not closed).
     */
    public void save(OutputStream out) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        // The manifest is always the first entry, followed by the parts in name order.
        zip.putNextEntry(new ZipEntry(MANIFEST));
        zip.write(manifest().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        for (AbstractPackagePart part : parts.values()) {
            // Part names carry a leading "/" that entry names lack: "/report.xml" becomes entry
            // "report.xml".
            zip.putNextEntry(new ZipEntry(toEntryName(part.getPartName())));
            try (InputStream in = part.getInputStream()) {
                copy(in, zip);
            }
            zip.closeEntry();
        }
        // finish() completes the zip without closing out, so the caller keeps ownership of the
        // stream.
        zip.finish();
        out.flush();
    }

    public void close() {
        // Only drops the parts from memory; no file or stream is closed.
        parts.clear();
    }

    private String manifest() {
        // One Override element per part, e.g. <Override PartName="/report.xml" ContentType="..."
        // Ref="..."/>.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Types>\n");
        for (AbstractPackagePart part : parts.values()) {
            PartSummary s = part.getPartSummary();
            sb.append("<Override PartName=\"").append(escape(s.getPartName()))
                    .append("\" ContentType=\"").append(escape(s.getContentType()))
                    .append("\" Ref=\"").append(escape(s.getRef())).append("\"/>\n");
        }
        return sb.append("</Types>\n").toString();
    }

    private void read(InputStream in) throws IOException {
        // All entries are read before any part is made, as the manifest may come anywhere in the
        // zip.
        Map<String, byte[]> entries = new TreeMap<String, byte[]>();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            if (!entry.isDirectory()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(zip, out);
                // A repeated entry name keeps only the last entry's bytes.
                entries.put(entry.getName(), out.toByteArray());
            }
        }
        // Taken out so the manifest never becomes a part itself.
        byte[] manifest = entries.remove(MANIFEST);
        if (manifest == null) {
            throw new InvalidWorkBookException("no " + MANIFEST + " in package");
        }
        Map<String, PartSummary> summaries = readManifest(manifest);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            // Entry names lack the leading "/" that manifest part names have, so it is added
            // before the lookup.
            String partName = "/" + e.getKey();
            PartSummary s = summaries.get(partName);
            // An entry missing from the manifest still becomes a part, typed octet-stream with an
            // empty ref; manifest overrides without an entry are ignored.
            if (s == null) {
                s = new PartSummary(partName, "application/octet-stream", "");
            }
            parts.put(partName, new MemoryPackagePart(this, s, e.getValue()));
        }
    }

    private static Map<String, PartSummary> readManifest(byte[] manifest) throws IOException {
        Map<String, PartSummary> map = new TreeMap<String, PartSummary>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Refuses any DOCTYPE, so no external entities or entity expansion are processed.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(manifest));
            NodeList list = doc.getElementsByTagName("Override");
            for (int i = 0; i < list.getLength(); i++) {
                Element el = (Element) list.item(i);
                String name = el.getAttribute("PartName");
                // A missing attribute reads as an empty string; a repeated PartName keeps the last
                // override.
                map.put(name, new PartSummary(name, el.getAttribute("ContentType"), el.getAttribute("Ref")));
            }
        } catch (Exception e) {
            // Any parse or parser-setup failure is reported as IOException, the cause kept.
            throw new IOException("bad " + MANIFEST + ": " + e.getMessage(), e);
        }
        return map;
    }

    private static String toEntryName(String partName) {
        return partName.startsWith("/") ? partName.substring(1) : partName;
    }

    private static String escape(String s) {
        // A null field is written as an empty attribute.
        if (s == null) {
            return "";
        }
        // & is replaced first so the entities added after it are not escaped again: a&"b becomes
        // a&amp;&quot;b.
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
