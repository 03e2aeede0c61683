/*
 * Component that can hold one Renderable listener and pass a renderer to it on notify; with none
 * set, notifying does nothing.
 */
package app.hangman.ui;

import app.effect.Renderable;
import app.graphics.Renderer;

public abstract class Clickable extends Component {

	private Renderable listener;

	public Clickable(Component parent) {
		super(parent);
	}

	public boolean hasListener() {
		return listener != null;
	}

	public void notifyListener(Renderer c) {
		if (listener != null)
			listener.render(c);
	}

	public void setListener(Renderable listener) {
		this.listener = listener;
	}
}
