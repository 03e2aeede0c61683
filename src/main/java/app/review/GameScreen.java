/*
 * Draws a horizontal status bar for a game view and lays its slots out across the bar's width.
 * Each slot is a GameRow subclass: timer, word progress with an optional message, coin balance,
 * board button, arrow, menu, back spacer, trolley or title image. The constructor creates the
 * buttons and then buildRows fills rows in a settings-dependent order. onSizeChanged sizes fonts,
 * calls layoutRows to keep the rows that fit and sort them by priority, then lets the stretchable
 * WordRow claim part of the free width. setPosition spreads the remaining width among the rows,
 * and draw and onTouch walk visibleRows in that order. CoinCounter and BonusPopup are timer tasks
 * that animate coin and time gains and request frames through refresh. Layout and drawing both
 * return early until setGame supplies a progress object.
 */
package app.review;

import java.util.ArrayList;
import java.util.Collections;

import app.advert.AppHost;
import app.advert.DeviceInfo;
import app.book.Challenge;
import app.book.CurrencyWallet;
import app.book.ItemProgress;
import app.book.LanguagePack;
import app.book.TimeFormatter;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.ElementVisitor;
import app.graphics.FontStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.ComboBox;
import app.hangman.ui.ImageView3;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel2;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.advert.AdTask;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.effect.TextFit;
import app.config.AppSettings;
import app.settings.Settings;
import app.config.CharTypes;
import app.settings.TextStyle;
import app.popup.TipBubble;

/**
 * Rows read the outer Component's left, top, width and height, plus the shared titlePaint, when
 * they measure, place and paint themselves.
 */
public class GameScreen extends Component {

    /**
     * Base slot: by default a row is square (its width equals the bar height), visible once
     * progress is set, shown on compact displays, and never stretched. The raw Comparable makes
     * compareTo cast its argument, so comparing with anything other than a GameRow throws
     * ClassCastException.
     */
    abstract class GameRow implements Comparable {
        protected String text;
        protected int position; // Horizontal position
        /**
         * Zero means the width has not been measured yet; resize resets it so the next measurement
         * recomputes it.
         */
        protected int cachedWidth;
        protected Placement textAlign = Placement.CENTER;
        /**
         * Copied from textAlign when the row is built, so it starts as CENTER and later textAlign
         * changes don't affect it. setPosition pins LEFT rows to the start and RIGHT rows to the
         * end, and puts every other row in the padded middle group.
         */
        protected Placement side = textAlign;
        /**
         * Used only when the row has no view; setFilter assigns it to WordRow instances only.
         */
        protected ElementVisitor filter;
        /**
         * When set, touch, size, position and drawing are delegated to this widget.
         */
        protected Component view;

        abstract int priority();

        /**
         * Returns the bar height so that a row with no measurement of its own counts as a square
         * in layoutRows.
         */
        int measureWidth() {
            return height;
        }

        /**
         * Width inside the row that the text does not use; textOffset splits it according to
         * textAlign.
         */
        int extraWidth() {
            return 0;
        }

        int rowWidth() {
            return height;
        }

        boolean isVisible() {
            return progress != null;
        }

        boolean showInCompact() {
            return true;
        }

        /**
         * A row with a view passes on every event with no hit test here. A row with only a filter
         * tests the half-open rectangle [position, position+rowWidth) by [top, top+height) of the
         * bar before calling it.
         */
        void handleTouch(TouchEvent r) {
            if (view != null)
                view.onTouch(r);
            else if (filter != null) {
                if (r.getCurrentY() >= top && r.getCurrentY() < top + height &&
                        r.getCurrentX() >= position && r.getCurrentX() < position + rowWidth()) {
                    filter.visit(r);
                }
            }
        }

        /**
         * For example, an extraWidth of 20 shifts CENTER text by 10, RIGHT text by 20 and LEFT
         * text by 0 from position.
         */
        int textOffset() {
            if (textAlign == Placement.CENTER)
                return extraWidth() / 2;
            else if (textAlign == Placement.RIGHT)
                return extraWidth();
            else
                return 0;
        }

        /// When size is changed
        void resize() {
            // Clearing the cache first makes rowWidth and measureWidth recompute the width; the
            // view then receives the new rowWidth and the bar height.
            cachedWidth = 0;
            if (view != null)
                view.onSizeChanged(rowWidth(), height);
        }

        /**
         * Text is drawn with the shared titlePaint at top + textBaseline. When a shadow colour is
         * set, a highlighted bar gets an outlined string; otherwise the paint is briefly switched
         * to NEUTRAL and then restored, so later rows still see the original colour.
         */
        void paint(Renderer r) {
            if (view != null)
                view.draw(r);
            if (text != null) {
                // Rows share one paint but differ in alignment, so each row sets its own alignment
                // before drawing.
                titlePaint.setHorizontalAlign(textAlign);
                int x = position + textOffset();
                if (titlePaint.getShadowColor() != null) {
                    if (highlighted) {
                        r.drawOutlinedString(text, x, top + textBaseline);
                    } else {
                        Color color = titlePaint.getColor();
                        titlePaint.setColor(ColorName.NEUTRAL);
                        r.drawString(text, x, top + textBaseline);
                        titlePaint.setColor(color);
                    }
                } else
                    r.drawString(text, x, top + textBaseline);

            }
        }

        /**
         * Rows only move horizontally; the view is always placed at the bar's top.
         */
        void place(int x) {
            position = x;
            if (view != null)
                view.setPosition(x, GameScreen.this.top);
        }

        /**
         * Receives the spare width offered by onSizeChanged and returns how much of it the row
         * takes; 0 takes none.
         */
        int stretch(int i) {
            return 0;
        }

        boolean isStretchable() {
            return false;
        }

        // Compare rows by priority
        public int compare(GameRow r) {
            // Ascending priority, so after sorting SpacerRow (-2) comes first, TitleRow (1) before
            // WordRow (2), and MenuRow (10) last.
            return priority() < r.priority() ? -1 : priority() > r.priority() ? 1 : 0;
        }

        @Override
        public int compareTo(Object o) {
            return compare((GameRow) o);
        }
    }

    /**
     * Shows the formatted progress value. While bonusPopup runs it instead shows "+" and the last
     * gain, inside a blinking rectangle.
     */
    private class TimerRow extends GameRow {
        String cachedLabel;
        int cachedTextSize = 0;
        boolean coinsShown;

        TimerRow(boolean coinsShown) {
            this.coinsShown = coinsShown;
            // Without the coin row the timer is right-aligned, and measureWidth then adds extraGap
            // to its width.
            if (!coinsShown)
                textAlign = Placement.RIGHT;
        }

        @Override
        public int priority() {
            return 9;
        }

        @Override
        public int measureWidth() {
            // The width template uses '8' for every digit and gains one leading 8 per factor of
            // ten at or above 100. For example, a value of 360000 gives secs 6000, then "888:88",
            // then "8888:88", and stops at secs 60.
            int secs = progress.getRepsValue() / 60;
            String lbl = "88:88";
            while (secs >= 100) {
                lbl = "8" + lbl;
                secs /= 10;
            }
            // The cached width is reused only when the font size, the template and a nonzero width
            // all match the last measurement.
            if (cachedTextSize == titlePaint.getFontSize() && cachedLabel != null && cachedLabel.equals(lbl) && cachedWidth > 0)
                return cachedWidth;
            cachedTextSize = titlePaint.getFontSize();
            cachedWidth = titlePaint.getTextWidth(lbl);
            cachedLabel = lbl;
            // The gap is stored inside cachedWidth, so cached results include it too.
            if (textAlign == Placement.RIGHT)
                cachedWidth += extraGap;
            return cachedWidth;
        }

        @Override
        public int rowWidth() {
            // Measures again only when the shared font size has changed since the last
            // measurement.
            if (cachedTextSize != titlePaint.getFontSize())
                measureWidth();
            return cachedWidth;
        }

        @Override
        int extraWidth() {
            // Nonzero only while the popup shows the gain: the slot width minus the width of the
            // current "+..." text, which textOffset then uses to align that text inside the slot.
            if (progress != null && bonusPopup.task != null && !timerHidden) {
                return cachedWidth - titlePaint.getTextWidth(text);
            }
            return 0;
        }

        @Override
        void resize() {
            super.resize();
            measureWidth();
        }

        @Override
        boolean isVisible() {
            return timerVisible && progress != null;
        }

        @Override
        public void paint(Renderer r) {
            // A new gain is copied into gain and cleared at its source, so each gain starts the
            // popup once.
            if (progress != null && progress.getLastGain() > 0 && !timerHidden) {
                gain = progress.getLastGain();
                progress.setLastGainValue(0);
                bonusPopup.start();
            }
            if (bonusPopup.task != null && !timerHidden) {
                text = "+" + TimeFormatter.formatDuration(gain, true);
                int w = titlePaint.getTextWidth(coinsShown ? "88:88" : "+88:88");
                int x = position + textOffset();

                // The highlight width comes from a template and is clipped at the bar's right
                // edge. For example, x 300, left 0, width 320 and a template of 50 give w =
                // min(50, 20) = 20.
                w = Math.min(w, left + width - x);
                bonusPopup.drawHighlight(r, text, titlePaint, w, x);
            } else
                text = TimeFormatter.formatDuration(progress != null ? progress.getRepsValue() : 0, true);
            super.paint(r);
        }

        @Override
        void place(int x) {
            super.place(x);
        }
    }

    private class BoardRow extends GameRow {
        BoardRow(boolean countHidden) {
            super();
            // Delegates everything to the board button.
            view = boardButton;
        }

        @Override
        boolean showInCompact() {
            // Parsed as !adFree || (progress set && card is a LanguagePack); only then does a
            // compact display show it.
            return !currentSettings.isAdFree() || progress != null && progress.getCard() instanceof LanguagePack;
        }

        @Override
        public int priority() {
            return 8;
        }
    }

    /**
     * Draws titleImage as a square inset by margin on all sides. Its width stays the default bar
     * height.
     */
    private class TitleRow extends GameRow {
        int margin;

        TitleRow(int margin) {
            super();
            this.margin = margin;
            side = Placement.LEFT;
        }

        @Override
        void paint(Renderer r) {
            if (titleImage != null)
                r.drawImageAt(titleImage, position + margin, top + margin);
        }

        @Override
        void resize() {
            // Loads the image at (height - 2*margin) square only when it is missing or its size
            // differs. For example, height 48 and margin 3 give 42 by 42. Without a path the image
            // is dropped.
            if (titleImagePath != null) {
                if (titleImage == null || titleImage.getWidth() != height - margin * 2) {
                    titleImage = AppHost.instance.loadImageFile(titleImagePath, height - margin * 2, height - margin * 2);
                }
            } else
                titleImage = null;
        }

        @Override
        public int priority() {
            return 1;
        }
    }

    /**
     * Hosts the back button, pinned left, with the lowest priority, so it sorts first in
     * visibleRows.
     */
    private class SpacerRow extends GameRow {
        SpacerRow() {
            super();
            view = backButton;
            side = Placement.LEFT;
        }

        @Override
        public int priority() {
            return -2;
        }

        @Override
        boolean isVisible() {
            // Visible in mode 33 regardless of setShowSpacer.
            return Settings.getAppSettings().mode == 33 || showSpacer;
        }
    }

    /**
     * Shows the message, on one line or split in two, above the progress text, followed by an
     * optional challenge subtitle with an icon. It is the only row whose isStretchable returns
     * true, so onSizeChanged offers it spare width.
     */
    private class WordRow extends GameRow {
        /**
         * Stays -1 until stretch computes a size.
         */
        private int messageFontSize = -1;
        private int progressFontSize, baseWidth, totalWidth, messageWidth, progressWidth;
        private boolean alwaysVisible;
        private Canvas2 measurePaint;
        private Canvas2 rowPaint;
        private String[] messageLines;
        /**
         * Set by stretch when the message does not fit on one line at a third of the height and is
         * drawn as two lines.
         */
        boolean splitMessage;
        private Bitmap2 heartImage, definitionImage;

        WordRow(boolean also_continue) {
            super();
            // When false, the row appears only while a message is set.
            alwaysVisible = also_continue;
            // The progress text starts at the row's left edge, as the message does.
            textAlign = Placement.LEFT;
            // rowPaint draws at vertical centres; measurePaint is separate, so measuring in
            // measureWidth does not change the sizes rowPaint draws with.
            rowPaint = AppHost.instance.createPaint();
            rowPaint.setHorizontalAlign(Placement.LEFT);
            rowPaint.setVerticalAlign(Placement.CENTER);
            measurePaint = AppHost.instance.createPaint();
        }

        @Override
        public int measureWidth() {
            // Without a message the width is a digit template sized by the total count (below 100
            // uses two digits). extraGap is added when the last placement was at extraGap, which
            // place produces for x 0.
            if (message == null) {
                int total = progress.getTotalCount();
                baseWidth = titlePaint.getTextWidth(total < 100 ? "88/88" : "888/888");
                if (position == extraGap)
                    baseWidth += extraGap;
                return baseWidth;
            }
            // With a message, the width is the wider of the whole message (or the wider of its two
            // halves) at 30% of the height, and the progress line with subtitle at a third of the
            // height.
            measurePaint.setFontSize((int) (height * 0.3));
            int needed = messageLines == null ? measurePaint.getTextWidth(message) : Math.max(measurePaint.getTextWidth(messageLines[0]), measurePaint.getTextWidth(messageLines[1]));
            needed = Math.max(needed, measureInfo(height / 3, measurePaint));
            baseWidth = needed;
            if (position == extraGap)
                baseWidth += extraGap;
            return baseWidth;
        }

        @Override
        int rowWidth() {
            return totalWidth;
        }

        @Override
        boolean isVisible() {
            return message != null || alwaysVisible;
        }

        @Override
        void place(int x) {
            if (x == 0)
                x += extraGap;
            super.place(x);
        }

        @Override
        int stretch(int pad) {
            // Only the base resize runs here (there is no view). The heart icon is loaded in mode
            // 37 and the definition icon in mode 35, at 35% of the height, and only while a
            // challenge is set.
            super.resize();
            int size = (int) (height * 0.35);
            if (challenge != null && (heartImage == null || heartImage.getWidth() != size) && Settings.getAppSettings().mode == 37)
                heartImage = AppHost.instance.loadImageFile("hangman/heart.png", size, size);
            else if (challenge != null && (definitionImage == null || definitionImage.getWidth() != size) && Settings.getAppSettings().mode == 35)
                definitionImage = AppHost.instance.loadImageFile("word/definition.png", size, size);

            // With no message the row keeps its base width and takes no spare width.
            if (message == null) {
                totalWidth = baseWidth;
                return 0;
            }
            // needed is the widest the message may be. The fit starts from 60% of the height, and
            // reserve is how far the fitted message runs past baseWidth.
            int needed = baseWidth + pad;
            messageFontSize = (int) (height * 0.6);
            messageFontSize = TextFit.fitFontSize(message, needed, messageFontSize, rowPaint);
            messageWidth = rowPaint.getTextWidth(message); // save full text width
            int reserve = messageWidth - baseWidth;
            splitMessage = false;
            int min = height / 3;
            // Two-line mode applies only when split lines exist and the one-line fit fell below a
            // third of the height. Both fonts are then raised to that third and the longer half is
            // fitted on its own. For example, height 60 with a one-line fit of 15 sets both to 20
            // and refits the longer half starting at 20.
            if (messageLines != null && messageFontSize < min) {
                messageFontSize = min;
                progressFontSize = min;
                splitMessage = true;
                String longer = rowPaint.getTextWidth(messageLines[0]) >= rowPaint.getTextWidth(messageLines[1]) ? messageLines[0] : messageLines[1];
                messageFontSize = TextFit.fitFontSize(longer, baseWidth + pad, messageFontSize, rowPaint);
                rowPaint.setFontSize(messageFontSize);
                reserve = rowPaint.getTextWidth(longer) - baseWidth;
                messageWidth = reserve + baseWidth;
            } else {
                int test, last = 0;
                // Shrinks the progress font from 39% of the height one percent at a time until the
                // progress line fits needed. The inner loop skips ratios that truncate to the same
                // size. For height 60: 0.39 gives 23 and 0.38 gives 22; 0.37 also gives 22 and is
                // skipped, so 0.36 gives 21.
                double ratio = 0.39;
                progressFontSize = (int) (height * 0.390);
                test = measureInfo(progressFontSize, rowPaint);
                while (test > needed) {
                    last = progressFontSize;
                    ratio -= 0.01;
                    progressFontSize = (int) (height * ratio); // Try 1% smaller
                    while (progressFontSize == last) {
                        ratio -= 0.01;
                        progressFontSize = (int) (height * ratio);
                    }
                    test = measureInfo(progressFontSize, rowPaint);
                }
                // A progress line wider than the message sets how far the row grows instead.
                if (test > messageWidth)
                    reserve = test - baseWidth;
            }
            // Clamped so a narrow message never shrinks the row below baseWidth.
            reserve = Math.max(reserve, 0);
            // With hints enabled, the message font is capped at 48% of the height.
            if (Settings.hintsOption.isEnabled() && messageFontSize > height * 0.48)
                messageFontSize = (int) (height * 0.480);
            // totalWidth is what rowWidth reports; the returned reserve is subtracted from
            // freeSpace by onSizeChanged.
            totalWidth = baseWidth + reserve;
            return reserve > 0 ? reserve : 0;
        }

        /**
         * Leaves font_size set on the given canvas and records progressWidth, which paint uses to
         * place the subtitle icon. Whichever call ran last therefore decides that position. A
         * subtitle adds spacing, an icon square of 35% of the height, more spacing and the
         * subtitle width.
         */
        private int measureInfo(int font_size, Canvas2 canvas) {
            canvas.setFontSize(font_size);
            progressWidth = canvas.getTextWidth(progress.getProgressText());
            int needed = progressWidth;
            if (challenge != null) {
                String subtitle = challenge.getSubtitle();
                if (subtitle != null)
                    needed += spacing + (int) (height * 0.35) + spacing + canvas.getTextWidth(subtitle);
            }

            return needed;
        }

        @Override
        boolean isStretchable() {
            return true;
        }

        @Override
        void resize() {
            // Without spare width the row recomputes its fonts and width as if offered zero.
            stretch(0);
        }

        @Override
        public void paint(Renderer r) {
            // A highlighted bar draws everything in the title colour; otherwise the message is
            // MUTED, the progress POSITIVE and the subtitle NEUTRAL.
            rowPaint.setColor(highlighted ? titlePaint.getColor() : ColorName.MUTED);
            rowPaint.setFontSize(messageFontSize);
            String prog = progress.getProgressText();
            // The progress line sits at 80% of the height when split lines exist and at 83.3%
            // otherwise. Because rowPaint centres vertically, these y values are line centres.
            int ypos = top + (messageLines != null ? (int) (height * 0.8) : (int) (height * 0.833));
            // An empty or null message falls back to the base paint, which draws the progress text
            // with titlePaint at the shared baseline.
            if (message == null || message.length() == 0) {
                text = progress.getProgressText();
                super.paint(r);
            } else {
                if (!splitMessage) {
                    if (message != null) {
                        if (highlighted && titlePaint.getShadowColor() != null)
                            r.drawOutlinedText(message, position, top + (int) (height * 0.30), rowPaint);
                        else
                            r.drawText(message, position, top + (int) (height * 0.30), rowPaint);
                    }
                    rowPaint.setColor(highlighted ? titlePaint.getColor() : ColorName.POSITIVE);
                    rowPaint.setFontSize(progressFontSize);
                    if (highlighted && titlePaint.getShadowColor() != null)
                        r.drawOutlinedText(prog, position, ypos, rowPaint);
                    else
                        r.drawText(prog, position, ypos, rowPaint);
                } else {
                    if (highlighted && titlePaint.getShadowColor() != null) {
                        // The two halves are centred at 16.6% and 49.9% of the height, in the
                        // message font set above.
                        r.drawOutlinedText(messageLines[0], position, top + (int) (height * 0.166), rowPaint);
                        r.drawOutlinedText(messageLines[1], position, top + (int) (height * 0.499), rowPaint);
                    } else {
                        r.drawText(messageLines[0], position, top + (int) (height * 0.166), rowPaint);
                        r.drawText(messageLines[1], position, top + (int) (height * 0.499), rowPaint);
                    }
                    rowPaint.setColor(highlighted ? titlePaint.getColor() : ColorName.POSITIVE);
                    rowPaint.setFontSize(progressFontSize);
                    if (highlighted && titlePaint.getShadowColor() != null)
                        r.drawOutlinedText(prog, position, ypos, rowPaint);
                    else
                        r.drawText(prog, position, ypos, rowPaint);
                }
            }
            if (challenge != null) {
                String title = challenge.getSubtitle();
                if (title != null) {
                    // The subtitle follows the progress text: icon at 65% of the height, then text
                    // after the icon width plus spacing. A loaded heart icon takes precedence over
                    // the definition icon.
                    int shift = position + progressWidth + spacing;
                    int imgWidth = 0;
                    if (heartImage != null) {
                        r.drawImageAt(heartImage, shift, (int) (top + height * 0.65));
                        imgWidth = heartImage.getWidth();
                    } else if (definitionImage != null) {
                        r.drawImageAt(definitionImage, shift, (int) (top + height * 0.65));
                        imgWidth = definitionImage.getWidth();
                    }
                    rowPaint.setColor(highlighted ? titlePaint.getColor() : ColorName.NEUTRAL);
                    if (highlighted && titlePaint.getShadowColor() != null)
                        r.drawOutlinedText(title, shift + imgWidth + spacing, ypos, rowPaint);
                    else
                        r.drawText(title, shift + imgWidth + spacing, ypos, rowPaint);
                }
            }
        }

        /**
         * Runs from setMessage. The split is discarded when its second part has two or fewer
         * characters, so a message ending in "it" stays on one line.
         */
        public void updateLines() {
            messageLines = TextFit.splitAtSpace(message);
            if (messageLines != null && messageLines[1].length() <= 2)
                messageLines = null; // Clear if word too small
        }

        @Override
        public int priority() {
            return 2;
        }
    }

    /**
     * Delegates to the coin view.
     */
    private class CoinRow extends GameRow {
        CoinRow() {
            super();
            view = coinView;
        }

        @Override
        public int priority() {
            return 3;
        }

        @Override
        public void paint(Renderer r) {
            super.paint(r);
        }

        /// When size is changed
        @Override
        public void resize() {
            super.resize();
        }
    }

    /**
     * Hosts the arrow button that refreshes the switcher panel. Compact displays show it only
     * without ad-free or in training mode.
     */
    private class ArrowRow extends GameRow {
        ArrowRow() {
            super();
            view = arrowButton;
        }

        @Override
        boolean showInCompact() {
            return !currentSettings.isAdFree() || CharTypes.isTrainingMode(Settings.getAppSettings().mode);
        }

        @Override
        public int priority() {
            return 7;
        }
    }

    private class TrolleyRow extends GameRow {
        TrolleyRow() {
            super();
            view = trolleyButton;
        }

        @Override
        boolean isVisible() {
            // Visible even before progress is set. draw and setPosition still return early until
            // then.
            return true;
        }

        @Override
        public int priority() {
            return 7;
        }
    }

    /**
     * Pinned right with the highest priority, so it sorts last and ends up at the bar's right
     * edge.
     */
    private class MenuRow extends GameRow {
        boolean adFree;

        MenuRow(boolean free) {
            super();
            view = menuButton;
            side = Placement.RIGHT;
            adFree = free;
        }

        @Override
        boolean isVisible() {
            // When built with adFree it appears only if the game view reports a menu button.
            return view != null && (!adFree || gameView.hasMenuButton());
        }

        @Override
        void resize() {
            cachedWidth = 0;
            // This assumes view is set; the image path is applied again on every resize.
            view.onSizeChanged(rowWidth(), height);
            menuButton.setImagePath("base/menu3D.png");
        }

        @Override
        void place(int p_h) {
            position = p_h;
            view.setPosition(p_h, top);
        }

        @Override
        public int priority() {
            return 10; // Highest priority
        }
    }

    private class TrolleyClickListener implements ClickListener {
        /// Go to shop
        @Override
        public void onClick(InteractiveWidget c) {
            // Opens puzzle selection on the owning game view.
            gameView.showPuzzleSelect(gameView);
        }
    }

    private class BackClickListener implements ClickListener {
        @Override
        public void onClick(InteractiveWidget c) {
            // Returns to the screen given by setBackScreen, or else to the holder's default view.
            if (backScreen != null)
                ScreenHolder.instance.setMainView(backScreen);
            else
                ScreenHolder.instance.setMainView(ScreenHolder.instance.getDefaultView());
        }
    }

    /**
     * Shows the wallet balance, with a right-aligned label for the pending change. While counting
     * is true, balance updates are ignored so that the text set by CoinCounter stays on screen.
     */
    private class CoinView extends ComboBox implements CurrencyWallet.BalanceListener {

        protected TextLabel2 deltaLabel;
        private boolean counting;

        public CoinView(Component parent, String iconPath) {
            super(parent, iconPath);
            deltaLabel = new TextLabel2(this);
            deltaLabel.setAlignment(Placement.RIGHT);
            deltaLabel.setBackgroundColor(null);
            deltaLabel.setShrinkToFit(true);
            deltaLabel.setHeightRatio(1);
            deltaLabel.setFont(FontStyle.BOLD);
            this.label.setWidthRatio(0.92);
            this.label.setHeightRatio(1);
            this.label.setFont(FontStyle.BOLD);
            CurrencyWallet.getInstance().addBalanceListener(this);
            label.setText(CurrencyWallet.getInstance().getBalanceText());
        }

        @Override
        public void onBalanceChanged(int balance, boolean animated) {
            // The arguments are not read; the text always comes from the wallet.
            if (!counting)
                label.setText(CurrencyWallet.getInstance().getBalanceText());
        }

        /**
         * Zero clears the label. Positive counts get a "+" and negative ones keep the minus from
         * Integer.toString, so 12 shows "+12" and -5 shows "-5".
         */
        public void showDelta(int count) {
            if (count == 0)
                deltaLabel.setText("");
            else
                deltaLabel.setText((count > 0 ? "+" : "") + Integer.toString(count));
        }
    }

    /**
     * Adds up balance increases into delta and shows them. While the game is unfinished, a single
     * delayed call resets the display. Once the game is done, a 100 ms repeating task cycles three
     * coin frames, then schedules that same reset.
     */
    private class CoinCounter implements AdTask, CurrencyWallet.BalanceListener {
        CancelableTask task;
        int ticks;
        boolean animating, playing;
        int delta;

        CoinCounter() {
            CurrencyWallet.getInstance().addBalanceListener(this);
        }

        @Override
        public void execute() {
            if (animating) {
                ticks++;
                // The frame index cycles 0, 1, 2, and the frames are reloaded whenever the coin
                // icon's width changes.
                int which = ticks % 3;
                int size = coinView.getIcon() != null ? coinView.getIcon().getWidth() : 0;
                if (coinFrames[0] == null || coinFrames[0].getWidth() != size) {
                    coinFrames[0] = AppHost.instance.loadImageFile("shop/coin_circle_1.png", size, size);
                    coinFrames[1] = AppHost.instance.loadImageFile("shop/coin_circle_2.png", size, size);
                    coinFrames[2] = AppHost.instance.loadImageFile("shop/coin_circle_3.png", size, size);
                }
                coinView.setIcon(coinFrames[which]);
                // The check first passes on tick 21, about 2.1 s at 100 ms per tick. The animation
                // then stops, the icon is restored and the reset call is scheduled 2 s or 5 s
                // later.
                if (ticks > 20) { // After 2 seconds return to original
                    if (coinView.isCentered()) {
                        coinView.resetScale();
                        coinView.setLabelColor(ColorName.WHITE);
                    }
                    animating = false;
                    coinView.restoreIcon();
                    coinView.setFillColor(null);
                    task.cancel();
                    task = AppHost.instance.startTimer(this, coinView.isCentered() ? 2000 : 5000, true);
                    delta = 0; // Set back to zero
                }
            } else {
                // The reset call clears delta and counting, so the label follows balance updates
                // again; task is cleared so start and stop see nothing pending.
                if (coinView.isCentered()) {
                    coinView.resetScale();
                    delta = 0;
                    coinView.counting = false;
                    coinView.setLabelColor(ColorName.WHITE);
                    coinView.setDisplayText(CurrencyWallet.getInstance().getBalanceText());
                }
                coinView.showDelta(0);
                task = null; // clear task
            }
            refresh();
        }

        @Override
        public void onBalanceChanged(int deltaCount, boolean increased) {
            // Ignored until the bar has a size. Only calls flagged as increases are added: for
            // example, increases of 5 and 10 show "+15". A delta of zero stops the counter;
            // otherwise it restarts unless the timer is hidden.
            if (height > 0) {
                if (increased) {
                    delta += deltaCount;
                    coinView.showDelta(delta);
                }
                if (delta == 0)
                    coinCounter.stop();
                else if (!timerHidden)
                    coinCounter.start();
                refresh();
            }
        }

        void stop() {
            // Does nothing without a pending task; otherwise the icon, scale, colour, text and
            // delta are all reset.
            if (task != null) {
                task.cancel();
                task = null;
                ticks = 0;
                coinView.showDelta(0);
                animating = false;
                coinView.restoreIcon();
                coinView.resetScale();
                coinView.setLabelColor(ColorName.WHITE);
                coinView.setDisplayText(CurrencyWallet.getInstance().getBalanceText());
                delta = 0;
            }
        }

        void start() {
            if (task != null)
                task.cancel();
            // Whether the game is done picks the mode: unfinished games only get the delayed
            // reset, finished ones get the frame animation.
            playing = !(gameView).getGame().isDone();
            if (playing) { // During playing
                task = AppHost.instance.startTimer(this, coinView.isCentered() ? 2000 : 5000, true);
                animating = false;
            } else {
                animating = true;
                task = AppHost.instance.scheduleRepeating(this, 100, true);
                ticks = 0;
                int size = coinView.getIcon() != null ? coinView.getIcon().getWidth() : 0;
                if (coinFrames[0] == null || coinFrames[0].getWidth() != size) {
                    coinFrames[0] = AppHost.instance.loadImageFile("shop/coin_circle_1.png", size, size);
                    coinFrames[1] = AppHost.instance.loadImageFile("shop/coin_circle_2.png", size, size);
                    coinFrames[2] = AppHost.instance.loadImageFile("shop/coin_circle_3.png", size, size);
                }
                coinView.setIcon(coinFrames[0]);
                coinView.setFillColor(highlighted ? ColorName.WHITE : null);
            }
            // Centred views show the count in the label: white during play, otherwise POSITIVE for
            // gains and NEGATIVE for the rest. Finished games scale it to 0.6 above 1000 and to
            // 0.45 below. counting blocks CoinView's balance updates meanwhile.
            if (coinView.isCentered()) {
                coinView.setLabelColor(playing ? ColorName.WHITE : delta > 0 ? ColorName.POSITIVE : ColorName.NEGATIVE);
                coinView.counting = true;
                if (playing)
                    coinView.resetScale();
                else
                    coinView.setScale(delta > 1000 ? 0.6 : 0.45);
                coinView.setDisplayText((delta > 0 ? "+" : "") + CurrencyWallet.formatCount(delta));
            }
        }
    }

    /**
     * Flashes the gained-time rectangle every 500 ms. TimerRow treats a non-null task as the popup
     * being active.
     */
    private class BonusPopup implements AdTask {
        CancelableTask task;
        int ticks;

        void start() {
            if (task != null)
                task.cancel();
            task = AppHost.instance.scheduleRepeating(this, 500, true);
            ticks = 0;
        }

        public void drawHighlight(Renderer r, String text, Canvas2 paint, int w, int x) {
            // Nothing is drawn on ticks 1 and 3, so the border blinks twice and then stays on.
            if (ticks == 1 || ticks == 3) {
            } else
                r.drawRect(x, GameScreen.this.top, w, height, borderPaint);
        }

        @Override
        public void execute() {
            if (task != null) {
                ticks++;
                refresh();
                // The task ends after the ninth tick, about 4.5 s, and the timer returns to
                // showing its normal value.
                if (ticks > 8) {
                    task.cancel();
                    task = null;
                }
            }
        }
    }

    /**
     * Rows are tried in build order, not priority order. The first visible row wider than the
     * remaining width ends the loop, and later rows are dropped even if narrower. Each kept row
     * costs its width plus spacing from difW, but freeSpace subtracts only widths and the inset.
     * For example, width 320, spacing 6 and rows of 48, 100 and 48 leave freeSpace 124.
     */
    private void layoutRows() {
        int difW = width;
        int w = circleWidth;
        // Compact displays reserve the inset twice.
        if (circleWidth > 0 && AppHost.instance.getDisplay().isCompact())
            w += circleWidth;
        visibleRows.clear();

        for (GameRow r : rows) {
            int rh = r.measureWidth();
            if (!r.isVisible() || AppHost.instance.getDisplay().isCompact() && !r.showInCompact())
                continue;
            if (difW < rh)
                break;
            visibleRows.add(r);
            difW -= spacing + rh;
            w += rh;
        }
        // Collections.sort is stable, so rows of equal priority (ArrowRow and TrolleyRow, both 7)
        // keep their build order.
        Collections.sort(visibleRows); // orders by priority
        freeSpace = width - w;
    }

    private void refresh() {
        // Requests a new frame so that timer-driven changes appear.
        ScreenHolder.instance.finishFrame();
    }

    /**
     * The order added here decides which rows survive when space runs out. In training mode the
     * spacer and menu are always added and the timer only when ad-free. Otherwise the back and
     * menu rows follow the same conditions under which the constructor creates those buttons.
     */
    private void buildRows(AppSettings settings) {
        if (CharTypes.isTrainingMode(settings.mode)) {
            rows.add(new SpacerRow());
            menuRow = new MenuRow(false);
            rows.add(menuRow);
            rows.add(new CoinRow());
            wordRow = new WordRow(!CharTypes.isLanguageMode(settings.mode));
            rows.add(wordRow);
            if (currentSettings.isAdFree())
                rows.add(new TimerRow(currentSettings.showStore));
            boardRow = new BoardRow(true);

            rows.add(boardRow);
            if (settings.mode == 31)
                rows.add(new TitleRow(AppHost.instance.getDisplay().scale(3)));
            rows.add(new ArrowRow());
        } else {
            if (!settings.commandsVisible || currentSettings.isAdFree()) {
                rows.add(new SpacerRow());
                menuRow = new MenuRow(currentSettings.isAdFree());
                rows.add(menuRow);
            } else {
                if (CharTypes.isBrowseMode(currentSettings.mode) || currentSettings.mode == 3)
                    rows.add(new SpacerRow());
            }
            if (currentSettings.showStore)
                rows.add(new CoinRow());
            wordRow = new WordRow(true);
            rows.add(wordRow);
            rows.add(new TimerRow(currentSettings.showStore));
            boardRow = new BoardRow(true);
            rows.add(boardRow);
            rows.add(new ArrowRow());
            if (settings.showStore)
                rows.add(new TrolleyRow());
        }
    }

    public void refreshPanel() {
        // Pushes the current progress, game view and settings to the panel before it rebuilds its
        // controls; the arrow button calls this.
        switcherPanel.updateButtons(progress);
        switcherPanel.setGameData(gameView);
        switcherPanel.setSession(currentSettings);
        switcherPanel.createControls();
    }

    public void setPanelSize(int width, int height) {
        switcherPanel.updateRoundId(width, height);
    }

    public Bitmap2 getCoinImage() {
        return coinView.getIcon();
    }

    public ComboBox getCoinView() {
        return coinView;
    }

    @Override
    public void onTouch(TouchEvent e) {
        // Every visible row sees every event; only filter-based rows test bounds here.
        for (int i = 0; i < visibleRows.size(); i++)
            visibleRows.get(i).handleTouch(e);
    }

    @Override
    public void draw(Renderer r) {
        // The background paint fills the bar unless highlighted, in which case the component draws
        // its own background (cleared by setHighlighted).
        r.bindCanvas(backgroundPaint);
        r.setCanvas(titlePaint);
        if (highlighted)
            super.draw(r);
        else
            r.fillRectangle(left, top, width, height);

        // Rows are painted in priority order and only once a game is set.
        if (progress == null)
            return;
        for (int i = 0; i < visibleRows.size(); i++)
            visibleRows.get(i).paint(r);
    }

    public SettingsRowButton getBoardView() {
        return boardButton;
    }

    public ImageView3 getArrowButton() {
        return arrowButton;
    }

    public void updateBoard() {
        boardButton.updateImages();
    }

    public void setHighlighted(boolean highlight) {
        // The border colour and background switch together; a highlighted bar gets no background
        // colour.
        highlighted = highlight;
        borderPaint.setColor(highlight ? highlightColor : normalColor);
        setBackgroundColor(highlight ? null : gameView.getTransition());
    }

    public void setStatusInfo(Challenge extras) {
        // Read by WordRow when it measures and paints. Its icon is loaded only in WordRow.stretch,
        // so a new challenge shows its icon after the next size change.
        challenge = extras;
    }

    @Override
    public void setBackgroundColor(Color color) {
        super.setBackgroundColor(color);
    }

    public void setTimerVisible(boolean visible) {
        // Read by TimerRow.isVisible, so it takes effect at the next layout.
        timerVisible = visible;
    }

    public void setTitle(String title) {
        // Sets the font name on titlePaint, which all row text uses.
        titlePaint.setFontName(title);
    }

    public void setGame(ItemProgress game) {
        // onSizeChanged and setPosition return early while progress is null, so the first game on
        // an already sized bar triggers a full layout and placement.
        boolean firstTime = progress == null;
        progress = game;
        boardButton.setCount(game);
        if (firstTime && height > 0) {
            onSizeChanged(width, height);
            setPosition(left, top); // Reposition after size change
        }
        ScreenHolder.instance.refreshLayout();
    }

    @Override
    public void setPosition(int x, int top) {
        super.setPosition(x, top);
        if (progress == null)
            return;
        // leading counts LEFT rows at the start of the sorted list and trailing counts RIGHT rows
        // at the end; those rows get no padding.
        int leading = 0, trailing = 0;
        for (int i = 0; i < visibleRows.size(); i++) {
            if (visibleRows.get(i).side != Placement.LEFT)
                break;
            leading++;
        }
        for (int j = visibleRows.size() - 1; j >= 0; j--) {
            if (visibleRows.get(j).side != Placement.RIGHT)
                break;
            trailing++;
        }

        // In relative mode, padding also goes before and after the middle group. This applies
        // whenever there are leading rows, or when nothing is pinned and at most two rows show.
        boolean relative = leading == 0 && trailing == 0 && visibleRows.size() <= 2 || leading > 0 || leading > 0;
        // segmented is the number of gaps sharing freeSpace, and the remainder is handed out one
        // pixel at a time. For example, seven rows with one leading and one trailing give 8 - 2 =
        // 6 gaps, so freeSpace 100 yields pad 16 and mod 4.
        int segmented = (relative ? visibleRows.size() + 1 : visibleRows.size() - 1) - (leading + trailing);
        int pad = freeSpace;
        if (segmented > 0)
            pad /= segmented;
        int mod = freeSpace - segmented * pad;

        // The device inset shifts the left-pinned rows.
        int shift = x + circleWidth; // horizontal shift
        for (int i = 0; i < leading; i++) {
            GameRow r = visibleRows.get(i);
            r.place(shift);
            shift += r.rowWidth();
        }
        shift += relative ? pad : 0;
        // One pixel of the remainder may go before the first middle row.
        if (shift > 0 && mod > 0) {
            shift++;
            mod--;
        }
        // Distribute remaining elements
        for (int i = leading; i < visibleRows.size() - trailing; i++) {
            GameRow r = visibleRows.get(i);
            r.place(shift);
            shift += r.rowWidth() + pad;
            if (mod > 0) {
                shift++;
                mod--;
            }
        }
        // Trailing rows are placed leftward from the right edge, so the last one touches x +
        // width.
        shift = x + width;
        for (int i = visibleRows.size() - 1; i >= visibleRows.size() - trailing; i--) {
            GameRow r = visibleRows.get(i);
            shift -= r.rowWidth();
            r.place(shift);
        }
    }

    public void setWord(String word) {
        // The cached image is dropped only when the path changes; TitleRow.resize reloads it at
        // the next size change.
        if (titleImagePath == null || !titleImagePath.equals(word)) {
            titleImagePath = word;
            titleImage = null;
        }
    }

    /**
     * Elements are changed so recalculate sizes of all elements
     */
    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Tint and text style are refreshed even before a game is set.
        tintColor = gameView.getTransition();
        if (tintColor != null)
            backgroundPaint.setColor(tintColor);
        DeviceInfo d = AppHost.instance.getDisplay();

        spacing = d.scale(d.isLarge() ? 3 : 6);
        extraGap = d.scale(d.isLarge() ? 5 : 7);
        TextStyle style = Settings.getTextStyle();
        titlePaint.setShadowColor(style.shadowColor);
        titlePaint.setColor(style.color);
        titlePaint.setOutlineColor(style.outlineColor);

        if (!highlighted)
            setBackgroundColor(tintColor);
        if (progress == null)
            return;
        // Text takes 50% of the height when the bar width differs from the game view's, and 60%
        // otherwise. The baseline is height/2 + round(fontSize*0.375): for example, height 40
        // gives font 24 and baseline 20 + 9 = 29.
        fontSize = (int) (height * (width != gameView.width ? 0.5f : 0.60f));
        titlePaint.setFontSize(fontSize);
        double factor = 0.2 * 1.875;
        textBaseline = height / 2 + (int) Math.round(fontSize * factor); // 0.375
        layoutRows();
        for (GameRow r : visibleRows) {
            // The stretchable row is offered freeSpace minus reservedSpace, clamped at 0, and what
            // it takes is removed before setPosition spreads the rest. For example, 200 free and
            // 80 reserved offer 120; if 50 is taken, 150 remains. With no free space it just
            // resizes.
            if (r.isStretchable() && freeSpace > 0) {
                int newW = freeSpace - reservedSpace;
                if (newW < 0) newW = 0;
                int w = r.stretch(newW);
                freeSpace -= w;
            } else
                r.resize();
        }
    }

    public void setBackScreen(BaseScreen screen) {
        // Target of the back button; without one it falls back to the default view.
        backScreen = screen;
    }

    /**
     * To show or hide the spacer row
     */
    public void setShowSpacer(boolean yes) {
        // Read by SpacerRow.isVisible at the next layout.
        showSpacer = yes;
    }

    private class ShopClickListener implements ComboBox.SelectionCallback {
        /**
         * Opens the coin pack when the coin view is selected
         */
        @Override
        public void onSelectionChanged(ComboBox source) {
            // Opens the coin pack on the owning game view, which must also be a BaseScreen.
            CurrencyWallet.getInstance().openPack((BaseScreen) gameView);
        }
    }

    public final void setMessage(String msg) {
        message = msg;
        // Split lines are recomputed only for non-null messages. Row widths are not recalculated
        // here, only at the next size change.
        if (wordRow != null && msg != null) {
            wordRow.updateLines();
        }
        if (showMessage) {
            if (messageLabel == null) {
                messageLabel = new TextLabel2(this);
                messageLabel.setShrinkToFit(true);
                messageLabel.setAlignment(Placement.CENTER);
                messageLabel.setBackgroundColor(null);
            }
            messageLabel.setText(msg);
        }
        ScreenHolder.instance.finishFrame();
    }

    public void setFilter(ElementVisitor filter) {
        // Only WordRow instances receive the filter.
        for (int i = 0; i < rows.size(); i++) {
            GameRow r = rows.get(i);
            if (r instanceof WordRow)
                r.filter = filter;
        }
    }

    /**
     * Created only when the store is shown.
     */
    private CoinCounter coinCounter;
    private BonusPopup bonusPopup = new BonusPopup(); // Bonus popUp
    private GameSwitcherPanel switcherPanel;
    private ItemProgress progress;
    private boolean highlighted; // Highlighted
    private Color highlightColor, tintColor, normalColor;
    private BaseGameView gameView;
    /**
     * When true, gains neither flash the timer nor restart the coin counter.
     */
    private boolean timerHidden; // Hidden so no timer
    private boolean timerVisible;
    private CoinView coinView;
    private ImageView3 trolleyButton;
    private int fontSize; // Title font size
    private Canvas2 titlePaint; // title paint
    private Canvas2 borderPaint; // Border color
    /**
     * Reloaded by CoinCounter whenever the coin icon width changes; start and execute share them.
     */
    private Bitmap2[] coinFrames = new Bitmap2[3]; // Coin circle animation frames
    private BaseScreen backScreen; // To go back
    private ImageView3 arrowButton, backButton, menuButton;
    private Challenge challenge; // Game information
    private int gain;//Gain
    private Canvas2 backgroundPaint;
    private String titleImagePath; // Title image path
    /**
     * Every row, in the order buildRows added them; visibleRows holds the ones that fit, sorted by
     * priority.
     */
    private ArrayList<GameRow> rows = new ArrayList<>();
    private ArrayList<GameRow> visibleRows = new ArrayList<>(); // Visible rows
    private String message; // Message
    /**
     * Zero unless the app name matches the prefix checked in the constructor.
     */
    private int circleWidth; // Extra inset on some devices
    private int extraGap; // Additional gap
    /**
     * The bar width left after visible row widths and the inset, reduced further by what the
     * stretched row takes.
     */
    private int freeSpace; // Distribution of free spaces
    /**
     * Scaled 20 on small phones and 80 elsewhere.
     */
    private int reservedSpace; // Space kept free when stretching rows
    private int spacing; // Space between elements
    private TextLabel2 messageLabel; // Message label
    private Bitmap2 titleImage; // Title image in content
    private boolean showMessage; // Show message
    /**
     * Offset from the bar's top.
     */
    private int textBaseline; // Row text vertical position
    private AppSettings currentSettings;
    private boolean showSpacer; // Show spacer row
    private WordRow wordRow;
    private MenuRow menuRow;
    private BoardRow boardRow;
    private SettingsRowButton boardButton;

    /**
     * The parent must be a BaseGameView. buildRows runs last because row constructors copy the
     * button fields into view, so the buttons have to exist first.
     */
    public GameScreen(Component parent, TipBubble tip) {
        super(parent);

        this.gameView = (BaseGameView) parent;
        titlePaint = AppHost.instance.createPaint();
        titlePaint.setHorizontalAlign(Placement.CENTER);
        titlePaint.setVerticalAlign(Placement.CENTER);
        DeviceInfo d = AppHost.instance.getDisplay();
        backgroundPaint = AppHost.instance.createPaint();
        Color color = gameView.getTransition();
        if (color != null)
            backgroundPaint.setColor(color);
        this.borderPaint = AppHost.instance.createPaint();
        this.highlightColor = AppHost.instance.createRect(160, 200, 0, 0);
        this.normalColor = AppHost.instance.createRect(200, 255, 0, 0);
        this.borderPaint.setColor(highlightColor);
        spacing = d.scale(d.isLarge() ? 3 : 6);
        // Adds an inset used by layout and placement when the app name starts with this prefix.
        if (AppHost.instance.getAppName().startsWith("SM-G95"))
            circleWidth = d.scale(12);
        reservedSpace = d.scale(d.screenSize == DeviceInfo.ScreenSize.SMALL_PHONE ? 20 : 80);
        currentSettings = Settings.getAppSettings();
        AppSettings gameSettings = Settings.getAppSettings();
        if (currentSettings.showStore) {
            coinCounter = new CoinCounter();
            coinView = new CoinView(gameView, "shop/coin.png");
            // CoinCounter changes the coin view's scale, colour and text only when it is centred.
            coinView.setCentered(true);
            coinView.setFillColor(null); // make clear
            coinView.setSelectionListener(new ShopClickListener());
            coinView.setCompactAllowed(false);
            if (currentSettings.showStore) {
                trolleyButton = new ImageView3(this, "shop/shopping_trolley.png");
                trolleyButton.setListener(new TrolleyClickListener());
            }
        }
        switcherPanel = new GameSwitcherPanel(this);
        boardButton = new SettingsRowButton(gameView);
        boardButton.setPadding(d.getMargin());
        this.arrowButton = new ImageView3(this, "base/double_arrow.png");
        arrowButton.setFitMode(ImageView3.FIT_HEIGHT);
        arrowButton.setBorder(0, d.getMargin(), null, null);
        arrowButton.setBorderVisible(false);
        arrowButton.setListener(new ClickListener() {
            @Override
            public void onClick(InteractiveWidget c) {
                GameScreen.this.refreshPanel();

            }
        });
        // With commands visible and no ad-free, only browse mode or mode 3 gets a back button;
        // otherwise both back and menu buttons are created.
        if (gameSettings.commandsVisible && !currentSettings.isAdFree()) { // game commands visible
            if (CharTypes.isBrowseMode(currentSettings.mode) || currentSettings.mode == 3) {
                this.backButton = new ImageView3(parent, "base/back.png");
                backButton.setBorder(0, d.getMargin(), null, null);
                backButton.setBorderVisible(false);
                backButton.setListener(new BackClickListener());
            }
        } else {
            this.backButton = new ImageView3(parent, "base/back.png");
            backButton.setBorder(0, d.getMargin(), null, null);
            backButton.setBorderVisible(false);
            backButton.setListener(new BackClickListener());
            // Reuses the tip's target as the menu button when there is one, and anchors the tip to
            // the menu button with its arrow at the bottom.
            menuButton = (ImageView3) tip.getTarget();
            if (menuButton == null)
                menuButton = new ImageView3(this, "base/menu3D.png");
            menuButton.setBorder(0, d.getMargin(), null, null);
            menuButton.setBorderVisible(false);
            tip.setAnchor(menuButton, 0, 3);
            tip.setArrowSide(Placement.BOTTOM);
            menuButton.setListener(new ClickListener() {
                @Override
                public void onClick(InteractiveWidget c) {
                    gameView.openMainMenu();
                }
            });
        }
        buildRows(gameSettings);
    }
}
