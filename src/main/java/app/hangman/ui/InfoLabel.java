package app.hangman.ui;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.graphics.Canvas2;
import app.graphics.Placement;
import app.graphics.Renderer;

import java.util.ArrayList;

/**
 * A block of text from the top-left corner, broken at newlines and wrapped at spaces to the
 * width. With HTML enabled, text between <B> and </B> is drawn bold and text between <UL> and
 * </UL> underlined; other text is drawn as it is.
 */
public class InfoLabel extends Component {
	private String text = "";
	private boolean htmlEnabled;
	private boolean selectable = true;
	private final Canvas2 paint;
	private final int padding;

	public InfoLabel(Component parent) {
		super(parent);
		DeviceInfo display = AppHost.instance.getDisplay();
		padding = display.scale(5);
		paint = AppHost.instance.createPaint();
		paint.setColor(ColorName.TEXT);
		paint.setFontSize(display.scale(16));
		paint.setHorizontalAlign(Placement.LEFT);
		paint.setVerticalAlign(Placement.TOP);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public void setHtmlEnabled(boolean enabled) {
		htmlEnabled = enabled;
	}

	/**
	 * Whether the text may be selected for copying. This label offers no selection either way.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public void draw(Renderer r) {
		if (!isVisible()) {
			return;
		}
		super.draw(r);
		r.clipRect(left, top, width, height);
		int lineHeight = paint.getFontSize() * 5 / 4;
		int maxX = left + width - padding;
		int x = left + padding;
		int y = top + padding;
		boolean bold = false, underline = false;
		for (String line : text.split("\n", -1)) {
			for (String word : splitWords(line)) {
				if (htmlEnabled && word.startsWith("<")) {
					String tag = word.toUpperCase();
					if (tag.equals("<B>") || tag.equals("</B>")) {
						bold = tag.equals("<B>");
						continue;
					}
					if (tag.equals("<UL>") || tag.equals("</UL>")) {
						underline = tag.equals("<UL>");
						continue;
					}
				}
				paint.setBold(bold);
				paint.setUnderline(underline);
				int w = paint.getTextWidth(word);
				// A word that does not fit starts the next line, unless it already starts one.
				if (x + w > maxX && x > left + padding && !word.trim().isEmpty()) {
					x = left + padding;
					y += lineHeight;
				}
				if (x == left + padding && word.trim().isEmpty()) {
					continue;
				}
				r.drawText(word, x, y, paint);
				x += w;
			}
			x = left + padding;
			y += lineHeight;
		}
		paint.setBold(false);
		paint.setUnderline(false);
		r.end();
	}

	/**
	 * Words keep their trailing space; with HTML enabled, tags are separate entries.
	 */
	private ArrayList<String> splitWords(String line) {
		ArrayList<String> words = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (htmlEnabled && c == '<' && line.indexOf('>', i) > i) {
				if (i > start) {
					words.add(line.substring(start, i));
				}
				int end = line.indexOf('>', i) + 1;
				words.add(line.substring(i, end));
				start = end;
				i = end - 1;
			} else if (c == ' ') {
				words.add(line.substring(start, i + 1));
				start = i + 1;
			}
		}
		if (start < line.length()) {
			words.add(line.substring(start));
		}
		return words;
	}
}
