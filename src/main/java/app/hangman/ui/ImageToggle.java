/*
 * Toggle that draws one of two images over its base ImageView3, swapping them on each click and
 * reporting the new state to a CheckListener. It registers itself as its own click listener, and
 * onSizeChanged must run before draw has images to show.
 */
package app.hangman.ui;

import app.advert.AppHost;
import app.graphics.Bitmap2;
import app.graphics.Renderer;

/**
 * Image-based toggle button with 2 states (checked and unchecked).
 */

public class ImageToggle extends ImageView3 implements CheckableControl, ClickListener {
	private String imagePath2;
	private Bitmap2 checkedIcon;
	private Bitmap2 uncheckedIcon;
	private boolean checked;
	private CheckListener listener4;

	public ImageToggle(Component parent, String path1, String secondPath, CheckListener listener) {
		super(parent, path1);
		setListener(this);
		imagePath2 = secondPath;
		listener4 = listener;
	}

	/**
	 * {@inheritDoc} <code>void</code>
	 */
	@Override
	public void draw(Renderer g) {
		super.draw(g);
		// Checked shows the base class's cached image; unchecked shows the image from the second
		// path.
		Bitmap2 toDraw = checked ? checkedIcon : uncheckedIcon;
		drawImage(g, toDraw);
	}

	/**
	 * {@inheritDoc} <code>void</code>
	 */
	@Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		checkedIcon = cachedImage;
		// The second image is reloaded only when the size changes.
		if (uncheckedIcon == null || uncheckedIcon.getWidth() != w || uncheckedIcon.getHeight() != h) {
			uncheckedIcon = AppHost.instance.loadImageFile(imagePath2, w, h);
		}

	}

	/**
	 * <code>boolean</code>
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * {@inheritDoc} <code>void</code>
	 */
	@Override
	public void setChecked(boolean checked) {
		// Setting the state directly does not notify the listener.
		this.checked = checked;
	}

	/**
	 * {@inheritDoc} <code>void</code>
	 */
	@Override
	public void setCheckListener(CheckListener listener4) {
		this.listener4 = listener4;
	}

	/**
	 * {@inheritDoc} <code>void</code>
	 */
	@Override
	public void onClick(InteractiveWidget w) {
		// Toggles first, so the listener gets the new state.
		checked = !checked;
		if (listener4 != null) {
			listener4.onCheckChanged(this, checked);
		}
	}

}
