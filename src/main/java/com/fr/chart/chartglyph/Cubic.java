/*
 * Draws a three-dimensional box glyph whose eight corners come from projecting a front rectangle
 * at depth z, plus a copy pushed back by deep along z, through the current Projection. Face paths
 * built from those corners are filled with gradients, given a translucent base, outlined, or
 * merged into one outline. Geometry setters only store values; init() recomputes the corners from
 * them, so methods that read points call it first. The covers array picks which faces the outline
 * and the per-face painting use, and draw3DBase looks only at its first entry. Equality and JSON
 * output build on the GeneralGlyph superclass.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;

import org.apache.batik.ext.awt.LinearGradientPaint;

public class Cubic extends GeneralGlyph implements Object3D {

    private static final long serialVersionUID = 7339367968061606971L;

    /**
     * Face codes stored in covers and matched by the switch statements below; draw3DBase reacts
     * only to BOTTOM or LEFT in the first slot.
     */
    public static final byte TOP = 0;
    public static final byte BOTTOM = 1;
    public static final byte LEFT = 2;
    public static final byte RIGHT = 3;
    public static final byte FRONT = 4;
    public static final byte BACK = 5;
    private float x = 0;
    private float y = 0;
    private float z = 0;
    private float width;
    private float height;
    private boolean isHorizontal = false;
    /**
     * Depth of the box; the back corners sit at z - deep, so a positive value places the back face
     * at smaller z than the front.
     */
    private float deep = (float)60;


    /**
     * Faces used by getOutline4Fill and the per-face painting, in array order; null leaves those
     * methods with nothing to add.
     */
    private byte[] covers = {TOP, RIGHT, FRONT};

    /**
     * Maps each 3D corner to a 2D point; init reads it on every call, so a projection set later
     * takes effect on the next init.
     */
    private Projection projection = new Projection();

    /**
     * Indices 0 to 3 hold front corners A, B, C, D and 4 to 7 the back corners A', B', C', D';
     * entries stay null until init first runs.
     */
    private Point2D[] points = new Point2D[8];

    /**
     * Named indices into points, used by the face path builders.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    private static final int SIX = 6;
    private static final int SEVEN = 7;

    /**
     * Width and height stay 0 here, so the front corners project from the same 3D point until a
     * size is set.
     */
    public Cubic() {
    }

    /**
     * @param x    the x coordinate of the cubic
     * @param y    the y coordinate of the cubic
     * @param width
     * @param height
     */
    public Cubic(double x, double y, double width, double height) {
    	// z keeps 0 and deep keeps 60; only the front rectangle comes from the arguments.
    	this.x = (float)x;
    	this.y = (float)y;
    	this.width = (float)width;
    	this.height = (float)height;
    }

    public void setCovers(byte[] covers) {
        // The array is stored as given, so later changes to it change which faces are used.
        this.covers = covers;
    }

    public void setCubicWidthHeight(double width, double height){
        this.width = (float)width;
        this.height = (float)height;
    }

    public double getHeight() {
        return this.height;
    }

    public double getWidth() {
        return this.width;
    }

    /**
     * Only changes the direction of the front face gradient in paintSides.
     */
    public void setIsHorizontal(boolean b){
        this.isHorizontal = b;
    }

    public void setCubicPosition(double x, double y){
        this.x = (float)x;
        this.y = (float)y;
    }

    /**
     * Gap Width
     */
    public double getGapWidth(){
        // Horizontal screen offset between front corner A and back corner A', showing how far the
        // depth shifts on screen; for example A at (100, 200) and A' at (130, 170) gives 30.
        Point2D[] points = getPoints();
        return Math.abs(points[4].getX() - points[0].getX());
    }

    /**
     * gap Height
     */
    public double getGapHeight(){
        // Vertical counterpart of getGapWidth; with the same example points it gives |200 - 170| =
        // 30.
        Point2D[] points = getPoints();
        return Math.abs(points[0].getY() - points[4].getY());
    }

    public Point2D[] getPoints() {
        init();
        return this.points;
    }

    public Point2D getBasePoint(){
        // A' is the projection of (x, y, z - deep), the back corner behind A.
        return getPoints()[4];
    }

    /**
     * Stores the values only; points change at the next init.
     */
    public void setCubic(double x, double y, double z, double width, double height, double deep) {
        this.x = (float)x;
        this.y = (float)y;
        this.z = (float)z;
        this.width = (float)width;
        this.height = (float)height;
        this.deep = (float)deep;
    }

    public double getDeep(){
        return this.deep;
    }

    public void setDeep(double deep){
        this.deep = (float)deep;
    }

    @Override
    public Projection getProjection() {
        return projection;
    }

    public double getZ(){
        return z;
    }

    @Override
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    @Override
    public void draw(Graphics g, int width){
        Graphics2D g2d = (Graphics2D)g;
        Paint op = g2d.getPaint();
        Composite oc = g2d.getComposite();
        // A negative alpha is treated as fully opaque, so getAlpha() of -1 gives a composite alpha
        // of 1.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlpha() >= 0 ? getAlpha() : 1 ));

        // paintSides reads points directly, so they are refreshed here first.
        init();

        Background bgd = getBackground();

        Color color = null;
        // Only a ColorBackground with a non-null color is painted; any other background leaves the
        // glyph undrawn.
        if(bgd instanceof ColorBackground){
            if(((ColorBackground)bgd).getColor() != null){
                color = ((ColorBackground)bgd).getColor();
            }
        }
        //paint sides
        if(color != null){
            paintSides(g2d, color);
        }
        // Paint and composite are restored so later drawing on the same Graphics is not tinted or
        // faded.
        g2d.setPaint(op);
        g2d.setComposite(oc);
    }
    
    // fills the front, right and top faces with gradients derived from the base color
    private void paintSides(Graphics2D g2d, Color color) {
    	Color base = color;
    	Color c2 = ChartUtils.getColorFromBaseColor(color, 0, -0.3, 0.35);
    	Color c3 = ChartUtils.getColorFromBaseColor(color, 0, -0.1, 0.1);
    	// Each fraction pairs with the color at the same index: base at the start, c3 at 20
    	// percent, c2 at the end.
    	float[] fractions = {0, 0.2f, 1f};
    	Color[] colors = {base, c3, c2};
    	
    	Point2D fPoint = null;
    	Point2D sPoint = null;
    	// Horizontal boxes shade the front face along its width from C to D; vertical ones shade
    	// along its height from C up to A.
    	if(isHorizontal){
    		fPoint = points[2];
    		sPoint = points[3];
    	}else{
    		fPoint = points[2];
    		sPoint = new Point2D.Double(points[0].getX(), points[0].getY());
    	}
    	// a gradient between identical points is not possible, use a plain color instead
    	if(fPoint.getX() == sPoint.getX() && fPoint.getY() == sPoint.getY()){
    		g2d.setPaint(c3);
    	}else {
    		LinearGradientPaint lgp = new LinearGradientPaint(fPoint, sPoint, fractions, colors);
    		g2d.setPaint(lgp);
    	}
    	g2d.fill(front());
    	
    	Color c4 = ChartUtils.getColorFromBaseColor(color, 0, 0.1, -0.1);
    	Color c5 = ChartUtils.getColorFromBaseColor(color, 0, -0.05, 0.2);
    	Color c6 = ChartUtils.getColorFromBaseColor(color, 0, 0.05, 0.1);
    	float[] fractions_5 = {0, 0.7f, 1f};
    	Color[] colors_5 = {c4, c5, c6};
    	
    	// The right face is shaded from front corner D to back corner B', across the face
    	// diagonally.
    	fPoint = points[3];
    	sPoint = points[5];
    	if(fPoint.getX() == sPoint.getX() && fPoint.getY() == sPoint.getY()){
    		g2d.setPaint(c5);
    	}else {
    		LinearGradientPaint lgp = new LinearGradientPaint(fPoint, sPoint, fractions_5, colors_5);
    		g2d.setPaint(lgp);
    	}
    	g2d.fill(right());
    	
    	
      	Color c7 = ChartUtils.getColorFromBaseColor(color, 0, -0.05, 0.05);
    	Color c8 = ChartUtils.getColorFromBaseColor(color, 0, -0.2, 0.3);
    	fPoint = points[0];
    	// The top gradient runs straight along y from A to the y of B', using x of A for both
    	// ends.
    	sPoint = new Point2D.Double(points[0].getX(), points[5].getY());
    	GradientPaint gp = new GradientPaint(fPoint, c7, sPoint, c8);
    	g2d.setPaint(gp);
    	g2d.fill(top());
    }

	/**
	 * Fills one translucent base face, at alpha 0.18, with a fixed gray gradient; if covers[0] is
	 * neither BOTTOM nor LEFT nothing is filled, though points are still refreshed.
	 */
	public void draw3DBase(Graphics g, int width) {
		Graphics2D g2d = (Graphics2D)g;
		Paint op = g2d.getPaint();
		Composite oc = g2d.getComposite();
		
		init();

		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .18F));
		Point2D fPoint, sPoint;
		GradientPaint gp = null;
		Color base = new Color(145, 151, 156);
		Color downer = new Color(198, 205, 210);

		// The bottom face is shaded along y from C to the level of C'.
		if(covers[0] == BOTTOM){
			fPoint = points[2];
			sPoint = new Point2D.Double(points[2].getX(), points[6].getY());
			gp = new GradientPaint(fPoint, base, sPoint, downer);
			g2d.setPaint(gp);
			g2d.fill(bottom());
		}else if(covers[0] == LEFT) {
			// The left face is shaded along x, from the x of A at the height of A' to A'.
			fPoint = new Point2D.Double(points[0].getX(), points[4].getY());
			sPoint = points[4];
			gp = new GradientPaint(fPoint, base, sPoint, downer);
			g2d.setPaint(gp);
			g2d.fill(left());
		}
		g2d.setComposite(oc);
		g2d.setPaint(op);
	}

	/**
	 * Paints each covered face with a shade of the background: top and bottom brighter, left and
	 * right darker, front and back unchanged.
	 */
	private void paintBackground(Graphics2D g2d) {
        //whether to fill shape.
        if(getBackground() != null){
            Background bgd = getBrighterBackground();
            Background bgd1 = getDarkerBackground();

            if(covers != null){
                for(int i = 0; i < covers.length; i++){
                    switch (covers[i]){
                        case TOP:
                            bgd.paint(g2d, top());
                            break;
                        case BOTTOM:
                            bgd.paint(g2d, bottom());
                            break;
                        case RIGHT:
                            bgd1.paint(g2d, right());
                            break;
                        case LEFT:
                            bgd1.paint(g2d, left());
                            break;
                        case FRONT:
                            getBackground().paint(g2d, front());
                            break;
                        case BACK:
                            getBackground().paint(g2d, back());
                            break;
                        default:
                    }
                }
            }
        }

    }


    /**
     * Outlines each covered face only when a non-zero border style and a border color are both
     * set; only the stroke is restored afterwards.
     */
    private void paintLine(Graphics2D g2d) {
        //whether to draw line.
        int style = getBorderStyle();
        if(style != 0 && getBorderColor() != null){
            Stroke ostroke = g2d.getStroke();

            g2d.setStroke(GraphHelper.getStroke(style));
            g2d.setPaint(getBorderColor());

            if(covers != null){
                for(int i = 0; i < covers.length; i++){
                    switch (covers[i]){
                        case TOP:
                            g2d.draw(top());
                            break;
                        case BOTTOM:
                            g2d.draw(bottom());
                            break;
                        case RIGHT:
                            g2d.draw(right());
                            break;
                        case LEFT:
                            g2d.draw(left());
                            break;
                        case FRONT:
                            g2d.draw(front());
                            break;
                        case BACK:
                            g2d.draw(back());
                            break;
                        default:
                    }
                }
            }

            g2d.setStroke(ostroke);
        }
    }

    /**
     * it brighter.
     * @return brighter background.
     */
    private Background getBrighterBackground() {
        // A background that is not a ColorBackground, or has no color, is returned unchanged
        // rather than brightened.
        Background bgd = this.getBackground();
        if(bgd instanceof ColorBackground){
           if(((ColorBackground)bgd).getColor() != null){
               return ColorBackground.getInstance(((ColorBackground)bgd).getColor().brighter());
           }
        }
        return bgd;
    }

    /**
     * it dark.
     * @return darker background.
     */
    private Background getDarkerBackground() {
        // Same rule as getBrighterBackground, but uses Color.darker for a color background.
        Background bgd = this.getBackground();
        if(bgd instanceof ColorBackground){
           if(((ColorBackground)bgd).getColor() != null){
               return ColorBackground.getInstance(((ColorBackground)bgd).getColor().darker());
           }
        }
        return bgd;
    }

    /**
     * Recomputes all eight corners from the current fields and projection on each call; nothing is
     * cached between calls.
     */
    private void init() {
        //front panel
    	//projectee method to get point2d.
        points[0] = projection.projectee(x, y, z); // A
        points[1] = projection.projectee(x + width, y, z); // B
        points[2] = projection.projectee(x, y + height, z); // C
        points[3] = projection.projectee(x + width, y + height, z); // D

        //back panel, moved by deep along z
        points[4] = projection.projectee(x, y , z - deep); // A'
        points[5] = projection.projectee(x + width, y, z - deep); // B'
        points[6] = projection.projectee(x, y + height, z - deep); // C'
        points[7] = projection.projectee(x + width, y + height, z - deep); // D'
    }

    //A----B
    //|    | top: A B B' A'
    //|    |
    //C----D
    private GeneralPath top() {
        // Like the other face builders, this reads points as left by the last init and does not
        // call init itself.
        GeneralPath path = new GeneralPath();

        path.moveTo((float) points[ZERO].getX(), (float) points[ZERO].getY());
        path.lineTo((float) points[ONE].getX(), (float) points[ONE].getY());
        path.lineTo((float) points[FIVE].getX(), (float) points[FIVE].getY());
        path.lineTo((float) points[FOUR].getX(), (float) points[FOUR].getY());
        path.closePath();

        return path;
    }

    //A----B
    //|    | bottom: C D D' C'
    //|    |
    //C----D
    private GeneralPath bottom() {
        GeneralPath path = new GeneralPath();

        path.moveTo((float) points[TWO].getX(), (float) points[TWO].getY());
        path.lineTo((float) points[THREE].getX(), (float) points[THREE].getY());
        path.lineTo((float) points[SEVEN].getX(), (float) points[SEVEN].getY());
        path.lineTo((float) points[SIX].getX(), (float) points[SIX].getY());
        path.closePath();

        return path;
    }

    //A----B
    //|    | right: B D D' B'
    //|    |
    //C----D
    private GeneralPath right() {
        GeneralPath path = new GeneralPath();

        path.moveTo((float) points[ONE].getX(), (float) points[ONE].getY());
        path.lineTo((float) points[THREE].getX(), (float) points[THREE].getY());
        path.lineTo((float) points[SEVEN].getX(), (float) points[SEVEN].getY());
        path.lineTo((float) points[FIVE].getX(), (float) points[FIVE].getY());
        path.closePath();

        return path;
    }

    //A----B
    //|    | left: A C C' A'
    //|    |
    //C----D
    private GeneralPath left() {
        GeneralPath path = new GeneralPath();

        path.moveTo((float) points[0].getX(), (float) points[0].getY());
        path.lineTo((float) points[TWO].getX(), (float) points[TWO].getY());
        path.lineTo((float) points[SIX].getX(), (float) points[SIX].getY());
        path.lineTo((float) points[FOUR].getX(), (float) points[FOUR].getY());
        path.closePath();

        return path;
    }

    //A----B
    //|    |don't use point C' D'
    //|    |
    //C----D
    private GeneralPath front() {
        GeneralPath path = new GeneralPath();

        path.moveTo((float) points[ZERO].getX(), (float) points[ZERO].getY());
        path.lineTo((float) points[ONE].getX(), (float) points[ONE].getY());
        path.lineTo((float) points[THREE].getX(), (float) points[THREE].getY());
        path.lineTo((float) points[TWO].getX(), (float) points[TWO].getY());
        path.closePath();

        return path;
    }

    //A----B
    //|    |don't use point A C
    //|    |
    //C----D
    public GeneralPath back() {
        GeneralPath path = new GeneralPath();

        path.moveTo((float) points[FOUR].getX(), (float) points[FOUR].getY());
        path.lineTo((float) points[FIVE].getX(), (float) points[FIVE].getY());
        path.lineTo((float) points[SEVEN].getX(), (float) points[SEVEN].getY());
        path.lineTo((float) points[SIX].getX(), (float) points[SIX].getY());
        path.closePath();

        return path;
    }

    /**
     * return front shape.
     * @return the shape.
     */
    public Shape getFrontShape(){
        // Gives the same front face path as getShape.
        this.init();
        return this.front();
    }

    @Override
    public Shape getOutline4Fill() {
        init();
        GeneralPath gp = new GeneralPath();

        if(covers != null){
            for(int i = 0; i < covers.length; i++){
                switch (covers[i]){
                    case TOP:
                        gp.append(top(), false);
                        break;
                    case BOTTOM:
                        gp.append(bottom(), false);
                        break;
                    case RIGHT:
                        gp.append(right(), false);
                        break;
                    case LEFT:
                        gp.append(left(), false);
                        break;
                    case FRONT:
                        gp.append(front(), false);
                        break;
                    case BACK:
                        gp.append(back(), false);
                        break;
                    default:
                }
            }
        }

        return gp;
    }

    @Override
    public Shape getShape() {
        init();
        return front();
    }

    //------------------------- selectable implementation ----------------------
    @Override
    public Iterator selectableChildren() {
        // A cubic has no selectable sub-parts, so an empty iterator is returned.
        return Collections.EMPTY_LIST.iterator();
    }

    @Override
    public boolean equals(Object obj) {
        // Beyond the superclass check, only deep and projection are compared; position, size and
        // covers are not.
        return obj instanceof Cubic
                && super.equals(obj)
                && ((Cubic) obj).getDeep() == deep
                && ComparatorUtils.equals(((Cubic) obj).getProjection(), projection);
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("x", x);
        jo.put("y", y);
        jo.put("z", z);
        jo.put("width", width);
        jo.put("height", height);
        jo.put("deep", deep);
        // Writes the corners as computed by the last init, which this method does not call.
        jo.put("points", points);

        jo.put("projection", projection.toJSONObject());
        return jo;
    }
}
