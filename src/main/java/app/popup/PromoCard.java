package app.popup;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.StringIds;
import app.config.AppSettings;
import app.settings.Settings;
import app.effect.Rect2;
import app.effect.TextFit;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.ui.Hideable;
import app.hangman.ui.OverlayWidget;
import app.hangman.ui.TitleLabel;
import app.screen.ScreenHolder;

/**
 * Full-screen promo card. Sizes and wrapping are computed in onSizeChanged; hit rectangle
 * positions are set in draw.
 */
public class PromoCard extends PromoBase implements Hideable {

    private Canvas2 strokePaint; // paint for outlines / borders
    private Canvas2 fillPaint;   // paint for filled areas
    private Canvas2 textPaint;   // paint for text drawing

    private boolean largeScreen; // true = larger margins
    private boolean hasRibbon;   // show ribbon text if ads available
    private boolean expanded;    // overlay shown
    private boolean useDeviceLocale; // true = promo text localized

    private int marginX, marginY;    // outer margins
    private int contentWidth, contentHeight; // inner content area size
    private int gap, topGap, lineHeight; // spacing, title area height, button text size
    private int titleHeight;         // title text height
    private int featureHeight, featureMaxHeight; // feature image height, max button height

    private String promoTitle;       // main title text
    private String promoBody;        // description text
    private String title;            // button text
    private String[] promoLines;     // promo text wrapped into lines
    private String[] titleLines;     // button text wrapped into lines
    private String actionLabel;      // label for third option
    private String[] actionLines;    // wrapped action label
    private String ribbonText;       // text below the buttons

    private Bitmap2 downloadButton;  // main action button image
    private Bitmap2 featureImage;    // promo feature image

    private Rect2 yesArea = new Rect2();    // clickable area: primary action
    private Rect2 noArea = new Rect2();     // clickable area: ribbon text
    private Rect2 thirdArea = new Rect2();  // clickable area: optional 3rd button
    private int textAreaHeight;             // height allocated for body text

    private DialogCallback callback;  // notifies parent of choice

    private OverlayWidget overlay;   // overlay container when expanded
    private TitleLabel textBlock;     // description text block

    // constructor
    public PromoCard(Component parent, boolean localized, DialogCallback listener, boolean promo) {
        super(parent);
        initPaints();
        callback = listener;
        textBlock = new TitleLabel(this);
        largeScreen = promo;
        useDeviceLocale = localized;
        overlay = new OverlayWidget(this, this);
    }

    // collapse card
    @Override
    public void hide() {
        expanded = false;
        ScreenHolder.instance.dismissPopup(this);
    }

    // handle user touch input
    @Override
    public void onTouch(TouchEvent e) {
        // ignore drags, only respond to taps
        if (!e.isTap()) return;

        // forward to overlay if expanded
        if (expanded) overlay.onTouch(e);

        // Hit rectangles get their positions only in draw, so taps before the first draw test
        // unplaced rectangles.
        int tx = e.getCurrentX(), ty = e.getCurrentY();

        // yes button (main action)
        if (yesArea.contains(tx, ty)) {
            // The yes area stays active while expanded; the third and ribbon areas do not.
            callback.onChoice(PromoChoice.YES);
            if (!expanded) ScreenHolder.instance.dismissPopup(this); // close only if not expanded
        }

        // optional third button
        if (!expanded && thirdArea.contains(tx, ty)) {
            callback.onChoice(PromoChoice.THIRD);
            ScreenHolder.instance.dismissPopup(this);
        }

        // ribbon text
        if (!expanded && hasRibbon && noArea.contains(tx, ty)) {
            callback.onChoice(PromoChoice.NO);
            ScreenHolder.instance.dismissPopup(this);
        }
    }

    // draw the card
    @Override
    public void draw(Renderer g) {
        super.draw(g);
        int sx = left + marginX, sy = top + marginY;
        // Centers the feature image, which is loaded twice as wide as featureHeight.
        int ix = (contentWidth - featureHeight * 2) / 2;

        // draw title(s)
        textPaint.setColor(ColorName.GRAY);
        textPaint.setOutlineColor(ColorName.BLACK);
        textPaint.setFontSize(titleHeight);
        if (promoLines != null) {
            g.drawOutlinedText(promoLines[0], sx + contentWidth / 2, sy + titleHeight / 2, textPaint);
            g.drawOutlinedText(promoLines[1], sx + contentWidth / 2, sy + 3 * titleHeight / 2, textPaint);
            textPaint.setColor(ColorName.BLACK);
            textPaint.setFontSize(titleHeight / 2);
            // With two title lines, the body is shifted down by one extra title height.
            g.drawText(promoBody, sx + contentWidth / 2, sy + titleHeight + 5 * titleHeight / 4, textPaint);
        } else {
            g.drawOutlinedText(promoTitle, sx + contentWidth / 2, sy + titleHeight / 2, textPaint);
            textPaint.setColor(ColorName.BLACK);
            textPaint.setFontSize(titleHeight / 2);
            g.drawText(promoBody, sx + contentWidth / 2, sy + 5 * titleHeight / 4, textPaint);
        }

        // draw feature image
        int fy = sy + (topGap + gap);
        g.drawImageAt(featureImage, sx + ix, fy);

        // draw text block
        int ty = fy + (featureHeight + gap);
        textBlock.setPosition(sx, ty);
        textBlock.draw(g);

        // draw button row
        ty += textAreaHeight + gap + (expanded ? downloadButton.getHeight() / 2 : 0);
        boolean portrait = width < height;
        // A tenth of the content width in portrait and a fifth in landscape. onSizeChanged uses
        // the same formula to decide wrapping of the action label.
        int margin = contentWidth / (portrait ? 10 : 5);
        // When expanded, the button is centered on the whole card; otherwise it is inset from the
        // content's left edge.
        int x = expanded ? left + width / 2 - downloadButton.getWidth() / 2 : sx + margin;

        yesArea.x = x;
        yesArea.y = ty;
        g.drawImageAt(downloadButton, x, ty);

        // right button width
        int rightW = contentWidth - margin - downloadButton.getWidth();

        // draw “yes” text
        textPaint.setFontSize(lineHeight);
        textPaint.setColor(ColorName.WHITE);
        textPaint.setHorizontalAlign(Placement.CENTER);

        // button text
        int textW = (int) (downloadButton.getWidth() * 0.68);
        if (titleLines != null) {
            g.drawOutlinedText(titleLines[0], x + textW / 2, ty + (downloadButton.getHeight() - lineHeight) / 2, textPaint);
            g.drawOutlinedText(titleLines[1], x + textW / 2, ty + (downloadButton.getHeight() + lineHeight) / 2, textPaint);
        } else {
            g.drawOutlinedText(title, x + textW / 2, ty + downloadButton.getHeight() / 2, textPaint);
        }
        textPaint.setColor(ColorName.BLACK);

        // set third button hitbox
        thirdArea.x = x + downloadButton.getWidth();
        thirdArea.y = ty;

        // draw third button text
        int ax = x + downloadButton.getWidth() + rightW / 2;
        if (!expanded) {
            if (actionLines != null) {
                g.drawText(actionLines[0], ax, ty + (downloadButton.getHeight() - lineHeight) / 2, textPaint);
                g.drawText(actionLines[1], ax, ty + (downloadButton.getHeight() + lineHeight) / 2, textPaint);
            } else {
                g.drawText(actionLabel, ax, ty + downloadButton.getHeight() / 2, textPaint);
            }
        }

        // draw ribbon text
        int rly = ty + lineHeight * 3, rlx = left + width / 2;
        // The ribbon hit rectangle is centered on the point the ribbon text is drawn around.
        noArea.x = rlx - noArea.width / 2;
        noArea.y = rly;
        if (hasRibbon) {
            g.drawText(ribbonText, rlx, rly + downloadButton.getHeight() / 2, textPaint);
        }

        // overlay
        if (expanded) overlay.draw(g);
    }

    // layout
    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        if (expanded) {
            int w = overlay.getWidth();
            int m = w / 5;
            // The overlay is inset a fifth of its own width from the right and top.
            overlay.setPosition(x + (width - w - m), y + m);
        }
    }

    // size changes
    @Override
    public void onSizeChanged(int width, int height) {
        // Zero sizes are ignored, so no images or fonts are sized to nothing.
        if (width == 0 || height == 0) return;
        // The ribbon is shown only if an ad was available at the last resize.
        hasRibbon = AppHost.instance.getConfig().isRewardedReady();

        if (width > height) {
            setBackgroundImage("promoicons/AA/aa_promo_background_landscape.jpg");
        } else {
            setBackgroundImage("promoicons/AA/aa_promo_background_portrait.jpg");
        }
        setBackgroundMode(1);
        super.onSizeChanged(width, height);

        // margins
        marginX = (int) (width * (largeScreen ? 0.10 : 0.05));
        marginY = (int) (height * (largeScreen ? 0.12 : 0.08));
        contentWidth = width - marginX * 2;
        contentHeight = height - marginY * 2;

        // prepare text
        textBlock.setText(null);
        AppSettings st = Settings.getLevel(33);
        promoTitle = useDeviceLocale ? Settings.getLocalizedName(Settings.language) : st.getText();
        if (useDeviceLocale && width < height && (promoTitle.contains(" ") || promoTitle.contains("-"))) {
            promoLines = TextFit.splitAtSpace(promoTitle);
        } else {
            promoLines = null;
        }
        promoBody = AppHost.instance.getString(StringIds.promoSubtitle);
        title = AppHost.instance.getString(StringIds.promoButton);
        actionLabel = AppHost.instance.getString(StringIds.promoAction);
        ribbonText = AppHost.instance.getString(StringIds.promoRibbon);
        textBlock.setText(AppHost.instance.getString(StringIds.promoDescription));

        topGap = (int) (height * 0.10);
        int h = contentHeight;
        // Capped at half the content width so the 2:1 image fits across it.
        featureHeight = Math.min((int) (h * 0.28), contentWidth / 2);
        textAreaHeight = (int) (h * 0.45);
        featureMaxHeight = (int) (h * 0.15);
        // For example, h 1000 gives (int) 19.99 = 19, then 19/3 = 6.
        gap = (int) (h * 0.01999999999999999) / 3;

        // fit font sizes
        if (promoLines != null) {
            // Each of two lines starts from 3/8 of topGap, and the smaller fitted size is kept so
            // both lines match.
            titleHeight = topGap * 3 / 8;
            int firstLineSize = TextFit.fitFontSize(promoLines[0], (int) (contentWidth * 0.9), titleHeight, textPaint);
            titleHeight = Math.min(firstLineSize, TextFit.fitFontSize(promoLines[1], (int) (contentWidth * 0.9), titleHeight, textPaint));
        } else {
            titleHeight = (int) (topGap * 0.6);
            titleHeight = TextFit.fitFontSize(promoTitle, (int) (contentWidth * 0.9), titleHeight, textPaint);
        }

        // text block
        textBlock.onSizeChanged(contentWidth, textAreaHeight);

        // feature image
        if (featureImage == null || featureImage.getHeight() != featureHeight) {
            featureImage = AppHost.instance.loadImageFile("promoicons/AA/AA-feature.jpg",
                    2 * featureHeight, featureHeight);
        }

        // button
        int w = contentWidth / 2;
        // The button keeps a 3.3:1 shape. For example, contentWidth 900 gives 450 by 136; with
        // featureMaxHeight 100 it becomes 330 by 100.
        int hh = (int) (w / 3.3);
        if (hh > featureMaxHeight) {
            w = (int) (featureMaxHeight * 3.3);
            hh = featureMaxHeight;
        }
        // Hit rectangle heights and the yes width change only when the image is reloaded. The
        // third area always takes the rest of the content width.
        if (downloadButton == null || downloadButton.getWidth() != w || downloadButton.getHeight() != hh) {
            downloadButton = AppHost.instance.loadImageFile("base/download_button.png", w, hh);
            yesArea.width = w;
            yesArea.height = hh;
            thirdArea.height = hh;
        }
        thirdArea.width = contentWidth - w;

        // button text shrink
        int textW = (int) (downloadButton.getWidth() * 0.67);
        lineHeight = TextFit.fitFontSize(title, textW,
                (int) (hh * 0.33), textPaint);
        int minLineHeight = (int) (hh * 0.3);
        // The title is split only when its fitted size drops below 30% of the button height and it
        // has a break point. The second line is capped at the first line's size.
        if (lineHeight < minLineHeight &&
                (title.indexOf(' ') != -1 || title.indexOf('-') != -1)) {
            titleLines = TextFit.splitAtSpace(title);
            lineHeight = TextFit.fitFontSize(titleLines[0], textW, minLineHeight, textPaint);
            lineHeight = TextFit.fitFontSize(titleLines[1], textW, lineHeight, textPaint);
        } else {
            titleLines = null;
        }

        // ribbon text hitbox
        noArea.width = textPaint.getTextWidth(ribbonText);
        noArea.height = hh;

        // wrap third button text if needed
        boolean portrait = width < height;
        // Same margin as draw, using 80% of the space right of the button.
        textW = (int) ((contentWidth - contentWidth / (portrait ? 10 : 5)
                - downloadButton.getWidth()) * 0.8);
        if (textPaint.getTextWidth(actionLabel) > textW) {
            actionLines = TextFit.splitAtSpace(actionLabel);
        } else {
            actionLines = null;
        }

        if (expanded) {
            // The overlay is square, a tenth of the shorter side.
            int s = Math.min(width, height) / 10;
            overlay.onSizeChanged(s, s);
        }
    }

    // toggle expanded state (shows the overlay)
    public void setExpanded(boolean enable) {
        expanded = enable;
        // The overlay is only sized in onSizeChanged and placed in setPosition after expanded becomes
        // true.
        overlay.reset();
    }

    // initialize paints
    protected void initPaints() {
        // stroke
        strokePaint = AppHost.instance.createPaint();
        strokePaint.setPaintStyle(PaintStyle.STROKE);
        strokePaint.setColor(ColorName.BLACK);

        // fill
        fillPaint = AppHost.instance.createPaint();
        fillPaint.setPaintStyle(PaintStyle.FILL);
        fillPaint.setColor(ColorName.WHITE);

        // text
        textPaint = AppHost.instance.createPaint();
        textPaint.setColor(ColorName.BLACK); // default
        textPaint.setHorizontalAlign(Placement.CENTER);
        textPaint.setVerticalAlign(Placement.CENTER);
        textPaint.setPaintStyle(PaintStyle.FILL);
        textPaint.setFontStyle(FontStyle.BOLD);
    }
}
