/*
 * Lets other components read the score, ask whether the screen may exit, and switch screens.
 */
package game.grid;

import app.screen.BaseScreen;

public interface QuizCallbacks
{
	int getScore();
	
	boolean canExit();
	
	void showScreen(BaseScreen screen, boolean force);
}
