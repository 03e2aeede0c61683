/*
 * A quiz screen variant whose rounds use a LearningPack state and a QuizProgress, with the score
 * taken from the progress's level index mapped through TierManager.mapEasy.
 */
package game.grid;

import app.book.BodyBase;
import app.book.ContentItem;
import app.book.ItemProgress;
import app.book.LiteralItem;
import app.book.TierManager;
import app.config.AppSettings;
import app.playorder.LearningPack;
import app.settings.GamePreferences;
import quiz.settings.ObscureSettings;
import quiz.settings.QuizProgress;

public class ListGameScreen extends QuizScreen
{
public ListGameScreen(ObscureSettings settings, AppSettings settings2)
{
	super(settings, settings2);

}


@Override
public int getScore()
{
	// The cast assumes game holds a QuizProgress, the type createGame builds.
	return TierManager.mapEasy(((QuizProgress)game).getLevelIndex());


}


@Override
public BodyBase createGameScreen2()
{
	return new LearningPack();
}


@Override
public ItemProgress createGame(ContentItem book2)
{
	return new QuizProgress((GamePreferences)getSettings(), (LiteralItem)book2);
}
}
