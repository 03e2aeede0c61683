package app.hangman.ui;

import app.advert.AppHost;
import app.graphics.Bitmap2;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.popup.PromoBase;
import app.screen.ScreenHolder;

/**
 * Full-screen popup showing one picture as large as fits, centred; a tap closes it.
 */
public class PictureView extends PromoBase
{
	private String imagePath;
	private Bitmap2 image;

	public PictureView(Component parent, String imagePath)
	{
		super(parent);
		this.imagePath = imagePath;
	}

	/**
	 * Shows the picture at path, or the last one for null.
	 */
	public void show(String path)
	{
		if (path != null)
		{
			imagePath = path;
			image = null;
		}
		ScreenHolder.instance.showFullscreenPopup(this);
	}

	@Override
	public void onSizeChanged(int w, int h)
	{
		super.onSizeChanged(w, h);
		image = null;
		if (imagePath != null && w > 0 && h > 0)
		{
			image = AppHost.instance.loadImageFile(imagePath, w, -1);
			if (image != null && image.getHeight() > h)
			{
				image = AppHost.instance.loadImageFile(imagePath, -1, h);
			}
		}
	}

	@Override
	public void draw(Renderer r)
	{
		super.draw(r);
		if (image != null)
		{
			r.drawImageAt(image, left + (width - image.getWidth()) / 2, top + (height - image.getHeight()) / 2);
		}
	}

	@Override
	public void onTouch(TouchEvent e)
	{
		if (e.isTap())
		{
			ScreenHolder.instance.dismissPopup(this);
		}
	}
}
