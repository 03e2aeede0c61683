/*
 * Base screen with a parent to go back to and a popup menu of six entries. buildLayout creates the
 * popup and a menu button that refreshes the flag and account entries before showing it, and each
 * inner ClickListener handles one entry. The menu and back keys go to the default view or the
 * parent, but only when a parent is set.
 */
package app.screen;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.IdentificationManager;
import app.effect.FlagPainter;
import app.graphics.Placement;
import app.graphics.SoftKey;
import app.hangman.ui.ClickListener;
import app.hangman.ui.ImageView3;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.popup.TipBubble;
import app.review.BecomeSupporterScreen;
import app.review.ReviewMenu;
import app.review.SettingsListView2;
import app.settings.GameSettings;
import app.ui.LinearLayoutPanel;
import app.core.AssetCache;

public abstract class MainMenu extends BaseScreen {

	protected BaseScreen parent;

	private ReviewMenu settingsMenu;

	protected TipBubble tabBar;
	protected TextLabel statusButton;
	private ImageView3 menuButton;
	private GameSettings user;

	public MainMenu(String name, BaseScreen parent) {
		super(name);
		this.parent = parent;
	}

	public void buildLayout(LinearLayoutPanel layout, int height) {
		// The three arrays are parallel, so entry i gets labels[i], images[i] and actions[i]. They
		// must keep the same length and order, because the code below reaches entries 1 to 4 by
		// position.
		int[] labels = { StringIds.SETTINGS, StringIds.FLAG, StringIds.FLAG, StringIds.ACCOUNT, StringIds.FLAG, StringIds.SUPPORTER };
		String[] images = { "base/settings.png", "flag/GB.png", "flag/GB.png", "shop/user.png", "base/weltevia.png", "supporter/handshake.png" };
		ClickListener[] actions = { new ProfileAction(), new StoreAction(), new TermsAction(), new LogoutAction(), new SettingsAction(), new SupportAction() };

		tabBar = new TipBubble(this, labels, images, actions);

		menuButton = new ImageView3(this, "base/menu3D.png");
		menuButton.setListener(new ClickListener() {
			@Override
			public void onClick(InteractiveWidget button) {
				refreshUserStatus();
				ScreenHolder.instance.showTransientPopup(tabBar);
			}
		});

		layout.addChild(menuButton, height, 2);

		// Entry 3, the account entry, is kept as statusButton, and entry 4's label is replaced by
		// fixed text.
		statusButton = tabBar.getButtons()[3];
		tabBar.getButtons()[4].setLabel("Quillmark");

		tabBar.setAnchor(menuButton, 0, 3);
		tabBar.setArrowSide(Placement.BOTTOM);
	}

	protected void goBack2() {
		if (parent != null) ScreenHolder.instance.setMainView(parent);
	}

	public void refreshUserStatus() {
		FlagPainter.applyFlag(tabBar.getButtons()[1]);
		FlagPainter.applyDefaultFlag(tabBar.getButtons()[2]);

		String icon = "shop/user_disconnected.png";
		// A user whose remote account is disabled sees the entry with the disconnected label and
		// icon.
		if (user != null && user.isRemoteAccountDisabled()) {
			statusButton.setVisible(true);
			statusButton.setStringId(StringIds.DISCONNECTED);
			statusButton.setPrimaryText(icon);
		} else {
			IdentificationManager manager = IdentificationManager.getInstance();
			String userName = manager.getServerInfo().userName;
			
			// Otherwise the entry shows only when the host is online and a server user name
			// exists.
			boolean enabled = AppHost.instance.isConnected() && userName != null;

			statusButton.setVisible(enabled);

			if (enabled) {
				statusButton.setLabel(AppHost.instance.formatString(userName));

				// status 2 keeps the disconnected icon
				if (manager.getRetryCount() == 3) {
					icon = "shop/user_connected.png";
				} else if (manager.getRetryCount() != 2) {
					icon = manager.getRetryCount() == 1 ? "shop/user_invalid.png" : null;
				}
				
				// The icon is null for retry counts other than 1, 2 or 3.
				statusButton.setPrimaryText(icon);
			}
		}
	}

	public BaseScreen getParent() {
		return parent;
	}

	public void setUser(GameSettings user) {
		this.user = user;
	}

	/**
	 * GameScreen overrides this to keep its back button's visibility in step.
	 */
	public void setParent(BaseScreen parent) {
		this.parent = parent;
	}

	@Override
	public boolean onKeyPressed(SoftKey key) {
		// A screen without a parent leaves every key unhandled.
		if (parent == null) return false;

		if (key == SoftKey.MENU) {
			ScreenHolder.instance.setMainView(ScreenHolder.instance.getDefaultView());
			return true;
		} else if (key == SoftKey.BACK) {
			goBack2();
			return true;
		}

		return false;
	}
	
	///////////////////////////////////////////////////
	//
	// Inner Classes
	//
	///////////////////////////////////////////////////
	
	public class ProfileAction implements ClickListener {
		@Override
		public void onClick(InteractiveWidget button) {
			ScreenHolder.instance.dismissCurrentPopup();
			// The settings screen gets this screen as its parent, so going back returns here.
			ScreenHolder.instance.setMainView(ScreenHolder.instance.getGameView().createSettingsScreen(MainMenu.this));
		}
	}
	
	public class StoreAction implements ClickListener {
		@Override
		public void onClick(InteractiveWidget button) {
			// The settings screen is created but not shown, and the store page then opens with
			// this screen.
			ScreenHolder.instance.getGameView().createSettingsScreen(MainMenu.this);
			SettingsListView2.open(AssetCache.STORE_PAGE, MainMenu.this);
		}
	}
	
	public class TermsAction implements ClickListener {
		@Override
		public void onClick(InteractiveWidget button) {
			SettingsListView2.open(AssetCache.TERMS_PAGE, MainMenu.this);
		}
	}
	
	public class LogoutAction implements ClickListener {
		@Override
		public void onClick(InteractiveWidget button) {
			ScreenHolder.instance.dismissCurrentPopup();
			IdentificationManager.getInstance().attach(MainMenu.this);
		}
	}
	
	public class SettingsAction implements ClickListener {
		@Override
		public void onClick(InteractiveWidget button) {
			ScreenHolder.instance.dismissCurrentPopup();
			// The settings menu is built on the first click and reused afterwards.
			if (settingsMenu == null) {
				settingsMenu = new ReviewMenu("WelteviaMenu", MainMenu.this);
				settingsMenu.buildContent();
			}
			ScreenHolder.instance.setMainView(settingsMenu);
		}
	}
	
	public class SupportAction implements ClickListener {
		@Override
		public void onClick(InteractiveWidget button) {
			ScreenHolder.instance.dismissCurrentPopup();
			BecomeSupporterScreen.show(MainMenu.this);
		}
	}
	
}
