package app.hangman.ui;

import app.advert.AppHost;
import app.graphics.Bitmap2;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

/**
 * Close button laid over a popup: the dismiss icon at its size; a tap inside hides the owner.
 */
public class OverlayWidget extends Component
{
	private final Hideable owner;
	private Bitmap2 icon;

	public OverlayWidget(Component parent, Hideable owner)
	{
		super(parent);
		this.owner = owner;
		setBackground(null);
	}

	@Override
	public void onSizeChanged(int w, int h)
	{
		super.onSizeChanged(w, h);
		if (w > 0 && h > 0 && (icon == null || icon.getWidth() != w || icon.getHeight() != h))
		{
			icon = AppHost.instance.loadImageFile("base/dismiss_popup.png", w, h);
		}
	}

	@Override
	public void draw(Renderer r)
	{
		super.draw(r);
		if (icon != null && width > 0)
		{
			r.drawImageAt(icon, left, top);
		}
	}

	@Override
	public void onTouch(TouchEvent e)
	{
		if (isVisible() && width > 0 && contains(e))
		{
			e.setHandled(true);
			owner.hide();
		}
	}

	/**
	 * Back to no size, so nothing shows or takes touches until it is sized again.
	 */
	public void reset()
	{
		width = 0;
		height = 0;
	}
}
