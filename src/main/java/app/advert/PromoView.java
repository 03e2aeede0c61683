/*
 * Draws a promotion band that cycles through four offers every 15 seconds while visible and opens
 * the matching action on tap. mode indexes three parallel tables of strings and paths. loadIcons
 * picks the entries and drops the bitmaps; onSizeChanged reloads them at the current size and fits
 * the title text; draw paints the background, icon, title and badge. When ads cannot show, each
 * new offer's title slides in from the right, driven by a 40 ms timer that only advances
 * animProgress and requests a frame.
 */
package app.advert;

import app.effect.TextFit;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Placement;
import app.graphics.PaintStyle;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.layout.PlatformLayout;
import app.popup.DialogCallback;
import app.popup.PromoCard;
import app.popup.PromoChoice;
import app.review.BecomeSupporterScreen;
import app.screen.ScreenHolder;
import app.config.AppSettings;
import app.settings.Settings;
import app.settings.UrlBuilder;

public class PromoView extends Component {
    /**
     * ALT_ICON_PATHS, ICON_IDS and ICON_PATHS are indexed by mode 0 to 3 and must keep the same
     * order and length.
     */
    private static final String[] ALT_ICON_PATHS = {"game/new_game.png", "supporter/corner_feature3.png", "supporter/half_cost.png", "supporter/supporter_thanks.png"};
    private static final int[] ICON_IDS = {StringIds.PROMO_ALL_APPS, StringIds.PROMO_NO_ADS, StringIds.PROMO_HALF_COST, StringIds.PROMO_CORNER_FEATURE};
    private static final String[] ICON_PATHS = {"icons/allapps.jpg", "supporter/no_ads.png", "supporter/half_cost.png", "supporter/corner_feature2.png"};
    private double animProgress;
    private double animStep;
    private CancelableTask animTimer;
    private Bitmap2 badgeBitmap;
    private String badgePath;
    private CancelableTask cycleTimer;
    /**
     * freeOverride and subscribedOverride replace the band width when they are not -1; see
     * getAvailableWidth.
     */
    private int freeOverride;
    private Bitmap2 iconBitmap;
    private int iconSize;
    private String iconPath;
    /**
     * The current offer, 0 to 3; it starts at 1, the offer whose tap opens the supporter screen.
     */
    private int mode = 1;
    private int padding;
    private String title;
    /**
     * Null when the title fits on one line; otherwise holds the two halves from
     * TextFit.splitAtSpace.
     */
    private String[] titleLines;
    private int titleId;
    private Canvas2 textPaint;
    private Canvas2 bgPaint;
    private int subscribedOverride;

    public void setFreeOverride(int overrideNum) {
        this.freeOverride = overrideNum;
    }

    public void setSubscribedOverride(int overrideNum) {
        this.subscribedOverride = overrideNum;
    }

    /**
     * Bitmaps are dropped here and only reloaded by onSizeChanged, so onSizeChanged must run before the next
     * draw.
     */
    private void loadIcons() {
        this.titleId = ICON_IDS[this.mode];
        this.iconPath = ICON_PATHS[this.mode];
        this.badgePath = ALT_ICON_PATHS[this.mode];
        int i = this.mode;
        // Mode 0 uses a different badge in the app whose settings id is 1.
        if (i == 0 && Settings.getAppSettings().id == 1) {
            this.badgePath = "base/rating.png";
        }
        this.iconBitmap = null;
        this.badgeBitmap = null;
    }

    public PromoView(Component parent) {
        super(parent);
        setBackground(ColorName.BLACK);
        this.textPaint = AppHost.instance.createPaint();
        this.textPaint.setColor(ColorName.BLACK);
        // Left aligned and vertically centred, so the y passed to drawText is the middle of the
        // line.
        this.textPaint.setVerticalAlign(Placement.CENTER);
        this.textPaint.setHorizontalAlign(Placement.LEFT);
        this.bgPaint = AppHost.instance.createPaint();
        this.bgPaint.setColor(ColorName.WHITE);
        this.bgPaint.setPaintStyle(PaintStyle.FILL);
        loadIcons();
    }

    @Override
    public void onTouch(TouchEvent event) {
        // Only taps inside the band act, and the action depends on the offer currently showing.
        if (contains(event) && event.isTap()) {
            int i = this.mode;
            if (i == 1) {
                AppHost.instance.getConfig().canShowAds();
                BecomeSupporterScreen.show(ScreenHolder.instance.getMainView());
            } else if (i == 0) {
                // Counts as signed in only off Android and with a stored account preference. This
                // sets the card's layout and which app's store link YES opens.
                final boolean isLoggedIn = AppHost.instance.getPlatform() != Platform.ANDROID && Settings.getPreference(Settings.accountKey) != null;
                PromoCard promo = new PromoCard(ScreenHolder.instance.getMainView(), isLoggedIn, new DialogCallback() {
                    @Override
                    public void onChoice(PromoChoice result) {
                        if (result == PromoChoice.YES) {
                            AppSettings app = Settings.getApp(isLoggedIn ? 27 : 33);
                            String url = app.getStoreLink(Settings.loginProvider, true);
                            // Without a store link, the YES choice does nothing.
                            if (url != null) {
                                String followUrl = UrlBuilder.build(Settings.loginProvider, false, url, app.id);
                                System.out.println("Following URL: " + followUrl);
                                AppHost.instance.performAction(ScreenHolder.instance.getContext(), Action.FOLLOW_URL, new String[]{followUrl});
                            }
                        }
                    }
                }, true);
                // When ads cannot show, the card opens expanded.
                if (!AppHost.instance.getConfig().canShowAds()) {
                    promo.setExpanded(true);
                }
                ScreenHolder.instance.showCenteredPopup(promo);
            } else if (i == 2 || i == 3) {
                AppHost.instance.getConfig().loadBannerIfEnabled();
            }
        }
    }

    /**
     * The band width is subscribedOverride while the main view is visible and freeOverride
     * otherwise; -1 in either means the full component width.
     */
    private int getAvailableWidth() {
        if (ScreenHolder.instance.getMainView().isVisibleNow()) {
            int i = this.subscribedOverride;
            return i == -1 ? this.width : i;
        }
        int i2 = this.freeOverride;
        if (i2 == -1) {
            return this.width;
        }
        return i2;
    }

    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        int w = getAvailableWidth();
        // Centres the band: in a view 400 wide, a band 300 wide starts 50 in.
        int wx = (this.width - w) / 2;
        renderer.drawRect(this.left + wx, this.top, w, this.height, this.bgPaint);
        if (this.iconPath != null) {
            renderer.drawImageAt(this.iconBitmap, this.left + wx + this.padding, this.top + this.padding);
        }
        if (this.animTimer != null) {
            // The offset shrinks from w to 0 as animProgress goes from 0 to 1, so the title slides
            // from the right edge to its resting place.
            int cx = (int) (((double) w) * (1.0d - this.animProgress));
            // Clips to the text area between icon and badge so the sliding title does not draw
            // over them.
            renderer.clipRect(this.left + wx + this.iconSize + (this.padding * 3), this.top, (w - (this.iconSize * 2)) - (this.padding * 6), this.height);
            String[] strArr = this.titleLines;
            if (strArr == null) {
                renderer.drawText(this.title, this.left + wx + this.iconSize + (this.padding * 3) + cx, this.top + (this.height / 2), this.textPaint);
            } else {
                // A two-line title has its lines at 30% and 70% of the height.
                renderer.drawText(strArr[0], this.left + wx + this.iconSize + (this.padding * 3) + cx, this.top + ((int) (((double) this.height) * 0.3d)), this.textPaint);
                renderer.drawText(this.titleLines[1], this.left + wx + this.iconSize + (this.padding * 3) + cx, this.top + ((int) (((double) this.height) * 0.7d)), this.textPaint);
            }
            renderer.end();
        } else {
            String[] strArr2 = this.titleLines;
            if (strArr2 == null) {
                renderer.drawText(this.title, this.left + wx + this.iconSize + (this.padding * 3), this.top + (this.height / 2), this.textPaint);
            } else {
                renderer.drawText(strArr2[0], this.left + wx + this.iconSize + (this.padding * 3), this.top + ((int) (((double) this.height) * 0.3d)), this.textPaint);
                renderer.drawText(this.titleLines[1], this.left + wx + this.iconSize + (this.padding * 3), this.top + ((int) (((double) this.height) * 0.7d)), this.textPaint);
            }
        }
        if (this.badgePath != null) {
            // badgeBitmap is non-null only after onSizeChanged has run for the current mode.
            renderer.drawImageAt(this.badgeBitmap, (this.left + wx + w) - this.badgeBitmap.getWidth() - this.padding, this.top + this.padding);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        int w = getAvailableWidth();
        // The icon takes 90% of the height and padding is half of the rest: a height of 100 gives
        // a 90 icon and padding of 5.
        int i = (int) (((double) height) * 0.9d);
        this.iconSize = i;
        this.padding = (height - i) / 2;
        if (this.iconPath != null) {
            Bitmap2 bitmap2 = this.iconBitmap;
            // Reloads only after loadIcons dropped the bitmap or when the size has changed.
            if (bitmap2 == null || bitmap2.getHeight() != this.iconSize) {
                PlatformApi platformApi = AppHost.instance;
                String str = this.iconPath;
                int i2 = this.iconSize;
                this.iconBitmap = platformApi.loadImageFile(str, i2, i2);
            }
        }
        this.title = AppHost.instance.getString(this.titleId);
        // Outside iOS, mode 0 prefixes the title with a string looked up from the app index.
        if (this.mode == 0 && AppHost.instance.getPlatform() != Platform.IOS) {
            this.title = AppHost.instance.getString(Settings.getAppIndex(33) * 2 + 2) + ": " + this.title;
        }
        // The room between the icon and the badge, each iconSize wide, less four paddings.
        int maxWidth = (w - (this.iconSize * 2)) - (this.padding * 4);
        int maxFontSize = TextFit.fitFontSize(this.title, maxWidth, this.iconSize, this.textPaint);
        // Below a third of the icon height the one-line text is too small. The title is then split
        // at a space and each line fitted to half the icon height. If no split comes back, the
        // one-line size stays and titleLines is null.
        if (maxFontSize < this.iconSize / 3) {
            this.titleLines = TextFit.splitAtSpace(this.title);
            String[] strArr = this.titleLines;
            if (strArr != null) {
                maxFontSize = TextFit.fitFontSizeAll(strArr, maxWidth, this.iconSize / 2, this.textPaint);
            }
        } else {
            this.titleLines = null;
        }
        this.textPaint.setFontSize(maxFontSize);
        if (this.badgePath != null) {
            Bitmap2 bitmap22 = this.badgeBitmap;
            if (bitmap22 == null || bitmap22.getHeight() != this.iconSize) {
                PlatformApi platformApi2 = AppHost.instance;
                String str2 = this.badgePath;
                int i3 = this.iconSize;
                this.badgeBitmap = platformApi2.loadImageFile(str2, i3, i3);
            }
        }
        if (AppHost.instance.getPlatform() == Platform.IOS) {
            PlatformLayout.of(this).onLayout(width, height);
        }
    }

    /**
     * Showing starts one 15 s cycle timer and the first slide, if no timer is running yet. Hiding
     * cancels the timer and clears the field, so the next show starts a fresh one.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            if (this.cycleTimer == null) {
                this.cycleTimer = AppHost.instance.scheduleRepeating(new AdTask() {
                    @Override
                    public void execute() {
                        // Ticks that arrive after setVisible(false) has cleared the field are
                        // ignored.
                        if (PromoView.this.cycleTimer != null) {
                            PromoView.this.mode = (PromoView.this.mode + 1) % 4;
                            // Skips offer 2 when ads can show or the app has no half-cost offer,
                            // offer 3 when ads can show, and offer 0 in the app whose settings id
                            // is 33. Example: from 1 with ads allowed, 2 and 3 are both skipped
                            // and the next offer is 0.
                            if (PromoView.this.mode == 2 && (AppHost.instance.getConfig().canShowAds() || !Settings.getAppSettings().halfCostOffer)) {
                                PromoView.this.mode = (PromoView.this.mode + 1) % 4;
                            }
                            if (PromoView.this.mode == 3 && AppHost.instance.getConfig().canShowAds()) {
                                PromoView.this.mode = (PromoView.this.mode + 1) % 4;
                            }
                            if (PromoView.this.mode == 0 && Settings.getAppSettings().id == 33) {
                                PromoView.this.mode = (PromoView.this.mode + 1) % 4;
                            }
                            PromoView.this.loadIcons();
                            PromoView promoView = PromoView.this;
                            // Re-applies the unchanged size right after loadIcons, so the layout
                            // can reload the new offer's title and bitmaps before finishFrame
                            // draws them.
                            promoView.setSize(promoView.width, PromoView.this.height);
                            PromoView.this.startAnimation();
                            ScreenHolder.instance.finishFrame();
                        }
                    }
                }, 15000, true);
                startAnimation();
            }
        } else if (this.cycleTimer != null) {
            this.cycleTimer.cancel();
            this.cycleTimer = null;
        }
    }

    private void startAnimation() {
        // Cancels any running slide first so that only one animation timer exists.
        CancelableTask cancelableTask = this.animTimer;
        if (cancelableTask != null) {
            cancelableTask.cancel();
            this.animTimer = null;
        }
        // The slide runs only when ads cannot show. Otherwise animTimer stays null and draw
        // draws static text.
        boolean advertsOn = !AppHost.instance.getConfig().canShowAds();
        this.animProgress = 0.0d;
        // A step of 0.01 per 40 ms tick takes 100 ticks, about 4 seconds per slide.
        this.animStep = 0.01d;
        if (advertsOn) {
            this.animTimer = AppHost.instance.scheduleRepeating(new AdTask() {
                @Override
                public void execute() {
                    // Ignores a tick that arrives after the timer was cancelled.
                    if (PromoView.this.animTimer != null) {
                        PromoView.this.animProgress += PromoView.this.animStep;
                        if (PromoView.this.animProgress >= 1.0d) {
                            PromoView.this.animTimer.cancel();
                            PromoView.this.animTimer = null;
                            // With animTimer null, draw no longer reads this value.
                            PromoView.this.animProgress = -1.0d;
                        }
                        ScreenHolder.instance.finishFrame();
                    }
                }
            }, 40, true);
        }
    }
}
