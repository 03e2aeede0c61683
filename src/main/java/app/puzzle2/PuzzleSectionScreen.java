/*
 * Runs a scripted tutorial over the player's puzzle. Each step id either shows a hint text or, for
 * the opening, word-select and target steps, queues timed pointer, tap, move and reveal steps that
 * show words being placed on the board. On the first entry to the opening step, chooseSections
 * picks the words to show from the live grid and records every word's slot. Later,
 * chooseTargetPair finds a slot that one of those words can be placed into. The queued steps call
 * back into this screen's board, controller and canvas fields as they start, draw and finish.
 * revertState and onStepAdvance set the board to the state a step starts from or ends in, and
 * onBack restores the player's words and unlocks the canvas.
 */
package app.puzzle2;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.ItemProgress;
import app.constants.ConstantGroupK7;
import app.constants.ConstantGroupL8;
import app.crossword.grid.GridCell;
import app.crossword.grid.GridWord;
import app.crossword.grid.Orientation;
import app.effect.Point2;
import app.graphics.Renderer;
import app.puzzle.GameSettingsScreen;
import app.puzzle.PuzzleGame;
import app.puzzle.PuzzleInfo;
import app.puzzle.ui.TutorialBase;
import app.screen.MainMenuScreen;
import app.settings.ActiveBonus;
import app.settings.Settings;
import app.settings.Text;

import java.util.ArrayList;
import java.util.Iterator;

public class PuzzleSectionScreen extends TutorialBase {

    /**
     * Timed step that keeps the pointer at one point and locks the canvas while it runs; when it
     * ends, it marks its word as the hint and puts the board cursor on that point.
     */
    public class SectionRevealStep extends ActiveBonus.TimedStep {

        GridWord revealSection;

        public SectionRevealStep(int startStep, int endStep, Point2 originPoint, GridWord section) {
            // Both ends are the origin point, which onFinish reads back through from.
            super(startStep, endStep, originPoint, originPoint);
            this.revealSection = section;
        }

        public void onStart() {
            // The canvas stays locked from the start of the reveal until onFinish releases it.
            PuzzleSectionScreen.this.canvas.setLocked(true);
        }

        /**
         * Draws nothing; the MoveStep queued beside it by addSectionReveal runs over the same
         * span.
         */
        public void draw(Renderer graphics) {
        }

        public void onFinish() {
            PuzzleSectionScreen.this.board.setHintWord(this.revealSection);
            PuzzleSectionScreen.this.board.setCursor(this.from.getX(), this.from.getY());
            PuzzleSectionScreen.this.canvas.setLocked(false);
        }
    }

    /**
     * Timed step that slides the board cursor between two offsets. Unless instant, it places
     * fromSection's word in toSection's slot at the start. At the finish, if the step is instant
     * or fromSection now lies in a slot, it resets the scroll, calls onReset when the word lies in
     * a slot, and marks fromSection as the hint.
     */
    public class SectionMoveStep extends ActiveBonus.TimedStep {

        GridWord fromSection;
        GridWord toSection;
        /**
         * When true, onStart does nothing, but onFinish still runs its scroll reset and hint.
         */
        boolean instant;

        public SectionMoveStep(int startStep, int endStep, Point2 fromOffset, Point2 toOffset, GridWord fromSection, GridWord toSection, boolean instant) {
            super(startStep, endStep, fromOffset, toOffset);
            this.fromSection = fromSection;
            this.toSection = toSection;
            this.instant = instant;
        }

        public void onStart() {
            if (!this.instant) {
                PuzzleSectionScreen.this.board.setHintWord(null);
                // With from and to the same word, as in the opening script, this places the word
                // in its own slot.
                PuzzleSectionScreen.this.board.tryPlaceWord(this.fromSection, this.toSection, true);
                PuzzleSectionScreen.this.controller.setSelectedItem(this.toSection);
            }
        }

        public void onFinish() {
            // A non-instant step whose word lies in no slot by now skips this whole block and
            // leaves the hint unset.
            if (this.instant || this.fromSection.placedAt != null) {
                PuzzleSectionScreen.this.controller.resetScroll();
                if (this.fromSection.placedAt != null) {
                    PuzzleSectionScreen.this.board.onReset();
                }
                PuzzleSectionScreen.this.board.setHintWord(this.fromSection);
            }
        }

        public void draw(Renderer graphics) {
            // The path fraction is the ticks since this step's start times rate; for example, 20
            // ticks at a rate of 0.05 gives 1.0.
            Point2 cursor = this.from.interpolate(this.to, ((double) (PuzzleSectionScreen.this.elapsed - this.startTime)) * this.rate);
            PuzzleSectionScreen.this.board.setCursor(cursor.getX(), cursor.getY());
        }
    }

    /**
     * Chosen by chooseSections: startSection and partnerSection are shown in the opening script,
     * and wordSection in the word-select script.
     */
    private GridWord startSection = null;
    private GridWord partnerSection = null;
    /**
     * Package-visible because WordClickStep and WordRestoreStep act on it.
     */
    GridWord wordSection = null;
    /**
     * Set by chooseTargetPair: targetSection is one of the selected words and targetNeighbor is
     * the word whose slot it can be placed into. Both are null when no pair is found.
     */
    GridWord targetSection = null;
    private GridWord targetNeighbor = null;
    /**
     * The parent screen, cast in the constructor, which supplies the panels below.
     */
    protected PuzzleScreen host;
    /**
     * Gives each word's visibility, item point and scroll, and gives the game through
     * getController.
     */
    protected BoardView controller;
    protected WordGridView canvas;
    protected PuzzleInfo model;
    /**
     * Taken from the controller at every onStepEnter and null until the first one, so getModel and
     * the step classes depend on a step having been entered.
     */
    protected PuzzleGame board;
    /**
     * Step ids assigned in the constructor and compared with the base class's step to choose each
     * step's behaviour.
     */
    protected int stateHeading;
    protected int stateOpening;
    protected int stateFirstHint;
    protected int stateWordSelect;
    protected int stateSecondHint;
    protected int stateTargetSection;
    protected int stateThirdHint;
    protected int stateMixedHint;
    protected int stateClearSelection;
    protected int stateTailHint;
    protected int stateAudio;
    protected int stateClosing;
    /**
     * Distance of the opening drag, from the display's scale of 80.
     */
    private int sizeUnit;
    /**
     * Words already in play: findNextSection skips them, and chooseTargetPair draws targetSection
     * from them and its neighbor from outside them.
     */
    private ArrayList selectedSections;
    /**
     * Each board word's placedAt slot by index in getWords, recorded once; onBack puts the words
     * back there.
     */
    private ArrayList<GridWord> playerSlots;

    public PuzzleSectionScreen(String str, MainMenuScreen parentScreen) {
        super(str, parentScreen);
        // The parent must be a PuzzleScreen; any other MainMenuScreen makes this cast throw.
        this.host = (PuzzleScreen) parentScreen;
        this.controller = this.host.getInfoPanel();
        this.canvas = this.host.getControlPanel();
        // Locked from construction on; onBack unlocks it.
        this.canvas.setLocked(true);
        this.model = ((GameSettingsScreen) this.host.getSettings()).createDefaultGame();
        this.sizeUnit = AppHost.instance.getDisplay().scale(80);
        this.welcomeStep = 0;
        // i is 2, so the ids run: welcome 0, heading 1, opening 2, first hint 3, word select 4,
        // second hint 5, target 6, third hint 7, mixed hint 8, clear selection 9, tail hint 10,
        // done 11, rules 12, closing 13, audio 14.
        int i = 1 + 1;
        this.stateHeading = 1;
        this.stateOpening = i;
        this.stateFirstHint = i + 1;
        this.stateWordSelect = i + 2;
        this.stateSecondHint = i + 3;
        this.stateTargetSection = i + 4;
        this.stateThirdHint = i + 5;
        this.stateMixedHint = i + 6;
        this.stateClearSelection = i + 7;
        this.stateTailHint = i + 8;
        this.doneStep = i + 9;
        this.rulesStep = i + 10;
        this.stateAudio = i + 12;
        this.stateClosing = i + 11;
        // The last step is the audio step, id 14, which comes after closing (13).
        this.finalStep = this.stateAudio;
    }

    /**
     * startSection is a visible word near the middle, partnerSection is the first visible word
     * crossing it, and wordSection is the longest of its other crossings; each choice that is
     * still missing falls back as below.
     */
    private void chooseSections() {
        ArrayList<GridWord> arrayList = new ArrayList<>();
        this.selectedSections = arrayList;
        boolean horizontal = false;

        this.startSection = findNextSection(arrayList, true);
        this.selectedSections.add(this.startSection);
        boolean current;
        // A vertical word's crossings are the horizontal words through its cells, and the other
        // way round.
        current = startSection.orientation == Orientation.VERTICAL;
        for (int i = 0; i < this.startSection.cells.length; i++) {
            GridWord neighbor;
            if (current) {
                neighbor = this.startSection.cells[i].getHorizontalWord();
            } else {
                neighbor = this.startSection.cells[i].getVerticalWord();
            }
            if (neighbor != null) {
                if (partnerSection == null && controller.isItemVisible(neighbor)) {
                    partnerSection = neighbor;
                } else if (wordSection == null) {
                    wordSection = neighbor;
                } else if ( wordSection != null && wordSection.cells.length < neighbor.cells.length) {
                    wordSection = neighbor;
                }
            }
        }
        if (partnerSection != null) {
            this.selectedSections.add(partnerSection);
        }
        if (wordSection != null) {
            this.selectedSections.add(wordSection);
        }
        // With no visible crossing, take another visible word near the middle that need not cross
        // startSection.
        if (partnerSection == null) {
            partnerSection = findNextSection(this.selectedSections, true);
            this.selectedSections.add(partnerSection);
        }
        if (wordSection == null) {
            // Same rule applied to partnerSection's cells; a null orientation takes the vertical
            // crossings, as a horizontal word does.
            current = (partnerSection.orientation != null && partnerSection.orientation.equals(Orientation.VERTICAL)) ? true : horizontal;
            for (int i2 = 0; i2 < partnerSection.cells.length; i2++) {
                GridWord connectedSection;
                if (current) {
                    connectedSection = partnerSection.cells[i2].getHorizontalWord();
                } else {
                    connectedSection = partnerSection.cells[i2].getVerticalWord();
                }
                // Here the first crossing found is taken, with no visibility or length test.
                if (connectedSection != null) {
                    wordSection = connectedSection;
                    selectedSections.add(wordSection);
                    break;
                }
            }
        }
        if (wordSection == null) {
            // Last resort: any unused word, with visible ones not preferred.
            wordSection = findNextSection(selectedSections, false);
            selectedSections.add(wordSection);
        }
        // The slot each word of the player's game lies in as the tutorial starts; onBack puts them back.
        if (this.playerSlots == null) {
            // Recorded only on the first call, which runs as the opening step is entered, before
            // any queued placement takes effect.
            this.playerSlots = new ArrayList<>();
            for (GridWord word : this.board.getBoardData().getWords()) {
                this.playerSlots.add(word.placedAt);
            }
        }
    }

    // Picks an unused word, preferring visible ones and positions near the middle of the grid
    private GridWord findNextSection(ArrayList<GridWord> sections, boolean prioritizeCenter) {
        // Walks every board word in order, carrying the best pick so far in result.
        ArrayList<GridWord> nextSections = board.getBoardData().getWords();
        GridWord result = null;
        int currentWordDistance;
        // The same middle serves for rows and columns and is half the grid width; for example, a
        // width of 11 gives 5.
        currentWordDistance = board.getBoardData().getWidth()/2;//Middle

        for (GridWord candidate : nextSections) {
            if (sections.contains(candidate)) {
                continue;
            }
            // The first unused word is the fallback even if it is invisible, so null comes back
            // only when every word is excluded.
            if (result == null) {
                result = candidate;
            }

            // When prioritizing, an invisible candidate never replaces the result.
            if (prioritizeCenter && !controller.isItemVisible(candidate)) {
                continue;
            }
            // An invisible fallback gives way to the first visible candidate.
            if (!controller.isItemVisible(result) && prioritizeCenter) {
                result = candidate;
                continue;
            }
            // For two horizontal words, if both rows are at or above the middle, the one nearer
            // the middle wins; otherwise the smaller row wins. With a middle of 5, rows 2 and 4
            // give 4, and rows 3 and 7 give 3.
            if (candidate.orientation == Orientation.HORIZONTAL && result.orientation == Orientation.HORIZONTAL) {
                if ( positionOf(candidate) <= currentWordDistance && positionOf(result) <= currentWordDistance) {
                    if ( currentWordDistance - positionOf(candidate) < currentWordDistance -  positionOf(result)) {
                        result = candidate;
                        continue;
                    }
                    continue;
                } else if ( positionOf(candidate) < positionOf(result)) {
                    result = candidate;
                    continue;
                } else {
                    continue;
                }
            } else if (candidate.orientation == Orientation.HORIZONTAL && result.orientation == Orientation.VERTICAL) {
                if ( positionOf(candidate) <= currentWordDistance || positionOf(candidate) <= positionOf(result)) {
                    result = candidate;
                }
            } else if (candidate.orientation == Orientation.VERTICAL && result.orientation == Orientation.HORIZONTAL) {
                if ( positionOf(result) > currentWordDistance && positionOf(candidate) <= positionOf(result)) {
                    result = candidate;
                }
            } else if ( positionOf(candidate) <= positionOf(result)) {
                result = candidate;
            }
        }
        return result;
    }

    /**
     * Queues a section step beside a pointer move with the same start and duration, then advances
     * animationTime past both so the next step follows.
     */
    private void addSectionMove(GridWord sourceSection, GridWord targetSection, Point2 startOffset, Point2 endOffset, boolean moveNow) {
        ActiveBonus.TimedStep wait = new ActiveBonus.MoveStep(animationTime, startOffset, endOffset, false);
        // The move step takes the pointer step's duration, so both cover the same span; the move
        // is queued ahead of the pointer step.
        SectionMoveStep move = new SectionMoveStep(animationTime, wait.getDuration(), startOffset, endOffset, sourceSection, targetSection, moveNow);
        animations.add(move);
        animations.add(wait);
        animationTime += wait.getDuration();
    }

    /**
     * Queues a reveal and a stationary pointer step at one point, both lasting stepCount ticks,
     * then moves animationTime forward by stepCount.
     */
    private void addSectionReveal(GridWord revealSection, Point2 originPoint, int stepCount) {
        ActiveBonus.TimedStep wait = new ActiveBonus.MoveStep(animationTime, stepCount, originPoint, originPoint, false);
        SectionRevealStep reveal = new SectionRevealStep(animationTime, stepCount, originPoint, revealSection);
        animations.add(reveal);
        animations.add(wait);
        animationTime += stepCount;
    }

    /**
     * Y position for the step text: the canvas bottom minus the top inset and a margin of 45 dp on
     * tablets or 30 dp otherwise. For example, a canvas at 100 with height 900, an inset of 40 and
     * dp(30) giving 60 yield 1000 - 40 - 60 = 900.
     */
    public int getStepHeight() {
        int stateYPos = AppHost.instance.getDisplay().isTablet() ? 45 : 30;
        return canvas.getY() + canvas.getHeight() - getTopInset() - AppHost.instance.getDisplay().dp(stateYPos);
    }

    /**
     * Tests every selected word against every unselected board word with canPlaceWord and keeps
     * the pair whose neighbor has the smallest position; a tie keeps the pair found first. For
     * example, neighbors at rows 6 and then 3 end with 3.
     */
    private void chooseTargetPair(boolean strictMode) {
        ArrayList<GridWord> targetWords = this.board.getBoardData().getWords();
        // Both are cleared first so that a failed search leaves them null, which onStepEnter
        // checks.
        this.targetNeighbor = null;
        this.targetSection = null;
        Iterator it = this.selectedSections.iterator();
        while (it.hasNext()) {
            GridWord sectionWord = (GridWord) it.next();
            Iterator<GridWord> it2 = targetWords.iterator();
            while (it2.hasNext()) {
                GridWord potentialTarget = it2.next();
                if (!this.selectedSections.contains(potentialTarget) && this.board.canPlaceWord(sectionWord, potentialTarget, strictMode) && (this.targetSection == null || positionOf(this.targetNeighbor) > positionOf(potentialTarget))) {
                    this.targetSection = sectionWord;
                    this.targetNeighbor = potentialTarget;
                }
            }
        }
        // The retry passes true, so it runs at most once.
        if (!strictMode && this.targetSection == null) {
            chooseTargetPair(true);
        }
    }

    /**
     * Sets up each step as it is entered: the opening, word-select and target steps queue an
     * animation script, and other steps up to the last show text.
     */
    public void onStepEnter(int stateId) {
        // Read first, because chooseSections, chooseTargetPair and the queued steps all use it.
        this.board = this.controller.getController();
        if (this.step == this.stateOpening) {
            // The script is built only when elapsed is 0; setting elapsed to -100 below stops a
            // later entry with nonzero elapsed from building it again.
            if (this.elapsed == 0) {
                chooseSections();
                setStepText((String) null);
                this.elapsed = -100;
                this.animations.clear();
                Point2 start = this.controller.getItemPoint(this.startSection);
                // The drag ends sizeUnit below the word's point in portrait, or sizeUnit to its
                // left in landscape.
                Point2 end = !isLandscape() ? new Point2(start.getX(), start.getY() + this.sizeUnit) : new Point2(start.getX() - this.sizeUnit, start.getY());
                Point2 center = getSectionCenter(this.startSection);
                Point2 centerStart = new Point2(this.viewWidth / 2, this.viewHeight / 2);
                Point2 start2 = this.controller.getItemPoint(this.partnerSection);
                Point2 end2 = !isLandscape() ? new Point2(start2.getX(), start2.getY() + this.sizeUnit) : new Point2(start2.getX() - this.sizeUnit, start2.getY());
                Point2 center2 = getSectionCenter(this.partnerSection);
                this.animationTime = 0;
                // Script: pan from the screen centre to startSection's entry, drag out by sizeUnit
                // instantly, then drag onto the word's middle cell, whose onStart places the word
                // in its own slot. The same runs for partnerSection, followed by a settle on its
                // centre.
                pan(centerStart, start, true);
                addSectionMove(this.startSection, this.startSection, start, end, true);
                addSectionMove(this.startSection, this.startSection, end, center, false);
                pan(center, start2, true);
                addSectionMove(this.partnerSection, this.partnerSection, start2, end2, true);
                addSectionMove(this.partnerSection, this.partnerSection, end2, center2, false);
                animateTo(center2, 5, false, null);
            }
        } else if (this.step == this.stateTargetSection) {
            if (this.elapsed == 0) {
                this.board.setActiveWord((GridWord) null);
                chooseTargetPair(false);
                // With no placeable pair, hand over to the base class and return, so the base
                // class is not called twice.
                if (this.targetSection == null || this.targetNeighbor == null) {
                    super.onStepEnter(stateId);
                    return;
                }
                setStepText((String) null);
                this.elapsed = -100;
                this.animations.clear();
                Point2 last = getSectionCenter(this.targetSection);
                Point2 next = getSectionCenter(this.targetNeighbor);
                Point2 origin = new Point2(this.viewWidth / 2, this.viewHeight / 2);
                this.animationTime = 0;
                pan(origin, last, true);
                // A tap at the target's centre; when it finishes, targetSection becomes the active
                // word.
                ClearSelectionStep clearStep = new ClearSelectionStep(this, this.animationTime, ActiveBonus.TAP_DURATION, last, false);
                this.animations.add(clearStep);
                animationTime += ActiveBonus.TAP_DURATION;
                animateTo(last, 10, false, null);
                // The reveal marks targetSection as the hint, then the move places it into
                // targetNeighbor's slot while the pointer travels there.
                addSectionReveal(targetSection, last, 10);
                addSectionMove(targetSection, targetNeighbor, last, next, false);
                animateTo(next, 5, false, null);
            }
        } else if (this.step == this.stateWordSelect) {
            if (this.elapsed == 0) {
                setStepText((String) null);
                this.elapsed = -100;
                Point2 centerPoint = new Point2(this.viewWidth / 2, this.viewHeight / 2);
                GridCell[] cellGrid = this.wordSection.cells;
                // The middle cell is at index length / 2; for example, 5 cells give index 2 and 4
                // cells also give index 2.
                GridCell lastCell = cellGrid[cellGrid.length / 2];
                Point2 selectClickPoint = this.canvas.cellToPoint(lastCell);
                System.out.println("selectWordClickPoint: " + selectClickPoint);
                // May be null; the pan is then skipped and WordClickStep does nothing when it
                // finishes.
                Point2 selectClickEndPoint = this.controller.getItemPoint(this.wordSection);
                this.animationTime = 0;
                pan(centerPoint, selectClickPoint, true);
                // Selecting wordSection and clamping here only measures the scroll that
                // WordClickStep's clamp will apply, so the end point can be shifted up by it. Then
                // partnerSection is selected and the scroll reset to 0, so the script starts from
                // the unscrolled view.
                this.board.setActiveWord(this.wordSection);
                BoardView boardView = this.controller;
                boardView.clampScroll();
                if (selectClickEndPoint != null) {
                    selectClickEndPoint.translateY(boardView.getScrollOffset() * -1);
                }
                this.board.setActiveWord(this.partnerSection);
                this.controller.setScrollY(0);
                this.animations.add(new WordClickStep(this, this.animationTime, ActiveBonus.TAP_DURATION, selectClickPoint, false, selectClickEndPoint));
                animationTime += ActiveBonus.TAP_DURATION;
                if (selectClickEndPoint != null) {
                    pan(selectClickPoint, selectClickEndPoint, true);
                }
                // A tap on the word's entry; when it finishes, WordRestoreStep places wordSection
                // back in its own slot.
                this.animations.add(new WordRestoreStep(this, this.animationTime, ActiveBonus.TAP_DURATION, selectClickEndPoint, false));
                animationTime += ActiveBonus.TAP_DURATION;
                animateTo(selectClickEndPoint, 10, false, null);
            }
        } else if (this.step <= getLastStep()) {
            // Text steps have no animation and restart elapsed and animationTime from 0.
            this.animations.clear();
            // -0 is plain 0 for an int.
            this.elapsed = -0;
            this.animationTime = 0;
            // Settings mode 15 takes the alternate text set.
            if (Settings.getAppSettings().mode == 15) {
                setStepText(getAltSectionText(this.step));
            } else {
                setStepText(getStepText(this.step));
            }
            if (this.step == this.stateClearSelection) {
                this.board.setActiveWord((GridWord) null);
            } else if (this.step == this.stateTailHint) {
                this.board.setActiveWord(this.targetNeighbor);
            }
            // Only the heading, first-hint and second-hint steps set autoAdvance.
            this.autoAdvance = this.step == this.stateHeading || this.step == this.stateFirstHint || this.step == this.stateSecondHint;
        }
        // Every branch reaches this call except the target step's early return.
        super.onStepEnter(stateId);
    }

    /**
     * Sets the board to how a step begins when the tutorial returns to it. The opening step resets
     * both shown words and clears the hint; word select resets wordSection; the target step resets
     * the neighbor, puts targetSection back in its own slot and clears the hint; mixed hint
     * selects the neighbor again.
     */
    public void revertState(int stateId) {
        this.step = stateId;
        if (this.step == this.stateOpening) {
            this.controller.setScrollY(0);
            this.board.setActiveWord(this.startSection);
            this.board.onReset();
            this.board.setActiveWord(this.partnerSection);
            this.board.onReset();
            this.board.setActiveWord((GridWord) null);
            this.board.setHintWord((GridWord) null);
        } else if (this.step == this.stateWordSelect) {
            this.controller.setScrollY(0);
            this.board.setActiveWord(this.wordSection);
            this.board.onReset();
            this.board.setActiveWord((GridWord) null);
        } else if (this.step == this.stateTargetSection) {
            this.controller.setScrollY(0);
            this.board.setActiveWord(this.targetNeighbor);
            this.board.onReset();
            this.board.tryPlaceWord(this.targetSection, this.targetSection, true);
            this.board.setActiveWord(this.wordSection);
            this.board.setHintWord((GridWord) null);
        } else if (this.step == this.stateMixedHint) {
            this.board.setActiveWord(this.targetNeighbor);
        }
    }

    /**
     * Leaves the board as a step's script would end it once that step is advanced past. The
     * opening step places startSection and partnerSection in their own slots, word select places
     * wordSection, and the target step resets targetSection, places it in targetNeighbor's slot
     * and selects the neighbor.
     */
    public void onStepAdvance(int stateId) {
        super.onStepAdvance(stateId);
        if (this.step == this.stateOpening) {
            this.board.setHintWord((GridWord) null);
            this.board.tryPlaceWord(this.startSection, this.startSection, true);
            this.board.tryPlaceWord(this.partnerSection, this.partnerSection, true);
            return;
        }
        if (this.step == this.stateWordSelect) {
            this.board.tryPlaceWord(this.wordSection, this.wordSection, true);
        } else if (this.step == this.stateTargetSection) {
            this.board.setHintWord((GridWord) null);
            this.board.setActiveWord(this.targetSection);
            this.board.onReset();
            this.board.tryPlaceWord(this.targetSection, this.targetNeighbor, true);
            this.board.setActiveWord(this.targetNeighbor);
        }
    }

    /**
     * Three sentences joined by ". ": the first is a resource string with the common term filled
     * in, and the other two are templates filled with startIndex; each is capitalized.
     */
    public String buildTripleHint(int startIndex) {
        String fPart1 = Text.replaceKey(AppHost.instance.getString(ConstantGroupK7.tripleHintFirst), "789", ConstantGroupL8.commonTerm, false);
        String fPart2 = Text.formatTemplate(ConstantGroupK7.tripleHintSecond, "123", startIndex, false);
        String fPart3 = Text.formatTemplate(ConstantGroupK7.tripleHintThird, "123", startIndex, false);
        return Text.capitalize(fPart1) + ". " + Text.capitalize(fPart2) + ". " + Text.capitalize(fPart3);
    }

    /**
     * One sentence: a template filled with a term, then cellIdx, then the common term, and
     * capitalized.
     */
    public String buildSingleHint(int cellIdx) {
        String fPart1 = Text.replaceKey(Text.replaceKey(Text.formatTemplate(ConstantGroupK7.singleHint, "456", StringIds.singleHintTerm, true), "123", cellIdx, false), "789", ConstantGroupL8.commonTerm, false);
        return Text.capitalize(fPart1);
    }

    /**
     * Two sentences: the first is filled with startCell and the common term, the second with
     * endCell and the common term.
     */
    public String buildPairHint(int startCell, int endCell) {
        String fPart1 = Text.replaceKey(Text.formatTemplate(ConstantGroupK7.pairHintFirst, "234", startCell, false), "789", ConstantGroupL8.commonTerm, false);
        String fPart2 = Text.replaceKey(Text.formatTemplate(ConstantGroupK7.pairHintSecond, "123", endCell, false), "789", ConstantGroupL8.commonTerm, false);
        return (Text.capitalize(fPart1) + ". ") + Text.capitalize(fPart2);
    }

    /**
     * Two sentences. The first template fills category, activeCell, endCell and a sequence term in
     * turn; the second uses the alternate resource when useAlternateText is set and fills in a
     * continue term.
     */
    public String buildTripleRangeHint(int category, int activeCell, int endCell) {
        String fPart1 = Text.replaceKey(Text.replaceKey(Text.replaceKey(Text.formatTemplate(ConstantGroupK7.rangeHintFirst, "456", category, true), "345", activeCell, false), "123", endCell, false), "567", StringIds.sequenceTerm, false);
        String fPart2 = Text.replaceKey(Settings.getAppSettings().useAlternateText ? AppHost.instance.getString(ConstantGroupK7.rangeHintSecondAlt) : AppHost.instance.getString(ConstantGroupK7.rangeHintSecond), "567", StringIds.continueTerm, false);
        return Text.capitalize(fPart1) + ". " + Text.capitalize(fPart2);
    }

    /**
     * The first sentence is filled with the current mode's name, the common term and centerCell,
     * the second with endCell.
     */
    public String buildMixedHint(int centerCell, int endCell) {
        String fPart1 = Text.replaceKey(Text.replaceKey(Text.formatTemplateText(ConstantGroupK7.mixedHintFirst, Settings.getModeName(Settings.getAppSettings().mode), true), "789", ConstantGroupL8.commonTerm, false), "234", centerCell, false);
        String fPart2 = Text.formatTemplate(ConstantGroupK7.mixedHintSecond, "234", endCell, false);
        return Text.capitalize(fPart1) + ". " + Text.capitalize(fPart2);
    }

    /**
     * Screen point of a word's middle cell (index length / 2), used as the pan and drop point in
     * the scripts.
     */
    protected Point2 getSectionCenter(GridWord gridWord) {
        GridCell[] cellArr = gridWord.cells;
        return this.canvas.cellToPoint(cellArr[cellArr.length / 2]);
    }

    /**
     * Text for each step id. Ids without text of their own, such as opening (2), word select (4),
     * target (6) and audio (14), fall through to "Section N Text".
     */
    public String getStepText(int state) {
        if (state == this.welcomeStep) {
            return buildMixedHint(ConstantGroupK7.primaryTerm, ConstantGroupK7.mixedTerm);
        }
        if (state == this.stateHeading) {
            return buildPairHint( ConstantGroupK7.primaryTerm,  ConstantGroupK7.secondaryTerm);
        }
        if (state == this.stateSecondHint) {
            return buildOrderHint( ConstantGroupK7.primaryTerm,  ConstantGroupK7.secondaryTerm);
        }
        if (state == this.stateFirstHint) {
            return buildTripleHint(ConstantGroupK7.secondaryTerm);
        }
        if (state == this.stateThirdHint) {
            return buildSingleHint( ConstantGroupK7.secondaryTerm);
        }
        if (state == this.stateMixedHint) {
            return buildTripleRangeHint( ConstantGroupK7.rangeFirstTerm,  ConstantGroupK7.rangeSecondTerm,  ConstantGroupK7.secondaryTerm);
        }
        if (state == this.stateClearSelection) {
            return buildSingleRangeHint( ConstantGroupK7.primaryTerm);
        }
        if (state == this.stateTailHint) {
            return buildTailHint(ConstantGroupK7.secondaryTerm);
        }
        if (state == this.doneStep) {
            return AppHost.instance.getString(StringIds.sectionText);
        }
        if (state == this.rulesStep) {
            return getSummaryText();
        }
        return state == this.stateClosing ? AppHost.instance.getString(StringIds.TUTORIAL_DONE) : "Section " + state + " Text";
    }

    /**
     * Same mapping as getStepText but with terms from StringIds and ConstantGroupL8; used when
     * settings mode is 15.
     */
    public String getAltSectionText(int state) {
        if (state == this.welcomeStep) {
            return buildMixedHint(StringIds.primaryTerm, ConstantGroupL8.mixedTerm);
        }
        if (state == this.stateHeading) {
            return buildPairHint(StringIds.primaryTerm, ConstantGroupL8.secondaryTerm);
        }
        if (state == this.stateSecondHint) {
            return buildOrderHint(StringIds.primaryTerm, ConstantGroupL8.secondaryTerm);
        }
        if (state == this.stateFirstHint) {
            return buildTripleHint(ConstantGroupL8.secondaryTerm);
        }
        if (state == this.stateThirdHint) {
            return buildSingleHint(ConstantGroupL8.secondaryTerm);
        }
        if (state == this.stateMixedHint) {
            return buildTripleRangeHint(ConstantGroupL8.rangeFirstTerm, ConstantGroupL8.rangeSecondTerm, ConstantGroupL8.secondaryTerm);
        }
        if (state == this.stateClearSelection) {
            return buildSingleRangeHint(StringIds.primaryTerm);
        }
        if (state == this.stateTailHint) {
            return buildTailHint(ConstantGroupL8.secondaryTerm);
        }
        if (state == this.doneStep) {
            return AppHost.instance.getString(StringIds.sectionText);
        }
        if (state == this.rulesStep) {
            return getSummaryText();
        }
        return state == this.stateClosing ? AppHost.instance.getString(StringIds.TUTORIAL_DONE) : "Section " + state + " Text";
    }

    /**
     * Two sentences: fromCell and the common term go into the first, toCell into the second.
     */
    public String buildOrderHint(int fromCell, int toCell) {
        String fPart1 = Text.capitalize(Text.replaceKey(Text.formatTemplate(ConstantGroupK7.orderHintFirst, "234", fromCell, false), "789", ConstantGroupL8.commonTerm, false));
        String fPart2 = Text.formatTemplate(ConstantGroupK7.orderHintSecond, "123", toCell, false);
        return Text.capitalize(fPart1) + ". " + Text.capitalize(fPart2);
    }

    /**
     * One sentence filled with a range term and then cellIdx.
     */
    public String buildSingleRangeHint(int cellIdx) {
        String fPart1 = Text.replaceKey(Text.formatTemplate(ConstantGroupK7.singleRangeHint, "456", ConstantGroupL8.singleRangeTerm, true), "234", cellIdx, false);
        return Text.capitalize(fPart1) ;
    }

    /**
     * Two sentences, both filled with yPos; the first also takes a tail term and the sequence
     * term.
     */
    public String buildTailHint(int yPos) {
        String fPart1 = Text.replaceKey(Text.replaceKey(Text.formatTemplate(ConstantGroupK7.tailHintFirst, "456", StringIds.tailTerm, true), "123", yPos, false), "567", StringIds.sequenceTerm, false);
        String fPart2 = Text.formatTemplate(ConstantGroupK7.tailHintSecond, "123", yPos, false);
        return Text.capitalize(fPart1) + ". " + Text.capitalize(fPart2);
    }

    /**
     * Puts the player's game back as it was (the tutorial's words out, a player's word it moved back
     * in its slot), which the game view restores next, and releases the lock set in the constructor
     * and held during reveals.
     */
    public void onBack() {
        // Words out of their starting slot are taken out first, then put back where they lay.
        for (int i = 0; this.playerSlots != null && i < this.playerSlots.size(); i++) {
            // Words are matched by index, so this depends on getWords keeping the order it had
            // when playerSlots was recorded; slots are compared by reference.
            if (this.board.getBoardData().getWords().get(i).placedAt != this.playerSlots.get(i)) {
                this.board.removeWord(this.board.getBoardData().getWords().get(i), true);
            }
        }
        for (int i = 0; this.playerSlots != null && i < this.playerSlots.size(); i++) {
            // Every recorded word is placed again, including words that never moved, with false as
            // the third argument, unlike the tutorial's own placements.
            this.board.tryPlaceWord(this.board.getBoardData().getWords().get(i), this.playerSlots.get(i), false);
        }
        this.canvas.setLocked(false);
        super.onBack();
    }

    /** Where a word lies across the grid: its row if horizontal, else its column. */
    private int positionOf(GridWord word) {
        return word.orientation == Orientation.HORIZONTAL ? word.startY : word.startX;
    }

    /**
     * Exposes the game as the progress model; it is null until the first onStepEnter sets board.
     */
    public ItemProgress getModel() {
        return this.board;
    }
}
