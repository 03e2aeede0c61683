/*
 * Runs the jigsaw tutorial over the live JigsawScreen, borrowing the screen's board view and piece
 * view. Each step either rebuilds a fixed board layout (updateStep) or queues pointer and piece
 * animations (handleTap). Animations are chained through animationTime, so each one starts when
 * the previous ends. PieceMoveAnimation moves its piece on every draw and swaps or drops it when
 * it finishes. The player's pieces are kept in initWords and saved back in onBack, and the board
 * view's lock is saved in the constructor and restored in setActive.
 */
package gameview;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.ItemProgress;
import app.effect.Point2;
import app.graphics.Renderer;
import app.hangman.ui.TextLabel;
import app.puzzle.ui.TutorialBase;
import app.screen.MainMenuScreen;
import codes.StatusCodes;
import app.settings.ActiveBonus;
import app.settings.PrefsManager;
import app.settings.SettingsStore;
import app.settings.Text;
import app.lang.LanguageManager;
import jigsaw.JigsawPiece;
import jigsaw.JigsawPuzzle;
import jigsaw.JigsawSettings;
import app.puzzle.res.PuzzleStrings;

import java.util.ArrayList;

public class JigsawTutorialScreen extends TutorialBase {

    protected JigsawScreen screen;
    protected JigsawPuzzle board;
    /**
     * The screen's board view and piece view, taken in the constructor, so the screen's initLayout
     * must have run.
     */
    protected BoardView jigsawModel;
    protected CrosswordView pieceView;
    /**
     * Offset in display units from a board cell to the pivot point that slideThroughPivot sends a
     * piece through.
     */
    private int pieceSpacing;
    /**
     * The player's pieces, read before the tutorial rebuilds the board and saved back in onBack.
     */
    private ArrayList playerPieces = new ArrayList();

    /**
     * Step numbers are set in the constructor; updateStep and handleTap compare against them.
     */
    protected int stepIntro;
    protected int stepSelectFirstPieces;
    protected int stepSelectSecondPieces;
    protected int stepSlideFirstPieces;
    protected int stepSelectThirdPieces;
    protected int stepSlideSecondPieces;
    protected int stepSelectFourthPieces;
    protected int stepSelectFifthPieces;
    protected int stepSelectSixthPieces;
    protected int stepSlideThirdPieces;
    protected int stepSlideFourthPieces;
    protected int stepFinalSlide;
    protected int stepPivotSlide;
    protected int stepHint;

    public JigsawTutorialScreen(MainMenuScreen mainMenuScreen) {
        super("JigsawTutorial", mainMenuScreen);
        screen = (JigsawScreen) mainMenuScreen;
        jigsawModel = screen.getJigsawSettings();
        pieceView = screen.getJigsawInfo();
        pieceSpacing = AppHost.instance.getDisplay().dp(80);

        // Numbers for the tutorial steps
        welcomeStep = 0;
        // Step numbers run consecutively from welcomeStep + 1, and updateStep picks board layouts
        // by range, so reordering these lines changes which steps share a layout. With welcomeStep
        // 0, stepIntro is 1, stepFinalSlide 12 and rulesStep 15.
        int next = welcomeStep + 1;
        stepIntro = next++;
        stepSelectFirstPieces = next++;
        stepSelectSecondPieces = next++;
        stepSlideFirstPieces = next++;
        stepSelectThirdPieces = next++;
        stepSlideSecondPieces = next++;
        stepSelectFourthPieces = next++;
        stepSelectFifthPieces = next++;
        stepSelectSixthPieces = next++;
        stepSlideThirdPieces = next++;
        stepSlideFourthPieces = next++;
        stepFinalSlide = next++;
        stepHint = next++;
        doneStep = next++;
        rulesStep = next++;
        // The pivot step comes after the summary, the last step after that
        finalStep = next + 1;
        // With welcomeStep 0, next is 16 here, so stepPivotSlide is 16 and finalStep 17.
        stepPivotSlide = next;

        // The lock is remembered so setActive can put it back, and the board is locked for the
        // tutorial steps.
        wasLocked = jigsawModel.isLocked();
        jigsawModel.setLocked(true);
    }

    /**
     * Queues a pointer tween and a PieceMoveAnimation with the same start and duration, so the
     * piece follows the pointer. It then moves animationTime past both, so the next queued animation
     * starts when this one ends. The last argument becomes skipAction: when true, the piece is
     * only drawn moving and is not dropped at the end.
     */
    private void addAnimation(JigsawPiece selectedPiece, JigsawPiece indexPiece, Point2 from, Point2 to, boolean leftToRight) {
        ActiveBonus.TimedStep slide = new ActiveBonus.MoveStep(animationTime, from, to, false);
        animations.add(new PieceMoveAnimation(animationTime, slide.getDuration(), from, to, selectedPiece, indexPiece, leftToRight));
        animations.add(slide);
        animationTime += slide.getDuration();
    }

    /**
     * Add movement of JigsawPiece within the piece view to the animation list
     *
     * @param from          starting point of animation
     * @param selectedPiece source piece
     * @param indexPiece    target piece
     * @return endpoint of animation
     */
    private Point2 slidePiecesInView(Point2 from, JigsawPiece selectedPiece, JigsawPiece indexPiece) {
        Point2 origin = pieceView.cellCenter(selectedPiece);
        Point2 dest = pieceView.cellCenter(indexPiece);
        // The pointer first pans from where the previous move ended to the source cell. The
        // returned end point lets the next call chain on from it.
        pan(from, origin, true);
        addAnimation(selectedPiece, indexPiece, origin, dest, false);
        return dest;
    }

    /**
     * Add movement of JigsawPiece to the animation list, from the piece view to the board
     *
     * @param from          starting point of animation
     * @param selectedPiece source piece
     * @param indexPiece    target piece
     * @return endpoint of animation
     */
    private Point2 slidePieceToBoard(Point2 from, JigsawPiece selectedPiece, JigsawPiece indexPiece) {
        Point2 origin = pieceView.cellCenter(selectedPiece);
        // Same as slidePiecesInView, except that the end point is the target's cell on the board
        // view.
        Point2 dest = jigsawModel.getCellCenter(indexPiece);
        pan(from, origin, true);
        addAnimation(selectedPiece, indexPiece, origin, dest, false);
        return dest;
    }

    private Point2 slideThroughPivot(Point2 from, JigsawPiece selectedPiece, JigsawPiece dest, JigsawPiece pivot) {

        // The path starts at the pivot's board cell, or at the moving piece's own cell when pivot
        // is null, as every handleTap call passes.
        Point2 destXY = pivot != null ? jigsawModel.getCellCenter(pivot) : jigsawModel.getCellCenter(selectedPiece);
        Point2 pivotPoint;

        // The pivot point lies pieceSpacing left of that cell for left-to-right languages and
        // pieceSpacing below it otherwise. For example, with cell (300,400) and spacing 80 it is
        // (220,400) or (300,480).
        if (!LanguageManager.getInstance().findSpec(board.getSettings().getLabel()).isLeftToRight()) pivotPoint = new Point2(destXY.getX(), destXY.getY() + pieceSpacing);
        else pivotPoint = new Point2(destXY.getX() - pieceSpacing, destXY.getY());

        Point2 unused = pieceView.cellCenter(dest);
        pan(from, destXY, true);
        // The first leg only draws the piece moving. The second leg ends at the target's cell in
        // the piece view and performs the swap or drop there.
        addAnimation(selectedPiece, dest, destXY, pivotPoint, true);
        addAnimation(selectedPiece, dest, pivotPoint, unused, false);

        return unused;
    }

    private void updateStep(int step) {

        // Each step starts from a fresh board: scroll reset, lock restored, and the board reloaded
        // with notifications off so the scripted swaps below send none until the end.
        jigsawModel.setScrollOffset(0);

        // Every step except the pivot one relocks the board and re-runs the screen's size handling
        // if it was left unlocked.
        if (!jigsawModel.isLocked() && step != stepPivotSlide) {
            jigsawModel.setLocked(true);
            screen.onSizeChanged(viewWidth, viewHeight);
        }

        board.setNotifyEnabled(false);
        board.loadBoard();
        board.clearPending();

        ArrayList pieces = board.getPieces();
        ArrayList grid = board.getGrid();

        // Layouts are chosen by step range. With welcomeStep 0, steps 3–4 use the second layout,
        // 5–6 the third, and 7–12 the fourth. Step 16 is the unlocked auto-placed board, and other
        // steps keep the freshly loaded board.
        if (step > stepSelectFirstPieces && step < stepSelectSecondPieces) {
            board.swapPieces((JigsawPiece) pieces.get(1), (JigsawPiece) grid.get(1), false);
            board.swapPieces((JigsawPiece) pieces.get(2), (JigsawPiece) grid.get(5), false);
            board.swapPieces((JigsawPiece) pieces.get(4), (JigsawPiece) grid.get(4), false);
        } else if (step >= stepSelectSecondPieces && step < stepSelectThirdPieces) {
            board.swapPieces((JigsawPiece) pieces.get(1), (JigsawPiece) grid.get(4), false);
            board.swapPieces((JigsawPiece) pieces.get(2), (JigsawPiece) grid.get(5), false);
            board.swapPieces((JigsawPiece) pieces.get(4), (JigsawPiece) grid.get(1), false);

        } else if (step >= stepSelectThirdPieces && step < stepSelectFourthPieces) {
            board.swapPieces((JigsawPiece) pieces.get(1), (JigsawPiece) grid.get(1), false);
            board.swapPieces((JigsawPiece) pieces.get(2), (JigsawPiece) grid.get(5), false);
            board.swapPieces((JigsawPiece) pieces.get(4), (JigsawPiece) grid.get(4), false);
        } else if (step >= stepSelectFourthPieces && step < stepHint) {
            ((JigsawPiece) pieces.get(1)).givenByProgram = false;
            ((JigsawPiece) pieces.get(2)).markedAsWrong = false;
            ((JigsawPiece) pieces.get(4)).givenByProgram = false;
            board.swapPieces((JigsawPiece) pieces.get(1), (JigsawPiece) grid.get(1), false);
            board.swapPieces((JigsawPiece) pieces.get(2), (JigsawPiece) grid.get(5), false);
            board.swapPieces((JigsawPiece) pieces.get(4), (JigsawPiece) grid.get(4), false);
            board.selectPiece(null);
        } else if (step == stepPivotSlide) {
            // Only the pivot step unlocks the board view, and it places every tray piece before
            // the size handling lays the view out again.
            jigsawModel.setLocked(false);
            board.autoPlaceAll();
            screen.onSizeChanged(viewWidth, viewHeight);
        }
        board.setNotifyEnabled(true);
    }

    /** The board view's puzzle, which the steps rebuild; it is there when the tutorial starts. */
    @Override
    public void initWords() {
        board = jigsawModel.getBoard();
        // loadBoard makes new pieces for the steps; the player's own are kept for onBack.
        playerPieces = board.getPieces();
        super.initWords();
    }

    /** The player's pieces are saved back, so the game restored after the tutorial is theirs. */
    @Override
    public void onBack() {
        SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
        for (Object piece : playerPieces) ((JigsawPiece) piece).saveState(prefs);
        prefs.commit();
        super.onBack();
    }

    @Override
    public ItemProgress getModel() {
        // The tutorial's board rather than the screen's saved game.
        return board;
    }

    @Override
    public int getStepHeight() {
        // The step area ends at the bottom of the piece view, minus the top inset and a scaled
        // reserve of 45 on large displays or 30 otherwise. For example, y 200, height 600, inset
        // 50 and a scaled reserve of 30 give 720.
        int reserve = AppHost.instance.getDisplay().isLarge() ? 45 : 30;
        return pieceView.getY() + pieceView.getHeight() - getTopInset() - AppHost.instance.getDisplay().scaleHeight(reserve);
    }

    /**
     * Set the animations etc for the current step
     */
    @Override
    public void handleTap() {

        // The board is read again from the board view on each tap rather than kept from an earlier
        // one.
        board = jigsawModel.getBoard();

        if (step == welcomeStep) {
            JigsawSettings settings = (JigsawSettings) screen.getSettings();
            // The welcome step also resets the board view's zoom to the default word font size.
            jigsawModel.setZoomLevel(settings.getDefaultWordFontSize());
        }

        if (step == stepSelectFirstPieces) {
            // Queue only when elapsed is 0, so a later call within the same step does not add the
            // animations again.
            if (elapsed == 0) {

                ArrayList pieces = board.getPieces();
                ArrayList grid = board.getGrid();

                JigsawPiece piece1 = (JigsawPiece) (pieces.get(1));
                JigsawPiece index1 = (JigsawPiece) (grid.get(4));

                JigsawPiece piece2 = (JigsawPiece) (pieces.get(4));
                JigsawPiece index2 = (JigsawPiece) (grid.get(1));

                JigsawPiece piece3 = (JigsawPiece) (pieces.get(2));
                JigsawPiece index3 = (JigsawPiece) (grid.get(5));

                // All three pivot slides start from the middle of the host and chain: piece 1 to
                // grid 4, piece 4 to grid 1, piece 2 to grid 5. The pointer then rests at the last
                // end point.
                Point2 dest = new Point2(host.getWidth() / 2, host.getHeight() / 2);
                dest = slideThroughPivot(dest, piece1, index1, null);
                dest = slideThroughPivot(dest, piece2, index2, null);
                dest = slideThroughPivot(dest, piece3, index3, null);
                pointTo(dest, null);
            }
        } else if (step == stepSlideFirstPieces) {
            if (elapsed == 0) {

                ArrayList firstPair = board.getGrid();

                JigsawPiece setA = (JigsawPiece) (firstPair.get(5));
                JigsawPiece indexA = (JigsawPiece) (firstPair.get(2));

                JigsawPiece setB = (JigsawPiece) (firstPair.get(4));
                JigsawPiece indexB = (JigsawPiece) (firstPair.get(1));

                Point2 dest = new Point2(host.getWidth() / 2, host.getHeight() / 2);
                // Two moves inside the piece view: grid 5 to grid 2, then grid 4 to grid 1, with
                // the pointer resting after each.
                dest = slidePiecesInView(dest, setA, indexA);
                pointTo(dest, null);
                dest = slidePiecesInView(dest, setB, indexB);
                pointTo(dest, null);
            }
        } else if (step == stepSelectFifthPieces) {
            if (elapsed == 0) {
                // Points at the third item of the title menu.
                TextLabel label = host.getTitleMenu().getItems()[2];
                pan(new Point2(host.getWidth() / 2, host.getHeight() / 2), label.getCenter(), false);
                pointTo(label.getCenter(), label);
            }
        } else if (step == stepSlideThirdPieces) {
            if (elapsed == 0) {

                ArrayList secondPair = board.getGrid();

                final JigsawPiece setA = (JigsawPiece) (secondPair.get(5));
                final JigsawPiece indexA = (JigsawPiece) (secondPair.get(4));
                // The sequence is: select grid 5 and point at title item 1, then select grid 4 and
                // point at item 1 again.
                TextLabel label = host.getTitleMenu().getItems()[1];

                Point2 dest = new Point2(host.getWidth() / 2, host.getHeight() / 2);

                Point2 squareOrigin = pieceView.cellCenter(setA);
                // The piece is selected when this tween completes, so the selection appears just
                // as the pointer arrives. No piece is dragged, so animationTime is advanced by hand
                // instead of through addAnimation.
                ActiveBonus.TimedStep move = new ActiveBonus.MoveStep(animationTime, dest, squareOrigin, false) {
                    @Override
                    public void onFinish() {
                        board.selectPiece(setA);
                    }
                };
                animationTime += move.getDuration();
                animations.add(move);

                pointTo(squareOrigin, null);
                pan(squareOrigin, label.getCenter(), false);
                pointTo(label.getCenter(), label);
                Point2 labelTextOrigin = pieceView.cellCenter(indexA);

                ActiveBonus.TimedStep col = new ActiveBonus.MoveStep(animationTime, label.getCenter(), labelTextOrigin, false) {
                    @Override
                    public void onFinish() {
                        board.selectPiece(indexA);
                    }
                };

                animationTime += col.getDuration();
                animations.add(col);
                pointTo(labelTextOrigin, null);
                pan(labelTextOrigin, label.getCenter(), false);
                pointTo(label.getCenter(), label);
            }
        } else if (step == stepFinalSlide) {

            if (elapsed == 0) {
                TextLabel label = host.getTitleMenu().getItems()[0];
                Point2 dest = new Point2(host.getWidth() / 2, host.getHeight() / 2);
                // The hint index is set before the pointer moves to title item 0.
                board.setHintIndex(6);
                pan(dest, label.getCenter(), false);
                pointTo(label.getCenter(), label);
            }
        } else if (step == stepSlideSecondPieces) {
            if (elapsed == 0) {
                ArrayList tray = board.getTray();
                ArrayList grid = board.getGrid();
                // Grid piece 5 is moved onto the board cell of tray piece 1.
                JigsawPiece setB = (JigsawPiece) (grid.get(5));
                JigsawPiece indexB = (JigsawPiece) (tray.get(1));
                Point2 dest = new Point2(host.getWidth() / 2, host.getHeight() / 2);
                dest = slidePieceToBoard(dest, setB, indexB);
                pointTo(dest, null);
            }
        } else if (step <= getLastStep()) {

            // Reached only for steps with no animation branch above, including finalStep.
            setStepText(getStepText(step));
            updateStep(step);

            // These steps go on by themselves
            if (step == stepIntro || step == stepSelectSecondPieces || step == stepSelectThirdPieces || step == stepSelectFourthPieces || step == stepSlideFourthPieces || step == stepSelectSixthPieces)
                autoAdvance = true;
            else autoAdvance = false;
        }

        // Runs after the branch above has queued its animations or set the step text.
        super.handleTap();
    }

    @Override
    public void onStepEnter(int step) {
        super.onStepEnter(step);
        // The step's own layout is built when it is entered.
        updateStep(step);
    }

    @Override
    public void onStepAdvance(int step) {
        super.onStepAdvance(step);
        // The layout for the next step is built as soon as this one advances.
        updateStep(step + 1);
    }

    public String getStepText(int stepNumber) {

        // Each step's string is passed through Text.colorize once per marker, then Text.tidy.
        // Multi-part texts are joined with ". ".
        if (stepNumber == welcomeStep) {
            String part1 = Text.colorize(AppHost.instance.getString(StatusCodes.TUTORIAL_WELCOME_1), "234", StatusCodes.TUTORIAL_TERM, false);
            String part2 = Text.colorize(Text.colorize(AppHost.instance.getString(StatusCodes.TUTORIAL_WELCOME_2), "789", PuzzleStrings.HIGHLIGHT, false), "234", StatusCodes.TUTORIAL_TERM, false);
            String part3 = AppHost.instance.getString(StatusCodes.TUTORIAL_WELCOME_3);
            return Text.tidy(part1) + ". " + Text.tidy(part2) + ". " + Text.tidy(part3);

        } else if (stepNumber == stepIntro) {

            String part2 = AppHost.instance.getString(StatusCodes.TUTORIAL_INTRO);
            part2 = Text.colorize(part2, "789", PuzzleStrings.HIGHLIGHT, false);
            part2 = Text.colorize(part2, "123", StatusCodes.PIECES_LABEL, false);
            part2 = Text.colorize(part2, "234", StatusCodes.TUTORIAL_TERM, false);
            return Text.tidy(part2);

        } else if (stepNumber == stepSelectSecondPieces) {
            return Text.tidy(Text.colorize(Text.colorize(Text.colorize(AppHost.instance.getString(StatusCodes.TUTORIAL_SELECT_SECOND), "789", PuzzleStrings.HIGHLIGHT, false), "123", StatusCodes.PIECES_LABEL, false), "234", StatusCodes.TUTORIAL_TERM, false));
        } else if (stepNumber == stepSelectThirdPieces) {
            String part2 = AppHost.instance.getString(StatusCodes.TUTORIAL_SELECT_THIRD);
            return Text.tidy(Text.colorize(part2, "123", StatusCodes.PIECES_LABEL, false));

        } else if (stepNumber == stepSlideFourthPieces) {

            String part2 = AppHost.instance.getString(StatusCodes.TUTORIAL_SLIDE_FOURTH);
            part2 = Text.colorize(part2, "123", StatusCodes.PIECES_LABEL, false);
            return Text.tidy(Text.colorize(part2, "456", StatusCodes.ARRANGE_LABEL, true));
        } else if (stepNumber == stepSelectFourthPieces) {
            String part2 = AppHost.instance.getString(StatusCodes.TUTORIAL_SELECT_FOURTH);
            return Text.tidy(Text.colorize(Text.colorize(part2, "456", PuzzleStrings.UNPLACED_LABEL, true), "234", StatusCodes.TUTORIAL_TERM, false));
        } else if (stepNumber == stepSelectSixthPieces) {
            String part1 = Text.colorizeResource(StatusCodes.TUTORIAL_SELECT_SIXTH_1, "456", StringIds.PIECES_LOOSE, true);
            part1 = Text.colorize(part1, "567", StringIds.HIGHLIGHT_ALT, false);
            part1 = Text.colorize(part1, "123", StatusCodes.PIECES_LABEL, false);
            String part2 = Text.colorize(AppHost.instance.getString(StatusCodes.TUTORIAL_SELECT_SIXTH_2), "123", StatusCodes.PIECES_LABEL, false);
            return Text.tidy(part1) + ". " + Text.tidy(part2);

        } else if (stepNumber == stepPivotSlide) {
            String part1 = AppHost.instance.getString(StatusCodes.TUTORIAL_PIVOT);
            part1 = Text.colorize(part1, "234", StatusCodes.TUTORIAL_TERM, false);
            part1 = Text.colorize(part1, "789", PuzzleStrings.HIGHLIGHT, false);
            return Text.tidy(part1);

        } else if (stepNumber == stepHint) {
            return AppHost.instance.getString(StringIds.TUTORIAL_HINT);
        } else if (stepNumber == doneStep) {
            return AppHost.instance.getString(StringIds.TUTORIAL_DONE);
        } else if (stepNumber == rulesStep) {
            return getSummaryText();
        }
        // Steps without their own text get a numbered string, for example step 2 gives "Section 2
        // Text".
        return "Section " + stepNumber + " Text";
    }

    /**
     * The board view's lock at construction, restored in setActive.
     */
    private boolean wasLocked;

    @Override
    public void setActive(boolean active) {
        // The lock is restored whether the tutorial is being activated or deactivated.
        jigsawModel.setLocked(wasLocked);
        super.setActive(active);
    }

    /**
     * One timed piece move, queued by addAnimation with the same start and duration as its pointer
     * tween.
     */
    public class PieceMoveAnimation extends ActiveBonus.TimedStep {

        JigsawPiece piece;
        JigsawPiece target;
        boolean skipAction;

        public PieceMoveAnimation(int startTime, int duration, Point2 from, Point2 to, JigsawPiece piece, JigsawPiece target, boolean skipAction) {
            super(startTime, duration, from, to);
            this.piece = piece;
            this.target = target;
            this.skipAction = skipAction;
        }

        @Override
        public void onFinish() {
            // A drawn-only leg leaves the board as it is. Otherwise the pending piece is cleared,
            // then the piece is swapped when the target is in no list (listIndex -1), or dropped
            // at the end point on the board view.
            if (skipAction) return;
            board.clearPending();
            if (target.listIndex == -1)
                board.swapPieces(this.piece, this.target, false);
            else jigsawModel.dropCell(this.piece, to.getX(), to.getY());
        }

        @Override
        public void draw(Renderer graphics) {
            // The pending piece is offset by half a cell so its centre follows the pointer; for
            // example, a 60-pixel cell offsets it by 30.
            int distance = pieceView.getCellSize() / 2;

            // The fraction along the path is rate times the time since this step started.
            Point2 current = from.interpolate(to, rate * (elapsed - startTime));
            board.setPending(piece, current.getX() - distance, current.getY() - distance);
        }
    }
}
