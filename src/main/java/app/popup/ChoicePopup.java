/*
 * Shows a framed popup with a wrapping title, an optional badge, a list of choice labels and
 * optional footer and submenu rows, and reports the user's pick to a SelectionListener. The
 * constructor builds the widgets, relayout fills the content panel in order, onSizeChanged sizes
 * and arranges it, and setPosition shrinks and centres the box around the content. A press then
 * release on the dismiss icon, or outside the box when allowed, closes it, and a click on a choice
 * closes it and reports that choice's index. startAnimation runs a repeating ticker that lowers
 * the alpha read by draw and closes the popup when it ends.
 */
package app.popup;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.CheckBox;
import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.hangman.ui.TitleLabel;
import app.screen.ScreenHolder;
import app.settings.Settings;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;

public class ChoicePopup extends PromoBase implements ClickListener {

	protected int padding;
	private int dismissSize;

	private int optionCount;
	private Placement alignment = Placement.DYNAMIC;
	private boolean outsideTouchable;
	private boolean dismissOnTouch;
	/**
	 * Whether a press has arrived since the last release, so only a full press and release on this
	 * popup can dismiss it.
	 */
	private boolean pressSeen;
	/**
	 * Value of Settings.enabled at the last relayout; onSizeChanged rebuilds the layout when the
	 * two differ.
	 */
	private boolean lastEnabled;

	public static int MODE_NARROW = 1;
	public static int MODE_WIDE = 2;
	private int mode;

	private Component footer;
	private boolean dismissable;
	private SelectionListener listener;

	protected ButtonRow itemGrid;

	private CheckBox editor;
	/**
	 * Index whose submenu row is open, or -1 when none is; relayout reopens it after clearing the
	 * content.
	 */
	private int selectedIndex = -1;

	private TitleLabel titleLabel;
	private TextLabel2 badge;
	private TextLabel[] choiceLabels;

	LinearLayoutPanel itemsPanel;
	private ColoredPanel headerRule, detailRule, footerRule;

	protected LinearLayoutPanel content;

	private Canvas2 strokePaint, fillPaint;
	private Bitmap2 dismissIcon;

	private CancelableTask animTask; 
	private AnimationTicker animTicker;
	private int animStep, animLength, animProgress, fadeStart;
	private double alpha;

	private int textResId;

	/**
	 * False until relayout first runs; onSizeChanged and setItemVisible use it to build the layout
	 * lazily.
	 */
	private boolean laidOut = false;

	public ChoicePopup (Component parent, int optionCount, 
			boolean dismissable, boolean badge, SelectionListener sl) {
		super (parent);

		listener = sl;
		this.optionCount = optionCount;
		this.dismissable = dismissable;

		strokePaint = AppHost.instance.createPaint();
		strokePaint.setColor(ColorName.STROKE);
		strokePaint.setPaintStyle(PaintStyle.STROKE);

		fillPaint = AppHost.instance.createPaint();
		fillPaint.setColor(ColorName.FILL);
		fillPaint.setPaintStyle(PaintStyle.FILL);

		titleLabel = new TitleLabel (this);
		titleLabel.init();
		titleLabel.setWrapping(true);
		titleLabel.setTextColor(ColorName.TEXT);
		titleLabel.setBackgroundColor(null);

		content = new LinearLayoutPanel (this, true);
		content.setBackgroundColor(null);

		// Only when badge is true does the badge label exist, so setBadgeCount and setBadgeText
		// need it.
		if (badge) {
			this.badge = new TextLabel2 (content);
			this.badge.setAlignment(Placement.CENTER);
			this.badge.setShrinkToFit(true);
		}

		// The items panel stacks a header rule, the choice grid, a detail rule and a footer rule;
		// with no options none of these exist and the null checks elsewhere skip them.
		if (optionCount > 0) {

			choiceLabels = new TextLabel[optionCount];
			for (int i = 0; i < optionCount; i++) {
				TextLabel label = new TextLabel (this, this);
				label.setWrapping(true);
				choiceLabels[i] = label;
			}
			
			itemsPanel = new LinearLayoutPanel (content, true);
			itemGrid = new ButtonRow (this, choiceLabels);
			itemGrid.setGap(8);
			itemGrid.setVertical(true);
			itemGrid.setBackgroundColor(ColorName.FILL);

			headerRule = new ColoredPanel (itemsPanel);
			headerRule.setBackgroundColor(ColorName.STROKE);
			itemsPanel.addChild(headerRule, 1, 2);
			itemsPanel.addChild(itemGrid, 100, 1);

			detailRule = new ColoredPanel (itemsPanel);
			detailRule.setBackgroundColor(ColorName.STROKE);
			detailRule.setVisible(false);
			itemsPanel.addChild(detailRule, 1, 2);

			footerRule = new ColoredPanel (itemsPanel);
			footerRule.setVisible(false);
			itemsPanel.addChild(footerRule, 3, 2);
		}
	}

	public void openSubmenu (int index) {
		selectedIndex = index;
		// A horizontal row holding a check box and a label, appended after the rest of the
		// content.
		LinearLayoutPanel panel = new LinearLayoutPanel (this, false);
		panel.setSpacing(AppHost.instance.getDisplay().scale(5));
		
		editor = new CheckBox (this);
		panel.addChild(editor, 32, 2);

		TextLabel2 label = new TextLabel2 (this, index);
		label.setShrinkToFit(true);
		label.setBackgroundColor(null);
		panel.addChild(label, 100, 1);
		label.setAlignment(Placement.LEFT);
		label.setPadding(0);

		// The detail and footer rules are shown with the submenu only when Settings.enabled is
		// set.
		if (detailRule != null) {
			detailRule.setVisible(Settings.enabled);
			footerRule.setVisible(Settings.enabled);
		}

		content.addChild(panel, 32, 2);
	}

	public void relayout() {
		DeviceInfo display = AppHost.instance.getDisplay();
		laidOut = true;

		// The content is rebuilt from scratch each time, so children are added in their display
		// order: badge, title, footer, items, then any submenu row.
		content.clearChildren();
		
		if (badge != null) {
			content.insertChild(badge, display.getUnit() + 5, 2, 0);
		}

		if (optionCount > 0) {
			if (Settings.enabled) {
				itemGrid.setDividers(true);
				itemGrid.setDividerColor(ColorName.HIGHLIGHT);
			} else {
				itemGrid.setDividers(false);
			}
		}
		
		content.addChild(titleLabel, 100, 3);

		if (footer != null) content.addChild(footer, 40, 2);

		if (headerRule != null) {
			// Same rule as in setTextResId and setText: the header rule shows only with the
			// setting on, some options, and a title from a resource id or non-empty text.
			headerRule.setVisible(Settings.enabled 
					&& optionCount > 0 
					&& (textResId != 0 || titleLabel.getText().length() > 0));
		}
		if (itemsPanel != null) {
			// The extra height is 4 with an open submenu under a visible header rule, 0 when the
			// rule is hidden, and 1 otherwise.
			int selHeight = selectedIndex != -1 && headerRule.isVisible() ? 4 : (!headerRule.isVisible() ? 0 : 1);
			int visibleItems = itemGrid.countVisibleItems();
			// Each visible choice gets 8 plus the display unit; with 3 visible, a unit of 40 and
			// selHeight 1 this is 3 * 48 + 1 = 145.
			content.addChild(itemsPanel, 
					visibleItems * (8 + display.getUnit()) + selHeight, 
					2);

		}

		if (selectedIndex != -1) {
			openSubmenu(selectedIndex);
		} else if (detailRule != null) {
			detailRule.setVisible(false);
			footerRule.setVisible(false);
		}
		// Lets onSizeChanged rebuild the layout when Settings.enabled changes.
		lastEnabled = Settings.enabled;
	}

	public void hideEditor() {
		editor.setChecked(false);
	}
	
	public LinearLayoutPanel getContent() {
		return content;
	}
	
	public TitleLabel getTitleLabel() {
		return titleLabel;
	}

	public boolean isEditorShowing() {
		return editor != null && editor.isChecked();
	}

	public boolean isAnimating() {
		return animTask != null;
	}

	/**
	 * Square of dismissSize centred on the top-right corner, the same spot where draw places the
	 * icon.
	 */
	public final boolean isInsideDismiss (int x, int y) {
		// With dismissSize 40, hs is 20 and the hit square runs from 20 pixels left of the right
		// edge to 20 pixels past it, and likewise about the top edge.
		int hs = dismissSize / 2;
		int cx = left + width - hs;
		int cy = top - hs;
		return x >= cx && x < cx + dismissSize
				&& y >= cy && y < cy + dismissSize;
	}

	public final boolean isOutsideBounds (int x, int y) {
		return x < left || x >= left + width
				|| y < top || y >= top + height;
	}

	public void setItemsText (String text) {
		itemGrid.setItemHint(text);
	}

	public void setItemChecked (int index, boolean value) {
		choiceLabels[index].setHovered(value);
	}

	public void setItemLevel (int index, int level) {
		choiceLabels[index].setStringId(level);
	}

	public void setItemLabel (int index, String label) {
		choiceLabels[index].setLabel(label);
	}

	/**
	 * The same as setItemVisible: a disabled choice is hidden.
	 */
	public void setItemEnabled (int index, boolean value) {
		setItemVisible(index, value);
	}

	public void setItemVisible (int index, boolean value) {
		// Nothing changes when the label is already in the wanted state, which avoids a needless
		// relayout and screen refresh.
		if (index < choiceLabels.length && choiceLabels[index].isVisible() != value) {
			choiceLabels[index].setVisible(value);

			DeviceInfo display = AppHost.instance.getDisplay();
			int h = 0;
			// The items panel height is recomputed from all visible labels at 8 plus the display
			// unit each, matching relayout.
			for (TextLabel label : choiceLabels) {
				if (label.isVisible()) h += 8 + display.getUnit();
			}
			if (!laidOut) {
				relayout();
			}
			// The items panel is found by reference; relayout runs first so the children exist.
			content.setChildValueTypeFor(itemsPanel, 
					h, 
					2);
			ScreenHolder.instance.refreshLayout();
		}
	}

	public void setMode (int mode) {
		this.mode = mode;
	}

	public void setOutsideTouchable (boolean value) {
		outsideTouchable = value;
	}
	
	public void setFooter (Component child) {
		footer = child;
	}

	public void setDismissable (boolean dismissable) {
		this.dismissable = dismissable;
	}

	public void setDismissOnTouch (boolean value) {
		dismissOnTouch = value;
	}

	public void setListener (SelectionListener l) {
		listener = l;
	}

	public void setTextResId (int resId) {
		textResId = resId;
		if (headerRule != null) {
			headerRule.setVisible(Settings.enabled 
					&& optionCount > 0 &&
					(resId != 0 || titleLabel.getText().length() > 0));
		}
	}

	public void setText (String text) {
		// Clearing the resource id keeps onSizeChanged from overwriting this literal text.
		textResId = 0;
		titleLabel.setText(text);

		if (headerRule != null) {
			headerRule.setVisible(Settings.enabled 			
					&& optionCount > 0 &&
					(textResId != 0 || titleLabel.getText().length() > 0));
		}
	}

	public void setAlignment (Placement placement) {
		alignment = placement;
	}

	@Override
	public void onTouch (TouchEvent event) {
		// A release counts only after a press on this popup: the end of a drag begun before it
		// opened does not close it.
		boolean pressed = pressSeen;
		// The flag is set by a press and cleared by a release; other events keep it as it was.
		pressSeen = event.isPress() || pressSeen && !event.isReleaseEvent();
		if (dismissable && pressed && event.isReleaseEvent()
				&& (isInsideDismiss(event.getCurrentX(), event.getCurrentY())
						|| (outsideTouchable && isOutsideBounds(event.getCurrentX(), event.getCurrentY())))) {

			ScreenHolder.instance.dismissPopup(this);
			// The listener hears -1 for a dismissal only when dismissOnTouch is set.
			if (dismissOnTouch && listener != null) listener.onItemSelected(-1);
		}

		// Content still gets every event, dismissing or not, so its widgets see presses and
		// releases.
		content.onTouch(event);
	}

	@Override
	public void draw (Renderer renderer) {
		Color savedFill = null, savedStroke = null, savedText = null;
		// During a fade the fill, stroke and title colours get alpha scaled by the ticker's value
		// (0.5 gives 127) and are restored after drawing so the fade never builds up in the base
		// colours.
		if (animTicker != null) {
			int adjustedAlpha = (int) (255 * alpha);
			savedFill = fillPaint.getColor();
			Color newFill = AppHost.instance.createRect(
					adjustedAlpha, 
					savedFill.red(), 
					savedFill.green(), 
					savedFill.blue());
			fillPaint.setColor(newFill);

			savedStroke = strokePaint.getColor();
			Color newStroke = AppHost.instance.createRect(
					adjustedAlpha, 
					savedStroke.red(), 
					savedStroke.green(), 
					savedStroke.blue());
			strokePaint.setColor(newStroke);

			savedText = titleLabel.getTextColor();
			Color newText = AppHost.instance.createRect(
					adjustedAlpha, 
					savedText.red(), 
					savedText.green(), 
					savedText.blue());
			titleLabel.setTextColor(newText);
		}

		super.draw(renderer);

		int rectIndent = padding * 3;
		renderer.drawGradientBox(
				left, top, width, height, rectIndent, rectIndent, 
				fillPaint);
		renderer.drawGradientBox(
				left, top, width, height, rectIndent, rectIndent,
				strokePaint);
		// DYNAMIC centres a one-line title and left-aligns a wrapped one.
		if (alignment == Placement.DYNAMIC) {
			titleLabel.setAlignment(titleLabel.getLineCount() == 1 ? Placement.CENTER : Placement.LEFT);
		} else {
			titleLabel.setAlignment(alignment);
		}

		content.draw(renderer);
		
		// The icon's top-left is half its size up and left of the top-right corner, matching
		// isInsideDismiss.
		if (dismissable) renderer.drawImageAt(dismissIcon, left + width - dismissSize / 2, top - dismissSize / 2);

		if (animTicker != null) {
			fillPaint.setColor(savedFill);
			strokePaint.setColor(savedStroke);
			titleLabel.setTextColor(savedText);		
		}
	}

	public void setBadgeCount (int value) {
		badge.setVisible(value != 0);

		if (value != 0) {
			badge.setTextResId(value);
		}
	}
	
	public void setBadgeText (String text) {
		badge.setVisible(text != null);

		if (text != null) {
			badge.setText(text);
		}
	}

	public void startAnimation (int length) {
		animLength = length;
		// The box stays opaque for the first 500 units and then fades linearly to the end; with
		// length 1000 and step 50, alpha is 0.5 at 750 and the popup closes at 1000.
		fadeStart = 500;
		animStep = 50;
		animProgress = 0;
		alpha = 1;
		// Any running ticker is cancelled so only one drives alpha.
		if (animTask != null) animTask.cancel();
		animTicker =  new AnimationTicker();
		animTask = AppHost.instance.scheduleRepeating(animTicker, animStep, true);
	}
	
	@Override
	public void setPosition (int widthLimit, int heightLimit) {

		// Positioning waits until onSizeChanged has given the popup a size.
		if (height > 0 && width > 0) {

			super.setPosition(widthLimit, heightLimit);

			int padding2 = 2 * padding;
			int padding4 = 4 * padding;
			content.setPosition(widthLimit + padding2,
					heightLimit + padding2);
			int totalHeight = content.getContentLength();
			// When the content is shorter than the inner area, the box is shrunk and centred:
			// height 800, padding 10 and content 500 move top down by (800 - 40 - 500) / 2 = 130
			// and make the box 540 tall.
			if (totalHeight < height - padding4) {
				top += (height - padding4 - totalHeight) / 2;
				// This calls the base class directly, so the shrink does not trigger this class's
				// relayout or reload the icon.
				super.onSizeChanged(width, totalHeight + padding4);
				content.setSize(width - padding4, totalHeight);
				content.setPosition(widthLimit + padding2,
						top + padding2);
			}
		}
	}

	@Override
	public void onSizeChanged (int widthLimit, int heightLimit) {

		super.onSizeChanged(widthLimit, heightLimit);

		// The layout is built on the first size change and rebuilt whenever Settings.enabled has
		// flipped since.
		if (!laidOut || lastEnabled != Settings.enabled) {
			relayout();
		}
		DeviceInfo display = AppHost.instance.getDisplay();
		padding = display.scale(4);
		strokePaint.setLineWidth(padding);
		int padding4 = 4 * padding;
		
		// A positive resource id refreshes the title here, so a text set through setText survives
		// only because it cleared the id.
		if (textResId > 0) {
			titleLabel.setText(AppHost.instance.getString(textResId));
		}
		if (dismissable) {
			// Base size is 40 or, on tablets, 60 scaled units, then capped at a fifth of each
			// limit and at 100 scaled units; the icon is reloaded only when the size changes.
			dismissSize = 
					display.scale(display.isTablet() ? 60 : 40);
			dismissSize = Math.min(dismissSize, (heightLimit / 5));
			dismissSize = Math.min(dismissSize, (widthLimit / 5));
			dismissSize = Math.min(dismissSize, display.scale(100));

			if (dismissIcon == null || dismissIcon.getHeight() != dismissSize) {
				dismissIcon = AppHost.instance.loadImageFile(
						"base/dismiss_popup.png", dismissSize, dismissSize);
			}
		}

		if (itemsPanel != null) {

			int length;
			int choices = itemGrid.countVisibleItems();
			int itemHeight = display.getUnit() * 4 / 3;

			// choices go in a row when the mode asks for it or the area is wide for their number
			if ((mode == MODE_WIDE)
					|| mode != MODE_NARROW
							&& ((choices > 2 && heightLimit < 0.7 * widthLimit)
									|| (choices > 3 && heightLimit < 0.8 * widthLimit))) {
				itemGrid.setVertical(false);
				length = Math.min((int) (1.2 * itemHeight), heightLimit / 3);

				content.setChildValueTypeFor(badge, Math.min(itemHeight, heightLimit / 4), 2);

			} else {
				int w = choices * (itemHeight + 8);
				// The choice count is clamped to 4..8 and each counts as 11% of the height limit,
				// then passed through display.cap and limited to the choices' natural height; two
				// choices with a unit of 30 give w = 2 * 48 = 96.
				length = Math.min(display.cap(Math.min(8, Math.max(4, choices)) * 11 * heightLimit / 100), w); 

				itemGrid.setVertical(true);			
				if (badge != null && choices > 0) {
					// The badge gets one choice's share of the list height.
					content.setChildValueTypeFor(badge, length / choices, 2);
				}
			}
			content.setChildValueTypeFor(itemsPanel, length, 2);
		}

		content.setSize(widthLimit - padding4, heightLimit - padding4);
	}

	public interface SelectionListener {

		void onItemSelected (int index);
	}

	// ClickListener interface

	@Override
	public void onClick (InteractiveWidget widget) {
		// The popup is dismissed before the listener runs.
		ScreenHolder.instance.dismissPopup(this);
		if (listener != null) {
			if (optionCount > 0) {
				// The listener gets the index of the label that was clicked; with no options any
				// click reports -1.
				for (int i = 0; i < optionCount; i++) {
					if (choiceLabels[i] == widget) {
						listener.onItemSelected(i);
					}
				}

			} else {
				listener.onItemSelected(-1);
			}
		}
	}

	class AnimationTicker implements AdTask {

		@Override
		public void execute() {
			// A tick that arrives after cancellation does nothing.
			if (animTask == null) return;

			animProgress += animStep;
			// Progress grows by animStep (50) per tick, and the ticker stops once it reaches
			// animLength.
			if (animProgress >= animLength) {
				animTask.cancel();
				animTask = null;
				animTicker = null;
				animLength = 0;

				// When the length is reached the ticker is cleared before dismissal, so draw stops
				// applying alpha.
				ScreenHolder.instance.dismissPopup(ChoicePopup.this);

			} else if (animProgress <= fadeStart) {
				alpha = 1;
			} else {
				alpha = (animLength - animProgress) / (double) (animLength - fadeStart);
			}
			// Each tick ends the frame so the changed alpha is drawn.
			ScreenHolder.instance.finishFrame();
		}
	}
}
