/*
 * Loss popup showing a crying figure, a failure message, a prompt, a back icon and four round
 * choices. onSizeChanged sizes the choices and the back icon to an eighth of the width and loads
 * the crying frames at the failure label's height. Each Choice loads the shared outer icons it
 * shows, and setPosition and draw then rely on those bitmaps. startCrying runs a repeating timer
 * that cycles cryFrame. Both the back icon and a completed choice call stopCrying before
 * dismissing the popup.
 */
package app.hangman;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.ui.TextLabel2;
import app.popup.PromoBase;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;

import java.util.Random;

public class LoseScreen extends PromoBase {
    private CancelableTask timer;
    /**
     * Index into cryingIcons, from 0 to 4.
     */
    private int cryFrame;
    private int cryDirection;
    /**
     * Ticks left in the flicker between frames 4 and 3 at the top of each cycle.
     */
    private int pauseTicks;
    private Bitmap2[] cryingIcons = new Bitmap2[5];
    private Bitmap2 backIcon;
    /**
     * Icons shared by the Choice instances; each Choice loads only the ones it draws.
     */
    private Bitmap2 heartIcon;
    private Bitmap2 coinIcon;
    private Bitmap2 trolleyIcon;
    private Bitmap2 videoIcon;
    private Bitmap2 tickIcon;
    /**
     * Centred text paint for the choice numbers; Choice.onSizeChanged sets its font to a third of
     * the choice width.
     */
    private Canvas2 titlePaint;
    private Canvas2 strokePaint;
    /**
     * Border paint whose line width is the random variant.
     */
    private Canvas2 outlinePaint;
    /**
     * White fill drawn under the labels before the border.
     */
    private Canvas2 fillPaint;
    private BaseScreen menu;
    private GameControls game;
    /**
     * Random value from 0 to 3, picked on every size change. It is used as the border width and,
     * times 3, for both extra drawGradientBox arguments.
     */
    private int variant;
    private TextLabel2 failLabel;
    private TextLabel2 promptLabel;
    /**
     * The four choices. The array index matches each Choice's own index, which selects its
     * drawing, icons and action.
     */
    private Choice[] choices;

    public LoseScreen(Component parent, BaseScreen menu, GameControls game) {
        super(parent);
        choices = new Choice[4];
        this.menu = menu;
        this.game = game;
        failLabel = new TextLabel2(this);
        promptLabel = new TextLabel2(this);
        failLabel.setText("You failed to save him :(");
        promptLabel.setText("What's next?");
        failLabel.setAlignment(Placement.LEFT);
        failLabel.setVerticalPlacement(Placement.TOP);
        Placement center = Placement.CENTER;
        promptLabel.setAlignment(center);
        promptLabel.setVerticalPlacement(center);
        failLabel.setAutoSize(true);
        promptLabel.setAutoSize(true);
        titlePaint = AppHost.instance.createPaint();
        titlePaint.setHorizontalAlign(center);
        titlePaint.setVerticalAlign(center);
        // strokePaint gets width 1 from the choices, while outlinePaint gets the variant.
        this.strokePaint = AppHost.instance.createPaint();
        PaintStyle style = PaintStyle.STROKE;
        strokePaint.setPaintStyle(style);
        strokePaint.setColor(ColorName.BLACK);
        this.outlinePaint = AppHost.instance.createPaint();
        outlinePaint.setColor(ColorName.BLACK);
        outlinePaint.setPaintStyle(style);
        this.fillPaint = AppHost.instance.createPaint();
        fillPaint.setColor(ColorName.WHITE);
        fillPaint.setPaintStyle(PaintStyle.FILL);
        this.choices[0] = new Choice(this, 0);
        this.choices[1] = new Choice(this, 1);
        this.choices[2] = new Choice(this, 2);
        this.choices[3] = new Choice(this, 3);
    }

    /**
     * The back icon is drawn a tenth of its size in from the top-left corner, and the hit box
     * matches that, so an 80-pixel icon covers local 8 to 87 on both axes. Returns false before
     * onSizeChanged loads the icon.
     */
    private boolean hitBack(int x, int y) {
        if (backIcon == null) return false;
        x -= left;
        y -= top;
        int nudgeX = backIcon.getWidth() / 10;
        int nudgeY = backIcon.getHeight() / 10;
        return x >= nudgeX && x < nudgeX + backIcon.getWidth() &&
                y >= nudgeY && y < nudgeY + backIcon.getHeight();
    }

    /**
     * Restarts the cycle from frame 1 going up with no pause, replacing any running timer; ticks
     * have a period of 300.
     */
    public void startCrying() {
        this.cryFrame = 1;
        this.cryDirection = 1;
        this.pauseTicks = 0;
        if (timer != null) {
            timer.cancel();
        }
        timer = AppHost.instance.scheduleRepeating(new CryTimer(), 300, true);
    }

    private void stopCrying() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Back responds to any touch event over its icon and returns to the menu. Choices respond only
     * to a release, and only the first choice containing the point is activated.
     */
    @Override
    public void onTouch(TouchEvent event) {
        int gx = event.getCurrentX();
        int gy = event.getCurrentY();
        if (hitBack(gx, gy)) {
            stopCrying();
            ScreenHolder.instance.dismissPopup(this);
            ScreenHolder.instance.setMainView(menu);
        }
        for (Choice choice : choices) {
            if (event.isReleaseEvent() && choice.contains(event)) {
                choice.activate();
                break;
            }
        }
    }

    /**
     * Order matters here: the white box goes under the labels and the border over them, followed
     * by the back icon, the choices and the crying frame, whose left edge is at the horizontal
     * centre.
     */
    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        renderer.drawGradientBox(left, top, width, height, variant * 3, variant * 3, fillPaint);
        failLabel.draw(renderer);
        promptLabel.draw(renderer);
        renderer.drawGradientBox(left, top, width, height, variant * 3, variant * 3, outlinePaint);
        renderer.drawImageAt(backIcon, left + backIcon.getWidth() / 10, top + backIcon.getHeight() / 10);
        for (Choice choice : choices) {
            choice.draw(renderer);
        }
        renderer.drawImageAt(cryingIcons[cryFrame], left + width / 2, top);
    }

    /**
     * Reads backIcon's width, so onSizeChanged must run first.
     */
    @Override
    public void setPosition(int left, int top) {
        super.setPosition(left, top);
        int spacing = width / 5;
        failLabel.setPosition(backIcon.getWidth() + left, top);
        promptLabel.setPosition(left, height / 2 + top);
        // The four choices sit in a row below the middle, centred on fifths of the width.
        for (int i = 0; i < 4; i++) {
            Component choice = choices[i];
            // With width 800 the spacing is 160 and the choices are 100 wide, so their left edges
            // fall at 110, 270, 430 and 590; each sits one choice height below the middle.
            choice.setPosition((i + 1) * spacing + left - choice.width / 2, height / 2 + top + choice.height);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // The failure label measures within half the width and half the height, and the prompt
        // within the full width and an eighth of the height.
        int wp = (int) (width * 0.5);
        choices[0].setSize(width / 8, width / 8);
        choices[1].setSize(width / 8, width / 8);
        choices[2].setSize(width / 8, width / 8);
        choices[3].setSize(width / 8, width / 8);
        if (backIcon == null || backIcon.getWidth() != width / 8 || backIcon.getHeight() != width / 8) {
            backIcon = AppHost.instance.loadImageFile("base/back.png", width / 8, width / 8);
        }
        // A new variant is drawn on each size change, so the border width can differ after a
        // resize.
        variant = new Random().nextInt(4);
        outlinePaint.setLineWidth(variant);
        failLabel.measure(wp, height / 2);
        promptLabel.measure(width, height / 8);
        int cp = failLabel.getHeight();
        // Crying frames are square at the failure label's measured height and are loaded on every
        // call. The files are numbered 1 to 5.
        for (int i = 0; i < cryingIcons.length; i++) {
            int slot = i + 1;
            cryingIcons[i] = AppHost.instance.loadImageFile("hangman/crying/crying_man_" + slot + ".png", cp, cp);
        }
    }

    /**
     * One round option; its index, 0 to 3, selects what it shows and what activate does.
     */
    private class Choice extends Component {
        private int index;

        public Choice(Component parent, int index) {
            super(parent);
            this.index = index;
        }

        /**
         * Indices 0 and 1 show the heart and the count from getRevealableLetters. Indices 0 and 2
         * show the number from getLabelOffset for this index beside a coin. Index 2 adds a tick,
         * index 1 a video icon, and index 3 shows only the trolley. Every choice gets an oval just
         * outside its square.
         */
        @Override
        public void draw(Renderer renderer) {
            super.draw(renderer);
            int shadeOffset = height / 6;
            renderer.applyStyle(strokePaint);
            String brokenHearts = Integer.toString(game.getLabelOffset(index));
            String letters = Integer.toString(game.getRevealableLetters());
            if (index == 0) {
                renderer.drawImageAt(heartIcon, left + width / 2 - heartIcon.getWidth() / 4, top);
                renderer.drawText(letters, left + width / 4, top + width / 4, titlePaint);
                renderer.drawText(brokenHearts, left + width / 3, top + (int) (width * 0.75), titlePaint);
                renderer.drawImageAt(coinIcon, left + width / 2 + coinIcon.getWidth() / 2, top + width / 2 + coinIcon.getHeight() / 2);
            } else if (index == 2) {
                renderer.drawText(brokenHearts, left + width / 3, top + (int) (width * 0.75), titlePaint);
                renderer.drawImageAt(coinIcon, left + width / 2 + coinIcon.getWidth() / 2, top + width / 2 + coinIcon.getHeight() / 2);
                renderer.drawImageAt(tickIcon, left + width / 2 - tickIcon.getWidth() / 3, top + (int) (width * 0.25) - tickIcon.getHeight() / 2);
            } else if (index == 1) {
                renderer.drawText(letters, left + width / 4, top + width / 4, titlePaint);
                renderer.drawImageAt(heartIcon, left + width / 2 - heartIcon.getWidth() / 4, top);
                renderer.drawImageAt(videoIcon, left + width / 2 - videoIcon.getWidth() / 2, top + width / 2);
            } else {
                renderer.drawImageAt(trolleyIcon, left, top);
            }
            renderer.drawOval(left - 2, top - 2, height + 4, height + 4, shadeOffset, shadeOffset);
        }

        /**
         * Icon sizes follow the choice width; a width of 100 gives a 30-pixel coin, 50-pixel heart
         * and video icons, a 75-pixel tick and a 100-pixel trolley. All but the tick are reloaded
         * only when their size changes.
         */
        @Override
        public void onSizeChanged(int width, int height) {
            super.onSizeChanged(width, height);
            titlePaint.setFontSize(width / 3);
            strokePaint.setLineWidth(1);
            if (index == 0 || index == 2) {
                double wp = width * 0.3;
                if (coinIcon == null || coinIcon.getWidth() != (int) wp || coinIcon.getHeight() != (int) wp) {
                    coinIcon = AppHost.instance.loadImageFile("shop/coin.png", (int) wp, (int) wp);
                }
            } else if (index == 1) {
                double sewingMachine = width * 0.5;
                if (videoIcon == null || videoIcon.getWidth() != (int) sewingMachine || videoIcon.getHeight() != (int) sewingMachine) {
                    videoIcon = AppHost.instance.loadImageFile("shop/video_ad.png", (int) sewingMachine, (int) sewingMachine);
                }
            }
            if (index == 0 || index == 1) {
                double helicopter = width * 0.5;
                if (heartIcon == null || heartIcon.getWidth() != (int) helicopter || heartIcon.getHeight() != (int) helicopter) {
                    heartIcon = AppHost.instance.loadImageFile("hangman/heart.png", (int) helicopter, (int) helicopter);
                }
            } else if (index == 2) {
                double strawberry = width * 0.75;
                tickIcon = AppHost.instance.loadImageFile("base/tick_on.png", (int) strawberry, (int) strawberry);
            } else if (index == 3) {
                if (trolleyIcon == null || trolleyIcon.getWidth() != width || trolleyIcon.getHeight() != width) {
                    trolleyIcon = AppHost.instance.loadImageFile("shop/shopping_trolley.png", width, width);
                }
            }
        }

        /**
         * Indices 0 and 2 stop here when the game call returns false, leaving the popup up and the
         * crying running. Otherwise, as for indices 1 and 3, crying stops and the popup is
         * dismissed.
         */
        public void activate() {
            if (index == 0) {
                if (!game.addMoreLives()) return;
            } else if (index == 1) {
                game.openGameMenu();
            } else if (index == 2) {
                if (!game.revealAnswer()) return;
            } else if (index == 3) {
                ScreenHolder.instance.setMainView(menu);
            }
            stopCrying();
            ScreenHolder.instance.dismissPopup(LoseScreen.this);
        }
    }

    /**
     * Counts frames from 1 up to 4, drops to 3, flickers between 4 and 3 for six ticks ending on
     * 3, then steps down to 0 and restarts at 1.
     */
    private class CryTimer implements AdTask {
        @Override
        public void execute() {
            // Ticks that arrive after stopCrying clears the field do nothing.
            if (timer == null) return;
            if (cryDirection == 1 && cryFrame == 4) {
                cryFrame = 3;
                cryDirection = -1;
                pauseTicks = 6;
            } else if (pauseTicks > 0) {
                if (pauseTicks % 2 == 0) {
                    cryFrame = 4;
                } else {
                    cryFrame = 3;
                }
                pauseTicks--;
            } else if (cryDirection == -1 && cryFrame == 0) {
                cryFrame = 1;
                cryDirection = 1;
            } else {
                cryFrame += cryDirection;
            }
            ScreenHolder.instance.finishFrame();
        }
    }
}
