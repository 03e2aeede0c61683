package app.ads;

import app.graphics.Renderer;

/**
 * A banner ad: loadAd requests a new ad, refresh brings up the banner for the current orientation.
 */
public interface BannerAd extends AdUnit {
    void draw(Renderer g);

    void onLayout(int width, int height);

    void onResize(int width, int height);

    int getHeight();

    void refresh();

    boolean isVisible();

    void setVisible(boolean visible);

    void onResume();

    void onPause();

    void onDestroy();
}
