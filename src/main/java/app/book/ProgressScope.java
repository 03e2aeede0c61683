/*
 * Three scope constants: game, state, or both together.
 */
package app.book;

public enum ProgressScope {
	GAME,
	STATE,
	GAME_AND_STATE;
}
