/*
 * Holds shared static Color values for the jigsaw views; the first eight fields are null until
 * assigned, while the last four start from ColorName defaults.
 */
package gameview;

import app.advert.ColorName;
import app.graphics.Color;

public abstract class JigsawImages {

    public static Color frameImage;
    public static Color cornerImage;
    public static Color edgeImage;
    public static Color highlightImage;
    public static Color shadowImage;

    public static Color pieceImage;
    public static Color knobImage;
    public static Color trayImage;

    /**
     * Three of these four start as PAPER and only the marker starts as INK.
     */
    public static Color backgroundImage = ColorName.PAPER;
    public static Color gridImage = ColorName.PAPER;
    public static Color lineImage = ColorName.PAPER;
    public static Color markerImage = ColorName.INK;

}
