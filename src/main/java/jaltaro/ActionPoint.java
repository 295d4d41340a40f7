/*
 * Represents one clickable spot on a map image that is read from a line of "/Key=value" pairs,
 * drawn as a colored circle or square, and hit-tested against clicks. Init fills the fields from
 * such a line through GetToken and GetValue and reports whether the spot is usable. A hit in
 * PointHits marks the spot as visited, so Paint then draws it black instead of its type color.
 * Location and radius are in image coordinates, and Paint maps only the center to the screen.
 * toXML writes the same fields back as a point element.
 */
package jaltaro;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public class ActionPoint {
    /**
     * Numeric action types set by Init; an actionType of -1 means the type text matched none of
     * them.
     */
    public static final int IPICTURE = 0;
    public static final int IHALFPANORAMA = 1;
    public static final int IPANORAMA = 2;
    public static final int IMOVIE = 3;
    public static final int IMAP = 4;

    public final String PICTURE = "Picture";
    public final String HALFPANORAMA = "Halfpan";
    public final String PANORAMA = "Panorama";
    public final String MOVIE = "AVI";
    public final String MAP = "Map";

    /**
     * Keys searched for in a map line; each value runs from its key to the next single slash.
     */
    public final String ANOUNCEMENT = "/Anouncement=";
    public final String SQUARELEN = "/SquareLen=";
    public final String RADIUS = "/Radius=";
    public final String IMAGE = "/Image=";
    public final String X = "/X=";
    public final String Y = "/Y=";
    public final String IMAGETYPE = "/ImageType=";
    public final String TOOLTIP = "/Tooltip=";

    private int radius = 0;
    private boolean isCircle = true;
    /**
     * Set by a successful PointHits and never reset here; while it is set, Paint uses black.
     */
    private boolean isAlreadyClicked = false;
    String imageFile;
    String waveFile;
    String comment;
    String strActionType;
    int actionType;

    private Point location;

    public ActionPoint()
    {
        location = new Point();
    }

    public ActionPoint(int x, int y, int radius, boolean isCircle, String imageFile, String waveFile, String comment, String strActionType)
    {
        this.radius = radius;
        this.isCircle = isCircle;
        this.imageFile = imageFile;
        this.waveFile = waveFile;
        this.comment = comment;
        InitActionType(strActionType);
        location = new Point(x, y);
    }

    public Point getLocation()
    {
        return location;
    }

    /**
     * Returns the key's value as an int, or -1 when the key is missing, empty or not a number, so
     * a written -1 looks the same as an absent key.
     */
    static int GetValue(String pszLine, String pszKeyWord) {
        String str = GetToken(pszLine, pszKeyWord).trim();

        if (str.length() == 0)
            return -1;

        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Copies the text after the first occurrence of the key up to the next slash that is not
     * followed by another slash, then trims it; "/X=10   /Y=20" with "/X=" yields "10", and a
     * missing key yields an empty string.
     */
    static String GetToken(String pszLine, String pszKeyWord) {
        int nFind = pszLine.indexOf(pszKeyWord);
        if (nFind < 0)
            return "";

        String strPreResult = pszLine.substring(nFind
                + pszKeyWord.length(), pszLine.length());

        String strResult = "";

        for (int nPos = 0; nPos < strPreResult.length(); nPos++) {
            if (nPos < strPreResult.length()
                    && strPreResult.charAt(nPos) == '/'
                    && (nPos + 1 == strPreResult.length() || strPreResult.charAt(nPos + 1) != '/')) {
                strResult = strResult.trim();
                return strResult;
            } else if (nPos == strPreResult.length() && nPos > 0
                    && strPreResult.charAt(nPos) == '/'
                    && strPreResult.charAt(nPos - 1) != '/') {
                strResult = strResult.trim();
                return strResult;

            }
            strResult += strPreResult.charAt(nPos);
        }
        strResult = strResult.trim();
        return strResult;
    }

    boolean Init(String pszLine) {
        radius = GetValue(pszLine, RADIUS);
        // A missing or negative Radius falls back to SquareLen and switches the shape to a square;
        // if SquareLen is also missing, radius stays -1.
        if (radius < 0) {
            radius = GetValue(pszLine, SQUARELEN);
            isCircle = false;
        }

        imageFile = GetToken(pszLine, IMAGE);
        waveFile = GetToken(pszLine, ANOUNCEMENT);
        comment = GetToken(pszLine, TOOLTIP);

        location.x = GetValue(pszLine, X);
        location.y = GetValue(pszLine, Y);

        InitActionType(GetToken(pszLine, IMAGETYPE));
        // Usable only with non-negative size and coordinates, a known type and an image name;
        // sound and tooltip may be empty, and the fields stay filled even when false is returned.
        if (
                radius >= 0 &&
                location.x >= 0 &&
                location.y >= 0 &&
                actionType >= 0 &&
                imageFile.length() > 0
                ) {
            return true;
        }
        return false;
    }

    /**
     * Sets strActionType to the trimmed type name and actionType to its number.
     */
    private void InitActionType(String pszType) {
        strActionType = pszType.trim();

        // Type names match case-insensitively, so "panorama" gives IPANORAMA.
        if (strActionType.toUpperCase().equals(HALFPANORAMA.toUpperCase())) {
            actionType = IHALFPANORAMA;
        }
        else if (strActionType.toUpperCase().equals(PANORAMA.toUpperCase())) {
            actionType = IPANORAMA;
        } else if (strActionType.toUpperCase().equals(MOVIE.toUpperCase())) {
            actionType = IMOVIE;
        } else if (strActionType.toUpperCase().equals(PICTURE.toUpperCase())) {
            actionType = IPICTURE;
        } else if (strActionType.toUpperCase().equals(MAP.toUpperCase())) {
            actionType = IMAP;
        } else {   // error
            actionType = -1;
        }
    }

    /**
     * The circle test compares against radius / 2 with integer division, so a radius of 7 accepts
     * clicks up to distance 3; the square test accepts location - radius/2 up to location + radius
     * - radius/2 on each axis, which is the square Paint draws.
     */
    boolean PointHits(Point point) {
        if (isCircle) {
            if(Math.sqrt((
                            (this.location.x - point.x) *
                            (this.location.x - point.x))
                            +
                            ((this.location.y - point.y) *
                            (this.location.y - point.y)
                            )) <= radius / 2) {
                isAlreadyClicked = true;
                return true;
            }
            return false;
        }
        // This shifts the caller's Point itself, so its coordinates are changed after a square
        // test.
        point.x += radius / 2;   // correction for fillrect
        point.y += radius / 2;
        if (this.location.x <= point.x &&
            this.location.x + radius >= point.x &&
            this.location.y <= point.y &&
            this.location.y + radius >= point.y) {
            isAlreadyClicked = true;
            return true;
        }
        return false;
    }

    /**
     * Picture, map and unknown types (-1) all share pink.
     */
    public Color ColorFromActionType(int type)
    {
        switch(type)
        {
            case IHALFPANORAMA: return Color.RED;
            case IPANORAMA: return Color.GREEN;
            case IMOVIE:return Color.BLUE;
            case IPICTURE:
            case IMAP:
            default: return Color.PINK;
        }
    }

    public void Paint(Graphics g, ImageBase window)
    {
        Color color = ColorFromActionType(actionType);

        if (isAlreadyClicked)
        {
            color = Color.BLACK;
        }

        Point pt = window.imageToScreenCoords(location);
        g.setColor(color);
        if (isCircle)
        {
            // The shape is centered on the mapped location, but its size is used unscaled as
            // screen pixels.
            g.fillOval(pt.x - radius / 2, pt.y - radius / 2, radius, radius);
        } else {
            g.fillRect(pt.x - radius / 2, pt.y - radius / 2, radius, radius);
        }
    }

    /**
     * Text values are escaped for XML, and each element ends with CRLF.
     */
    public String toXML()
    {
        return "<point "
            + "X" + "=\"" + location.x + "\" "
            + "Y" + "=\"" + location.y + "\" "
                + "Radius" + "=\"" + radius + "\" "
                + "Circle" + "=\"" + isCircle + "\" "
            + "Image" + "=\"" + escapeXML(imageFile) + "\" "
            + "Anouncement" + "=\"" + escapeXML(waveFile) + "\" "
            + "Tooltip" + "=\"" + escapeXML(comment) + "\" "
                + "ImageType" + "=\"" + escapeXML(strActionType) + "\" "
            + "/> \r\n";
    }

    /**
     * Replaces &amp;, &lt; and the double quote by their entities, e.g. "A & B" by "A &amp; B".
     */
    static String escapeXML(String value)
    {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
};
