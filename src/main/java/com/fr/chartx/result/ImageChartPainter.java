/*
 * Paints a chart from one stored image instead of rendering chart data. readXML loads the image,
 * either from a direct IM child or from an IM child nested inside a NameGlyph element. paint,
 * covertToImage, toJSONObject and paintTag then all reuse that image. The widget and attribute
 * config methods return null and update does nothing, so the image field is the only state, and it
 * stays null until XML supplies it. writeXML writes nothing, so the image is read in but not
 * written back out.
 */
package com.fr.chartx.result;

import com.fr.base.Base64;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * 将图表以图片的形式来展现，直接读取图表的图片信息
 */
public class ImageChartPainter implements BaseChartPainter {
    /**
     * Null until readXML meets an IM tag; every output method reads this field.
     */
    private Image cprImage;
    
	@Override
	public JSONObject createChartWidgetConfig(Repository repository, int cw, int ch) {
		return null;
	}

	@Override
	public Image covertToImage() {
		return cprImage;
	}

	@Override
	public JSONObject createAttributeConfig(Repository repository) {
		return null;
	}

	@Override
	public void update(BaseChartPainter other) {}

	@Override
	public void paint(Graphics g, int cw, int ch, int ppi, Style style) {
        // 是缩放到当前图表尺寸
        if (cprImage != null) {
            // Drawing into cw by ch scales the stored image to the chart cell size, whatever its
            // own size is; a null image draws nothing.
            g.drawImage(cprImage, 0, 0, cw, ch, null);
        }
	}

	@Override
	public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repository, int cw, int ch) throws JSONException {
        // Sent as PNG encoded in Base64 under "value"; cw and ch are ignored, so the image keeps
        // its own size here.
        return new JSONObject().put("type", "image").put("value", Base64.encode(cprImage, "png"));
	}

	public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repository, int width, int height, Style style) throws JSONException {
		// The style is ignored and the call goes to the four-argument form.
		return toJSONObject(nodeVisitor, repository, width, height);
	}

	@Override
	public void paintTag(Repository repository, int cw, int ch, Style style, Tag currentTag) {
        // div里添加一个img children
        currentTag.sub(new Tag("div").css("position", "relative")
                .css("width", (cw) + "px").css("height", (ch) + "px")
                .sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(cprImage, new Dimension(cw, ch), repository)));
	}
	
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("IM".equals(tag)) {
                 cprImage = GeneralXMLTools.readImage(reader);
            } else if ("NameGlyph".equals(tag)) {
                // A NameGlyph element holds the IM tag one level deeper, so it is read with a
                // nested reader.
                compatibleOldCprImage(reader);
            }
        }
    }

    private void compatibleOldCprImage(XMLableReader reader) {
        // readXMLObject walks the children of the current element with this anonymous reader,
        // which writes into the outer cprImage field.
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tag = reader.getTagName();
                    if ("IM".equals(tag)) {
                        cprImage = GeneralXMLTools.readImage(reader);
                    }
                }
            }
        });
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone is a shallow copy, so the clone refers to the same Image object.
        return super.clone();
    }
}
