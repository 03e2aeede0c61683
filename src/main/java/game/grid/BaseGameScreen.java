/*
 * Base for a quiz round's hint popup. It holds the shared screen, view, callbacks and currency
 * wallet, and reserves two popup item ids just above the number a subclass passes in, one for the
 * video item and one for the supporter item. activate refreshes visibility, reloads the score,
 * relabels the items and then shows the popup. HintButtonListener handles the two shared items
 * before a subclass's listener handles its own.
 */
package game.grid;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.CurrencyWallet;
import app.settings.Settings;
import app.hangman.ui.Component;
import app.popup.ChoicePopup;
import app.review.BecomeSupporterScreen;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.screen.Updatable;

abstract public class BaseGameScreen extends Component
{
/**
 * Starts at 1 and is replaced by callbacks.getScore() each time activate runs.
 */
protected int score = 1;
protected BaseScreen screen;
protected BaseGameView gameView;
protected ChoicePopup popup;
protected QuizCallbacks callbacks;
protected Updatable updatable;
protected CurrencyWallet wallet;
protected int hintItemId;
protected int secondItemId;

public BaseGameScreen(Component parent, BaseGameView gameView, Component screen, Updatable caller,
					  QuizCallbacks callbacks, int hintItemId2)
{
	super(parent);
	updatable = caller;
	this.callbacks = callbacks;
	this.screen = (BaseScreen)screen;
	this.gameView = gameView;

	wallet = CurrencyWallet.getInstance();

	// The shared items sit right after the subclass's own: ClassicGameScreen passes 4, so its
	// letter hints use 0 to 4, the video item is 5 and the supporter item is 6.
	hintItemId = hintItemId2 + 1;
	secondItemId = hintItemId2 + 2;

}


/**
 * Builds the text followed by " (-N ", the coins string and ")", so a cost of 25 reads "(-25 "
 * plus the coins word.
 */
protected String formatHintLabel(int aStringId, int anInt)
{
	return AppHost.instance
			.getString(aStringId) + " (-" + anInt + " " + AppHost.instance.getString(StringIds.COINS) + ")";
}


public abstract boolean isHintAvailable();


public void updateHintEnabled()
{
	boolean isPremiumOrNoAds = Settings.getAppSettings().isPremium() || !Settings.adsEnabled;

	popup.setItemVisible(hintItemId, isPremiumOrNoAds);


}


public void layoutButtons()
{
	popup.setItemLabel(hintItemId, BaseGameView.getWatchVideoLabel());
	if (Settings.supporterEnabled)
	{
		popup.setItemLabel(secondItemId, BaseGameView.getPremiumLabel());
	}
	popup.setItemVisible(secondItemId, Settings.supporterEnabled);
}


public abstract void resetHints();


public abstract void revealAnswer();


public void activate()
{
	updateHintEnabled();

	// The score is read before layoutButtons because subclasses price their labels from it.
	score = callbacks.getScore();
	layoutButtons();
	ScreenHolder.instance.showCenteredPopup(popup);
}


abstract protected class HintButtonListener implements ChoicePopup.SelectionListener
{
@Override
public void onItemSelected(int idx)
{
	useHint(idx);
}


/**
 * Returns true only when cmd is one of the two shared items, so an overriding listener handles its
 * own items after a false.
 */
public boolean useHint(int cmd)
{
	BaseGameView gameView = (BaseGameView)ScreenHolder.instance.getMainView();

	if (cmd == hintItemId)
	{
		gameView.showVideo("confirm_hint");
		return true;
	}
	else if (cmd == secondItemId)
	{
		BecomeSupporterScreen.show(screen);
		return true;


	}
	return false;
}


}


}
