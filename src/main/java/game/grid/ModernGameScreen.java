package game.grid;

import app.book.BodyBase;
import app.book.ContentItem;
import app.book.ItemProgress;
import app.book.LiteralItem;
import app.config.AppSettings;
import app.playorder.ShuffledDeck;
import app.settings.GamePreferences;
import quiz.settings.ObscureSettings;
import quiz.settings.ScoreRule;

/**
 * Score is fixed at 1; rounds use a ShuffledDeck state and ScoreRule progress.
 */
public class ModernGameScreen extends QuizScreen
{
public ModernGameScreen(ObscureSettings settings, AppSettings settings2)
{
	super(settings, settings2);

}


@Override
public int getScore()
{
	return 1;


}


/**
 * A level loaded from its pack opens at its first picture not yet named.
 */
@Override
public void refreshAfterLoad()
{
	super.refreshAfterLoad();
	BodyBase level = session.getState();
	// The last two digits of the level's id name its language.
	level.onLanguageSet(session.getLevelValue() % 100);
	level.advanceTo(level.countAnswered());
	level.onProgress(level.getPosition());
	finishTransition(false, false);
}


@Override
public BodyBase createGameScreen2()
{
	return new ShuffledDeck();
}


@Override
public ItemProgress createGame(ContentItem book2)
{

	// The engine must be a GamePreferences and book2 a LiteralItem, or these casts throw.
	return new ScoreRule((GamePreferences)getSettings(), (LiteralItem) book2);
}


}
