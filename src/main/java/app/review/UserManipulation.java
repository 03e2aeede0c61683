/*
 * Shows and edits a user's name and e-mail using an integer mode: mode 1 shows the stored values
 * as labels, while modes 2 and 3 show text fields fed by an on-screen keyboard through a shared
 * InputRouter. loadUser binds a ConnectionInfo record and resets to mode 1, and updateVisibility
 * maps the mode and the host's remote-account flag to what is shown. Since several methods read
 * user2, loadUser must run before onStart or any click. Save sends a UserIdentificationMessage
 * through the app's Database, as a new user in mode 3 or an update otherwise; delete asks for
 * confirmation before logging out and clearing local details. Back in an edit mode restores the
 * values from user2 instead of leaving.
 */
package app.review;

import app.advert.Action;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.ConnectionInfo;
import app.book.Database;
import app.book.IdentificationManager;
import app.config.AppSettings;
import app.settings.Settings;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.ClickListener;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextField;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.input.KeyboardPanel;
import app.input.InputRouter;
import app.lang.LangOptions;
import app.lang.LanguageManager;
import messages.UserIdentificationMessage;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.settings.GameSettings;
import app.text.TextUtil;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;

/*
	UserManipulation is the screen for the user's name and e-mail.

	It shows the stored details, switches to input fields for entering them,
    sends them to the server, can e-mail them, delete the user or sign out.
*/
public class UserManipulation extends GameScreen implements ClickListener {
    /**
     * The record being shown. Its password field holds the e-mail value. A userId of 0 picks the
     * header status text in mode 1 and disables the view-mode button.
     */
    private ConnectionInfo user2;
    /**
     * 1 shows the stored details. 3 is entered through editModeButton and saves as a new user. 2
     * is entered through viewModeButton and saves as an update.
     */
    private int mode;
    private GameSettings host;
    private TextLabel signOutButton;
    private TextLabel deleteButton;
    private TextLabel editModeButton;
    private TextLabel viewModeButton;
    private TextLabel emailButton;
    private TextLabel saveButton;
    private TextLabel2 userNameLabel;
    private TextLabel2 userEmailLabel;
    private TextLabel2 statusLabel;
    /**
     * The on-screen keyboard; it is visible only between onShow and onHide.
     */
    private KeyboardPanel languageSelector;
    /**
     * Shared by the keyboard and both text fields. clearTarget is called after most actions, so no
     * field keeps receiving keys.
     */
    private InputRouter languageAdapter;
    private TextField nameField;
    private TextField emailField;
    private LinearLayoutPanel rootLayout2;
    private Canvas2 backgroundView;
    /**
     * The app's Database from ScreenHolder. It sends both request types and is disabled on
     * sign-out.
     */
    private Database messageSender;

    public UserManipulation(GameSettings host) {
        super("UserManipulation", null);
        this.host = host;
        this.signOutButton = new TextLabel(this, StringIds.SIGN_OUT, this);
        this.signOutButton.setWrapping(true);
        this.deleteButton = new TextLabel(this, StringIds.DELETE_LABEL, this);
        this.deleteButton.setWrapping(true);
        this.editModeButton = new TextLabel(this, StringIds.EDIT_LABEL, this);
        this.editModeButton.setWrapping(true);
        this.viewModeButton = new TextLabel(this, StringIds.VIEW_LABEL, this);
        this.viewModeButton.setWrapping(true);
        this.emailButton = new TextLabel(this, StringIds.EMAIL_BUTTON_LABEL, this);
        this.emailButton.setWrapping(true);
        this.saveButton = new TextLabel(this, StringIds.SAVE_LABEL, this);
        this.saveButton.setWrapping(true);
        this.userNameLabel = new TextLabel2(this);
        this.userNameLabel.setShrinkToFit(true);
        this.userNameLabel.setBackgroundColor(null);
        this.userNameLabel.setOutline(true, 0.15D);
        Placement placement = Placement.LEFT;
        this.userNameLabel.setAlignment(placement);
        this.userEmailLabel = new TextLabel2(this);
        this.userEmailLabel.setShrinkToFit(true);
        this.userEmailLabel.setBackgroundColor(null);
        this.userEmailLabel.setAlignment(null);
        this.userEmailLabel.setOutline(true, 0.15D);
        this.userEmailLabel.setAlignment(placement);
        this.statusLabel = new TextLabel2(this);
        this.statusLabel.setHyphenation(false);
        this.statusLabel.setAutoSize(true);
        this.statusLabel.setShrinkToFit(true);
        this.languageSelector = new KeyboardPanel(this);
        this.languageSelector.setBackgroundColor(ColorName.DEFAULT);
        this.languageSelector.setVisible(false);
        // The LangOptions flags are static. skipFallback is set only around resolving the current
        // language's name and reset right after; allowDefault is left false.
        LangOptions.skipFallback = true;
        LangOptions.allowDefault = false;
        // Sets "en" when no current language spec exists, before the spec's layout is read a few
        // lines below.
        if (LanguageManager.getInstance().getCurrentSpec() == null) {
            LanguageManager.getInstance().setLangCode("en");
        }

        this.languageSelector.setText(LangOptions.resolve(LanguageManager.currentLangCode()));
        LangOptions.skipFallback = false;
        this.languageAdapter = new InputRouter(this);
        this.languageSelector.setRouter(this.languageAdapter);
        this.languageSelector.setLayout(LanguageManager.getInstance().getCurrentSpec().getLayout());
        // Both fields share languageAdapter, so keyboard input goes to whichever field the router
        // currently targets.
        this.nameField = new TextField(this, this.languageAdapter);
        this.emailField = new TextField(this, this.languageAdapter);
        DeviceInfo device = AppHost.instance.getDisplay();
        int gap = device.scale(device.isTablet() ? 8 : 5);
        int flexMedium = 30;
        int flexLarge = 70;
        LinearLayoutPanel nameRow = new LinearLayoutPanel(this, false);
        TextLabel2 nameLabel = new TextLabel2(this);
        nameLabel.setTextResId(StringIds.NAME_LABEL);
        nameLabel.setShrinkToFit(true);
        nameLabel.setBackgroundColor(null);
        nameLabel.setAlignment(placement);
        // The display label and the text field share the row after the caption; updateVisibility
        // shows only one of the two for each mode.
        nameRow.addChild(nameLabel, flexMedium, 1);
        nameRow.addChild(this.userNameLabel, flexLarge, 1);
        nameRow.addChild(this.nameField, flexLarge, 1);
        nameRow.setSpacing(gap);
        nameRow.setPaddingStart(gap);
        LinearLayoutPanel emailRow = new LinearLayoutPanel(this, false);
        TextLabel2 emailLabel = new TextLabel2(this);
        emailLabel.setTextResId(StringIds.EMAIL_FIELD_LABEL);
        emailLabel.setShrinkToFit(true);
        emailLabel.setBackgroundColor(null);
        emailLabel.setAlignment(placement);
        emailRow.addChild(emailLabel, flexMedium, 1);
        emailRow.addChild(this.userEmailLabel, flexLarge, 1);
        emailRow.addChild(this.emailField, flexLarge, 1);
        emailRow.setSpacing(gap);
        emailRow.setPaddingStart(gap);
        LinearLayoutPanel fieldsPanel = new LinearLayoutPanel(this, true);
        fieldsPanel.addChild(nameRow, 50, 1);
        fieldsPanel.addChild(emailRow, 50, 1);
        fieldsPanel.setSpacing(gap * 2);
        // All six buttons share one row; updateVisibility hides those that do not apply to the
        // current mode.
        TextLabel[] buttons = new TextLabel[]{this.editModeButton, this.viewModeButton, this.deleteButton, this.signOutButton, this.emailButton, this.saveButton};
        ButtonRow buttonRow = new ButtonRow(this, buttons);
        this.rootLayout2 = new LinearLayoutPanel(this, true);
        this.rootLayout2.setBackgroundColor(ColorName.DEFAULT);
        this.rootLayout2.addChild(this.statusLabel, 100, 3);
        this.rootLayout2.addChild(fieldsPanel, device.isTablet() ? 160 : 100, 2);
        this.rootLayout2.addChild(new ColoredPanel(this), 1, 1);
        // Keyboard size is 300 on tablets, 250 on large phones and 180 otherwise.
        this.rootLayout2.addChild(this.languageSelector, device.isTablet() ? 300 : device.screenSize == DeviceInfo.ScreenSize.LARGE_PHONE ? 250 : 180, 2);
        this.rootLayout2.addChild(buttonRow, 80, 2);
        fieldsPanel.setSpacing(gap);
        // A fill paint in the default color; draw uses it to cover the whole screen before the
        // children paint.
        this.backgroundView = AppHost.instance.createPaint();
        this.backgroundView.setColor(ColorName.DEFAULT);
        this.backgroundView.setPaintStyle(PaintStyle.FILL);
        this.messageSender = ScreenHolder.instance.getApp();
        this.setContent(this.rootLayout2);
    }

    /**
     * Mode 1 shows the stored details as labels, and its status text depends on user2.userId, so
     * user2 must be set first. Modes 2 and 3 show the input fields and the save button. Any other
     * mode value leaves the status text as it was.
     */
    private void updateVisibility() {
        int currentMode = mode;
        boolean shown = true;
        if (currentMode != 1) {
            if (currentMode != 2) {
                if (currentMode == 3) {
                    statusLabel.setTextResId(StringIds.STATUS_SAVED);
                }
            } else {
                statusLabel.setTextResId(StringIds.STATUS_EDITING);
            }
        } else if (user2.userId == 0) {
            String statusText = AppHost.instance.getString(StringIds.ACCOUNT_HEADER)
                    + ". " + AppHost.instance.getString(StringIds.ACCOUNT_FOOTER);
            statusLabel.setText(statusText);
        } else {
            String statusText = AppHost.instance.getString(StringIds.ACCOUNT_SUBTITLE)
                    + ". " + AppHost.instance.getString(StringIds.ACCOUNT_FOOTER);
            statusLabel.setText(statusText);
        }
        // In mode 1 exactly one of delete and sign-out is shown: delete while the remote account
        // is not disabled, sign-out while it is. Modes 2 and 3 show only the fields and save.
        boolean remoteAccountDisabled = host.isRemoteAccountDisabled();
        userNameLabel.setVisible(mode == 1);
        userEmailLabel.setVisible(mode == 1);
        nameField.setVisible(mode != 1);
        emailField.setVisible(mode != 1);
        editModeButton.setVisible(mode == 1);
        deleteButton.setVisible(mode == 1 && !remoteAccountDisabled);
        signOutButton.setVisible(mode == 1 && remoteAccountDisabled);
        viewModeButton.setVisible(mode == 1);
        saveButton.setVisible(mode != 1);
        emailButton.setVisible(mode == 1 ? shown : false);
    }

    @Override
    public void onShow() {
        // The keyboard is shown only while this screen is shown; onHide reverses both steps.
        languageSelector.setVisible(true);
        ScreenHolder.instance.refreshIfOwned(this);
    }

    @Override
    protected void goBack2() {
        // In an edit mode, back discards typed text by reloading user2, which also resets the mode
        // to 1. If user2 has no userName, loadUser does not overwrite the fields, so typed text
        // stays in them.
        if (mode == 1) {
            super.goBack2();
        } else {
            loadUser(user2);
            languageAdapter.clearTarget();
            ScreenHolder.instance.refreshLayout();
        }
    }

    @Override
    public void draw(Renderer renderer) {
        // The background fill comes first so the children paint over it.
        renderer.drawRect(left, top, width, height, backgroundView);
        super.draw(renderer);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only when the app's Database reports it is not open.
        if (!ScreenHolder.instance.getApp().isOpen()) {
            IdentificationManager.getInstance().sendPage(-1);
        }
        // Every start returns to mode 1. Mode 1 reads user2.userId, so loadUser must have run
        // before this.
        mode = 1;
        updateVisibility();
        languageAdapter.clearTarget();
    }

    @Override
    public void onClick(InteractiveWidget widget) {
        TextLabel editMode = editModeButton;
        // The edit and view buttons are handled in the final else branch. Every path except the
        // early return for short input ends by clearing the keyboard target.
        if (widget != editMode && widget != viewModeButton) {
            if (widget == emailButton) {
                // The E_MAIL action receives an empty first entry, then the subject, then a body
                // such as "subject", a blank line, "Name: x" and "E-mail: y", using the stored
                // values.
                String[] parts = new String[3];
                parts[0] = "";
                String name = TextUtil.format(user2.userName);
                String email = TextUtil.format(user2.password);
                String subject = AppHost.instance.getString(StringIds.USER_DETAILS) + " " + AppHost.instance.getString(StringIds.APP_NAME);
                String body = subject + "\n\n" + AppHost.instance.getString(StringIds.NAME_LABEL) + ": " + name + "\n" + AppHost.instance.getString(StringIds.EMAIL_FIELD_LABEL) + ": " + email;
                parts[1] = subject;
                parts[2] = body;
                AppHost.instance.getCache().logEvent("intent", "email_user_details");
                // When the platform action reports failure, the user sees the SHARE_FAILED message
                // instead.
                if (!AppHost.instance.performAction(ScreenHolder.instance.getActivity(), Action.E_MAIL, parts)) {
                    ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.SHARE_FAILED));
                }
            } else if (widget == saveButton) {
                String nameValue = nameField.getText();
                String emailValue = emailField.getText();
                // Both inputs need at least 4 characters: "abc" is rejected with the EMPTY_FIELDS
                // message. The return also skips clearTarget, so the keyboard stays on the field.
                if (nameValue.length() < 4 || emailValue.length() < 4) {
                    ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.EMPTY_FIELDS));
                    return;
                }

                // Values are encoded with TextUtil.encode before sending; stored values are passed
                // through TextUtil.format wherever they are displayed.
                String encodedName = TextUtil.encode(nameValue);
                String encodedEmail = TextUtil.encode(emailValue);
                // Mode 3 creates a user: request type 4 with status 1 and no user id. Any other
                // mode sends an update: type 3 carrying user2.userId as the id.
                if (mode == 3) {
                    sendNewUser(encodedName, encodedEmail);
                } else {
                    sendUserUpdate(encodedName, encodedEmail);
                }
            } else if (widget == deleteButton) {
                System.out.println("Send user message to delete the user");
                // The confirmation text joins four strings in the pattern "title footer. warning.
                // detail".
                String message = String.format("%s %s. %s. %s", AppHost.instance.getString(StringIds.DELETE_TITLE), AppHost.instance.getString(StringIds.ACCOUNT_FOOTER), AppHost.instance.getString(StringIds.DELETE_WARNING), AppHost.instance.getString(StringIds.DELETE_DETAIL));
                ScreenHolder.instance.showInfoDialog(message, new DialogCallback() {
                    @Override
                    public void onChoice(PromoChoice choice) {
                        // Local details are cleared only when the user picks YES and sendLogout
                        // returns true. After this userId is 0, so mode 1 shows the header status
                        // variant.
                        if (choice == PromoChoice.YES && IdentificationManager.getInstance().sendLogout()) {
                            user2.userId = 0;
                            user2.userName = null;
                            user2.password = null;
                            nameField.setText("");
                            emailField.setText("");
                            userNameLabel.setText("");
                            userEmailLabel.setText("");
                            updateVisibility();
                            ScreenHolder.instance.refreshLayout();
                        }
                    }
                });
            } else if (widget == signOutButton) {
                // Sign-out disables the message sender, clears the host's remote-account-disabled
                // flag, then asks IdentificationManager to send a login.
                messageSender.setEnabled(false);
                host.setRemoteAccountDisabled(false);
                IdentificationManager.getInstance().sendLogin();
            }
        } else {
            // editModeButton leads to mode 3, so save creates a new user; viewModeButton leads to
            // mode 2, so save sends an update.
            if (widget == editMode) {
                mode = 3;
            } else {
                mode = 2;
            }
            updateVisibility();
            ScreenHolder.instance.refreshLayout();
        }
        languageAdapter.clearTarget();
    }

    public void showError(String message) {
        ScreenHolder.instance.showMessage(message);
    }

    public void sendUserUpdate(String name, String email) {
        // Type 3 carries user2.userId, the encoded name, the encoded e-mail in the password slot
        // and the device key. Only a false result from send is handled here, with the SAVE_FAILED
        // message.
        AppSettings settings = Settings.getAppSettings();
        UserIdentificationMessage request = new UserIdentificationMessage(3);
        request.setUserId(user2.userId);
        request.setUserName(name);
        request.setPassword(email);
        request.setDeviceId(settings.deviceKey);
        if (!messageSender.send(request)) {
            ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.SAVE_FAILED));
        }
    }

    public void sendNewUser(String name, String email) {
        // Type 4 carries no user id; it sets tier 1 along with the device key, name and e-mail. A
        // failed send shows the same SAVE_FAILED message as an update.
        AppSettings settings = Settings.getAppSettings();
        UserIdentificationMessage request = new UserIdentificationMessage(4);
        request.setDeviceId(settings.deviceKey);
        request.setUserName(name);
        request.setPassword(email);
        request.setTier(1);
        if (!messageSender.send(request)) {
            ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.SAVE_FAILED));
        }
    }

    @Override
    public void onHide() {
        // Hides the keyboard again, matching onShow.
        languageSelector.setVisible(false);
        ScreenHolder.instance.refreshIfOwned(this);
    }

    /**
     * Needs user2 to be set. Edit is enabled for index 1 or for a user whose userId is nonzero.
     * E-mail is enabled only when index is not 1.
     */
    public void applyMode(int index, Color color) {
        // Both display labels take the given background color; the layout is refreshed afterward
        // so the enabled states take effect.
        userNameLabel.setBackgroundColor(color);
        userEmailLabel.setBackgroundColor(color);
        editModeButton.setEnabled(index == 1 || user2.userId != 0);
        emailButton.setEnabled(index != 1);
        ScreenHolder.instance.refreshLayout();
    }

    public void loadUser(ConnectionInfo user) {
        // The record is bound and mode 1 applied before the texts are filled. Labels and fields
        // get formatted values only when userName is non-null; otherwise they keep their previous
        // text.
        user2 = user;
        boolean shown = true;
        mode = 1;
        updateVisibility();
        ScreenHolder.instance.refreshLayout();
        String name = user.userName;
        if (name != null) {
            userNameLabel.setText(TextUtil.format(name));
            userEmailLabel.setText(TextUtil.format(user.password));
            nameField.setText(TextUtil.format(user.userName));
            emailField.setText(TextUtil.format(user.password));
        }
        // A user whose userId is 0 cannot use the view-mode button.
        viewModeButton.setEnabled(user.userId == 0 ? false : shown);
        // Drops any field the keyboard was targeting, so no stale input target is left after
        // reloading.
        languageAdapter.clearTarget();
    }
}
