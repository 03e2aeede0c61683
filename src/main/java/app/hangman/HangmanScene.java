/*
 * Draws one of four hangman countdown scenes, chosen by the bound WordState's countdown type, and
 * a speech bubble over it. Type 1 reveals picture frames one by one, type 0 has a climber on
 * stairs below a reaper, type 2 has a figure walking behind a dog, and type 3 has a man in a
 * sinking boat. bindState must run first, since nearly every other method reads gameState.
 * bindState also loads the images and starts the bird and wave timers, and onSizeChanged reloads
 * them scaled to the new size. The config methods turn lives used into positions kept in shared
 * fields such as baseX and baseY. startCountdownAnimation runs a StepTimer that raises stage tick
 * by tick; draw reads stage to move figures, and when the limit is reached the timer resets stage
 * and calls GameControls.checkRoundWin.
 */
package app.hangman;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.book.BodyBase;
import app.hangman.model.WordState;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.KeyInfo;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.BubblePointer;
import app.hangman.ui.Clickable;
import app.hangman.ui.Component;
import app.hangman.ui.TextLabel2;
import app.screen.ScreenHolder;
import app.survey.AnswerFactory;

import java.util.ArrayList;

// Draws the hangman countdown scenes and the speech bubble shown over them.
public class HangmanScene extends Clickable {

    /**
     * Hidden until bindState or showSpeech shows it; the bubble placement methods config6 to
     * config8 return early while it is hidden.
     */
    private TextLabel2 speechBubble;
    /**
     * Holds speechBubble as its child and is the only one of the two that draw ever draws.
     * Direction 1 goes with placements to the left of a figure and direction 3 with placements to
     * its right.
     */
    private BubblePointer bubbleTail;
    /**
     * Steps already climbed in the stairs scene: stepCount minus lives left, set by config2.
     */
    private int walkerCount;
    /**
     * Rightmost x for the walking figure, so that its frame still fits inside the component's
     * width.
     */
    private int dogEndX;
    private int dogSpacing;
    /**
     * Last bubble position computed by a config method or by draw; it is recomputed before each
     * use.
     */
    private int bubbleY;
    private int bubbleX;
    /**
     * Vertical distance the boat sinks for each life lost, set by config4.
     */
    private int rowHeight;
    /**
     * Boat tilt in degrees while the boat scene is idle, moved by wobbleStep each drawn frame and
     * kept between -4 and 4.
     */
    private double wobbleAngle;
    private double wobbleStep;
    /**
     * Shared anchor of the current figure. Each config method and the boat branch of draw
     * overwrite it, so its meaning depends on whichever of them ran last.
     */
    private int baseX;

    private int baseY;

    /**
     * A vertical position: top plus a quarter of the height, where the boat's descent starts.
     */
    private int rowStartX;
    /**
     * Boat top for the current number of lives lost, set by config4.
     */
    private int topRowY;

    /**
     * Share of lives used, from 0 to 100; in the boat scene it picks the man's pose: up to 30
     * standing, up to 80 on the pole, above 80 drowning.
     */
    private int progressPercent;

    /**
     * Lives used so far: total lives minus lives left.
     */
    private int rowCount;
    /**
     * Left margin of the stairs; computeStairStep also adds left to it.
     */
    private int stairOffsetX;
    private Bitmap2 boatImage;

    private Bitmap2 stairsTopImage;

    private Bitmap2 reaperImage;

    private Bitmap2 torchImage;


    private Bitmap2 sunImage;

    private Bitmap2 sunRayOneImage;

    private Bitmap2 sunRayTwoImage;

    private Bitmap2 walkTopImage;

    private Bitmap2 manStandingImage;

    private Bitmap2 manOnPoleImage;

    private Bitmap2 manDrowningImage;
    /**
     * 0 while idle. StepTimer raises it by one per tick up to its limit, and draw uses it as the
     * animation step; in the picture scene it is a reveal percentage.
     */
    private int stage;

    // Drawing stuff
    private Canvas2 linePaint;
    private Canvas2 fillPaint;
    // End drawing stuff


    private WordState gameState;

    /**
     * Picture frames of countdown type 1; draw shows frames 0 through 8 minus lives left.
     */
    private Bitmap2[] countdownOneFrames = new Bitmap2[9];

    /**
     * End frames shown beside the pictures once four or more answers are wrong; entry 0 is the
     * final one.
     */
    private Bitmap2[] countdownOneEndFrames = new Bitmap2[5];

    /**
     * Climber poses: entry 0 standing, entries 1 to 3 the three climbing steps.
     */
    private Bitmap2[] stairFrames = new Bitmap2[4];


    /**
     * Six entries, so draw can index this array with any stage from 0 to 5.
     */
    private Bitmap2[] walkerFrames = new Bitmap2[6];
    /**
     * Only five entries, so draw switches to entry 0 when stage reaches 5.
     */
    private Bitmap2[] walkBackFrames = new Bitmap2[5];

    private Bitmap2[] birdFrames = new Bitmap2[3];

    /**
     * Four poses played while the man moves from standing onto the pole.
     */
    private Bitmap2[] drowningFrames = new Bitmap2[4];

    /**
     * Offsets for the nine picture frames at indexes 0 to 8 and the five end frames at indexes 9
     * to 13, scaled in onSizeChanged.
     */
    private int[] frameXOffsets = new int[14];
    private int[] frameYOffsets = new int[14];
    /**
     * Reveal kind for each picture frame: 0 none, 1 grows up from the bottom, 2 and 4 grow down
     * from the top, 3 grows rightward.
     */
    private int[] frameKinds = new int[9];

    /**
     * 0 hides the birds and sun rays. startBirds sets it to 1 and BirdTimer raises it, and draw
     * picks poses from its value modulo 2 and 4.
     */
    private int birdFrame;
    /**
     * Entries 0 to 8 describe the picture frames and entries 9 to 13 the end frames; the list is
     * fetched once, when the scene object is created.
     */
    private ArrayList countdownFrameData = ScreenHolder.instance.getAnimationData().getFrames("countdown1");

    /**
     * Set to null when the countdown ends, so any tick that still arrives returns at once.
     */
    private CancelableTask countdownTimer;
    private CancelableTask birdTimer;
    private CancelableTask waveTimer;

    /**
     * Start x of the walking figure's path: the horizontal middle of the component.
     */
    private int walkerOneStartX;
    private int stepCount;
    private int stairHeight;
    private int stepHeight;

    /**
     * Told through checkRoundWin when a countdown animation finishes.
     */
    private GameControls gameControls;
    /**
     * 0 stops the boat rocking. startWaves sets it to 1 and WaveTimer raises it until the boat is
     * submerged, then sets it back to 0.
     */
    private int waveCount;
    /**
     * Set while the boat idles in the first band. The next animated move into the middle band then
     * plays drowningFrames until stage 8 clears the flag.
     */
    private boolean poleRaised;
    /**
     * Water line computed by the last boat-scene draw and read through getWaterLevel.
     */
    private int waterLevel;

    /**
     * Lets draw replace the partial end frames with end frame 0 once four or more answers are
     * wrong.
     */
    private boolean showFinalFrame;

    /**
     * Creates a centered line paint, whose colour and width draw sets later, and a filled shade
     * paint for the stair blocks, then builds the hidden speech bubble inside its pointer.
     * gameState stays null here, so bindState must run before drawing, sizing or placing the
     * bubble.
     */
    public HangmanScene(Component parent, GameControls labelPointer) {
        super(parent);
        setBackgroundColor(null);
        linePaint = AppHost.instance.createPaint();
        linePaint.setHorizontalAlign(Placement.CENTER);
        linePaint.setVerticalAlign(Placement.CENTER);
        fillPaint = AppHost.instance.createPaint();
        fillPaint.setColor(ColorName.SHADE);
        fillPaint.setPaintStyle(PaintStyle.FILL);

        gameControls = labelPointer;

        this.speechBubble = new TextLabel2(this);
        speechBubble.setBackgroundColor(ColorName.LABEL);
        speechBubble.setHandwritten(true);
        speechBubble.setShrinkToFit(true);
        speechBubble.setHyphenation(true);
        speechBubble.setVisible(false);
        speechBubble.setAutoSize(true);
        this.bubbleTail = new BubblePointer(this);
        bubbleTail.setDirection(1);
        bubbleTail.setChild(speechBubble);
    }


    /**
     * True once the boat has sunk far enough. Example: height 800 and boat height 450 give a limit
     * of 200 + 180 = 380, which 150 + topRowY reaches when topRowY is 230 or more.
     */
    private boolean isBoatSubmerged() {
        return topRowY + boatImage.getHeight() / 3 >= height / 4 + 0.4 * boatImage.getHeight();
    }

    /**
     * Places the climber on the stairs, setting stepHeight, walkerCount, baseX and baseY; it needs
     * stepCount and the stair frames from loadReaperFrames.
     */
    private void config2() { // Lays out the stairs and the climber's spot on them
        stairOffsetX = width / 5;
        stairHeight = (int)(0.85 * height);
        // Steps get shorter as total lives grow. Example: height 800 with six lives and six steps
        // gives 800 / (6 * 5) = 26 pixels. It needs stepCount above 0 and total lives below 11 to
        // keep the divisor positive.
        stepHeight = height / (stepCount * (11 - gameState.getTotalLives()));
        // Called for its side effect as well: it resets stairOffsetX to include left.
        int stairStep = computeStairStep();
        walkerCount = stepCount - gameState.getLivesLeft();
        // Lifts the climber one stepHeight for each step climbed, so the frame's bottom rests on
        // that tread.
        baseY = top + stairHeight - stepHeight * walkerCount - stairFrames[0].getHeight();
        // With no steps climbed the climber stands before the stairs, at three quarters of the
        // margin. Otherwise the frame is centred on the middle of step walkerCount, counting from
        // 1.
        if (walkerCount == 0) {
            baseX = (int)(left + stairStep * walkerCount + 0.75 * stairOffsetX - stairFrames[0].getWidth() / 2);
        } else if (walkerCount == 1) {
            baseX = left + stairStep / 2 + stairOffsetX - stairFrames[0].getWidth() / 2;
        } else {
            baseX = left + (walkerCount - 1) * stairStep + stairStep / 2 + stairOffsetX - stairFrames[0].getWidth() / 2;
        }
    }


    private void config3() { // Lays out the walking figure's spot
        // Places the figure by the dog's path: baseX moves one dogSpacing to the right for each
        // life lost.
        rowCount = gameState.getTotalLives() - gameState.getLivesLeft();
        stairHeight = (int)(0.85 * height);
        walkerOneStartX = (int)(0.5 * width) + left;
        dogEndX = left + width - walkBackFrames[0].getWidth();
        // Example: left 0, width 1000 and a 100-pixel frame give start 500 and end 900; with 8
        // lives the spacing is 50, so three lives lost put baseX at 650.
        dogSpacing = (dogEndX - walkerOneStartX) / gameState.getTotalLives();
        baseX = walkerOneStartX + dogSpacing * rowCount;
        baseY = top + stairHeight - walkBackFrames[0].getHeight();
    }

    private void config4() { // Boat row
        rowCount = gameState.getTotalLives() - gameState.getLivesLeft();
        // Sets rowCount, rowStartX, rowHeight, progressPercent and topRowY for the boat; it needs
        // boatImage.
        rowStartX = top + height / 4;
        // The span from rowStartX down to where the top third of the boat still fits is split into
        // one band for each life.
        rowHeight = (top + height - boatImage.getHeight() / 3 - rowStartX) / gameState.getTotalLives();
        // Example: 3 of 6 lives lost gives 50, which is the middle, pole-holding band.
        progressPercent = rowCount * 100 / gameState.getTotalLives();
        topRowY = top + rowHeight * rowCount;
    }

    private void config5() { // Man in the boat
        // Reads progressPercent before config4 refreshes it, so the pose follows the value left by
        // the previous layout.
        boolean inBoat = progressPercent > 80;
        config4();
        if (inBoat) {
            baseY = top + topRowY;
            baseX = left + (int) (0.5 * (width - manStandingImage.getWidth()));
        } else {
            baseX = left + (int)(0.5 * width) - (int)(0.55 * manStandingImage.getWidth());
            baseY = (int)(top + topRowY + 0.045 * boatImage.getHeight());
        }
    }

    private void config6() { // Speech bubble near the stair climber
        if (! speechBubble.isVisible()) {
            return;
        }
        config2();
        // With at most one life left the bubble goes to the left of the climber, pointing from
        // direction 1; otherwise it goes to the right, with direction 3.
        if (gameState.getLivesLeft() <= 1) {
            bubbleTail.setDirection(1);
            bubbleX = baseX - bubbleTail.getWidth();
        } else {
            bubbleTail.setDirection(3);
            bubbleX = (int)(baseX + 0.5 * bubbleTail.getWidth());
        }
        // Raises the bubble above the climber's top image, centred on half the pointer's height.
        bubbleY = baseY - stairsTopImage.getHeight() - bubbleTail.getHeight() / 2;
        sizeBubbleTail();
        bubbleTail.setPosition(bubbleX, bubbleY);
    }

    private void config7() { // Speech bubble near the walking figure
        if (! speechBubble.isVisible()) {
            return;
        }
        config3();
        // Puts the bubble left of the figure and a little below its top, at 0.75 of the frame
        // height.
        bubbleY = (int)(baseY - 0.75 * walkBackFrames[0].getHeight() - bubbleTail.getHeight() / 2);
        bubbleX = (int)(baseX - 1.2 * bubbleTail.getWidth());
        sizeBubbleTail();
        bubbleTail.setPosition(bubbleX, bubbleY);
    }

    private void config8() { // Speech bubble near boat
        if (! speechBubble.isVisible()) {
            return;
        }
        config5();
        // Puts the bubble to the right of the man, a third of its height above his anchor.
        bubbleY = baseY - bubbleTail.getHeight() / 3;
        bubbleX = (int)(baseX + 0.9 * bubbleTail.getWidth());
        sizeBubbleTail();
        bubbleTail.setPosition(bubbleX, bubbleY);
    }

    // Returns the width of one stair; also moves the stair offset to include the left edge
    private int computeStairStep() {
        // Returns the width of one stair. Example: left 0, width 1000 and 6 steps give offset 200
        // and (1000 - 200 - 50) / 12 = 62 pixels. The right margin is width / 20 and matches
        // firstStep in draw.
        stairOffsetX = width / 5 + left;
        return left + (width - stairOffsetX - (width / 20 + left)) / (stepCount * 2);
    }

    private void loadWalkerFrames() {
        String filePath;
        // Example: width 900 gives a dog width of 300, a shared height of 166 and a walker width
        // of 107.
        int maxWidth = width / 3;
        int maxHeight = (int)(maxWidth / 1.8);
        int baseWidth = (int)(maxHeight / 1.55);
        int baseHeight = maxHeight;
        loadSunFrames();
        // Reuses the loaded frames when the top image already has the wanted size; the sun and
        // birds are still refreshed first.
        if (walkerFrames != null && walkBackFrames != null && walkTopImage != null
            && walkTopImage.getWidth() == baseWidth && walkTopImage.getHeight() == baseHeight) {
            return;
        }
        walkTopImage = AppHost.instance.loadImageFile("hangman/countdown3/walk_back_top.png", baseWidth, baseHeight);
        for (int index = 0; index < walkBackFrames.length; index++) {
            filePath = "hangman/countdown3/walk_back_bottom_0" + index + ".png";
            walkBackFrames[index] = AppHost.instance.loadImageFile(filePath, baseWidth, baseHeight);
        }
        for (int index = 0; index < walkerFrames.length; index++) {
            filePath = "hangman/countdown3/Dog0" + (index + 1) + ".png";
            walkerFrames[index] = AppHost.instance.loadImageFile(filePath, maxWidth, baseHeight);
        }
    }

    private void loadReaperFrames() {
        // Skips loading until the component has a width.
        if (width == 0) {
            return;
        }
        int baseSize = height / 4;
        // Reuses the frames when the reaper already has the wanted width.
        if (reaperImage != null && reaperImage.getWidth() == baseSize) {
            return;
        }
        reaperImage = AppHost.instance.loadImageFile("hangman/countdown2/grim_reaper.png",
            (int)(baseSize / 1.45), baseSize);
        // The stair frames are square, with a side of half the reaper's loaded height.
        int stairHeight = (int)(0.5 * reaperImage.getHeight());
        int stairWidth = (int)(0.5 * reaperImage.getHeight());
        stairsTopImage = AppHost.instance.loadImageFile("hangman/countdown2/up_stairs_top.png", stairWidth, stairHeight);
        for (int index = 0; index < 4; index++) {
            String filePath = "hangman/countdown2/up_stairs_bottom_0" + index + ".png";
            stairFrames[index] = AppHost.instance.loadImageFile(filePath, stairWidth, stairHeight);
        }
        torchImage = AppHost.instance.loadImageFile("hangman/countdown2/torch.png",
            (int)(0.8 * baseSize), (int)(0.8 * baseSize));
    }

    private void loadBoatFrames() {
        setBackgroundImage(null);
        loadSunFrames();
        // The boat is a square of three quarters of the shorter side, and the man's poses take 45
        // percent of that side.
        int baseSize = (int) Math.min(0.75 * width, 0.75 * height);
        // Reloads only when the boat's size changes; the man's poses are reloaded together with
        // it.
        if (boatImage == null || boatImage.getHeight() != baseSize || boatImage.getWidth() != baseSize) {
            boatImage = AppHost.instance.loadImageFile("hangman/countdown4/boat.png", baseSize, baseSize);
            int personSize = (int)(0.45 * baseSize);
            manStandingImage = AppHost.instance.loadImageFile("hangman/countdown4/c4_man_standing.png",
                personSize, personSize);
            manOnPoleImage = AppHost.instance.loadImageFile("hangman/countdown4/c4_man_on_pole.png",
                personSize, personSize);
            manDrowningImage = AppHost.instance.loadImageFile("hangman/countdown4/c4_man_drowning.png",
                personSize, personSize);
            for (int index = 0; index < drowningFrames.length; index++) {
                String filePath = "hangman/countdown4/Frame_" + (index + 1) + ".png";
                drowningFrames[index] = AppHost.instance.loadImageFile(filePath, personSize, personSize);
            }
        }
    }

    private void loadSunFrames() {
        String filePath;
        // Example: width 800 gives a 200-pixel sun and its rays, and 160 by 26 birds.
        int sunSize = width / 4;
        int birdWidth = width / 5;
        int birdHeight = birdWidth / 6;
        if (sunImage == null || sunImage.getWidth() != sunSize || sunImage.getHeight() != sunSize) {
            sunImage = AppHost.instance.loadImageFile("hangman/objects/sun_main.png", sunSize, sunSize);
            sunRayOneImage = AppHost.instance.loadImageFile("hangman/objects/sun_ray_1.png", sunSize, sunSize);
            sunRayTwoImage = AppHost.instance.loadImageFile("hangman/objects/sun_ray_2.png", sunSize, sunSize);
            for (int index = 0; index < birdFrames.length; index++) {
                filePath = "hangman/objects/bird_" + (index + 1) + ".png";
                birdFrames[index] = AppHost.instance.loadImageFile(filePath, birdWidth, birdHeight);
            }
        }
    }

    private void sizeBubbleTail() {
        // The pointer is sized from the width only: a third wide and a fifth high.
        bubbleTail.setSize(width / 3, width / 5);
    }

    /**
     * Restarts the bird animation at frame 1, cancelling a running timer first so that a second
     * call does not leave the old one ticking.
     */
    public void startBirds() {
        birdFrame = 1;
        if (birdTimer != null) {
            birdTimer.cancel();
        }
        birdTimer = AppHost.instance.scheduleRepeating(new BirdTimer(), 350, true);
    }

    /**
     * Each tick advances birdFrame and asks for a new frame; the task has no stop condition of its
     * own.
     */
    private class BirdTimer implements AdTask {

        @Override
        public void execute() {
            if (birdTimer == null) {
                return;
            }
            birdFrame++;
            ScreenHolder.instance.finishFrame();
        }
    }

    /**
     * Restarts the boat rocking at waveCount 1, which makes draw reset the tilt to 0.
     */
    public void startWaves() {
        waveCount = 1;
        if (waveTimer != null) {
            waveTimer.cancel();
        }
        waveTimer = AppHost.instance.scheduleRepeating(new WaveTimer(), 100, true);
    }

    /**
     * Each tick advances waveCount. Once isBoatSubmerged holds, it cancels itself and sets
     * waveCount to 0, which stops the rocking.
     */
    private class WaveTimer implements AdTask {

        @Override
        public void execute() {
            if (waveTimer == null) {
                return;
            }
            if (isBoatSubmerged()) {
                waveTimer.cancel();
                waveTimer = null;
                waveCount = 0;
            } else {
                waveCount++;
            }
            ScreenHolder.instance.finishFrame();
            
        }

    }

    /**
     * Returns the y computed by the last boat-scene draw: 0 before that, and unchanged in the
     * other scenes.
     */
    public int getWaterLevel() {
        return waterLevel;
    }

    /**
     * Shows the text, then places the bubble; the bubble must be visible first because the config
     * methods return early while it is hidden.
     */
    public void showSpeech(String message) {
        speechBubble.setText(message);
        speechBubble.setVisible(true);
        speechBubble.setAutoSize(true);
        speechBubble.setShrinkToFit(true);
        refreshBubble();
    }

    public void markFinalFrameShown() {
        showFinalFrame = true;
    }

    /**
     * Sets stage to 1 and starts a StepTimer whose limit is the number of animation stages for the
     * current countdown type, cancelling any running countdown first. For the stairs, walk and
     * boat types it also places the bubble for the new layout.
     */
    public void startCountdownAnimation() {
        int frameDelay = 0;
        showFinalFrame = false;
        stage = 1;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        int phaseMax = 0;
        if (gameState.getCountdownType() == 1) {
            phaseMax = 10;
            frameDelay = 100;
        } else if (gameState.getCountdownType() == 0) {
            // With no lives left the stairs countdown runs 14 stages instead of 3; stages above 3
            // draw no climber.
            frameDelay = gameState.getLivesLeft() == 0 ? 14 : 3;
            config6();
            phaseMax = 150;
        } else if (gameState.getCountdownType() == 2) {
            config7();
            phaseMax = 200;
            frameDelay = 5;
        } else if (gameState.getCountdownType() == 3) {
            config8();
            phaseMax = 75;
            frameDelay = 15;
        }
        // Other countdown types keep phaseMax at 0 and start no timer.
        if (phaseMax > 0) {
            countdownTimer = AppHost.instance.scheduleRepeating(new StepTimer(frameDelay), phaseMax, true);
        }
    }

    /**
     * Loads the images for the bound type and starts its bird and wave timers. Type 1 loads
     * nothing here; its frames are loaded in onSizeChanged.
     */
    public void loadFramesForState() {
        if (gameState.getCountdownType() == 0) {
            // stepCount must be set before config2 or the stairs drawing uses it.
            stepCount = gameState.getTotalLives();
            loadReaperFrames();
        } else if (gameState.getCountdownType() == 2) {
            loadWalkerFrames();
            startBirds();
        } else if (gameState.getCountdownType() == 3) {
            loadBoatFrames();
            startWaves();
            startBirds();
        }
    }

    /**
     * Advances stage once per tick until stage reaches delay.
     */
    private class StepTimer implements AdTask {
        int delay;

        public StepTimer(int cycleTime) {
            delay = cycleTime;
        }

        @Override
        public void execute() {
            if (countdownTimer == null) {
                return;
            }
            // At the limit the timer stops, stage goes back to 0 for the idle pose, and
            // GameControls checks whether the round is decided; the frame request below then draws
            // that idle layout.
            if (stage >= delay) {
                countdownTimer.cancel();
                countdownTimer = null;
                stage = 0;
                gameControls.checkRoundWin();
            } else {
                stage++;
            }
            ScreenHolder.instance.finishFrame();
        }
    }

    /**
     * Draws the scene for the bound countdown type, and then the bubble for the types whose branch
     * does not draw it.
     */
    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        if (gameState.getCountdownType() == 1) {
            // Example: 5 lives left gives 3, so frames 0 to 3 are drawn and frame 3 is the one
            // being revealed.
            int correctAnswers = 8 - gameState.getLivesLeft();
            boolean clipped = false;
            for (int index = 0; index <= correctAnswers; index++) {
                int frameX = left + frameXOffsets[index];
                int frameY = top + frameYOffsets[index];
                // The newest frame is revealed bit by bit while the countdown runs
                if (index == correctAnswers && stage > 0 && frameKinds[index] != 0) {
                    clipped = true;
                    int frameHeight = countdownOneFrames[index].getHeight();
                    int frameWidth = countdownOneFrames[index].getWidth();
                    // Kind 1 shows the bottom stage percent of the frame, growing upward. Example:
                    // stage 40 on a 300-pixel frame clips 120 pixels, starting 180 below its top.
                    if (frameKinds[index] == 1) {
                        double frameChunk = frameHeight * 1.0 / 100;
                        renderer.clipRect(
                            frameX,
                            (int)(frameY + (100 - stage) * frameChunk),
                            width,
                            (int)(stage * frameChunk)
                        );
                    } else if (frameKinds[index] == 2) {
                        double frameChunk = frameHeight * 1.0 / 100;
                        renderer.clipRect(
                            frameX,
                            frameY,
                            width,
                            (int)(stage * frameChunk)
                        );
                    } else if (frameKinds[index] == 3) {
                        // Kind 3 grows from the left edge by stage percent of the frame width.
                        double frameChunk = frameWidth * 1.0 / 100;
                        renderer.clipRect(
                            frameX,
                            frameY,
                            (int)(stage * frameChunk),
                            height
                        );
                    } else if (frameKinds[index] == 4) {
                        double frameChunk = frameHeight * 1.0 / 100;
                        renderer.clipRect(
                            frameX,
                            frameY,
                            width,
                            (int)(stage * frameChunk)
                        );
                    }
                }
                renderer.drawImageAt(countdownOneFrames[index], frameX, frameY);
                // Each clip is closed right after its frame, so it does not limit the frames drawn
                // after it.
                if (clipped) {
                    renderer.end();
                }
                clipped = false;
            }
            // Until markFinalFrameShown, or below four wrong answers, the end frame matching the
            // count is shown: 4 and 5 share entry 1, and 6, 7 and 8 use entries 2, 3 and 4. Below
            // four, nothing is added.
            if (correctAnswers < 4 || ! showFinalFrame) {
                if (correctAnswers == 4 || correctAnswers == 5) {
                    int finalFrameX = left + frameXOffsets[10];
                    int finalFrameY = top + frameYOffsets[10];
                    renderer.drawImageAt(countdownOneEndFrames[1], finalFrameX, finalFrameY);
                } else if (correctAnswers == 6) {
                    int finalFrameX = left + frameXOffsets[11];
                    int finalFrameY = top + frameYOffsets[11];
                    renderer.drawImageAt(countdownOneEndFrames[2], finalFrameX, finalFrameY);
                } else if (correctAnswers == 7) {
                    int finalFrameX = left + frameXOffsets[12];
                    int finalFrameY = top + frameYOffsets[12];
                    renderer.drawImageAt(countdownOneEndFrames[3], finalFrameX, finalFrameY);
                } else if (correctAnswers == 8) {
                    int finalFrameX = left + frameXOffsets[13];
                    int finalFrameY = top + frameYOffsets[13];
                    renderer.drawImageAt(countdownOneEndFrames[4], finalFrameX, finalFrameY);
                }
            } else {
                // Once the final frame is marked and four or more answers are wrong, end frame 0
                // replaces them.
                int finalFrameX = left + frameXOffsets[9];
                int finalFrameY = top + frameYOffsets[9];
                renderer.drawImageAt(countdownOneEndFrames[0], finalFrameX, finalFrameY);
            }
        } else if (gameState.getCountdownType() == 0) { // stairs and Reaper
            // Three torches at 10, 40 and 70 percent of the width.
            renderer.drawImageAt(torchImage, left + (int)(0.1 * width), top + (int)(0.1 * height));
            renderer.drawImageAt(torchImage, left + (int)(0.4 * width), top + (int)(0.1 * height));
            renderer.drawImageAt(torchImage, left + (int)(0.7 * width), top + (int)(0.1 * height));

            linePaint.setColor(ColorName.OUTLINE);
            linePaint.setLineWidth(3);
            // Refreshes walkerCount, baseX and baseY before the stairs are drawn.
            config2();
            int firstStep = width / 20;
            int stairStep = computeStairStep();
            for (int index = 0; index < stepCount; index++) {
                // Shaded block under step index, reaching from its tread down to the ground line.
                renderer.drawRect(
                    left + stairOffsetX + stairStep * index,
                    top + stairHeight - (index + 1) * stepHeight,
                    stairStep,
                    stepHeight * (index + 1),
                    fillPaint
                );
                // Draws the step's left edge; the two points share an x.
                renderer.fillRect(
                    left + stairStep * index + stairOffsetX,
                    top + stairHeight - index * stepHeight,
                    left + stairStep * index + stairOffsetX,
                    top + stairHeight - stepHeight * (index + 1),
                    linePaint
                );
                // Draws the step's tread; the two points share a y.
                renderer.fillRect(
                    left + stairStep * index + stairOffsetX,
                    top + stairHeight - stepHeight * (index + 1),
                    left + stairStep * (index + 1) + stairOffsetX,
                    top + stairHeight - stepHeight * (index + 1),
                    linePaint
                );
            }
            // Shaded landing from the end of the last step to firstStep short of the right edge.
            renderer.drawRect(
                left + stairStep * stepCount + stairOffsetX,
                top + stairHeight - stepHeight * stepCount,
                width - firstStep - stairStep * stepCount - stairOffsetX,
                stepHeight * stepCount,
                fillPaint
            );

            renderer.fillRect(
                left + width - firstStep,
                top + stairHeight,
                left + width - firstStep,
                top + stairHeight - stepCount * stepHeight,
                linePaint
            );
            renderer.fillRect(
                left + stairStep * stepCount + stairOffsetX,
                top + stairHeight - stepHeight * stepCount,
                left + width - firstStep,
                top + stairHeight - stepHeight * stepCount,
                linePaint
            );
            // Ground line across the full width.
            renderer.fillRect(
                left,
                top + stairHeight,
                left + width,
                top + stairHeight,
                linePaint
            );
            // The result puts the reaper at left + stairOffsetX + stairStep * (stepCount - 1), the
            // start of the top step, standing on its tread.
            float reaperOffsetX = width - firstStep - (stairStep * stepCount + stairOffsetX) + stairStep;
            renderer.drawImageAt(
                reaperImage,
                (int)(left + width - firstStep - reaperOffsetX),
                top + stairHeight - stepCount * stepHeight - reaperImage.getHeight()
            );
            if (stage > 0) {
                // Climbing starts at the step below the climber's current one; stages 1 to 3 move
                // it 0, 0.2 and 0.3 of a step to the right.
                int stairLeftX = left + stairOffsetX - stairFrames[1].getWidth() / 2 + (walkerCount - 1) * stairStep;
                int stairTopY = baseY;
                int stairFrameIndex;
                if (stage == 1) { // 1st step
                    stairFrameIndex = 1;
                    // Stage 1 also lowers the pose by 15 percent of the frame height.
                    stairTopY = (int)(stairTopY + 0.15 * stairFrames[stairFrameIndex].getHeight());
                    renderer.drawImageAt(stairFrames[stairFrameIndex], stairLeftX, stairTopY);
                    renderer.drawImageAt(stairsTopImage, stairLeftX, stairTopY - stairsTopImage.getHeight());
                } else if (stage == 2) { // 2nd step
                    stairFrameIndex = 2;
                    stairLeftX = (int)(stairLeftX + 0.2 * stairStep);
                    renderer.drawImageAt(stairFrames[stairFrameIndex], stairLeftX, stairTopY);
                    renderer.drawImageAt(stairsTopImage, stairLeftX, baseY - stairsTopImage.getHeight());
                } else if (stage == 3) { // 3rd step
                    stairFrameIndex = 3;
                    stairLeftX = (int)(stairLeftX + 0.3 * stairStep);
                    renderer.drawImageAt(stairFrames[stairFrameIndex], stairLeftX, stairTopY);
                    renderer.drawImageAt(stairsTopImage, stairLeftX, baseY - stairsTopImage.getHeight());
                }
                // Keeps the bubble following the moving climber, using the same left or right rule
                // as config6.
                if (speechBubble.isVisible()) {
                    if (gameState.getLivesLeft() <= 1) {
                        bubbleX = stairLeftX - bubbleTail.getWidth();
                    } else {
                        bubbleX = (int)(stairLeftX + 0.5 * bubbleTail.getWidth());
                    }
                    bubbleY = stairTopY - stairsTopImage.getHeight() - bubbleTail.getHeight() / 2;
                    sizeBubbleTail();
                    bubbleTail.setPosition(bubbleX, bubbleY);
                }
            } else {
                // Idle: the standing pose at the spot config2 computed.
                renderer.drawImageAt(stairsTopImage, baseX, baseY - stairsTopImage.getHeight());
                renderer.drawImageAt(stairFrames[0], baseX, baseY);
            }
        } else if (gameState.getCountdownType() == 2) { // dog and walking figure
            fillPaint.setColor(ColorName.SHADE);
            // Refreshes baseX, baseY, dogSpacing and rowCount before drawing.
            config3();
            int walkerY = (int)(top + stairHeight - 0.95 * walkerFrames[0].getHeight());
            // Width of one walker stride, dividing the walker's path by total lives.
            int walkerStep = (left + (int)(dogEndX - 0.8 * walkerFrames[0].getWidth()))
                / gameState.getTotalLives();
            int walkerStartX = walkerStep * rowCount;
            // The walker moves from its previous stride toward the current one over six stages.
            int walkerX = (rowCount - 1) * walkerStep + left
                + (int)(walkerStep * (stage / 6.0));
            int sunX = left + width - sunImage.getWidth();
            int sunY = top;
            int birdX = left + birdFrames[0].getWidth() / 2;
            int birdY = top + height / 3;
            int middleBirdX = left + width / 2 - birdFrames[0].getWidth() / 2;
            int middleBirdY = top + height / 4;
            int rightMostBirdX = left + width / 2 - birdFrames[0].getWidth();
            int rightMostBirdY = (int)(top + 0.45 * height);
            renderer.drawImageAt(sunImage, sunX, sunY);
            if (stage > 0) {
                renderer.drawImageAt(walkerFrames[stage], walkerX, walkerY);
                // The dog covers one dogSpacing over five stages, starting from the previous
                // life's spot.
                int dogX = walkerOneStartX + (rowCount - 1) * dogSpacing + (int)(dogSpacing * (stage / 5.0));
                // At stage 5 the dog snaps to baseX and reuses pose 0, since walkBackFrames has no
                // entry 5.
                if (stage == 5) {
                    dogX = baseX;
                    renderer.drawImageAt(walkBackFrames[0], dogX, baseY);
                    renderer.drawImageAt(walkTopImage, dogX, baseY - walkBackFrames[0].getHeight());
                } else {
                    renderer.drawImageAt(walkBackFrames[stage], dogX, baseY);
                    renderer.drawImageAt(walkTopImage, dogX, baseY - walkBackFrames[stage].getHeight());
                }
                if (speechBubble.isVisible()) {
                    bubbleY = (int)(baseY - 0.75 * walkBackFrames[0].getHeight() - bubbleTail.getHeight() / 2);
                    bubbleX = (int)(dogX - 1.2 * bubbleTail.getWidth());
                    sizeBubbleTail();
                    bubbleTail.setPosition(bubbleX, bubbleY);
                }
            } else {
                // Idle: the walker and the dog stand at their spots for the current lives lost.
                renderer.drawImageAt(walkerFrames[0], walkerStartX, walkerY);
                renderer.drawImageAt(walkBackFrames[0], baseX, baseY);
                renderer.drawImageAt(walkTopImage, baseX, baseY - walkBackFrames[0].getHeight());
            }
            // birdFrame 1, 2, 3, 4 shows bird poses 2, 1, 0, 1 and then repeats, while the sun
            // rays alternate between images on each tick.
            if (birdFrame > 0) {
                if (birdFrame % 2 == 0) {
                    renderer.drawImageAt(birdFrames[1], birdX, birdY);
                    renderer.drawImageAt(birdFrames[1], middleBirdX, middleBirdY);
                    renderer.drawImageAt(birdFrames[1], rightMostBirdX, rightMostBirdY);
                    renderer.drawImageAt(sunRayOneImage, sunX, sunY);
                } else {
                    renderer.drawImageAt(sunRayTwoImage, sunX, sunY);
                    if (birdFrame % 4 == 1) {
                        renderer.drawImageAt(birdFrames[2], birdX, birdY);
                        renderer.drawImageAt(birdFrames[2], middleBirdX, middleBirdY);
                        renderer.drawImageAt(birdFrames[2], rightMostBirdX, rightMostBirdY);
                    } else {
                        renderer.drawImageAt(birdFrames[0], birdX, birdY);
                        renderer.drawImageAt(birdFrames[0], middleBirdX, middleBirdY);
                        renderer.drawImageAt(birdFrames[0], rightMostBirdX, rightMostBirdY);
                    }
                }
            }
        } else if (gameState.getCountdownType() == 3) { // boat row
            // config4 needs rowCount, so it is set before the call.
            rowCount = gameState.getTotalLives() - gameState.getLivesLeft();
            config4();
            // The boat sinks from the previous row to the current one over fifteen stages.
            int boatY = top + (rowCount - 1) * rowHeight + (int)(rowHeight * (stage / 15.0));
            int boatX = left + width / 2 - boatImage.getWidth() / 2;
            int sunX = left + width - sunImage.getWidth();
            int sunY = top;
            int birdX = left + birdFrames[0].getWidth() / 2;
            int birdY = top + height / 4;
            // Water line: rowStartX plus 0.8 of the boat height, measured up from the bottom edge.
            waterLevel = (int)(top + height - (rowStartX + 0.8 * boatImage.getHeight()));
            // Bands match config5: progress up to 30, up to 80, and above 80.
            boolean isOnRow1 = progressPercent <= 30;
            boolean isOnRow2 = progressPercent > 30
                && progressPercent <= 80;
            renderer.drawImageAt(sunImage, sunX, sunY);
            if (stage > 0) {
                renderer.drawImageAt(boatImage, boatX, boatY);
                baseX = left + (int)(0.5 * width) - (int)(0.55 * manStandingImage.getWidth());
                baseY = (int)(top + boatY + 0.045 * boatImage.getHeight());
                if (isOnRow1) {
                    renderer.drawImageAt(manStandingImage, left + (int)(0.5 * width) - (int)(0.55 * manStandingImage.getWidth()), baseY);
                } else if (isOnRow2) {
                    // Without a pending transition, or from stage 8 on, the pole pose is drawn and
                    // the flag is cleared.
                    if (! poleRaised || stage >= 8) {
                        renderer.drawImageAt(manOnPoleImage, left + (int)(0.5 * width) - (int)(0.55 * manStandingImage.getWidth()), baseY);
                        poleRaised = false;
                    } else {
                        int drownProgress;
                        int manXOffset = left + (int)(0.5 * width) - (int)(0.55 * manStandingImage.getWidth());
                        // Stage 1 shows pose 0, stage 2 pose 1, stages 3 to 5 pose 2, and stages 6
                        // and 7 pose 3.
                        if (stage < 2) {
                            drownProgress = 0;
                        } else if (stage < 3) {
                            drownProgress = 1;
                        } else if (stage < 6) {
                            drownProgress = 2;
                        } else {
                            drownProgress = 3;
                        }
                        renderer.drawImageAt(drowningFrames[drownProgress], manXOffset, (int)(top + boatY + 0.045 * boatImage.getHeight()));
                    }
                } else {
                    // The drowning pose is anchored at the boat's top and centred, and the bubble
                    // follows that anchor.
                    baseY = top + boatY;
                    renderer.drawImageAt(manDrowningImage, left + (int) (0.5 * (width - manStandingImage.getWidth())), baseY);
                    baseX = left + (int) (0.5 * (width - manStandingImage.getWidth()));
                }
                // The bubble is drawn here rather than at the end, so that it follows the moving
                // boat.
                if (speechBubble.isVisible()) {
                    bubbleY = baseY - bubbleTail.getHeight() / 3;
                    bubbleX = (int)(baseX + 0.9 * bubbleTail.getWidth());
                    sizeBubbleTail();
                    bubbleTail.setPosition(bubbleX, bubbleY);
                    bubbleTail.draw(renderer);
                }
            } else {
                if (waveCount > 0) {
                    // Rock the boat between -4 and 4 degrees
                    if (waveCount == 1) {
                        // The first wave tick resets the tilt to level and starts it turning up.
                        wobbleAngle = 0;
                        wobbleStep = 0.5;
                    }
                    // Exact comparison works because half-degree steps from 0 land exactly on 4
                    // and -4.
                    if (wobbleAngle == 4) {
                        wobbleStep = -0.5;
                    } else if (wobbleAngle == -4) {
                        wobbleStep = 0.5;
                    }
                    wobbleAngle += wobbleStep;
                    // Rotates everything drawn until the reset below, including the man and the
                    // bubble.
                    renderer.begin();
                    renderer.rotate(wobbleAngle, left + boatX + width / 2, top + topRowY + height / 2);
                }
                renderer.drawImageAt(boatImage, boatX, topRowY);
                // Refreshes baseX and baseY for the idle pose and, through config4, the row
                // layout.
                config5();
                if (isOnRow1) {
                    // Marks the pending transition, so the next move into the middle band plays
                    // the pole poses.
                    poleRaised = true;
                    renderer.drawImageAt(manStandingImage, left + (int) (0.5 * width) - (int) (0.55 * manStandingImage.getWidth()), baseY);
                } else if (isOnRow2) {
                    renderer.drawImageAt(manOnPoleImage, left + (int) (0.5 * width) - (int) (0.55 * manStandingImage.getWidth()), baseY);
                } else {
                    renderer.drawImageAt(manDrowningImage, left + (int) (0.5 * (width - manStandingImage.getWidth())), baseY);
                }
                if (speechBubble.isVisible()) {
                    bubbleTail.draw(renderer);
                }
                if (waveCount > 0) {
                    renderer.reset();
                }
            }
            // Same bird and ray cycle as the walk scene, with a single bird.
            if (birdFrame > 0) {
                if (birdFrame % 2 == 0) {
                    renderer.drawImageAt(birdFrames[1], birdX, birdY);
                    renderer.drawImageAt(sunRayOneImage, sunX, sunY);
                } else {
                    renderer.drawImageAt(sunRayTwoImage, sunX, sunY);
                    if (birdFrame % 4 == 1) {
                        renderer.drawImageAt(birdFrames[2], birdX, birdY);
                    } else {
                        renderer.drawImageAt(birdFrames[0], birdX, birdY);
                    }
                }
            }
        }
        // The boat scene has already drawn its bubble inside its own branch.
        if (speechBubble.isVisible() && gameState.getCountdownType() != 3) {
            bubbleTail.draw(renderer);
        }
        notifyListener(renderer);
    }

    @Override
    public void setPosition(int x, int y) {
        // The bubble is placed from left and top, so it must be placed again after a move.
        super.setPosition(x, y);
        if (speechBubble.isVisible()) {
            refreshBubble();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Example: a 1024 by 1536 component gives a ratio of 0.5, so a frame listed at 400 loads
        // at 200.
        int maxRatio = Math.min(width, height);
        double ratio = 1.0 * maxRatio / 2048;
        if (gameState.getCountdownType() == 1) {
            setBackgroundImage(null);
            String filePath;
            for (int index = 0; index < 9; index++) {
                filePath = "hangman/countdown1/00" + (index) + ".png";
                // Each KeyInfo supplies the frame's size from code and x, its offsets from y and
                // size, and its reveal kind from type.
                KeyInfo frameData = (KeyInfo)countdownFrameData.get(index);
                countdownOneFrames[index] = AppHost.instance.loadImageFile(
                    filePath,
                    (int)(frameData.code * ratio),
                    (int)(frameData.x * ratio)
                );
                frameXOffsets[index] = (int)(frameData.y * ratio);
                frameYOffsets[index] = (int)(frameData.size * ratio);
                frameKinds[index] = frameData.type;
            }
            for (int index = 0; index < 5; index++) {
                filePath = "hangman/countdown1/F0" + (index + 1) + ".png";
                // The end frames use list entries 9 to 13 and offset slots 9 to 13; they carry no
                // reveal kind.
                KeyInfo frameData = (KeyInfo)countdownFrameData.get(index + 9);
                countdownOneEndFrames[index] = AppHost.instance.loadImageFile(
                    filePath,
                    (int)(frameData.code * ratio),
                    (int)(frameData.x * ratio)
                );
                frameXOffsets[index + 9] = (int)(frameData.y * ratio);
                frameYOffsets[index + 9] = (int)(frameData.size * ratio);
            }
        } else if (gameState.getCountdownType() == 0) {
            loadReaperFrames();
        } else if (gameState.getCountdownType() == 2) {
            loadWalkerFrames();
        } else {
            loadBoatFrames();
        }
        if (speechBubble.isVisible()) {
            sizeBubbleTail();
        }
    }

    /**
     * Places the bubble for the bound type. In the picture scene it sits left of frame 4 and a
     * quarter of the way down it; the other types use their config method.
     */
    public void refreshBubble() {
        if (gameState.getCountdownType() == 1) {
            bubbleTail.setDirection(1);
            sizeBubbleTail();
            bubbleTail.setPosition(
                (int)(left + frameXOffsets[4] - countdownOneFrames[4].getWidth() - 0.7 * bubbleTail.getWidth()),
                (int)(top + frameYOffsets[4] + 0.25 * countdownOneFrames[4].getHeight())
            );
        } else if (gameState.getCountdownType() == 0) {
            config6();
        } else if (gameState.getCountdownType() == 2) {
            bubbleTail.setDirection(1);
            config7();
        } else {
            bubbleTail.setDirection(3);
            config8();
        }
    }

    /**
     * Binds the game state, loads its images, and shows the answer in the bubble when the state
     * asks for it.
     */
    public void bindState(WordState remoteState, BodyBase appContext) {
        gameState = remoteState;
        // gameState must be assigned first, since loadFramesForState reads its countdown type.
        loadFramesForState();
        if (remoteState.shouldShowAnswer()) {
            speechBubble.setVisible(true);
            String answerText = AnswerFactory.getTextAnswer(remoteState).getText();
            // The answer text is passed through the context's alphabet before it is shown.
            String convertedMessage = appContext.getAlphabet().translate(answerText);
            speechBubble.setText(convertedMessage);
        } else {
            speechBubble.setVisible(false);
        }
    }
}
