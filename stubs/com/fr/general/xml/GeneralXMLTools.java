// Stand-in for the maker's general XML helpers: typed values as <O t="..."> elements, XMLable
// objects under a tag with their class name, images as base64 PNG text in <IM> elements.
// Report-specific values are handed to the tokenizer / writer finder the engine module installs.
package com.fr.general.xml;

import com.fr.general.FArray;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ClassNotFoundHolder;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

public class GeneralXMLTools {

    /** Reads values of types this class does not know (installed by the engine module). */
    public static ObjectTokenizer Object_Tokenizer;

    /** Writes values of types this class does not know (installed by the engine module). */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder;

    /** Writes a value as an O element: t names the type, the text holds the value. */
    public static void writeObject(XMLPrintWriter writer, Object value) {
        if (value == null) {
            writer.startTAG("O").attr("t", "Null").end();
            return;
        }
        if (value instanceof XMLable && !(value instanceof FArray)) {
            writer.startTAG("O").attr("t", "XMLable").classAttr(value.getClass());
            ((XMLable) value).writeXML(writer);
            writer.end();
            return;
        }
        String type = simpleType(value);
        if (type != null) {
            writer.startTAG("O").attr("t", type).textNode(simpleText(value)).end();
            return;
        }
        if (value instanceof FArray) {
            writer.startTAG("O").attr("t", "A");
            for (Object element : (FArray<?>) value) {
                writeObject(writer, element);
            }
            writer.end();
            return;
        }
        if (value instanceof Image) {
            writer.startTAG("O").attr("t", "Image");
            writeImage(writer, (Image) value);
            writer.end();
            return;
        }
        if (Object_XML_Writer_Finder != null) {
            Object_XML_Writer_Finder.writeObject(writer, value);
            return;
        }
        writer.startTAG("O").attr("t", "S").textNode(value.toString()).end();
    }

    private static String simpleType(Object value) {
        if (value instanceof String) {
            return "S";
        } else if (value instanceof Integer) {
            return "I";
        } else if (value instanceof Long) {
            return "L";
        } else if (value instanceof Double) {
            return "D";
        } else if (value instanceof Float) {
            return "F";
        } else if (value instanceof Boolean) {
            return "B";
        } else if (value instanceof BigDecimal) {
            return "BD";
        } else if (value instanceof BigInteger) {
            return "BI";
        } else if (value instanceof Date) {
            return "Date";
        }
        return null;
    }

    private static String simpleText(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value.toString();
    }

    /** Reads the value of the O element the reader stands on. */
    public static Object readObject(XMLableReader reader) {
        String type = reader.getAttrAsString("t", null);
        if (type == null || "Null".equals(type)) {
            return null;
        }
        if ("XMLable".equals(type)) {
            return readXMLable(reader);
        }
        if ("A".equals(type)) {
            final FArray<Object> array = new FArray<>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        array.add(readObject(r));
                    }
                }
            });
            return array;
        }
        if ("Image".equals(type)) {
            final Image[] image = new Image[1];
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "IM".equals(r.getTagName())) {
                        image[0] = readImage(r);
                    }
                }
            });
            return image[0];
        }
        String text = reader.getElementValue();
        switch (type) {
            case "S":
                return text == null ? "" : text;
            case "I":
                return Integer.valueOf(text.trim());
            case "L":
                return Long.valueOf(text.trim());
            case "D":
                return Double.valueOf(text.trim());
            case "F":
                return Float.valueOf(text.trim());
            case "B":
                return Boolean.valueOf(text.trim());
            case "BD":
                return new BigDecimal(text.trim());
            case "BI":
                return new BigInteger(text.trim());
            case "Date":
                return new Date(Long.parseLong(text.trim()));
            default:
                if (Object_Tokenizer != null) {
                    return Object_Tokenizer.tokenizerObject(reader, false, type, null);
                }
                return text;
        }
    }

    /**
     * Writes an object under the tag, with its class name, so readXMLable can build it again. An
     * error marker (an element whose class was not found when it was read) is written as it was
     * read, with its original class name.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable value, String tag) {
        if (value == null) {
            return;
        }
        ClassNotFoundHolder<?> holder = ClassNotFoundHolder.of(value);
        if (holder != null) {
            holder.writeXML(writer, tag);
            return;
        }
        writer.startTAG(tag).classAttr(value.getClass());
        value.writeXML(writer);
        writer.end();
    }

    /** Builds the object named by the class attribute of the current element and reads it. */
    public static XMLable readXMLable(XMLableReader reader) {
        return readXMLable(reader, XMLable.class);
    }

    /**
     * As readXMLable, but only a class of the given type is built: another class named in the
     * XML is left unbuilt, logged and read as null.
     */
    public static <T extends XMLable> T readXMLable(XMLableReader reader, Class<T> type) {
        String className = reader.getAttrAsString("class", null);
        if (className == null) {
            return null;
        }
        try {
            T value = classOfType(className, type).getDeclaredConstructor().newInstance();
            return type.cast(reader.readXMLObject(value));
        } catch (ClassNotFoundException e) {
            FineLoggerFactory.getLogger().warn("Class {} not found", className);
            return null;
        } catch (ReflectiveOperationException | ClassCastException e) {
            FineLoggerFactory.getLogger().error("Cannot read " + className + ": " + e, e);
            return null;
        }
    }

    /** Reads an XML text whose root element names the class of the object it holds. */
    public static XMLable readStringAsXMLable(String xml) {
        return readStringAsXMLable(xml, XMLable.class);
    }

    /**
     * As readStringAsXMLable, but only a root class of the given type is built: another class
     * named in the XML is left unbuilt, logged and read as null.
     */
    public static <T extends XMLable> T readStringAsXMLable(String xml, final Class<T> type) {
        if (xml == null || xml.trim().length() == 0) {
            return null;
        }
        final XMLable[] holder = new XMLable[1];
        XMLTools.readInputStreamXML(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (holder[0] == null && !reader.isChildNode()) {
                    String className = reader.getAttrAsString("class", null);
                    try {
                        holder[0] = classOfType(className, type).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        FineLoggerFactory.getLogger().error("Cannot read " + className + ": " + e, e);
                        return;
                    }
                }
                if (holder[0] != null) {
                    holder[0].readXML(reader);
                }
            }
        }, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return type.cast(holder[0]);
    }

    /** The named class, loaded without initialising it; a ClassCastException when it is not of the type. */
    private static <T> Class<? extends T> classOfType(String className, Class<T> type) throws ClassNotFoundException {
        return Class.forName(className, false, GeneralXMLTools.class.getClassLoader()).asSubclass(type);
    }

    /** Writes an IM element holding the image as base64 PNG. */
    public static void writeImage(XMLPrintWriter writer, Image image) {
        if (image == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.fr.general.IOUtils.writeImage(image, "png", out);
        writer.startTAG("IM").textNode(Base64.getEncoder().encodeToString(out.toByteArray())).end();
    }

    /** Reads the image of the IM element the reader stands on. */
    public static Image readImage(XMLableReader reader) {
        String text = reader.getElementValue();
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return imageDecode(Base64.getMimeDecoder().decode(text.trim()));
        } catch (IllegalArgumentException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /** Decodes image file bytes (PNG, JPEG, GIF, BMP); null when they are no image. */
    public static BufferedImage imageDecode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
