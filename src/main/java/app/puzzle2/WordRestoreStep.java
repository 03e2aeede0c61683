/*
 * A tutorial tap whose finish places the owner's wordSection back into its own slot through
 * tryPlaceWord, ending the word-select script.
 */
package app.puzzle2;

import app.effect.Point2;

import app.settings.ActiveBonus;

// WORD RESTORE STEP
 class WordRestoreStep extends ActiveBonus.TapStep {
    final PuzzleSectionScreen owner;

    WordRestoreStep(PuzzleSectionScreen owner, int start, int duration, Point2 point, boolean instant) {
        owner.super(start, duration, point, instant);
        this.owner = owner;
    }

    public void onFinish() {
        owner.board.tryPlaceWord(owner.wordSection, owner.wordSection, true);
    }
}
