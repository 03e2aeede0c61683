package app.puzzle.ui;

/**
 * The layout a game screen is set up in (setup passes it to initLayout). No layout variant is
 * told apart yet, so it has no values and setup passes null.
 */
public enum ViewState {
}
