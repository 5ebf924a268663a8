package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * A glyph that paints itself its own way (series, points, lines, 3-D pieces), not through a
 * general background and border. Optionally projected for 3-D.
 */
public abstract class SpecialGlyph implements Glyph {

    /**
     * super.clone() copies fields shallowly, so the projection is cloned here as well. Without
     * this, the copy and the original would share one projection and change together.
     */
    private static final long serialVersionUID = 8031208712584563036L;

    private Projection projection;

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    @Override
    public abstract void draw(Graphics g, int resolution);

    @Override
    public abstract Shape getShape();

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Subclasses start from this empty object and add their own fields to it.
        return new JSONObject();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SpecialGlyph cloned = (SpecialGlyph) super.clone();
        if (projection != null) {
            cloned.projection = (Projection) projection.clone();
        }
        return cloned;
    }
}
