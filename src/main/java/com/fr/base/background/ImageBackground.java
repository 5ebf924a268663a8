/*
 * Paints a picture clipped to a shape in one of the GraphHelper layouts. The browser gets the
 * picture as a base64 data URL, either as CSS properties or as a JSON object with the picture's
 * size. suffix chooses the encoding for the data URL. XML keeps the layout as an attribute and the
 * picture as an IM child node.
 */
package com.fr.base.background;

import com.fr.base.Base64;
import com.fr.base.GraphHelper;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.ImageWithSuffix;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.swing.SwingConstants;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A picture as background, laid out tiled (0), centred (1), stretched (2), at the top left (3)
 * or scaled to fit (4); see GraphHelper's IMAGE_ constants.
 */
public class ImageBackground extends Background {

    public static final String TYPE = "ImageBackground";

    private Image image;
    /**
     * Only the ImageWithSuffix constructor changes the suffix. Neither readXML nor writeXML
     * touches it, so a background built by readXML encodes as png.
     */
    private String suffix = "png";
    private int layout = GraphHelper.IMAGE_TILED;

    public ImageBackground() {
    }

    public ImageBackground(Image image) {
        this(image, GraphHelper.IMAGE_TILED);
    }

    public ImageBackground(Image image, int layout) {
        this.image = image;
        this.layout = layout;
    }

    public ImageBackground(ImageWithSuffix image, int layout) {
        // A null ImageWithSuffix gives a null image, which paint and both JSON methods then skip.
        this(image == null ? null : image.getFineImage(), layout);
        if (image != null && image.getSuffix() != null) {
            this.suffix = image.getSuffix();
        }
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getBackgroundType() {
        return TYPE;
    }

    public void paint(Graphics g, Shape shape) {
        if (image == null || shape == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Rectangle2D b = shape.getBounds2D();
        Shape oldClip = g2.getClip();
        // clip intersects the shape with the current clip. The previous clip is saved first so it
        // can be restored after painting.
        g2.clip(shape);
        // Moving the origin to the bounds' corner lets paintImage lay out the picture in a box
        // starting at 0,0. The ceil widens fractional bounds, for example width 10.2 becomes 11,
        // and the clip trims the excess.
        g2.translate(b.getX(), b.getY());
        GraphHelper.paintImage(g2, (int) Math.ceil(b.getWidth()), (int) Math.ceil(b.getHeight()), image, layout,
                SwingConstants.CENTER, SwingConstants.CENTER, -1, -1);
        // The translation is undone before the clip is restored, so the Graphics ends exactly as
        // it was given.
        g2.translate(-b.getX(), -b.getY());
        g2.setClip(oldClip);
    }

    private String dataURL() {
        // This expects a non-null image; both callers check for that first.
        return "data:image/" + suffix + ";base64," + Base64.encode(image, suffix);
    }

    /**
     * CSS of the picture: a data URL with repeat and size by the layout.
     */
    public JSONObject createJSONConfig(Repository repo, int width, int height) {
        JSONObject jo = new JSONObject();
        if (image == null) {
            return jo;
        }
        jo.put("background-image", "url(" + dataURL() + ")");
        // Tiled repeats the picture, extend stretches it to 100% by 100%, adjust fits it whole and
        // centred, and default pins it to the top left. Any other layout, centred included, falls
        // to a single centred picture.
        switch (layout) {
            case GraphHelper.IMAGE_TILED:
                jo.put("background-repeat", "repeat");
                break;
            case GraphHelper.IMAGE_EXTEND:
                jo.put("background-repeat", "no-repeat");
                jo.put("background-size", "100% 100%");
                break;
            case GraphHelper.IMAGE_ADJUST:
                jo.put("background-repeat", "no-repeat");
                jo.put("background-size", "contain");
                jo.put("background-position", "center");
                break;
            case GraphHelper.IMAGE_DEFAULT:
                jo.put("background-repeat", "no-repeat");
                jo.put("background-position", "left top");
                break;
            default:
                jo.put("background-repeat", "no-repeat");
                jo.put("background-position", "center");
        }
        return jo;
    }

    public JSONObject toJSONObject(Repository repo, Dimension size) {
        JSONObject jo = new JSONObject();
        jo.put("type", getBackgroundType());
        jo.put("layout", layout);
        if (image != null) {
            jo.put("src", dataURL());
            // Image.getWidth and getHeight return -1 while the size is not yet known, and that
            // value would be sent as is.
            jo.put("width", image.getWidth(null));
            jo.put("height", image.getHeight(null));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            layout = reader.getAttrAsInt("layout", GraphHelper.IMAGE_TILED);
        }
        // The layout attribute and the IM child node arrive in separate readXML calls, so each
        // branch sets only its own field.
        if (reader.isChildNode() && "IM".equals(reader.getTagName())) {
            image = GeneralXMLTools.readImage(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("layout", layout);
        if (image != null) {
            GeneralXMLTools.writeImage(writer, image);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        // The suffix is not compared, so the same picture and layout are equal whatever their
        // encoding; hashCode likewise uses only the image and the layout.
        return o instanceof ImageBackground && ((ImageBackground) o).layout == layout
                && ComparatorUtils.equals(((ImageBackground) o).image, image);
    }

    public int hashCode() {
        return (image == null ? 0 : image.hashCode()) * 31 + layout;
    }
}
