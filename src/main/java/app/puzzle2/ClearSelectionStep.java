/*
 * A tutorial tap that, when it finishes, makes the owning screen's target word the board's active
 * word and clamps the board view's scroll; with no board or no target set it does nothing.
 */
package app.puzzle2;

import app.effect.Point2;

import app.settings.ActiveBonus;

// CLEAR SELECTION STEP
class ClearSelectionStep extends ActiveBonus.TapStep {
    final PuzzleSectionScreen owner;

    ClearSelectionStep(PuzzleSectionScreen owner, int start, int duration, Point2 point, boolean instant) {
        owner.super(start, duration, point, instant);
        this.owner = owner;
    }

    public void onFinish() {
        if (owner.board != null && owner.targetSection != null) {
            owner.board.setActiveWord(owner.targetSection);
            owner.controller.clampScroll();
        }
    }
}
