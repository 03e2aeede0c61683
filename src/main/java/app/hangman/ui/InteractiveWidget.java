/*
 * Turns touch events into clicks and hover state for a `Component`. `onTouch` acts only on events
 * inside the bounds while enabled. A release fires the listener if the press also started inside,
 * or if the widget was hovered and the vertical drag stayed under `touchPadding`. Other events
 * update `hovered` and notify `ScreenHolder` only when it changes, and `clickAt` fires the
 * listener for a direct tap.
 */
package app.hangman.ui;

import app.advert.AppHost;
import app.graphics.TouchEvent;
import app.screen.ScreenHolder;

public abstract class InteractiveWidget extends Component
{
	protected boolean hovered = false;
	private int touchPadding;
	private ClickListener listener;

	public InteractiveWidget(Component parent)
	{
		this(parent, null);
	}
	
	public InteractiveWidget(Component parent, ClickListener listener)
	{
		super(parent);		
		this.listener = listener;
		// This is the drag allowance that still counts as a click, scaled to the display.
		touchPadding = AppHost.instance.getDisplay().scaleHeight(50);
	}

	@Override
	public void onTouch(TouchEvent e)
	{
		if (contains(e) && enabled)
		{
			if (listener != null && e.isReleaseEvent())
			{
				// `&&` binds tighter than `||`, so a start inside the bounds alone is enough.
				if (contains(e.getStartX(), e.getStartY()) || e.getDeltaY() < touchPadding && hovered)
				{
					listener.onClick(this);
					e.setHandled(true);
				}				

				hovered = false;
			}
			else
			{
				boolean hovered = !e.isReleaseEvent() && contains(e.getCurrentX(), e.getCurrentY());	
				
				if (hovered != this.hovered)
				{
					this.hovered = hovered;
					ScreenHolder.instance.dispatchTouchTarget(this);
				}
			}
		}
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public boolean clickAt(int tapX, int tapY)
	{
		if (contains(tapX, tapY))
		{
			if (listener != null)
			{
				listener.onClick(this);
			}
			
			return true;
		}
		
		return false;
	}
	
	public final void setListener(ClickListener listener)
	{
		this.listener = listener;
	}

	public final void setHovered(boolean hovered)
	{
		this.hovered = hovered;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
