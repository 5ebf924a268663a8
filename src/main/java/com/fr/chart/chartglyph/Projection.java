package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

/**
 * a 3d projection, we may only use elevation and rotation.
 */
public final class Projection implements XMLable {

    public static final String XML_TAG = "Projection";
    public static final byte ORTHO = 0;
    public static final byte PERSPECTIVE = 1;
    public static final byte RIGHT_ANGLE = 2;
    private static final long serialVersionUID = 8860785605130286188L;

    /**
     * mode sets this projection, 0 ortho, 1 perspective, 2 right angle
     */
    private byte mode = RIGHT_ANGLE;

    /**
     * elevation and rotation， in degree(360), this elevation could be the
     * x angle, we may need to reset this to 0 if needed
     */
    private int elevation = 15;
    /**
     * Degrees; calculateSINCOS negates it, so positive rotation turns through a negative angle.
     */
    private int rotation = 20;

    /**
     * focus in pixel !, if projection is perspective, you must reset the focus
     */
    private int focus = 800;

    /**
     * Cached sines and cosines are stale when true; only elevation and rotation changes set it,
     * since focus and mode are not part of the cache.
     */
    private boolean need_cal = true;
    //由旋转值和倾斜值计算出来的sin cos值
    private double sin_theta_alpha;
    private double cos_theta_alpha;
    private double sin_theta_beta;
    private double cos_theta_beta;

    /**
     * get focus
     *
     * @return focus return the focus
     */
    public int getFocus() {
        return focus;
    }

    /**
     * set focus
     *
     * @param focus The focus to set.
     */
    public void setFocus(int focus) {
        this.focus = focus;
    }

    /**
     * get the rotation of this proj
     *
     * @return rotation
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * set the rotation
     *
     * @param rotation rotation
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        if (!this.need_cal) {
            this.need_cal = true;
        }
    }

    /**
     * get the elevation
     *
     * @return elevation
     */
    public int getElevation() {
        return elevation;
    }

    /**
     * set the elevation
     *
     * @param elevation elevation
     */
    public void setElevation(int elevation) {
        this.elevation = elevation;
        if (!this.need_cal) {
            this.need_cal = true;
        }
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * it projects the original points in 3d x y z onto the 2d plane.
     *
     * @param x point's x
     * @param y point's y
     * @param z point's z
     * @return the position of the point on the 2d plane after projection.
     */
    public Point2D projectee(double x, double y, double z) {
        this.calculateSINCOS();

        if (this.mode == ORTHO) {
            return ortho_projectee(x, y, z);
        } else if (this.mode == PERSPECTIVE) {
            return perspective_projectee(x, y, z);
        } else if (this.mode == RIGHT_ANGLE) {
            return right_angle_projectee(x, y, z);
        } else {
            // An unknown mode returns x and y unchanged and ignores z.
            return new Point2D.Double(x, y);
        }
    }

    public double projecteeRX(double x, double y, double z) {
        this.calculateSINCOS();
        if (this.mode == ORTHO) {
            // Inverse of the ortho x mapping; divides by cos of the rotation, which is zero at ±90
            // degrees.
            return (x - z * sin_theta_beta) / cos_theta_beta;
        } else if (this.mode == PERSPECTIVE) {
            return (x * (focus + sin_theta_alpha * y - cos_theta_alpha
                    * cos_theta_beta * z) - z * sin_theta_beta * focus)
                    / (cos_theta_beta * focus - x * cos_theta_alpha
                    * sin_theta_beta);
        } else if (this.mode == RIGHT_ANGLE) {
            return x - z * sin_theta_beta * 0.5;
        } else {
            return x;
        }
    }

    public double projecteeRY(double x, double y, double z) {
        this.calculateSINCOS();
        if (this.mode == ORTHO) {
            return (y + x * sin_theta_alpha * sin_theta_beta - z * sin_theta_alpha * cos_theta_beta)
                    / cos_theta_alpha;
        } else if (this.mode == PERSPECTIVE) {
            return (x * y * cos_theta_alpha * sin_theta_beta + y * focus - z
                    * y * cos_theta_alpha * cos_theta_beta + x * sin_theta_alpha
                    * focus - z * sin_theta_alpha * cos_theta_beta * focus)
                    / (focus * cos_theta_alpha - sin_theta_alpha * y);
        } else if (this.mode == RIGHT_ANGLE) {
            return y - z * sin_theta_alpha * 0.5;
        } else {
            return y;
        }
    }


    /**
     * Projects an arc; its height depends on the elevation, and its start
     * is shifted by the rotation.
     *
     * @param x        the arc's y pos
     * @param r        the radius
     * @param f        the arc's start
     * @param x_extent the arc's total extent
     * @return the new placed arc
     */
    public Arc2D projecteeArc(double x, double r, double f, double x_extent) {
        this.calculateSINCOS();
        // Perspective shrink factor, e.g. focus 800, elevation 30 (sin 0.5) and x 100 gives 800 /
        // 850, about 0.94.
        double d = focus / (sin_theta_alpha * x + focus);
        // Height is width times sin of elevation, so elevation 0 flattens the arc to a line;
        // rotation shifts the start angle.
        return new Arc2D.Double(-r * d, -r * d * sin_theta_alpha + x
                * cos_theta_alpha * d, 2 * r * d, 2 * r * d * sin_theta_alpha,
                f + rotation, x_extent, Arc2D.PIE);
    }

    /**
     * caculate the project deep
     *
     * @param w project deep
     * @return the height
     */
    public int projecteeDeep(int w) {
        this.calculateSINCOS();
        // Near-zero elevation would make the division explode, so depth is just doubled.
        if (sin_theta_alpha < 0.01) {
            return w * 2;
        }
        return (int) (w * 2 / sin_theta_alpha);
    }

    /**
     * need to cal
     */
    private void calculateSINCOS() {
        // Every projection call goes through here, so repeated calls reuse the cached trigonometry
        // until a setter clears the flag.
        if (!this.need_cal) {
            return;
        }
        this.sin_theta_alpha = Math.sin(Math.toRadians(this.elevation));
        this.cos_theta_alpha = Math.cos(Math.toRadians(this.elevation));
        this.sin_theta_beta = Math.sin(Math.toRadians(-this.rotation));
        this.cos_theta_beta = Math.cos(Math.toRadians(-this.rotation));
        this.need_cal = false;
    }

    private Point2D perspective_projectee(double x, double y, double z) {
        double x0 = x * cos_theta_beta + z * sin_theta_beta;
        double y0 = -x * sin_theta_alpha * sin_theta_beta + y
                * cos_theta_alpha + z * sin_theta_alpha * cos_theta_beta;
        double scale = focus
                / (cos_theta_alpha * sin_theta_beta * x + sin_theta_alpha * y
                - cos_theta_alpha * cos_theta_beta * z + focus);
        return new Point2D.Float((float) (x0 * scale), (float) (y0 * scale));
    }

    private Point2D ortho_projectee(double x, double y, double z) {
        double x0 = x * cos_theta_beta + z * sin_theta_beta;

        double y0 = -x * sin_theta_alpha * sin_theta_beta + y
                * cos_theta_alpha + z * sin_theta_alpha * cos_theta_beta;
        return new Point2D.Float((float) x0, (float) y0);
    }

    private Point2D right_angle_projectee(double x, double y, double z) {
        double x0 = x + z * sin_theta_beta * 0.5;

        double y0 = y + z * sin_theta_alpha * 0.5;
        return new Point2D.Float((float) x0, (float) y0);
    }

    /**
     * XML读取
     *
     * @param reader xml reader
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Defaults match the field initialisers, so missing attributes give the same
            // projection as a fresh instance.
            this.setMode(reader.getAttrAsByte("mode", (byte)2));
            this.setElevation(reader.getAttrAsInt("elevation", 15));
            this.setRotation(reader.getAttrAsInt("rotation", 20));
            this.setFocus(reader.getAttrAsInt("focus", 800));
        }
    }

    /**
     * XML写出
     *
     * @param writer the writer
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Projection")
                .attr("mode", this.mode)
                .attr("elevation", this.elevation)
                .attr("rotation", this.rotation)
                .attr("focus", this.focus)
                .end();
    }

    /**
     * 克隆
     * @return 克隆对像
     * @throws CloneNotSupportedException 抛出不支持克隆异常
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy; all fields are primitives, including the cache and its flag.
        return (Projection) super.clone();
    }

    /**
     * 比较对象
     * @param o 比较对象
     * @return 如果投影相等返回true,否则返回false
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Projection)) {
            return false;
        }
        // The cached trigonometry and flag are ignored, so equality depends on settings only.
        return ((Projection) o).getFocus() == this.getFocus() &&
                ((Projection) o).getRotation() == this.getRotation() &&
                ((Projection) o).getElevation() == this.getElevation() &&
                ((Projection) o).getMode() == this.getMode();

    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject proJSON =  new JSONObject();
        proJSON.put("mode", this.mode);
        proJSON.put("elevation", this.elevation);
        proJSON.put("focus", this.focus);
        proJSON.put("rotation", this.rotation);
        // Exports the cache as is; if need_cal is true the sine and cosine values are stale or
        // zero.
        proJSON.put("need_cal", this.need_cal);

        proJSON.put("sin_theta_alpha", this.sin_theta_alpha);
        proJSON.put("sin_theta_beta", this.sin_theta_beta);
        proJSON.put("cos_theta_alpha", this.cos_theta_alpha);
        proJSON.put("cos_theta_beta", this.cos_theta_beta);
        return proJSON;
    }
}
