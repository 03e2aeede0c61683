/*
 * Wraps both round screens and forwards touch, drawing, position and size to whichever is active;
 * the classic screen is active at first. startRound picks the classic screen when the item's
 * status is 1 and the choice screen otherwise, then binds the item. The remaining methods branch
 * on which screen is active.
 */
package game.grid;

import app.book.GameSession;
import app.settings.Settings;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.playorder.PackItem;
import app.screen.BaseGameView;
import app.screen.Updatable;

public class GameModeScreen extends Component
{
private ChoiceScreen choiceScreen;
private ClassicGameScreen classicScreen;
private BaseBoardView active;

public GameModeScreen(Component aParent, Component screen, Updatable updatable, QuizCallbacks callbacks)
{
	super(aParent);
	BaseGameView gameView = (BaseGameView)aParent;
	classicScreen = new ClassicGameScreen(this, gameView, screen, updatable, callbacks);
	active = classicScreen;
	choiceScreen = new ChoiceScreen(this, gameView, screen, updatable, callbacks);
	
}


@Override
public void onTouch(TouchEvent event)
{
	active.onTouch(event);
}


@Override
public void draw(Renderer renderer)
{
	active.draw(renderer);
}


@Override
public void onStart()
{
	if (!Settings.getAppSettings().deferHintLayout)
	{
		classicScreen.layoutButtons();
	}

}

@Override
public void setPosition(int x, int y)
{
	// Only the active screen receives position and size changes.
	active.setPosition(x, y);
}


@Override
public void onSizeChanged(int x, int y)
{
	active.onSizeChanged(x, y);
}


public void resetHints()
{
	active.resetHints();
}


public void revealAnswer()
{
	active.revealAnswer();
}


public boolean isComplete()
{
	// Returns the active screen's isHintAvailable result.
	return active.isHintAvailable();
}


public boolean canUseHints()
{
	if (active == classicScreen)
	{
		return classicScreen.isSolved();
	}
	else
	{
		return choiceScreen.isComplete();
	}
}


public void updateHintButtons()
{
	if (active == classicScreen)
	{
		classicScreen.revealLetters();
	}
	else
	{
		choiceScreen.disableChoices();
	}
}


public void startRound(PackItem item, GameSession btab)
{
	// Status 1 selects the classic screen; any other value selects the choice screen.
	if(item.getStatus() == 1)
	{
		active = classicScreen;
	}else
	{
		active = choiceScreen;
	}
	
	active.bindTile(item, btab);
}


public void refreshHints()
{
	// Only the classic screen's popup is activated; in choice mode this does nothing.
	if (active == classicScreen)
	{
		classicScreen.activate();
	}

}


}
