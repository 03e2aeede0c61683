/*
 * A MainMenu screen that stacks its parts in a LinearLayoutPanel. The stack holds an optional
 * toolbar (back button, title and optional second button), an optional side widget, an optional
 * highlight strip, the content and an optional keyboard panel. setContent builds that stack on its
 * first call and afterwards only swaps the content, so the side widget, extra button and keyboard
 * must exist before the first setContent. Titles go through a history stack with
 * pushTitleWithSubtitle and popTitle. Touches go to the overlay when one is set, otherwise to the
 * layout, and drawing paints the layout, the header images and then the overlay on top.
 */
package app.screen;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.graphics.Bitmap2;
import app.graphics.Renderer;
import app.graphics.SoftKey;
import app.graphics.TouchEvent;
import app.hangman.ui.BorderStyle;
import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.ImageView3;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.input.InputRouter;
import app.input.KeyboardPanel;
import app.input.ScreenLifecycle;
import app.lang.Alphabets;
import app.lang.LanguageManager;
import app.lang.PreferenceProvider;
import app.review.SettingsListView;
import app.review.SettingsListView2;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.ui.LinearLayoutPanel;
import app.settings.ActiveBonus;

import java.util.ArrayList;

public class GameScreen extends MainMenu implements ScreenLifecycle {

	private LinearLayoutPanel layout = new LinearLayoutPanel(this, true);

	/**
	 * Titles saved by pushTitle. popTitle restores the most recent one.
	 */
	private ArrayList titleHistory = new ArrayList();
	private String currentTitle;
	private boolean historyEnabled = true;

	private InputRouter keyboard;
	private KeyboardPanel keyboardPanel;
	protected Component contentWidget;

	protected TextLabel sliderBox;
	private LinearLayoutPanel toolbarLayout;
	protected Component rootLayout;

	protected TextLabel2 titleBar;
	protected Component sideWidget;
	/**
	 * Size value passed with sideWidget when setContent first adds it.
	 */
	private int sideWidgetPadding;
	protected ColoredPanel extraButton;

	private ImageView3 backButton;
	private ImageView3 secondButton;

	private ActiveBonus overlay;

	private String backgroundImagePath;
	private String secondaryImagePath;
	private Bitmap2 topImage;
	private Bitmap2 bottomImage;

	/**
	 * Keyboard panel size used when height is at least width. sideMarginAlt is used when width
	 * exceeds height. Both start at 100 on large tablets and 70 elsewhere, and setLeftMargin and
	 * setRightMargin replace them.
	 */
	private int sideMargin;
	private int sideMarginAlt;

	public GameScreen(String name, BaseScreen parent) {
		this(name, parent, null, true);
	}

	public GameScreen(String name, BaseScreen parent, String secondIcon) {
		this(name, parent, secondIcon, true);
	}

	public GameScreen(String name, BaseScreen parent, boolean fixedTitle) {
		this(name, parent, null, fixedTitle);
	}
	
	private GameScreen(String name, BaseScreen parent, String secondIcon, boolean fixedTitle) {
		super(name, parent);

		DeviceInfo info = AppHost.instance.getDisplay();

		// Without a fixed title, titleBar, toolbarLayout, backButton and rootLayout stay null.
		// setTitle, setBackVisible, buildLayout and the header images all dereference them, so
		// they need fixedTitle set to true.
		if (fixedTitle) {
			titleBar = new TextLabel2(this);
			titleBar.setShrinkToFit(true);

			toolbarLayout = new LinearLayoutPanel(this, false);
			toolbarLayout.setBackground(ColorName.DEFAULT);

			DeviceInfo buttonInfo = AppHost.instance.getDisplay();

			backButton = new ImageView3(this, "base/back.png");
			backButton.setBorder(0, buttonInfo.getMargin(), null, null);
			backButton.setBorderVisible(false);
			backButton.setBackground(ColorName.DEFAULT);
			backButton.setListener(new ClickListener() {
				@Override
				public void onClick(InteractiveWidget button) {
					goBack2();
				}
			});

			// The back button shows only when there is a parent to return to, and setParent keeps
			// this in sync.
			backButton.setVisible(parent != null);
			toolbarLayout.addChild(backButton, getHeaderHeight(), 2);
			toolbarLayout.addChild(titleBar, 100, 1);

			if (secondIcon != null) {
				int padding = buttonInfo.scale(2);
				secondButton = new ImageView3(this, secondIcon);
				secondButton.setBorder(0, padding, ColorName.DEFAULT, ColorName.DEFAULT);
				secondButton.setListener(new ClickListener() {
					@Override
					public void onClick(InteractiveWidget button) {
						onSecondaryPressed();
					}
				});

				toolbarLayout.addChild(secondButton, getHeaderHeight(), 2);
			}

			rootLayout = toolbarLayout;
		}

		sideMargin = info.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 100 : 70;
		sideMarginAlt = info.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET ? 100 : 70;
	}

	public void clearHistory() {
		// titleBar is null on screens built without a fixed title, hence the check.
		if (titleBar != null) titleBar.setText(null);
		currentTitle = null;
		titleHistory.clear();
	}

	@Override
	public void onShow() {
		// Needs createKeyboard to have run, since keyboardPanel is only created there.
		keyboardPanel.setVisible(true);
		ScreenHolder.instance.refreshIfOwned(this);
	}

	@Override
	public void onHide() {
		keyboardPanel.setVisible(false);
		ScreenHolder.instance.refreshIfOwned(this);
	}

	@Override
	public void setParent(BaseScreen parent) {
		super.setParent(parent);
		if (backButton != null) backButton.setVisible(parent != null);
	}

	public void show() {
		// Adds the promo panels to this screen's layout, always with the portrait height and the
		// subscribed override.
		addToLayout(layout, true);
	}

	public InputRouter createKeyboard(PreferenceProvider currentSpec) {
		keyboard = new InputRouter(this);
		keyboardPanel = new KeyboardPanel(this);

		if (currentSpec == null) {
			// With no spec given, the stored keyboard type picks the layout. The default "AtoZ"
			// uses the current language's layout, and any other stored value is passed to
			// Alphabets.forOrder.
			String type = PrefsManager.getInstance().getDefaultPrefs().getString(PreferencesBase.getSettingsPrefix() + "preferences.keyboardType", "AtoZ");
			if (type.equals("AtoZ")) {
				keyboardPanel.setLayout(LanguageManager.getInstance().getCurrentSpec().getLayout());
			} else {
				keyboardPanel.setLayout(Alphabets.forOrder(type));
			}
		} else {
			keyboardPanel.setLayout(currentSpec);
		}

		keyboardPanel.setRouter(keyboard);
		// Starts hidden, and onShow makes it visible.
		keyboardPanel.setVisible(false);
		keyboardPanel.setBackground(ColorName.ALT);

		return keyboard;
	}

	public void buildLayout() {
		// Adds the MainMenu menu button to the toolbar at header height.
		buildLayout(toolbarLayout, getHeaderHeight());
	}

	public Component getContent() {
		return contentWidget;
	}

	public InputRouter getKeyboard() {
		return keyboard;
	}

	public KeyboardPanel getKeyboardPanel() {
		return keyboardPanel;
	}

	public final int getHeaderHeight() {
		return AppHost.instance.getDisplay().getHeaderHeight();
	}

	public ActiveBonus getOverlay() {
		return overlay;
	}

	public void buildSlider(int textColor) {
		// Built only once, so later calls keep the existing slider and ignore textColor.
		if (sliderBox == null) {
			LinearLayoutPanel sliderLayout = new LinearLayoutPanel(toolbarLayout, true);
			sliderLayout.setPaddingEnd(AppHost.instance.getDisplay().scale(2));

			sliderBox = new TextLabel(sliderLayout, textColor);
			sliderBox.setWrapping(true);
			sliderBox.setVisible(false);

			// Spacer panels of size 2 and 3 surround the label inside the slider row.
			sliderLayout.addChild(new ColoredPanel(sliderLayout), 2, 2);
			sliderLayout.addChild(sliderBox, 130, 1);
			sliderLayout.addChild(new ColoredPanel(sliderLayout), 3, 2);

			toolbarLayout.addChild(sliderLayout, 100, 2);

			sliderBox.setBackground(ColorName.DEFAULT);
			sliderBox.setStyle(BorderStyle.EDGED);
			sliderBox.setListener(new ClickListener() {
				@Override
				public void onClick(InteractiveWidget button) {
					onBackPressed();
				}
			});
		}
	}

	@Override
	public void onTouch(TouchEvent event) {
		// The overlay, when present, takes every touch, and the layout beneath gets none.
		if (getOverlay() != null) {
			getOverlay().onTouch(event);
		} else {
			layout.onTouch(event);
		}
	}

	@Override
	public void draw(Renderer renderer) {
		layout.draw(renderer);

		if (topImage != null) {
			// Centers the image vertically in the toolbar height. A 56-pixel toolbar with a
			// 50-pixel image gives a margin of 3, which is also applied from the title bar's x.
			int margin = (rootLayout.getHeight() - topImage.getHeight()) / 2;
			renderer.drawImageAt(topImage, titleBar.getX() + margin, top + margin);
		}

		if (bottomImage != null) {
			int margin = (rootLayout.getHeight() - bottomImage.getHeight()) / 2;
			// Aligns the image to the right edge. The images are loaded square, so the height also
			// serves as the width when subtracting from the right edge before the margin.
			renderer.drawImageAt(bottomImage, left + width - bottomImage.getHeight() - margin, top + margin);
		}

		if (overlay != null) {
			overlay.draw(renderer);
		}
	}

	@Override
	public void onStop() {
		// The superclass notifies visibility listeners first, then the content is stopped and any
		// settings list image cache is cleared.
		super.onStop();

		if (contentWidget != null) contentWidget.onStop();
		if (contentWidget instanceof SettingsListView) {
			((SettingsListView) contentWidget).clearImageCache();
		}
		
		if (contentWidget instanceof SettingsListView2) {
			((SettingsListView2) contentWidget).clearImageCache();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (contentWidget != null) contentWidget.onStart();
	}

	private void pushTitle(String title) {
		// The first title only becomes current, and each later push saves the previous one. For
		// example, pushing A then B leaves the history as [A] with B current.
		if (historyEnabled && currentTitle != null) {
			titleHistory.add(currentTitle);
		}

		currentTitle = title;
	}

	public void setContent(Component content) {
		int height = getHeaderHeight();

		// After the first call only the content child is replaced in place and the old content
		// detached. rootLayout, sideWidget, extraButton or keyboard panels created later are never
		// added.
		if (contentWidget != null) {
			Component old = contentWidget;
			layout.replaceChild(old, content);
			old.setParent(null);
		} else {
			if (rootLayout != null) {
				layout.addChild(rootLayout, height, 2);
			}

			if (sideWidget != null) {
				layout.addChild(sideWidget, sideWidgetPadding, 2);
			}

			// The highlight strip is added only when a toolbar or side widget precedes it.
			if (sideWidget != null || rootLayout != null) {
				if (extraButton != null) {
					layout.addChild(extraButton, 1, 2);
				}
			}

			layout.addChild(content, 100, 1);

			if (keyboardPanel != null) {
				// Starts with the portrait size, and onSizeChanged switches it by orientation.
				layout.addChild(keyboardPanel, sideMargin, 1);
			}
		}

		contentWidget = content;
		contentWidget.setParent(this);
	}

	public void setBackVisible(boolean visible) {
		// Needs a fixed-title screen. setSecondVisible also needs a second icon given to the
		// constructor.
		backButton.setVisible(visible);
	}

	public void setSecondVisible(boolean visible) {
		secondButton.setVisible(visible);
	}

	public void setLeftMargin(int margin) {
		this.sideMargin = margin;
	}

	public void setRightMargin(int margin) {
		this.sideMarginAlt = margin;
	}

	public void setBackgroundImage(String imageFile) {
		backgroundImagePath = imageFile;
		// Clearing topImage makes the next setPosition load the new file at the current size.
		topImage = null;
	}

	public final void setExtraButton(boolean visible) {
		if (visible) {
			extraButton = new ColoredPanel(this);
			extraButton.setBackground(ColorName.HIGHLIGHT);
		} else {
			extraButton = null;
		}
	}

	public void setTitle(String title) {
		// Underscores become spaces. The title history is left untouched.
		title = title.replace("_", " ");
		titleBar.setText(title);

		ScreenHolder.instance.dispatchTouchTarget(this);
	}

	@Override
	public void setPosition(int maxWidth, int maxHeight) {
		super.setPosition(maxWidth, maxHeight);
		layout.setPosition(maxWidth, maxHeight);

		if (backgroundImagePath != null) {
			// The image edge is 90% of the toolbar height, so 60 gives 54. The image is reloaded
			// only when missing or when that size changed.
			int imageSize = (int) (rootLayout.getHeight() * 0.9d);
			if (topImage == null || topImage.getHeight() != imageSize) {
				topImage = AppHost.instance.loadImageFile(backgroundImagePath, imageSize, imageSize);
			}
		}

		if (secondaryImagePath != null) {
			int imageSize = (int) (rootLayout.getHeight() * 0.9d);
			if (bottomImage == null || bottomImage.getHeight() != imageSize) {
				bottomImage = AppHost.instance.loadImageFile(secondaryImagePath, imageSize, imageSize);
			}
		}
	}

	public void setProgress(int level) {
		titleBar.setTextResId(level);
	}

	@Override
	public void onSizeChanged(int maxWidth, int maxHeight) {
		super.onSizeChanged(maxWidth, maxHeight);
		layout.onSizeChanged(maxWidth, maxHeight);

		if (keyboardPanel != null) {
			// Width greater than height uses sideMarginAlt, and anything else uses sideMargin.
			if (maxWidth > maxHeight) {
				layout.setChildValueTypeFor(keyboardPanel, sideMarginAlt, 1);
			} else {
				layout.setChildValueTypeFor(keyboardPanel, sideMargin, 1);
			}
		}
	}

	public void pushTitleWithSubtitle(String title, String subtitle) {
		pushTitle(title);

		title = title.replace("_", " ");
		// Shows the title without underscores, followed by the subtitle in parentheses. For
		// example, "Level_One" with "3" gives "Level One (3)". The raw title is what goes into the
		// history.
		titleBar.setText(title + (subtitle != null ? " ("+ subtitle + ")" : ""));

		ScreenHolder.instance.dispatchTouchTarget(this);
	}

	public void setSideWidget(Component widget, int width) {
		this.sideWidget = widget;
		this.sideWidgetPadding = width;
	}

	public void setOverlay(ActiveBonus overlay) {
		this.overlay = overlay;
	}

	public void popTitle() {
		// An empty history leaves the title as it is.
		if (titleHistory.size() == 0) return;

		// Restores the saved title exactly as stored, with no subtitle and no underscore
		// replacement.
		currentTitle = (String) titleHistory.remove(titleHistory.size() - 1);

		titleBar.setText(currentTitle);
		ScreenHolder.instance.dispatchTouchTarget(this);
	}

	@Override
	public boolean onKeyPressed(SoftKey softKey) {
		if (softKey == SoftKey.BACK) {
			// Back drops all title history before MainMenu handles the navigation.
			clearHistory();
		}

		return super.onKeyPressed(softKey);
	}

	///////////////////////////////////////////////////
	//
	// Protected Methods
	//
	///////////////////////////////////////////////////

	protected void onBackPressed() {
		// Do nothing
	}

	protected void onSecondaryPressed() {
		// Do nothing
	}
}
