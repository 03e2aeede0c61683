package widgets;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.Component;
import app.screen.ScreenHolder;

import java.util.ArrayList;

/**
 * A block of text, such as a help page, drawn line by line and scrolled by dragging. With wrapping
 * on, lines longer than the panel are broken between words; a new line in the text always starts
 * a new line.
 */
public class HelpPanel extends Component {

	private String text;
	private boolean wrapText;
	private boolean editable;
	private boolean selectable;
	private ArrayList<String> lines = new ArrayList<String>();
	private int scrollOffset;
	private Canvas2 paint;

	public HelpPanel(Component parent) {
		super(parent);
		paint = AppHost.instance.createPaint();
		paint.setColor(ColorName.TEXT);
		paint.setPaintStyle(PaintStyle.FILL);
		paint.setHorizontalAlign(Placement.LEFT);
		paint.setVerticalAlign(Placement.TOP);
		paint.setFontSize(AppHost.instance.getDisplay().scale(16));
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		layoutLines();
	}

	public void setWrapText(boolean wrapText) {
		this.wrapText = wrapText;
		layoutLines();
	}

	/**
	 * The text is only shown; the flag is kept for callers that ask for a read-only panel.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void scrollToTop() {
		scrollOffset = 0;
	}

	@Override
	public void onSizeChanged(int w, int h) {
		super.onSizeChanged(w, h);
		layoutLines();
	}

	@Override
	public void onTouch(TouchEvent event) {
		if (event.isMove()) {
			scrollOffset = Math.max(0, Math.min(scrollOffset - event.getDy(), lines.size() * lineHeight() + 2 * padding() - height));
			ScreenHolder.instance.dispatchTouchTarget(this);
		}
	}

	@Override
	public void draw(Renderer r) {
		super.draw(r);
		r.clipRect(left, top, width, height);
		int y = top + padding() - scrollOffset;
		for (String line : lines) {
			if (y + lineHeight() > top && y < top + height) {
				r.drawText(line, left + padding(), y, paint);
			}
			y += lineHeight();
		}
		r.end();
	}

	private int padding() {
		return AppHost.instance.getDisplay().scale(8);
	}

	private int lineHeight() {
		return paint.getFontSize() * 5 / 4;
	}

	private void layoutLines() {
		lines.clear();
		if (text == null) {
			return;
		}
		int maxWidth = width - 2 * padding();
		for (String paragraph : text.split("\n", -1)) {
			if (!wrapText || maxWidth <= 0) {
				lines.add(paragraph);
				continue;
			}
			String line = "";
			for (String word : paragraph.split(" ")) {
				String longer = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && paint.getTextWidth(longer) > maxWidth) {
					lines.add(line);
					line = word;
				} else {
					line = longer;
				}
				// A word wider than the line, such as a web address, is broken where the line ends.
				while (line.length() > 1 && paint.getTextWidth(line) > maxWidth) {
					int end = line.length() - 1;
					while (end > 1 && paint.getTextWidth(line.substring(0, end)) > maxWidth) {
						end--;
					}
					lines.add(line.substring(0, end));
					line = line.substring(end);
				}
			}
			lines.add(line);
		}
	}
}
