/*
 * Chooses font sizes so text fits a pixel width, and splits text into two halves for wrapping.
 * fitFontSize measures with the given paint and leaves that paint set to the size it returns.
 * fitFontSizeAll takes the smallest such size over several lines. splitAtSpace either looks for
 * the space nearest the middle or, when word wrap is off, asks the layout setting for a split
 * index.
 */
package app.effect;

import app.advert.AppHost;
import app.graphics.Canvas2;
import app.settings.Settings;

public class TextFit {
    /**
     * Width divisor for the first size guess. It is read from the display once, when the class
     * loads, so AppHost.instance must already be set by then.
     */
    private static double scaleFactor = AppHost.instance.getDisplay().xScale * 2;
    private int size;

    public TextFit(int size) {
        this.size = size;
    }

    // Steps the font size up or down from an estimate until the text just fits, never below 4.
    public static int fitFontSize(String txt, int maxWidth, int size, Canvas2 paint) {
        // Null or empty text, or a non-positive size, returns the size unchanged without
        // measuring.
        if (txt == null || txt.length() == 0 || size <= 0) {
            paint.setFontSize(size);
            return size;
        }
        if (maxWidth <= 0 || size <= 4) {
            paint.setFontSize(4);
            return 4;
        }
        // Start from the requested size or from maxWidth divided by scaleFactor, whichever is
        // smaller; for example, maxWidth 200 with scaleFactor 4 and size 60 starts at 50.
        // direction records whether the search has been stepping down (-1) or up (+1), so it stops
        // at the first crossing.
        int fontSize = Math.min(size, (int) (maxWidth / scaleFactor));
        int direction = 0;
        while (true) {
            paint.setFontSize(fontSize);
            if (paint.getTextWidth(txt) > maxWidth) {
                if (direction == +1) {
                    // Stepping up overshot, so the previous size was the last one that fit.
                    fontSize--;
                    paint.setFontSize(fontSize);
                    return fontSize;
                } else {
                    if (fontSize <= 4) {
                        paint.setFontSize(4);
                        return 4;
                    }
                    direction = -1;
                    fontSize--;
                }
            } else {
                // Text that fits at the requested size cannot grow any further, so the request
                // itself is returned.
                if (fontSize >= size) {
                    paint.setFontSize(size);
                    return size;
                }
                if (direction == -1) {
                    paint.setFontSize(fontSize);
                    return fontSize;
                } else {
                    direction = +1;
                    fontSize++;
                }
            }
        }
    }

    /**
     * An empty array returns Integer.MAX_VALUE.
     */
    public static int fitFontSizeAll(String[] lines, int maxWidth, int size, Canvas2 paint) {
        int minFont = Integer.MAX_VALUE;
        for (int i = 0; i < lines.length; i++) {
            minFont = Math.min(minFont, fitFontSize(lines[i], maxWidth, size, paint));
        }
        return minFont;
    }

    public static String[] splitAtSpace(String text) {
        int offset = 0;
        boolean isWordWrap = Settings.layout.isWordWrap();
        if (isWordWrap) {
            // The space itself is dropped from the second half.
            offset = +1;
            if (text.indexOf(" ") == -1) return null;
        }
        int middle = text.length() / 2;
        int displacement = 0;
        int splitIndex = 0;
        if (isWordWrap) {
            // Search outward from the middle for the nearest space.
            while (displacement <= middle) {
                // Left of the middle is checked before right at each distance, so ties go left.
                // For "hello world" the middle index 5 is the space, giving "hello" and "world".
                int index = middle - displacement;
                if (text.charAt(index) != ' ') {
                    splitIndex++;
                    index = middle + displacement + 1;
                    if (index >= text.length() || text.charAt(index) != ' ') {
                        displacement++;
                        continue;
                    }
                }
                splitIndex = index;
                break;
            }
        } else {
            // The layout setting decides the split and returns -1 for none. With offset 0, the
            // character at the split starts the second half.
            splitIndex = Settings.layout.indexOfSplit(text, middle);
            if (splitIndex == -1) return null;
        }
        return new String[]{text.substring(0, splitIndex), text.substring(splitIndex + offset)};
    }

    public void setSize(int size) {
        this.size = size;
    }
}
