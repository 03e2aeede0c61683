/*
 * Acts as the root screen that owns one main view and at most one visible popup, with further
 * popups kept on a stack, and routes touches, key presses, size changes and drawing to them.
 * Showing a popup saves the current one as a PopupState and lays the new one out by mode;
 * dismissing it restores the most recently saved one. The closing, pendingTouchTarget and
 * pendingLayout flags, set by finishFrame, dispatchTouchTarget and the refresh methods, decide in
 * draw whether the whole main view is drawn or just one component. initialize must run before the
 * message and dialog methods, since it builds the shared ChoicePopup instances they fill in.
 */
package app.screen;

import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.PointerEvent;
import app.graphics.Renderer;
import app.graphics.Screen;
import app.graphics.SoftKey;
import app.graphics.TouchEvent;
import app.graphics.TouchEventType;

import app.settings.PrefsManager;
import app.settings.SettingsStore;

import app.advert.AdTask;
import app.advert.AdvertHandler;
import app.advert.Platform;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import app.review.PromoManager;

import app.hangman.ui.Component;

import app.core.Debug;
import app.settings.Settings;
import app.settings.Text;

public abstract class MainScreen extends BaseScreen implements app.graphics.ElementVisitor {
	/**
	 * When true, dispatchTouchTarget may grant a redraw of only the touched component; when false,
	 * every touch target owned by the main view forces a full redraw.
	 */
	public static boolean strictPopupFlow = true;

	protected Object data;

	protected Screen renderer;
	protected BaseScreen mainView;
	protected BaseScreen defaultView;
	protected MainMenuScreen gameView;
	protected app.popup.PromoBase popup;
	private BaseScreen previousView;
	private TouchEvent lastInputEvent;
	private long lastEventTime;
	/**
	 * Set by finishFrame and dispatchTouchTarget to request a full redraw; draw clears it, and
	 * IdleCheckTask calls renderer.hide while it stays set more than 200 ms after the last draw.
	 */
	public boolean closing;
	private boolean needsTimeReset;
	private boolean firstRun;
	/**
	 * The component drawn by the last partial redraw; dispatchTouchTarget compares a new target
	 * with it when no partial redraw is pending.
	 */
	private Component pendingTarget;

	/**
	 * Component waiting for a partial redraw; draw draws only this one and then moves it into
	 * pendingTarget.
	 */
	private Component pendingTouchTarget;
	private boolean notAndroid;
	private app.graphics.Canvas2 background;
	private PromoManager manager;
	private boolean popupSticky;
	/**
	 * Layout mode of the current popup, 1 to 4 as listed at showPopupInternal, reused by
	 * setPosition and onSizeChanged to lay it out again.
	 */
	private int popupMode;
	private int popupWidth;
	private int popupHeight;
	private Bounds popupAnchor;
	private app.popup.ChoicePopup infoPopup;
	private app.popup.ChoicePopup listPopup;
	private app.popup.ChoicePopup confirmPopup;
	private app.popup.ChoicePopup dialogPopup;
	private int primaryInset;
	private int secondaryInset;
	/**
	 * Height given to the main view and popups; computeViewHeight may make it smaller than the
	 * screen height by an inset.
	 */
	private int viewHeight;
	private boolean viewStarted = false;
	protected boolean pendingLayout = false;
	/**
	 * Holds PopupState entries for popups that were covered or queued; the top entry is shown
	 * again when the current popup is dismissed.
	 */
	private Stack popupStack = new Stack();
	private app.book.Database database;
	private long lastDrawTime;
	/**
	 * Each entry is cast to Updatable and updated after every handled touch and on every draw.
	 */
	private ArrayList pendingActions = new ArrayList();
	/**
	 * -1 means no value; applyConsentChoice passes any other value to showTutorialPrompt and then
	 * resets it.
	 */
	private int pendingConsentChoice = -1;
	private boolean pendingIosSetup = true;
	private boolean tutorialShown;

	/**
	 * Snapshot of a popup's mode, size, anchor and stickiness, enough for restorePopup to lay it
	 * out again.
	 */
	private class PopupState {
		Bounds anchor;
		int height;
		app.popup.PromoBase popup;
		boolean sticky;
		int mode;
		int width;
	}

	/**
	 * Maps a ChoicePopup button index to a PromoChoice: 0 gives YES, 1 gives NO and any other
	 * index gives THIRD.
	 */
	private class ChoiceAdapter implements app.popup.ChoicePopup.SelectionListener {
		private app.popup.DialogCallback callback;

		ChoiceAdapter(app.popup.DialogCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onItemSelected(int index) {
			app.popup.PromoChoice result = index == 0 ? app.popup.PromoChoice.YES : index == 1 ? app.popup.PromoChoice.NO : app.popup.PromoChoice.THIRD;
			this.callback.onChoice(result);
		}
	}

	/**
	 * Repeating task scheduled by initialize; it calls renderer.hide again while a full redraw is
	 * still requested and no draw has happened for over 200 ms.
	 */
	private class IdleCheckTask implements AdTask {
		IdleCheckTask() {
		}

		@Override
		public void execute() {
			if(closing && app.advert.AppHost.instance.currentTimeMillis() - lastDrawTime > 200) {
				renderer.hide();
			}
		}
	}

	/**
	 * Settings.load runs before the release and debug flags are set from isTablet, which leaves
	 * them opposite to each other. Registering in ScreenHolder.instance lets the callbacks here
	 * and other code reach this screen.
	 */
	public MainScreen(app.book.Database app, boolean isTablet) {
		super("Main");

		this.database = app;

		Settings.load();

		Settings.release = !isTablet;
		Settings.debug = isTablet;

		ScreenHolder.instance = this;
	}

	public void onStart2() {
	}

	public abstract void createDefaultView();

	public abstract app.settings.PreferencesBase getGameScreen();

	public abstract android.app.Activity getActivity();

	public abstract android.content.Context getContext();

	/**
	 * Pops the top saved state and shows its popup again with the same mode; mode 3 gets back its
	 * saved size and mode 4 its anchor. dismissPopup calls this only after clearing the current
	 * popup, so showPopupInternal stacks nothing again.
	 */
	private void restorePopup() {
		PopupState state = (PopupState) this.popupStack.pop();
		System.out.println("Restoring popup: " + state.popup);
		if(state.mode == 3) {
			showPopupInternal(state.popup, state.sticky, 3, -1, -1, state.width, state.height, null);
		} else if(state.mode == 4) {
			showPopupInternal(state.popup, state.sticky, 4, -1, -1, -1, -1, state.anchor);
		} else {
			showPopupInternal(state.popup, state.sticky, state.mode, -1, -1, -1, -1, null);
		}
	}

	/**
	 * Requests a full redraw: returns at once when one is already requested or no renderer is set,
	 * otherwise drops both partial targets so draw takes its full path.
	 */
	public void finishFrame() {
		if(this.closing || this.renderer == null) {
			return;
		}
		this.closing = true;
		this.pendingTarget = null;
		this.pendingTouchTarget = null;
		this.renderer.hide();
	}

	/**
	 * Centres the popup within width by viewHeight without adding left or top; with width 1000 and
	 * a 600-wide popup, x is 200.
	 */
	private void centerPopup() {
		int x = (this.width - this.popup.getWidth()) / 2;
		int y = (this.viewHeight - this.popup.getHeight()) / 2;
		this.popup.setPosition(x, y);
	}

	/**
	 * Shrinks a mode 3 popup to at most 98% of the view, keeping its saved aspect ratio when the
	 * width is capped. Example: saved 1000x500 on an 800-wide view caps width at 784, newHeight is
	 * 784 * 0.5 = 392, and if that fits under the height cap the popup becomes 784x392.
	 */
	private void fitPopupToScreen() {
		int width = Math.min(this.popupWidth, (int) (((double) this.width) * 0.98d));
		int height = Math.min(this.popupHeight, (int) (((double) this.viewHeight) * 0.98d));
		if(width < this.popupWidth) {
			int newHeight = (int) (((double) width) * (((double) this.popupHeight) / ((double) this.popupWidth)));
			if(newHeight > height) {
				width = (int) (((double) height) * (((double) this.popupWidth) / ((double) this.popupHeight)));
			} else {
				height = newHeight;
			}
		} else if(height < this.popupHeight) {
			int newWidth = (int) (((double) height) * (((double) this.popupWidth) / ((double) this.popupHeight)));
			if(newWidth > width) {
				width = (int) (((double) width) * (((double) this.popupHeight) / ((double) this.popupWidth)));
			} else {
				width = newWidth;
			}
		}
		this.popup.setSize(width, height);
	}

	/**
	 * Handles every two-pointer event from onTouch; a MOVE becomes a pinch TouchEvent carrying how
	 * much the distance between the pointers changed.
	 */
	private void handleMoveEvent(TouchEvent event) {
		// A non-move two-pointer event is turned into a release at the current position, marked
		// dispatched, and fed back through onTouch.
		if(event.getType() != TouchEventType.MOVE) {
			TouchEvent releaseEvent = new TouchEvent(event.getCurrentX(), event.getCurrentY());
			releaseEvent.setReleased(true);
			releaseEvent.setDispatched(true);
			onTouch(releaseEvent);
			return;
		}
		PointerEvent lastEvent = event.getTarget();
		// Nothing is sent unless the target PointerEvent is also a MOVE; equal squared distances
		// send nothing either.
		if(lastEvent.getType() != TouchEventType.MOVE) {
			return;
		}
		// Report how far the squared distances before and after the move differ
		int prevDiff = ((int) (Math.pow((double) (event.getPrevX() - lastEvent.getLastX()), 2.0d) + Math.pow((double) (event.getPrevY() - lastEvent.getLastY()), 2.0d)));
		int eventDiff = ((int) (Math.pow((double) (event.getCurrentX() - lastEvent.getX()), 2.0d) + Math.pow((double) (event.getCurrentY() - lastEvent.getY()), 2.0d)));
		if(prevDiff != eventDiff) {
			// Example: squared distances 100 before and 36 after give delta |6 - 10| = 4, and
			// since the distance shrank the first constructor argument is true.
			int delta = Math.abs((int) (Math.sqrt((double) eventDiff) - Math.sqrt((double) prevDiff)));
			if(prevDiff > eventDiff) {
				onTouch(new TouchEvent(true, delta, event.getCurrentX(), event.getCurrentY()));
			} else {
				onTouch(new TouchEvent(false, delta, event.getCurrentX(), event.getCurrentY()));
			}
		}
	}

	/**
	 * Places the popup an eighth of the width in from the left edge and centres it vertically in
	 * viewHeight; with left 0 and width 800, x is 100.
	 */
	private void positionSidePopup() {
		int x = this.left + (this.width / 8);
		int y = (this.viewHeight - this.popup.getHeight()) / 2;
		this.popup.setPosition(x, y);
	}

	/**
	 * Sizes a mode 2 popup to three quarters of the width and eight tenths of viewHeight; an
	 * 800x1000 view gives 600x800.
	 */
	private void sizeDefaultPopup() {
		int newWidth = (this.width * 3) / 4;
		int newHeight = (this.viewHeight * 8) / 10;
		this.popup.setSize(newWidth, newHeight);
	}

	/**
	 * Uses the full screen height when there is no primary inset, on tablets and on Android.
	 * Otherwise, while the main view is connected, subtracts primaryInset in portrait (height at
	 * least width) and secondaryInset in landscape; 800x1280 with primaryInset 100 gives 1180.
	 */
	private void computeViewHeight(int screenWidth, int screenHeight) {
		if(this.primaryInset == 0 || app.advert.AppHost.instance.getDisplay().isTablet() || app.advert.AppHost.instance.getPlatform() == Platform.ANDROID) {
			this.viewHeight = screenHeight;
			return;
		}
		int delta = 0;
		if(app.advert.AppHost.instance.getPlatform() == Platform.SWING) {
			if(isConnected()) {
				delta = screenHeight >= screenWidth ? this.primaryInset : this.secondaryInset;
			}
		} else if(screenHeight >= screenWidth) {
			if(isConnected()) {
				delta = this.primaryInset;
			}
		} else if(isConnected()) {
			delta = this.secondaryInset;
		}
		int newHeight = screenHeight - delta;
		if(this.viewHeight != newHeight) {
			this.viewHeight = newHeight;
		}
	}

	/**
	 * Asks through the shared yes/no dialog whether to start the game. The callback ignores the
	 * answer if gameView has been replaced since the dialog was shown.
	 */
	private void showTutorialPrompt(final int resId) {
		String message = Text.format(app.advert.StringIds.TUTORIAL_PROMPT, resId, true);
		String positive = app.advert.AppHost.instance.getString(app.advert.StringIds.YES);
		String negative = app.advert.AppHost.instance.getString(app.advert.StringIds.NO);
		final MainMenuScreen screen = this.gameView;
		ScreenHolder.instance.showYesNoDialog(message, null, positive, negative, false, new app.popup.DialogCallback() {
			@Override
			public void onChoice(app.popup.PromoChoice result) {
				if(MainScreen.this.gameView != screen) {
					return;
				}
				// YES sizes the game view to the full view and starts it from mainView; otherwise
				// a refusal is counted only when the game settings' versionCode is 33. Either
				// answer is logged.
				if(result == app.popup.PromoChoice.YES) {
					MainScreen.this.gameView.setSize(MainScreen.this.width, MainScreen.this.viewHeight);
					MainScreen.this.gameView.setPosition(0, 0);
					MainScreen.this.gameView.startGame(MainScreen.this.mainView);
				} else if(Settings.getAppGame().versionCode == 33) {
					((app.settings.GameSettings) MainScreen.this.getGameScreen()).incrementTutorialRefusals();
				}
				String loggedResult = result == app.popup.PromoChoice.YES ? "tutorial_prompt_yes" : "tutorial_prompt_no";
				app.advert.AppHost.instance.getCache().logGameEvent(loggedResult);
			}
		});
	}

	/**
	 * Saves the current popup and its layout on the stack before another one replaces it.
	 */
	private void pushPopup() {
		PopupState newState = new PopupState();
		newState.popup = this.popup;
		System.out.println("Stacking popup: " + newState.popup);
		newState.mode = this.popupMode;
		newState.width = this.popupWidth;
		newState.height = this.popupHeight;
		newState.anchor = this.popupAnchor;
		newState.sticky = this.popupSticky;
		this.popupStack.push(newState);
	}

	/**
	 * The prompt is shown only in demo mode and never when Debug.enabled is set.
	 */
	public void maybeShowTutorialPrompt(int resId) {
		if(!this.gameView.isDemoMode() || Debug.enabled) {
			return;
		}
		showTutorialPrompt(resId);
	}

	/**
	 * Chooses between a full and a partial redraw for a touched component, ignoring disabled ones
	 * and any call while a full redraw is requested. In strict mode components outside the main
	 * view are ignored, an open popup forces a full redraw, and so does a different target before
	 * the pending one is drawn. With nothing pending, a partial redraw is granted off Android,
	 * when no earlier target exists or when it is the same one; on Android, touching B after A was
	 * drawn partially gives a full redraw.
	 */
	public void dispatchTouchTarget(Component component) {
		if(!this.closing && component.isEnabled()) {
			if(strictPopupFlow) {
				if(isOwnedByMain(component)) {
					if(this.closing) {
						this.renderer.hide();
					} else {
						boolean shouldClose;
						if(this.popup == null) {
							if(this.pendingTouchTarget != null) {
								shouldClose = this.pendingTouchTarget != component;
							} else if(this.notAndroid || this.pendingTarget == null || this.pendingTarget == component) {
								shouldClose = false;
							} else {
								shouldClose = true;
							}
						} else {
							shouldClose = true;
						}
						if(shouldClose) {
							this.closing = true;
							this.pendingTouchTarget = null;
							this.pendingTarget = null;
							this.renderer.hide();
						} else if(this.pendingTouchTarget != component) {
							this.pendingTouchTarget = component;
							// Only a new target calls renderer.show; repeating the pending target
							// changes nothing.
							this.renderer.show();
						}
					}
				}
			} else if(isOwnedByMain(component)) {
				this.pendingTarget = null;
				this.pendingTouchTarget = null;
				this.closing = true;
				this.renderer.hide();
			}
		}
	}

	public void pushScreenData(Object data) {
		this.data = data;
	}

	/**
	 * True for the main view itself, and for a non-screen component whose nearest BaseScreen
	 * ancestor is the main view or which has none. Any other BaseScreen, even one inside the main
	 * view, gives false.
	 */
	private boolean isOwnedByMain(Component component) {
		if(this.mainView == component) {
			return true;
		}
		if(!(component instanceof BaseScreen)) {
			Component parent = component.getParent();
			while(parent != null && !(parent instanceof BaseScreen)) {
				parent = parent.getParent();
			}
			if(parent == null || this.mainView == parent) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers this screen with the renderer as its ElementVisitor; visit then forwards touch
	 * events to onTouch.
	 */
	public final void setRenderer(Screen renderer) {
		this.renderer = renderer;
		renderer.accept(this);
	}

	// Modes: 1 fills the view, 2 uses the default size, 3 a given size, 4 the anchor bounds
	private void showPopupInternal(app.popup.PromoBase popup2, boolean sticky, int mode, int xPos, int yPos, int width, int height, Bounds anchor) {
		if(popup2 == null) {
			System.out.println("ERROR: do not call setPopupView to popdown any popups");
			try {
				throw new Exception("Bad call");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// The main view is told it is hidden even when the new popup is only queued.
		if(this.mainView != null) {
			this.mainView.onHidden();
		}
		// A locked current popup stays on screen and the new one is queued on the stack, appearing
		// once the locked one is dismissed; otherwise the current popup is saved and replaced.
		if(this.popup != null) {
			if(this.popup.isLocked()) {
				PopupState newState = new PopupState();
				newState.popup = popup2;
				System.out.println("Stacking new popup: " + newState.popup);
				newState.mode = mode;
				newState.width = width;
				newState.height = height;
				newState.anchor = anchor;
				newState.sticky = sticky;
				this.popupStack.push(newState);
				return;
			}
			pushPopup();
		}
		this.popup = popup2;
		this.popupSticky = sticky;
		this.popupMode = mode;
		// Mode 3 records its size for fitPopupToScreen and restore. Mode 4 records its anchor for
		// setPosition, setSize and restore.
		if(mode == 1) {
			popup2.setSize(this.width, this.viewHeight);
			popup2.setPosition(this.left, this.top);
		} else if(mode == 2) {
			sizeDefaultPopup();
			positionSidePopup();
		} else if(mode == 3) {
			// Centres in the view offset by left and top; with left 0, width 1000 and a 600-wide
			// popup, x is 200.
			popup2.setSize(width, height);
			popup2.setPosition(this.left + ((this.width - width) / 2), this.top + ((this.viewHeight - height) / 2));
			this.popupWidth = width;
			this.popupHeight = height;
		} else if(mode == 4) {
			popup2.setSize(anchor.getWidth(), anchor.getHeight());
			popup2.setPosition(anchor.getX(), anchor.getY());
			this.popupAnchor = anchor;
		}
		finishFrame();
	}

	public void setGameView(MainMenuScreen view) {
		this.gameView = view;
	}

	/**
	 * Posts the work to the sound manager's queue. There it records that consent was handled, logs
	 * choice 2 as given and 3 as declined, with other values logging nothing, then shows a
	 * tutorial prompt if pendingConsentChoice holds a value.
	 */
	public void applyConsentChoice(final int choice) {
		app.advert.AppHost.instance.getSoundManager().post(new Runnable() {
			@Override
			public void run() {
				app.settings.GameSettings settings = (app.settings.GameSettings) MainScreen.this.getGameScreen();
				if(!settings.isIosConsentDealtWith()) {
					settings.setIosConsentDealtWith(true);
				}
				if(choice == 2) {
					app.advert.AppHost.instance.getCache().logGameEvent("ios_consent_given");
				} else if(choice == 3) {
					app.advert.AppHost.instance.getCache().logGameEvent("ios_consent_declined");
				}
				if(MainScreen.this.pendingConsentChoice != -1) {
					MainScreen.this.showTutorialPrompt(MainScreen.this.pendingConsentChoice);
					MainScreen.this.pendingConsentChoice = -1;
				}
			}
		});
	}

	/**
	 * Sticky mode 2 popup, sized by sizeDefaultPopup and placed by positionSidePopup; sticky
	 * popups receive every touch, so touches outside never dismiss them.
	 */
	public void showCenteredPopup(app.popup.PromoBase popup) {
		showPopupInternal(popup, true, 2, -1, -1, -1, -1, null);
	}

	/**
	 * listPopup, infoPopup, confirmPopup and dialogPopup are single shared instances, so each show
	 * call overwrites the text and listener of any earlier use.
	 */
	public void showMessage(int resId) {
		this.listPopup.setTextResId(resId);
		this.listPopup.setDismissOnTouch(false);
		this.listPopup.setListener(null);
		showCenteredPopup(this.listPopup);
	}

	/**
	 * Any item choice reaches the callback as YES.
	 */
	public void showCheckboxList(int stringId, final app.popup.DialogCallback callback, boolean canDismiss) {
		this.listPopup.setTextResId(stringId);
		this.listPopup.setDismissOnTouch(canDismiss);
		this.listPopup.setListener(new app.popup.ChoicePopup.SelectionListener() {
			@Override
			public void onItemSelected(int whichButton) {
				callback.onChoice(app.popup.PromoChoice.YES);
			}
		});
		showCenteredPopup(this.listPopup);
	}

	/**
	 * Fills all three item labels of dialogPopup, which ChoiceAdapter maps to YES, NO and THIRD in
	 * that order.
	 */
	public void showDialog(String message, String badge, String positiveText, String neutralText, String negativeText, boolean dismissable, app.popup.DialogCallback callback) {
		this.dialogPopup.setItemLabel(0, positiveText);
		this.dialogPopup.setItemLabel(1, neutralText);
		this.dialogPopup.setItemLabel(2, negativeText);
		this.dialogPopup.setDismissable(dismissable);
		this.dialogPopup.setDismissOnTouch(false);
		this.dialogPopup.setListener(new ChoiceAdapter(callback));
		this.dialogPopup.setBadgeText(badge);
		this.dialogPopup.setText(message);
		showCenteredPopup(this.dialogPopup);
	}

	public void showFullscreenPopup(app.popup.PromoBase popup) {
		showPopupInternal(popup, true, 1, -1, -1, -1, -1, null);
	}

	public void showInfoDialog(String message, app.popup.DialogCallback callback) {
		showSelectionDialog(message, callback, Placement.DYNAMIC);
	}

	/**
	 * Like showYesNoDialog, but with the standard YES and NO labels, no badge and text from a
	 * resource id.
	 */
	public void showListPopup(int resId, app.popup.DialogCallback callback) {
		this.confirmPopup.setItemLevel(0, app.advert.StringIds.YES);
		this.confirmPopup.setItemLevel(1, app.advert.StringIds.NO);
		this.confirmPopup.setDismissable(false);
		this.confirmPopup.setDismissOnTouch(false);
		this.confirmPopup.setListener(new ChoiceAdapter(callback));
		this.confirmPopup.setBadgeText(null);
		this.confirmPopup.setAlignment(Placement.DYNAMIC);
		this.confirmPopup.setTextResId(resId);
		showCenteredPopup(this.confirmPopup);
	}

	public void showMessage(String message) {
		this.listPopup.setText(message);
		this.listPopup.setDismissOnTouch(false);
		this.listPopup.setListener(null);
		showCenteredPopup(this.listPopup);
	}

	public void showOptionsList(int resId, app.popup.ChoicePopup.SelectionListener listener) {
		this.listPopup.setTextResId(resId);
		this.listPopup.setDismissOnTouch(true);
		this.listPopup.setListener(listener);
		showCenteredPopup(this.listPopup);
	}

	/**
	 * Sticky mode 4: the popup takes the anchor's size and position and keeps them through later
	 * size and position changes.
	 */
	public void showPopupAnchoredTo(app.popup.PromoBase popup, Bounds anchor) {
		showPopupInternal(popup, true, 4, -1, -1, -1, -1, anchor);
	}

	/**
	 * Non-sticky mode 3 popup of the given size, centred in the view.
	 */
	public void showPopupAtPosition(app.popup.PromoBase popup, int width, int height) {
		showPopupInternal(popup, false, 3, this.left, this.top, width, height, null);
	}

	public void showPopupSized(app.popup.PromoBase popup, int width, int height) {
		showPopupInternal(popup, true, 3, -1, -1, width, height, null);
	}

	public void showSelectionDialog(String message, app.popup.DialogCallback callback, Placement alignment) {
		this.confirmPopup.setAlignment(alignment);
		this.confirmPopup.setItemLevel(0, app.advert.StringIds.YES);
		this.confirmPopup.setItemLevel(1, app.advert.StringIds.NO);
		this.confirmPopup.setDismissable(false);
		this.confirmPopup.setListener(new ChoiceAdapter(callback));
		this.confirmPopup.setBadgeText(null);
		this.confirmPopup.setText(message);
		showCenteredPopup(this.confirmPopup);
	}

	/**
	 * Any change of view first dismisses popups. A null view falls back to the default view or,
	 * before any game view exists, calls createDefaultView and onStart2. Each switch clears both
	 * partial targets, requests a layout and starts the view through startMainView.
	 */
	public void setMainView(BaseScreen view) {
		if(view != this.mainView) {
			dismissPopups();
			if(view == null) {
				if(this.gameView == null) {
					createDefaultView();
					onStart2();
				} else {
					this.previousView = this.mainView;
					this.mainView = getDefaultView();
					app.advert.AppHost.instance.getCache().trackScreen(this.mainView.getName());
				}
			} else {
				this.previousView = this.mainView;
				this.mainView = view;
				app.advert.AppHost.instance.getCache().trackScreen(this.mainView.getName());
			}
			this.pendingTouchTarget = null;
			this.pendingTarget = null;
			this.pendingLayout = true;
			startMainView();
		}
	}

	/**
	 * Shows infoPopup, which initialize makes non-dismissable, as a non-sticky mode 2 popup; the
	 * animation starts only for a non-zero id.
	 */
	public void showLoadingPopup(int resId, int animationResId) {
		this.infoPopup.setTextResId(resId);
		this.infoPopup.setDismissOnTouch(false);
		this.infoPopup.setListener(null);
		if(animationResId != 0) {
			this.infoPopup.startAnimation(animationResId);
		}
		showTransientPopup(this.infoPopup);
	}

	public void showThreeChoiceDialog(String message, String negativeText, boolean dismissable, app.popup.DialogCallback callback) {
		this.dialogPopup.setItemLevel(0, app.advert.StringIds.YES);
		this.dialogPopup.setItemLevel(1, app.advert.StringIds.NO);
		this.dialogPopup.setItemLabel(2, negativeText);
		this.dialogPopup.setDismissable(dismissable);
		this.dialogPopup.setDismissOnTouch(false);
		this.dialogPopup.setListener(new ChoiceAdapter(callback));
		this.dialogPopup.setBadgeText(null);
		this.dialogPopup.setText(message);
		showCenteredPopup(this.dialogPopup);
	}

	/**
	 * Non-sticky, so a release outside the popup dismisses it.
	 */
	public void showTransientPopup(app.popup.PromoBase popup) {
		showPopupInternal(popup, false, 2, -1, -1, -1, -1, null);
	}

	public final Component getPopup() {
		return this.popup;
	}

	public final Screen getRenderer() {
		return this.renderer;
	}

	@Override
	public void setPosition(int x, int y) {
		// Does nothing until both dimensions are known; then moves the main view with this screen
		// and places the popup again by its mode.
		if(!(this.width == 0 || this.height == 0)) {
			super.setPosition(x, y);
			if(this.mainView != null) {
				this.mainView.setPosition(x, y);
			}
			if(this.popup != null) {
				if(this.popupMode == 1) {
					this.popup.setPosition(x, y);
				} else if(this.popupMode == 2) {
					positionSidePopup();
				} else if(this.popupMode == 3) {
					centerPopup();
				} else if(this.popupMode == 4) {
					this.popup.setPosition(this.popupAnchor.getX(), this.popupAnchor.getY());
				}
			}
		}
	}

	/**
	 * Non-sticky full-view popup: touches inside go to it and a release outside dismisses it.
	 */
	public void showBackgroundPopup(app.popup.PromoBase popup) {
		showPopupInternal(popup, false, 1, -1, -1, -1, -1, null);
	}

	public void showYesNoDialog(String message, String badge, String positiveText, String negativeText, boolean dismissable, app.popup.DialogCallback callback) {
		this.confirmPopup.setItemLabel(0, positiveText);
		this.confirmPopup.setItemLabel(1, negativeText);
		this.confirmPopup.setDismissable(dismissable);
		this.confirmPopup.setDismissOnTouch(false);
		this.confirmPopup.setListener(new ChoiceAdapter(callback));
		this.confirmPopup.setBadgeText(badge);
		this.confirmPopup.setAlignment(Placement.DYNAMIC);
		this.confirmPopup.setText(message);
		showCenteredPopup(this.confirmPopup);
	}

	/**
	 * Makes the menu the game, main and default view at once, so a later setMainView(null) returns
	 * to it. A promo is tried only if the what's-new view has not been shown and ads are allowed.
	 */
	public void startGameView(MainMenuScreen mainMenu) {
		this.pendingLayout = true;
		this.gameView = mainMenu;
		this.mainView = mainMenu;
		this.defaultView = mainMenu;
		if(!app.review.WhatsNewView.isShown() && app.advert.AppHost.instance.getConfig().canShowAds()) {
			this.manager.tryShowPromo(false);
		}
		app.advert.AppHost.instance.getCache().trackScreen(this.mainView.getName());
	}

	public BaseScreen getMainView() {
		return this.mainView;
	}

	public TouchEvent getLastInputEvent() {
		return this.lastInputEvent;
	}

	public BaseScreen getPreviousView() {
		return this.previousView;
	}

	public MainMenuScreen getGameView() {
		return this.gameView;
	}

	private final app.graphics.AnimationData animationData = new app.graphics.AnimationData();

	/**
	 * Frame layouts of the scene animations.
	 */
	public app.graphics.AnimationData getAnimationData() {
		return animationData;
	}

	/**
	 * With versionCode 33 the default view, cast to MainMenuScreen, is returned instead of
	 * gameView.
	 */
	public MainMenuScreen getActiveGameView() {
		return Settings.getAppSettings().versionCode == 33 ? (MainMenuScreen) this.defaultView : this.gameView;
	}

	public Object getData() {
		return this.data;
	}

	@Override
	public void visit(TouchEvent event) {
		onTouch(event);
	}

	/**
	 * Events less than 350 ms after lastEventTime are dropped, though still stored as
	 * lastInputEvent. lastEventTime is set only by startMainView and the first draw after it, not
	 * per event, so a touch 200 ms after that draw is ignored. Two-pointer events skip this check.
	 */
	@Override
	public void onTouch(TouchEvent event) {
		boolean wasClosing = this.closing;
		if(event.getPointerCount() == 2) {
			handleMoveEvent(event);
			return;
		}
		event.setEventTime(app.advert.AppHost.instance.currentTimeMillis());
		this.lastInputEvent = event;
		long timeDiff = event.getEventTime() - this.lastEventTime;
		if(timeDiff >= 0 && timeDiff < 350) {
			return;
		}
		if(this.popup != null) {
			// While a ChoicePopup animates, a touch dismisses it and goes to the main view;
			// otherwise a sticky popup, or one containing the touch, takes the event.
			if(!(this.popup instanceof app.popup.ChoicePopup) || !((app.popup.ChoicePopup) this.popup).isAnimating()) {
				if(this.popupSticky || this.popup.contains(event)) {
					this.popup.onTouch(event);
				} else if(!this.popupSticky && event.isReleaseEvent()) {
					dismissPopup(this.popup);
				}
			} else {
				dismissPopup(this.popup);
				this.mainView.onTouch(event);
			}
		} else {
			this.mainView.onTouch(event);
		}
		if(this.pendingActions.size() > 0) {
			Iterator it = this.pendingActions.iterator();
			while(it.hasNext()) {
				((Updatable) it.next()).update();
			}
		}
		// A full redraw requested both before and after this touch calls renderer.hide again;
		// otherwise a release requests one through finishFrame.
		if(wasClosing && this.closing) {
			this.renderer.hide();
		} else if(event.isReleased()) {
			finishFrame();
		}
	}

	public app.book.Database getApp() {
		return this.database;
	}

	public BaseScreen getDefaultView() {
		return this.defaultView;
	}

	/**
	 * Compares the stored version name with the current one to decide on the what's-new view, then
	 * builds the paint and shared popups and starts the idle check. With no stored version the
	 * version is saved and showAgain stays false. A changed version sets showWhatsNew and stores
	 * showAgain as true only when a message exists. The same version reuses the stored flag,
	 * default true, only when a message exists.
	 */
	public void initialize() {
		this.notAndroid = app.advert.AppHost.instance.getPlatform() != Platform.ANDROID;
		String newMessage = app.advert.AppHost.instance.getString(app.advert.StringIds.WHATS_NEW_MESSAGE);
		String currentVersion = Settings.getAppSettings().versionName;
		boolean showAgain = false;
		SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
		String prefsKey = app.settings.PreferencesBase.getSettingsPrefix();
		String lastCheckedVersion = prefs.getString(prefsKey + "newMessage.versionName", null);
		this.firstRun = isMissing(lastCheckedVersion);
		app.advert.AppHost.instance.initStorage();
		// An empty message counts as absent.
		if(newMessage == null || newMessage.length() <= 0) {
			newMessage = null;
		}
		if(lastCheckedVersion == null) {
			prefs.putString(prefsKey + "newMessage.versionName", currentVersion);
			prefs.saveBoolean(prefsKey + "newMessage.showAgain", false);
		} else if(!currentVersion.equals(lastCheckedVersion)) {
			if(newMessage != null) {
				showAgain = true;
			}
			Settings.showWhatsNew = true;
			prefs.putString(prefsKey + "newMessage.versionName", currentVersion);
			prefs.saveBoolean(prefsKey + "newMessage.showAgain", showAgain);
		} else if(newMessage != null) {
			showAgain = prefs.getBoolean(prefsKey + "newMessage.showAgain", true);
		}
		Settings.hasSwitchedDictionary = prefs.getBoolean(prefsKey + "has_switched_dictionary", false);
		this.manager = new PromoManager();
		// WhatsNewView.isShown keeps the what's-new view from replacing the main view more than
		// once.
		if(showAgain && !app.review.WhatsNewView.isShown()) {
			this.mainView = new app.review.WhatsNewView(this, newMessage, currentVersion);
			app.advert.AppHost.instance.getCache().trackScreen(Settings.getAppSettings().prefix + "_WhatsNew");
			app.review.WhatsNewView.setShown(true);
		}
		String languageCode = app.advert.AppHost.instance.getLanguage();
		String countryCode = app.advert.AppHost.instance.getCountryCode();
		PrintStream printStream = System.out;
		printStream.println("Device Name: " + app.advert.AppHost.instance.getAppName());
		printStream.println("Device LangCode: " + languageCode + " & CountryCode: " + countryCode);
		this.background = app.advert.AppHost.instance.createPaint();
		this.background.setColor(app.advert.AppHost.instance.createRect(75, 0, 0, 0));
		this.background.setPaintStyle(PaintStyle.FILL);
		this.listPopup = new app.popup.ChoicePopup(this, 0, true, false, null);
		this.listPopup.setOutsideTouchable(true);
		this.infoPopup = new app.popup.ChoicePopup(this, 0, true, false, null);
		this.infoPopup.setDismissable(false);
		// The show methods fill items 0 and 1 of confirmPopup and items 0 to 2 of dialogPopup.
		this.confirmPopup = new app.popup.ChoicePopup(this, 2, false, true, null);
		this.dialogPopup = new app.popup.ChoicePopup(this, 3, false, true, null);
		IdleCheckTask idleTask = new IdleCheckTask();
		app.advert.AppHost.instance.scheduleRepeating(idleTask, 200, true);
	}

	public PromoManager getManager() {
		return this.manager;
	}

	/**
	 * Ends typing on the main view, which hides its on-screen keyboard.
	 */
	public void hideKeyboard() {
		if(this.mainView instanceof app.input.ScreenLifecycle) {
			((app.input.ScreenLifecycle) this.mainView).onHide();
		}
	}

	/**
	 * Requests a full redraw plus a layout, so the next draw replays setSize and setPosition with
	 * the current bounds.
	 */
	public void refreshLayout() {
		finishFrame();
		this.pendingLayout = true;
	}

	/**
	 * Same as refreshLayout, but only for components owned by the main view.
	 */
	public void refreshIfOwned(Component component) {
		if(isOwnedByMain(component)) {
			finishFrame();
			this.pendingLayout = true;
		}
	}

	public void redrawFrame() {
		draw(this.renderer);
	}

	/** A view could not draw a picture it needs (not loaded); noted in debug builds only. */
	public void reportError() {
		if (Debug.enabled) {
			System.err.println("MainScreen: a picture to draw is not loaded");
		}
	}

	@Override
	public boolean isConnected() {
		return this.mainView != null && this.mainView.isConnected();
	}

	/**
	 * False only when a main view exists and a partial redraw target is pending with no full
	 * redraw or layout requested.
	 */
	public boolean isInputBlocked() {
		return this.mainView == null || this.pendingTouchTarget == null || this.closing || this.pendingLayout;
	}

	public boolean isMissing(String str) {
		return str == null;
	}

	public boolean isPopupSticky() {
		return this.popupSticky;
	}

	/**
	 * The full path clears the pending targets and closing, and applies a pending layout by
	 * replaying setSize and setPosition with the current bounds. The partial path draws only
	 * pendingTouchTarget and records it as pendingTarget for dispatchTouchTarget to compare
	 * against.
	 */
	@Override
	public void draw(Renderer renderer2) {
		if(this.mainView != null) {
			if(this.pendingTouchTarget == null || this.closing || this.pendingLayout) {
				this.pendingTouchTarget = null;
				this.pendingTarget = null;
				this.closing = false;
				if(this.pendingLayout) {
					this.pendingLayout = false;
					setSize(this.width, this.height);
					setPosition(this.left, this.top);
				}
				this.mainView.draw(renderer2);
			} else {
				if(this.pendingTouchTarget.isVisible()) {
					this.mainView.drawChild(renderer2, this.pendingTouchTarget);
				}
				if(this.pendingTouchTarget != null) {
					this.pendingTouchTarget.draw(renderer2);
					this.pendingTarget = this.pendingTouchTarget;
					this.pendingTouchTarget = null;
				}
			}
		}
		// Pending actions update on every draw, even with no main view.
		for(int i = 0; i < this.pendingActions.size(); i++) {
			((Updatable) this.pendingActions.get(i)).update();
		}
		if(this.popup != null) {
			// The dim rectangle covers the whole screen behind the popup, except while a
			// ChoicePopup animates.
			if(!(this.popup instanceof app.popup.ChoicePopup) || !((app.popup.ChoicePopup) this.popup).isAnimating()) {
				renderer2.drawRect(this.left, this.top, this.width, this.height, this.background);
			}
			this.popup.draw(renderer2);
		}
		// The first draw after startMainView sets lastEventTime, which starts the 350 ms window in
		// onTouch.
		if(this.needsTimeReset) {
			this.needsTimeReset = false;
			this.lastEventTime = app.advert.AppHost.instance.currentTimeMillis();
		}
		// On iOS the first draw starts a timer task calling refreshLayout; clearing
		// pendingIosSetup keeps this to one time.
		if(this.pendingIosSetup && app.advert.AppHost.instance.getPlatform() == Platform.IOS) {
			this.pendingIosSetup = false;
			app.advert.AppHost.instance.startTimer(new AdTask() {
				@Override
				public void execute() {
					ScreenHolder.instance.refreshLayout();
				}
			}, 300, true);
		}
		// IdleCheckTask measures the time since this value.
		this.lastDrawTime = app.advert.AppHost.instance.currentTimeMillis();
	}

	/**
	 * dismissPopups also calls onStop on the main view; onResume starts it again through
	 * startMainView.
	 */
	public void onPause() {
		dismissPopups();
	}

	public void onResume() {
		startMainView();
	}

	/**
	 * Stops the main view, then, only when popups are stacked and the current one is not locked,
	 * clears the stack and dismisses the current popup. With an empty stack a single open popup
	 * stays.
	 */
	public void dismissPopups() {
		if(this.mainView != null) {
			this.mainView.onStop();
		}
		if(this.popupStack.size() > 0 && !this.popup.isLocked()) {
			if(this.mainView != null) {
				this.mainView.onShown();
			}
			this.popupStack.clear();
			this.popupSticky = false;
			dismissCurrentPopup();
		}
	}

	public void dismissCurrentPopup() {
		if(this.popup == null) {
			return;
		}
		dismissPopup(this.popup);
	}

	/**
	 * A null argument prints a stack trace and falls back to the current popup. The main view is
	 * told it is shown in every case. Dismissing the current popup brings back the top stacked
	 * one; dismissing a covered or queued one removes its first stack entry.
	 */
	public void dismissPopup(Component popup2) {
		if(popup2 == null) {
			System.out.println("ERROR: do not call popdownPopupView passing in null");
			try {
				throw new Exception("Bad call");
			} catch(Exception e) {
				e.printStackTrace();
				popup2 = this.popup;
			}
		}
		if(this.mainView != null) {
			this.mainView.onShown();
		}
		if(this.popup == popup2) {
			this.popupSticky = false;
			this.popup = null;
			if(this.popupStack.size() > 0) {
				restorePopup();
			}
		} else if(this.popupStack.size() > 0) {
			int i = 0;
			while(true) {
				if(i >= this.popupStack.size()) {
					i = -1;
					break;
				} else if(((PopupState) this.popupStack.get(i)).popup == popup2) {
					break;
				} else {
					i++;
				}
			}
			if(i != -1) {
				this.popupStack.remove(i);
			}
		}
	}

	/**
	 * Resets lastEventTime to the last input's time, or 0; only once the screen has a size does it
	 * start the main view, arm the time reset for the next draw and request a full redraw.
	 */
	public void startMainView() {
		this.lastEventTime = this.lastInputEvent != null ? this.lastInputEvent.getEventTime() : 0;
		if(this.mainView != null && this.width > 0 && this.height > 0) {
			this.viewStarted = true;
			this.mainView.onStart();
			this.needsTimeReset = true;
			finishFrame();
		}
	}

	/**
	 * BACK dismisses the current popup but still goes to the main view, whose answer is returned.
	 */
	@Override
	public boolean onKeyPressed(SoftKey key) {
		if(key == SoftKey.BACK) {
			dismissCurrentPopup();
		}
		return this.mainView.onKeyPressed(key);
	}

	/**
	 * Zero sizes are ignored. viewHeight is computed first so the main view and popups get the
	 * reduced height, and the main view starts here if it has not yet. Mode 3 popups are refitted,
	 * and pendingLayout is cleared since sizes are already applied.
	 */
	@Override
	public void onSizeChanged(int width, int height) {
		if(!(width == 0 || height == 0)) {
			computeViewHeight(width, height);
			if(!this.viewStarted && this.mainView != null) {
				this.viewStarted = true;
				this.mainView.onStart();
			}
			super.onSizeChanged(width, height);
			if(this.mainView != null) {
				this.mainView.setSize(width, this.viewHeight);
			}
			if(this.popup != null) {
				if(this.popupMode == 1) {
					this.popup.setSize(width, this.viewHeight);
				} else if(this.popupMode == 2) {
					sizeDefaultPopup();
				} else if(this.popupMode == 3) {
					fitPopupToScreen();
				} else if(this.popupMode == 4) {
					this.popup.setSize(this.popupAnchor.getWidth(), this.popupAnchor.getHeight());
				}
			}
			this.pendingLayout = false;
		}
	}

	/**
	 * Runs only with Settings.debug set and once the ad config is initialised; tutorialShown is
	 * set only then, so earlier calls retry later. Before consent is dealt with, versionCodes 25,
	 * 7, 31 and 27 show an interstitial directly, others a consent popup whose button shows it;
	 * afterwards applyConsentChoice gets the ad version.
	 */
	public void maybeShowTutorial() {
		app.settings.GameSettings settings = (app.settings.GameSettings) getGameScreen();
		if(Settings.debug && !this.tutorialShown) {
			AdvertHandler adConsent = app.advert.AppHost.instance.getConfig();
			if(adConsent.isInitialised()) {
				if(!settings.isIosConsentDealtWith()) {
					int i = Settings.getAppSettings().versionCode;
					if(i == 25 || i == 7 || i == 31 || i == 27) {
						app.advert.AppHost.instance.getConfig().showInterstitialAd();
					} else {
						String line1 = app.advert.AppHost.instance.getString(app.advert.StringIds.CONSENT_INTRO);
						String line2 = app.advert.AppHost.instance.getString(app.advert.StringIds.CONSENT_BODY);
						String line3 = app.advert.AppHost.instance.getString(app.advert.StringIds.CONSENT_DETAILS);
						String line4 = app.advert.AppHost.instance.getString(app.advert.StringIds.CONSENT_FOOTER);
						String presentableName = app.advert.AppHost.instance.getString(app.advert.StringIds.CONSENT_NAME);
						// Joins four strings into one text, with "123" in the second replaced by
						// the consent name.
						StringBuffer textBuffer = new StringBuffer().append(line1).append(", ")
								.append(line2.replace("123", presentableName)).append(". ").append(line3).append(". ")
								.append(line4).append(".");
						app.popup.ChoicePopup adPopup = new app.popup.ChoicePopup(this, 1, true, false, null);
						adPopup.setText(textBuffer.toString());
						adPopup.setDismissOnTouch(true);
						adPopup.setItemLevel(0, app.advert.StringIds.CONSENT_BUTTON);
						adPopup.setListener(new app.popup.ChoicePopup.SelectionListener() {
							@Override
							public void onItemSelected(int whichButton) {
								app.advert.AppHost.instance.getConfig().showInterstitialAd();
							}
						});
						ScreenHolder.instance.showCenteredPopup(adPopup);
					}
				} else {
					applyConsentChoice(adConsent.getAdVersion());
				}
				this.tutorialShown = true;
			}
		}
	}
}
