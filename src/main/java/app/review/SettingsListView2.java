package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.Component;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.settings.ChoiceSetting;
import app.settings.SettingsScreen;
import app.settings.SettingsValue;
import ui.scroll.ListScrollView;
import widgets.HelpPanel;

/**
 * The page of one settings value. For a choice setting it is this list: one row per choice, with
 * the choice's image when it has images, the chosen row highlighted, and a tap choosing the row.
 * open shows the page of any value on its own screen: the choices, a whole settings page, or,
 * for a value with no setting (help, info and the other fixed pages), the text stored under the
 * parent screen's name and the value's key ("hm_Hangman.help"), else under the key alone.
 */
public class SettingsListView2 extends ListScrollView {

	private SettingsValue model;
	private ChoiceSetting choices;
	private Bitmap2[] images;
	private Canvas2 textPaint;
	private Canvas2 selectedPaint;

	public SettingsListView2(Component parent) {
		super(parent);
		textPaint = AppHost.instance.createPaint();
		textPaint.setColor(ColorName.TEXT);
		textPaint.setPaintStyle(PaintStyle.FILL);
		textPaint.setHorizontalAlign(Placement.LEFT);
		textPaint.setVerticalAlign(Placement.CENTER);
		textPaint.setFontSize(AppHost.instance.getDisplay().scale(18));
		selectedPaint = AppHost.instance.createPaint();
		selectedPaint.setColor(ColorName.HIGHLIGHT);
		selectedPaint.setPaintStyle(PaintStyle.FILL);
	}

	/**
	 * Shows the page of the value over the parent screen; back returns to the parent.
	 */
	public static void open(SettingsValue page, BaseScreen parent) {
		GameScreen screen = new GameScreen("SettingsList", parent);
		screen.setProgress(page.getDisplayId());
		if (page.getType() instanceof ChoiceSetting) {
			SettingsListView2 list = new SettingsListView2(screen);
			list.bindModel(page);
			list.setScrollBar(screen);
			screen.setContent(list);
		} else if (page.getType() instanceof SettingsScreen) {
			SettingsListView list = new SettingsListView(screen, (SettingsScreen) page.getType());
			list.setScrollBar(screen);
			screen.setContent(list);
		} else {
			HelpPanel text = new HelpPanel(screen);
			text.setWrapText(true);
			String own = AppHost.instance.lookupString(parent.getName() + "." + page.getKey());
			text.setText(own != null ? own : AppHost.instance.lookupString(page.getKey()));
			screen.setContent(text);
		}
		ScreenHolder.instance.setMainView(screen);
	}

	public void bindModel(SettingsValue model) {
		this.model = model;
		this.choices = (ChoiceSetting) model.getType();
		if (choices instanceof app.settings.MultiSelectList) {
			((app.settings.MultiSelectList) choices).loadSelection(model.getKey());
		}
		clearImageCache();
		resetScroll();
	}

	public void clearImageCache() {
		images = null;
	}

	@Override
	protected int getItemCount() {
		return choices == null ? 0 : choices.getCount();
	}

	@Override
	public void placeItem(int index, int dx, int dy) {
		model.setValue(index);
		ScreenHolder.instance.dispatchTouchTarget(this);
	}

	@Override
	protected void drawItem(Renderer g, int i, int y) {
		int rowHeight = itemSize - margin;
		// A list of several choices (MultiSelectList) marks each chosen row; a plain list its one value.
		boolean multi = choices instanceof app.settings.MultiSelectList;
		if (multi ? ((app.settings.MultiSelectList) choices).isSelected(i) : i == model.getIntValue()) {
			g.drawRect(left, y, width, rowHeight, selectedPaint);
		}
		int x = left + AppHost.instance.getDisplay().scale(8);
		if (choices.hasImages()) {
			if (images == null) {
				images = new Bitmap2[choices.getCount()];
			}
			if (images[i] == null) {
				images[i] = choices.getImage(i, rowHeight, rowHeight);
			}
			if (images[i] != null) {
				g.drawImageAt(images[i], x, y);
				x += images[i].getWidth() + AppHost.instance.getDisplay().scale(8);
			}
		}
		String label = choices.getLabel(i);
		if (label != null) {
			g.drawText(label, x, y + rowHeight / 2, textPaint);
		}
	}
}
