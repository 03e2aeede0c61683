/*
 * Base for platform implementations that adds readiness tracking with listener notification,
 * building text from letter images, and a default isSupported of true. pollState keeps an active
 * flag and the time of the last ready poll. It tolerates short not-ready spells and notifies every
 * StateListener when the flag flips. buildTextImages first measures the text through the map and
 * widths tables, then loads one image per letter through loadImageFile at a shared scaled height.
 */
package app.advert;

import app.graphics.Bitmap2;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractPlatform implements PlatformApi {
    private boolean active;
    private long lastPollTime;
    /**
     * Raw list of StateListener in add order with no duplicate check, so a listener added twice is
     * notified twice.
     */
    private ArrayList stateListeners = new ArrayList();

    public abstract boolean isReady();

    @Override
    public boolean pollState() {
        try {
            // Only ready polls refresh lastPollTime, so the 10 second grace period counts from the
            // last time isReady held.
            long ts = currentTimeMillis();
            if (this.active) {
                if (isReady()) {
                    this.lastPollTime = ts;
                    return true;
                } else if (ts - this.lastPollTime >= 10000) {
                    // Reached after 10 s without a ready poll. Example: ready at 0 ms; a not-ready
                    // poll at 5000 ms still returns true; one at 10000 ms lands here, notifies
                    // false and returns false.
                    this.active = false;
                    Iterator it = this.stateListeners.iterator();
                    while (it.hasNext()) {
                        ((StateListener) it.next()).onStateChanged(false);
                    }
                    return false;
                } else {
                    return true;
                }
            } else if (!isReady()) {
                return false;
            } else {
                this.lastPollTime = ts;
                this.active = true;
                Iterator it2 = this.stateListeners.iterator();
                while (it2.hasNext()) {
                    ((StateListener) it2.next()).onStateChanged(true);
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception, whether from isReady or from a listener, is reported as ready.
            return true;
        }
    }

    @Override
    public void addStateListener(StateListener listener) {
        this.stateListeners.add(listener);
    }

    /**
     * Turns a character into the file-name label used for letter images: a few non-ASCII capitals
     * get the fixed labels below, and any other character is returned as itself.
     */
    public String charName(char c) {
        if (c == 193) {
            return "A-Accent";
        }
        if (c == 268) {
            return "C-Hat";
        }
        if (c == 201) {
            return "E-Accent";
        }
        if (c == 205) {
            return "I-Accent";
        }
        if (c == 304) {
            return "I-Dot";
        }
        if (c == 321) {
            return "L-slash";
        }
        if (c == 211) {
            return "O-Accent";
        }
        return Character.toString(c);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public Bitmap2[] buildTextImages(String text, int width, int height, int spacing, int padding, String imgPath, String map, int[] widths, int fullHeight) {
        int[] letterWidths = new int[text.length()];
        String subFolder = "Uppercase";
        String profile = "";
        int count = 0;
        int letterCount = 0;
        int textWidth = 0;
        for (int index = 0; index < text.length(); index++) {
            char letter = text.charAt(index);
            // One uppercase letter outside A-Z switches the whole text to the Special folder, the
            // -Spec suffix and a full height of 320, because the second loop reads these only
            // after the scan ends.
            if (Character.isUpperCase(letter) && (letter < 'A' || letter > 'Z')) {
                profile = "-Spec";
                subFolder = "Special";
                fullHeight = 320;
            }
            if (letter != ' ' && letter != '-') {
                letterCount++;
                int ix = map.indexOf(letter);
                // A letter missing from map, or whose position has no entry in widths, makes the
                // whole call return null.
                if (ix == -1 || ix >= widths.length) {
                    return null;
                }
                int letterWidth = widths[ix];
                textWidth += letterWidth;
                letterWidths[index] = letterWidth;
            } else {
                count++;
            }
        }
        // Gaps between letters are one fewer than letters: three letters need two spacings.
        letterCount--;
        // width left for the letters after the gaps for spaces/dashes and between letters
        double scale = Math.min(((double) (width - count * padding - spacing * letterCount)) / ((double) textWidth), ((double) height) / ((double) fullHeight));
        // Example: width 500, two letters 100 wide each, one space, padding 20, spacing 10 gives
        // (500-20-10)/200 = 2.35; height 200 over fullHeight 400 gives 0.5; the smaller, 0.5,
        // makes size2 200.
        int size2 = (int) (((double) fullHeight) * scale);
        Bitmap2[] images = new Bitmap2[text.length()];
        for (int index = 0; index < text.length(); index++) {
            char letter2 = text.charAt(index);
            if (!(letter2 == ' ' || letter2 == '-')) {
                // Uppercase letters are read from the chosen sub-folder and other letters straight
                // from imgPath; the profile suffix applies to every letter.
                String path = imgPath + (Character.isUpperCase(letter2) ? "/" + subFolder : "") + "/" + charName(letter2) + profile + ".png";
                Bitmap2 letterImage = loadImageFile(path, -1, size2);
                images[index] = letterImage;
                // A single failed load discards the images already loaded and returns null.
                if (letterImage == null) {
                    return null;
                }
            }
        }
        return images;
    }
}
