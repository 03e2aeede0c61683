/*
 * A tutorial tap that, when it finishes, makes the owner's wordSection active on the board and
 * clamps the board view's scroll. The stored word point only acts as a switch: when it or the
 * board is null, the finish does nothing.
 */
package app.puzzle2;

import app.effect.Point2;

import app.puzzle.PuzzleGame;

import app.settings.ActiveBonus;

// WORD CLICK STEP
class WordClickStep extends ActiveBonus.TapStep {
    final PuzzleSectionScreen owner;
    final Point2 wordPoint;

    WordClickStep(PuzzleSectionScreen owner, int start, int duration, Point2 point, boolean instant, Point2 wordPoint) {
        owner.super(start, duration, point, instant);
        this.owner = owner;
        this.wordPoint = wordPoint;
    }

    public void onFinish() {
        PuzzleGame board = owner.board;
        if (board != null && wordPoint != null) {
            board.setActiveWord(owner.wordSection);
            owner.controller.clampScroll();
        }
    }
}
