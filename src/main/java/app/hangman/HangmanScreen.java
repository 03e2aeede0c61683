/*
 * bindPuzzle stores the solved puzzle and the player, and shows the translated answer.
 * onSizeChanged then computes the dancer column width and content height and loads every bitmap at
 * matching sizes. setPosition uses those values and the measured answer label to place the labels
 * and the three buttons, and draw paints them with the podium and the current dance frame.
 * startDancing runs a repeating timer that moves the frame index back and forth, and onTouch
 * hit-tests taps against the buttons. onSizeChanged must run before setPosition and draw, which
 * read its icons, and bindPuzzle must run before a definition tap.
 */
package app.hangman;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.book.BodyBase;
import app.book.PackBody;
import app.config.WordLookup;
import app.dialog.DefinitionDialog;
import app.graphics.Bitmap2;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.hangman.ui.TextLabel2;
import app.hangman.model.WordState;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.Settings;

/**
 * Win screen showing a dancing figure on a podium, the puzzle title, and continue, video and
 * definition buttons. onSizeChanged and setPosition both switch layout on the same aspect-ratio test.
 */
public class HangmanScreen extends Component {
    /**
     * Non-null only while the dance runs; DanceTimer ignores ticks once this is cleared.
     */
    private CancelableTask timer;
    /**
     * Index into dancingIcons, moving between 0 and 8.
     */
    private int frame;
    /**
     * Either +1 or -1, the step DanceTimer applies to frame.
     */
    private int direction;
    private WordState puzzle;
    private BodyBase player;
    private TextLabel2 titleLabel;
    /**
     * Shows the answer word in handwriting, shrunk to fit, placed just above the title.
     */
    private TextLabel2 controls;
    private Bitmap2 continueIcon;
    private Bitmap2 videoIcon;
    private Bitmap2 definitionIcon;
    private Bitmap2 podiumIcon;
    private Bitmap2[] dancingIcons = new Bitmap2[9];
    private GameControls listener;
    /**
     * Width of the dancer column: the whole width in portrait, and in landscape the width minus
     * half of it.
     */
    private int leftWidth;
    /**
     * Height available to the dancer and podium, measured from the top of this component.
     */
    private int contentHeight;
    /**
     * Button positions computed by setPosition and used both for drawing and for hit tests.
     */
    private int continueX;
    private int continueY;
    private int videoX;
    private int videoY;
    private int definitionX;
    private int definitionY;
    private DefinitionDialog dialog;
    private BaseScreen activity;

    /**
     * parent must be a BaseScreen, because it is cast and kept for creating the definition dialog.
     */
    public HangmanScreen(Component parent, GameControls listener) {
        super(parent);
        setBackground(null);
        setBackgroundImage("hangman/graph_paper.png");
        setBackgroundTiles(4);
        applyBackground();
        this.listener = listener;
        this.activity = (BaseScreen) parent;
        titleLabel = new TextLabel2(this);
        Placement align = Placement.TOP;
        titleLabel.setAlignment(align);
        titleLabel.setVerticalPlacement(align);
        titleLabel.setAutoSize(true);
        titleLabel.setBackground(null);
        this.controls = new TextLabel2(this);
        this.controls.setBackground(null);
        this.controls.setHandwritten(true);
        this.controls.setShrinkToFit(true);
        this.controls.setHyphenation(true);
    }

    /**
     * Creates the definition dialog once and reuses it after that. player must be a PackBody, or
     * the cast throws ClassCastException.
     */
    private void showResults() {
        if (dialog == null) {
            dialog = DefinitionDialog.create(activity);
        }
        // The definition comes from the loaded dictionary of the word's language; without one
        // only the word is shown.
        String root = puzzle.getAnswer();
        String definition = WordLookup.lookup(Settings.dataDir, ((PackBody) player).getLanguage(), root);
        dialog.setWord(root, definition);
        dialog.show();
        ScreenHolder.instance.showCenteredPopup(dialog);
    }

    /**
     * Converts the touch to local coordinates and tests a box the size of the icon, placed a tenth
     * of its width to the right of the stored position and 0.6 of its height above it. For a
     * 100-pixel icon at (200,300), that box is x 210 to 309 and y 240 to 339. Returns false before
     * the icon is loaded.
     */
    private boolean hitDefinition(int a, int b) {
        if (definitionIcon == null) return false;
        a -= left;
        b -= top;
        int correctedX = definitionX + definitionIcon.getWidth() / 10;
        int correctedY = definitionY - definitionIcon.getHeight() / 2 - definitionIcon.getHeight() / 10;
        return a >= correctedX && a < correctedX + definitionIcon.getWidth() &&
                b >= correctedY && b < correctedY + definitionIcon.getHeight();
    }

    /**
     * Same box test as hitDefinition, made against the continue icon.
     */
    private boolean hitContinue(int a, int b) {
        if (continueIcon == null) return false;
        a -= left;
        b -= top;
        int correctedX = continueX + continueIcon.getWidth() / 10;
        int correctedY = continueY - continueIcon.getHeight() / 2 - continueIcon.getHeight() / 10;
        return a >= correctedX && a < correctedX + continueIcon.getWidth() &&
                b >= correctedY && b < correctedY + continueIcon.getHeight();
    }

    /**
     * Same box test as hitDefinition, made against the video icon.
     */
    private boolean hitVideo(int a, int b) {
        if (videoIcon == null) return false;
        a -= left;
        b -= top;
        int correctedX = videoX + videoIcon.getWidth() / 10;
        int correctedY = videoY - videoIcon.getHeight() / 2 - videoIcon.getHeight() / 10;
        return a >= correctedX && a < correctedX + videoIcon.getWidth() &&
                b >= correctedY && b < correctedY + videoIcon.getHeight();
    }

    /**
     * Only taps count, and the buttons are tested in the order continue, video, definition, so at
     * most one acts. Continue also stops the dance and resets the frame.
     */
    @Override
    public void onTouch(TouchEvent event) {
        super.onTouch(event);
        if (event.isTap()) {
            if (hitContinue(event.getCurrentX(), event.getCurrentY())) {
                listener.advance();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                frame = 0;
            } else if(hitVideo(event.getCurrentX(), event.getCurrentY())) {
                listener.onRetry();
            } else if(hitDefinition(event.getCurrentX(), event.getCurrentY())) {
                showResults();
            }
        }
    }

    /**
     * The podium is centred in the dancer column with its bottom at contentHeight. The dancer is
     * drawn 12% of the podium height below the top, shifted left of the column centre by 45% of a
     * frame's width.
     */
    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        titleLabel.draw(renderer);
        controls.draw(renderer);
        renderer.drawImageAt(continueIcon, continueX, continueY);
        renderer.drawImageAt(videoIcon, videoX, videoY);
        renderer.drawImageAt(definitionIcon, definitionX, definitionY);
        int correctedX = podiumIcon.getWidth() / 2;
        int correctedY = podiumIcon.getHeight();
        renderer.drawImageAt(podiumIcon, left + leftWidth / 2 - correctedX, top + contentHeight - correctedY);
        double verticalOffset = top + podiumIcon.getHeight() * 0.12;
        double scaleFactor = dancingIcons[0].getWidth() * 0.45;
        renderer.drawImageAt(dancingIcons[frame], left + leftWidth / 2 - (int) scaleFactor, (int) verticalOffset);
    }

    @Override
    public void setPosition(int left, int top) {
        int localLeft;
        int localTop;
        int localWidth;
        int localHeight;
        super.setPosition(left, top);
        // Must match the test in onSizeChanged, so positions use the sizes measured for the same layout.
        double aspectRatio = (width * 1.0) / height;
        // Portrait stacks the answer label, the title and the button area below the dancer.
        // Landscape puts them to the right of the dancer column, starting at the top.
        if (aspectRatio <= 1.0) {
            titleLabel.setPosition(left, top + contentHeight + controls.getHeight());
            controls.setPosition(left, top + contentHeight);
            localLeft = left;
            localTop = top + contentHeight + controls.getHeight();
            localWidth = width;
            localHeight = height - contentHeight - controls.getHeight();
        } else {
            titleLabel.setPosition(left + leftWidth, top + controls.getHeight());
            controls.setPosition(left + leftWidth, top);
            localLeft = left + leftWidth;
            localTop = top + controls.getHeight();
            localWidth = width - leftWidth;
            localHeight = height - controls.getHeight();
        }
        // Video sits at a quarter and continue at three quarters of the button area's width, both
        // vertically centred; definition is centred at half width and three quarters height. For
        // example, landscape 1000x600 at (0,0) with a 75-pixel answer label gives a 500x525 area
        // at (500,75) with 100-pixel icons, putting continue at (825,287) and video at (575,287).
        continueX = localLeft + 3 * localWidth / 4 - continueIcon.getWidth() / 2;
        continueY = localTop + localHeight / 2 - continueIcon.getHeight() / 2;
        videoX = localLeft + localWidth / 4 - videoIcon.getWidth() / 2;
        videoY = localTop + localHeight / 2 - videoIcon.getHeight() / 2;
        definitionX = localLeft + localWidth / 2 - definitionIcon.getWidth() / 2;
        definitionY = localTop + 3 * localHeight / 4 - definitionIcon.getHeight() / 2;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        double aspectRatio = (width * 1.0) / height;
        int portionWidth;
        int portionHeight;
        int controlsWidth;
        int controlsHeight;
        int dimension;
        int definitionSize;
        if (aspectRatio <= 1.0) {
            // Portrait: the dancer sits on top, the title and buttons below.
            portionWidth = width;
            portionHeight = height / 2;
            controlsWidth = width;
            controlsHeight = height / 8;
            dimension = portionHeight / 4;
            leftWidth = width;
            // For example, 600x1000 gives portionHeight 500, controls 125, icons 125,
            // contentHeight 1000-625 = 375, and a 150-pixel definition icon.
            contentHeight = height - (portionHeight + controlsHeight);
            definitionSize = (int) (portionHeight * 0.3);
        } else {
            // Landscape: the dancer takes the left half.
            int halfWidth = width / 2;
            controlsHeight = height / 8;
            controlsWidth = width - halfWidth;
            // Icons are a sixth of the larger of the half width and the height, so 1000x600 gives
            // 100.
            if (halfWidth > height) {
                dimension = halfWidth / 6;
            } else {
                dimension = height / 6;
            }
            leftWidth = controlsWidth;
            contentHeight = height;
            definitionSize = dimension;
            portionWidth = halfWidth;
            portionHeight = height;
        }
        // The podium is a quarter of contentHeight tall and three quarters of it wide, and the
        // dancer frame gets the rest as a square; for contentHeight 375 these are 93, 281 and 282.
        int podiumHeight = (int) (contentHeight * 0.25);
        int podiumWidth = (int) (contentHeight * 0.75);
        int dancerSize = contentHeight - podiumHeight;
        titleLabel.measure(portionWidth, portionHeight);
        this.controls.measure(controlsWidth, controlsHeight);
        // Bitmaps are reloaded only when their size differs, so a repeated size change at the same
        // size reuses them.
        if (continueIcon == null || continueIcon.getWidth() != dimension || continueIcon.getHeight() != dimension) {
            continueIcon = AppHost.instance.loadImageFile("hangman/continue.png", dimension, dimension);
        }
        if (videoIcon == null || videoIcon.getWidth() != dimension || videoIcon.getHeight() != dimension) {
            videoIcon = AppHost.instance.loadImageFile("shop/video_ad.png", dimension, dimension);
        }
        if (definitionIcon == null || definitionIcon.getWidth() != definitionSize || definitionIcon.getHeight() != definitionSize) {
            definitionIcon = AppHost.instance.loadImageFile("word/definition.png", definitionSize, definitionSize);
        }
        if (podiumIcon == null || podiumIcon.getWidth() != podiumWidth || podiumIcon.getHeight() != podiumHeight) {
            podiumIcon = AppHost.instance.loadImageFile("hangman/podium.png", podiumWidth, podiumHeight);
        }
        for (int i = 0; i < dancingIcons.length; i++) {
            int frameNumber = i + 1;
            Bitmap2 currentFrame = dancingIcons[i];
            // Dance frames are compared by width only. The files are numbered 1 to 9 for indices 0
            // to 8.
            if (currentFrame == null || currentFrame.getWidth() != dancerSize) {
                dancingIcons[i] = AppHost.instance.loadImageFile("hangman/dancing/dancing_man_" + frameNumber + ".png", dancerSize, dancerSize);
            }
        }
    }

    /**
     * Cancels any earlier timer so only one timer drives frame, then restarts from frame 1
     * stepping up.
     */
    public void startDancing() {
        this.frame = 1;
        this.direction = 1;
        if (timer != null) {
            timer.cancel();
        }
        timer = AppHost.instance.scheduleRepeating(new DanceTimer(), 80, true);
    }

    /**
     * The answer shown is passed through the player's alphabet translation.
     */
    public void bindPuzzle(WordState puzzle, BodyBase player) {
        this.puzzle = puzzle;
        this.player = player;
        this.controls.setText(player.getAlphabet().translate(puzzle.getAnswer()));
    }

    /**
     * Ping-pongs frame over 0 to 8: up to 8, then down to 0, then up again, so each of the nine
     * frames is used.
     */
    private class DanceTimer implements AdTask {
        @Override
        public void execute() {
            // A tick that arrives after the timer field has been cleared changes nothing.
            if (timer == null) return;
            if (direction == 1 && frame == 8) {
                frame = 7;
                direction = -1;
            } else if (direction == -1 && frame == 0) {
                frame = 1;
                direction = 1;
            } else {
                frame += direction;
            }
            ScreenHolder.instance.finishFrame();
        }
    }
}
