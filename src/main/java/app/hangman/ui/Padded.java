/*
 * Wraps one inner component, drawing its own background behind it and insetting it by the padding
 * on every side. Position and size reach the inner component with the padding applied, touches
 * pass straight through, and the preferred height adds the padding twice.
 */
package app.hangman.ui;

import app.graphics.Color;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

public class Padded extends Component {

	private Component inner;
	private int padding;

	public Padded(Component inner, int padding, Color background) {
		super(inner);
		this.inner = inner;
		this.padding = padding;
		super.setBackground(background);
	}
	
	@Override
	public int getPreferredHeight() {
		return inner.getPreferredHeight() + padding * 2;
	}
	
	@Override
	public void onTouch(TouchEvent event) {
		inner.onTouch(event);
	}

	@Override
	public void draw(Renderer c) {
		super.draw(c);
		inner.draw(c);
	}
	
  @Override
	public void setPosition(int left, int top) {
		super.setPosition(left, top);
		inner.setPosition(left + padding, top + padding);
	}
	
  @Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		inner.setSize(w - padding * 2, h - padding * 2);
	}
}
