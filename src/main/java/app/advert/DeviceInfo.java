package app.advert;

/**
 * Screen metrics, filled by the platform (AndroidResourceAccessor.getScreenInfo) and returned by
 * PlatformApi.getDisplay. x is the shorter side and y the longer one; scale is pixels per dp.
 * Layout sizes given in dp (getUnit, getHeaderHeight, ...) are meant for layout mode 2, which
 * converts them to pixels.
 */
public class DeviceInfo {
    /**
     * Set by computeDerived from the shorter side: below 360 dp, below 600 dp, below 720 dp, more.
     */
    public enum ScreenSize {
        SMALL_PHONE,
        LARGE_PHONE,
        SMALL_TABLET,
        LARGE_TABLET
    }

    public int xPx, yPx, densityDpi, xDp, yDp;
    public float density, xScale, yScale;
    public ScreenSize screenSize;
    /**
     * Banner sizes in pixels, written by the ad code once it knows them.
     */
    public int portraitWidth, portraitHeight, landscapeWidth, landscapeHeight;

    public void computeDerived() {
        if (xDp < 360) {
            screenSize = ScreenSize.SMALL_PHONE;
        } else if (xDp < 600) {
            screenSize = ScreenSize.LARGE_PHONE;
        } else if (xDp < 720) {
            screenSize = ScreenSize.SMALL_TABLET;
        } else {
            screenSize = ScreenSize.LARGE_TABLET;
        }
    }

    /**
     * dp to pixels.
     */
    public int scale(int dp) {
        return Math.round(dp * xScale);
    }

    public int dp(int dp) {
        return scale(dp);
    }

    public int toPixels(int dp) {
        return scale(dp);
    }

    public int dpToPx(int dp) {
        return scale(dp);
    }

    /**
     * dp to pixels along the longer axis.
     */
    public int scaleHeight(int dp) {
        return Math.round(dp * yScale);
    }

    /**
     * Pixels to dp.
     */
    public int toDp(int px) {
        return Math.round(px / xScale);
    }

    /**
     * Pixels to inches.
     */
    public double sizeInches(int px) {
        return px / (xScale * 160.0);
    }

    /**
     * The diagonal in inches.
     */
    public double getScreenInches() {
        return Math.hypot(xPx, yPx) / (xScale * 160.0);
    }

    /**
     * A pixel length, at most the screen's longer side.
     */
    public int cap(int px) {
        return Math.min(px, yPx);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2) of the stored size.
     */
    public int getOrientation() {
        return xPx > yPx ? 2 : 1;
    }

    public boolean isTablet() {
        return screenSize == ScreenSize.SMALL_TABLET || screenSize == ScreenSize.LARGE_TABLET;
    }

    public boolean isPhone() {
        return !isTablet();
    }

    public boolean isLarge() {
        return screenSize == ScreenSize.LARGE_TABLET;
    }

    public boolean isCompact() {
        return screenSize == ScreenSize.SMALL_PHONE;
    }

    /**
     * The game's own menu stands in for a menu key, so there always is one.
     */
    public boolean hasMenu() {
        return true;
    }

    /**
     * Pixels around a header button.
     */
    public int getMargin() {
        return scale(isTablet() ? 8 : 5);
    }

    /**
     * The base height of a text row, in dp.
     */
    public int getUnit() {
        return isTablet() ? 40 : 30;
    }

    /**
     * Height of a title bar, in dp.
     */
    public int getHeaderHeight() {
        return screenSize == ScreenSize.LARGE_TABLET ? 60 : isTablet() ? 50 : 40;
    }

    /**
     * Height of a button row, in dp.
     */
    public int getButtonHeight() {
        return isTablet() ? 48 : 36;
    }

    /**
     * Height of the menu bar in portrait, in dp.
     */
    public int getPortraitBarSize() {
        return isTablet() ? 80 : 60;
    }

    /**
     * Height of the menu bar in landscape, in dp.
     */
    public int getLandscapeBarSize() {
        return isTablet() ? 60 : 45;
    }

    /**
     * Fixed side margins of the quiz screens, in dp.
     */
    public int getHorizontalMargin() {
        return isTablet() ? 70 : 48;
    }

    public int getVerticalMargin() {
        return isTablet() ? 70 : 65;
    }
}
