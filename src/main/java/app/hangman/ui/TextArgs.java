/*
 * Holder of an integer value, a text and a click listener for TextLabel's constructor.
 */
package app.hangman.ui;

	public class TextArgs {
		
		public Object value;
		public String text;
		public ClickListener style;

		public TextArgs(int value, String text, ClickListener style) {
			this.value = value;
			this.text = text;
			this.style = style;
		}
	}
