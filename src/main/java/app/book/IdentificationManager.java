/*
 * Runs the client's account identification with the server and keeps the connection state that
 * results. One instance, created by init, holds a ConnectionInfo with credentials and user id. It
 * also holds a retryCount of 1, 2 or 3, which currentState shows as FAILED, OFFLINE or ONLINE, and
 * it copies both into the sink view whenever that view is the main view. stop() sends a request
 * that carries the stored credentials (type 1) or one without them (type 2). onMessage handles the
 * USER_IDENTIFICATION reply: it saves credentials, falls back from a rejected type 1 to type 2,
 * and offers updates or server messages. Listeners get notifyStart on each state change and
 * notifyEnd after each handled successful reply.
 */
package app.book;

import app.review.UserManipulation;
import app.advert.Action;
import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.StringIds;
import app.config.AppSettings;
import app.settings.Settings;
import app.config.LoginProvider;
import app.settings.UrlBuilder;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.graphics.Color;
import app.store.StoreMessage;
import messages.UserIdentificationMessage;
import protocol.Message;
import protocol.MessageListener;
import protocol.MessageType;
import reports.ErrorReport;
import app.settings.GameSettings;
import app.settings.TransactionRecord;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import util.TextCodec;

import java.util.ArrayList;
import java.util.Iterator;

public class IdentificationManager implements MessageListener {
    /**
     * Stays null until init runs, so getInstance returns null before that.
     */
    private static IdentificationManager instance = null;
    private UserManipulation sink;
    private GameSettings session;
    /**
     * Connection state shown by currentState: 1 after a rejected type 1 request, 2 while waiting,
     * 3 after a successful reply.
     */
    private int retryCount = 2;
    private ConnectionInfo serverInfo = new ConnectionInfo();
    /**
     * Holds Listener objects, in the order they were added; each notify call walks all of them.
     */
    private ArrayList listeners = new ArrayList();
    private String[] defaultServers = {Settings.serverHost, "9090"};
    private String[] altServers = {Settings.serverHost, "9091"};
    private String[] devServers = {Settings.serverHost, "9091"};
    private ArrayList serverList = new ArrayList();
    /**
     * Every outgoing message goes through this, and it receives the server list once in the
     * constructor.
     */
    private Database connection;

    /**
     * notifyStart receives retryCount; notifyEnd receives the manager's own ConnectionInfo object,
     * the same one getServerInfo returns.
     */
    public interface Listener {
        void notifyStart(int stateId);
        void notifyEnd(ConnectionInfo conn_info);
    }

    /**
     * Seeds the credentials from saved settings before it picks a server list, because the choice
     * depends on the stored user name.
     */
    private IdentificationManager(GameSettings settings, Database connection) {
        this.session = settings;
        this.connection = connection;
        this.serverInfo.userName = settings.getUserName();
        this.serverInfo.password = settings.getPassword();
        this.sink = new UserManipulation(settings);
        String host = this.serverInfo.userName;
        String str = host != null ? TextCodec.decode(host) : null;
        // A decoded user name that starts with "hadev" takes the dev list, otherwise Settings.beta
        // takes the alt list, otherwise the default list; a null name skips decoding and falls
        // through to the beta/default choice.
        String[] info = (str != null && str.startsWith("hadev")) ? this.devServers : Settings.beta ? this.altServers : this.defaultServers;
        // entries come in host, port pairs
        int n = 0;
        while (n < info.length) {
            int p = n + 1;
            this.serverList.add(new ColorStore(info[n], info[p]));
            n = p + 1;
        }
        connection.saveList(this.serverList);
    }

    /**
     * Calls after the first are ignored, so the first settings and connection passed in stay in
     * use.
     */
    public static void init(GameSettings settings, Database connection) {
        if (instance != null) {
            return;
        }
        instance = new IdentificationManager(settings, connection);
    }

    /**
     * Shows at most one server message per reply: the first id that is not 1 and not yet in the
     * viewed list. Id 1 is kept for the update prompt. Example: ids [1, 7, 9] with viewed [7]
     * records 9, saves the list and shows the text at index 2.
     */
    private void requestFollowUp(UserIdentificationMessage received_message) {
        ArrayList seen_messages = this.session.getUserMessagesViewed();
        for (int k = 0; k < received_message.getMessageIds().size(); k++) {
            int msg_id = ((Integer) received_message.getMessageIds().get(k)).intValue();
            // A null viewed list counts as nothing seen, and it is created lazily just before the
            // first add.
            if (msg_id != 1 && (seen_messages == null || !seen_messages.contains(msg_id))) {
                if (seen_messages == null) {
                    seen_messages = new ArrayList();
                }
                String text = (String) received_message.getMessageTexts().get(k);
                seen_messages.add(msg_id);
                this.session.setUserMessagesViewed(seen_messages);
                ScreenHolder.instance.showMessage(text);
                return;
            }
        }
    }

    public static IdentificationManager getInstance() {
        return instance;
    }

    private void notifyListenersStart() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((Listener) it.next()).notifyStart(this.retryCount);
        }
    }

    private void notifyListenersEnd() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((Listener) it.next()).notifyEnd(this.serverInfo);
        }
    }

    /**
     * Returns true only when the update dialog was actually shown, so that onMessage skips the
     * server messages for that reply.
     */
    private boolean showUpdatePrompt(UserIdentificationMessage received_message) {
        final String update_version = received_message.getLatestVersion();
        String update_version_ignore = this.session.getVersionHappyToSkip();
        // A version the user chose to skip is never offered again; a different newer version is
        // offered.
        if (update_version_ignore != null && update_version_ignore.equals(update_version)) {
            return false;
        }
        long current_time = System.currentTimeMillis();
        long update_version_ask = this.session.getNewVersionSeenTime();
        // The first sighting only records the time, so the dialog appears at the earliest one day
        // (86400000 ms) later, on a later reply.
        if (update_version_ask == 0) {
            this.session.setNewVersionSeenTime(current_time);
            return false;
        } else if (current_time - update_version_ask < 86400000) {
            // ask at most once a day
            return false;
        } else {
            // The prompt never stacks on an open popup; it returns false, and the day timer is
            // left as it was.
            if (ScreenHolder.instance.getPopup() != null) {
                return false;
            }
            String title = AppHost.instance.getString(StringIds.APP_NAME);
            String platform = AppHost.instance.getString(StringIds.UPDATE_MESSAGE);
            // A server message with id 1 replaces the default update text with its own text.
            if (received_message.getMessageIds() != null) {
                for (int i = 0; i < received_message.getMessageIds().size(); i++) {
                    if (((Integer) received_message.getMessageIds().get(i)).intValue() == 1) {
                        platform = (String) received_message.getMessageTexts().get(i);
                        break;
                    }
                }
            }
            String title2 = new StringBuilder().append(title).append(" : ").append(update_version).toString();
            String ok_str = AppHost.instance.getString(StringIds.UPDATE);
            String cancel_str = AppHost.instance.getString(StringIds.LATER);
            String skip_str = AppHost.instance.getString(StringIds.SKIP_VERSION);
            // Three buttons map to PromoChoice YES, NO and any other result, handled in the
            // callback below.
            ScreenHolder.instance.showDialog(platform, title2, ok_str, cancel_str, skip_str, false, new DialogCallback() {
                @Override
                public void onChoice(PromoChoice result) {
                    // Opens the store page only when a store id is known; the seen time is not
                    // reset here, so the dialog can return on a later reply.
                    if (result == PromoChoice.YES) {
                        AppSettings appSettings = Settings.getAppSettings();
                        LoginProvider store = Settings.loginProvider;
                        String storeId = appSettings.getStoreId(store, Settings.premium);
                        if (storeId != null) {
                            String[] args = {UrlBuilder.build(store, false, storeId, appSettings.appId)};
                            AppHost.instance.performAction(ScreenHolder.instance.getContext(), Action.FOLLOW_URL, args);
                        }
                    } else if (result == PromoChoice.NO) {
                        // Choosing "later" restarts the one-day wait from now.
                        IdentificationManager.this.session.setNewVersionSeenTime(System.currentTimeMillis());
                    } else {
                        // Any other choice records this version, which the check at the top of the
                        // method then matches.
                        IdentificationManager.this.session.setVersionHappyToSkip(update_version);
                    }
                }
            });
            return true;
        }
    }

    /**
     * Resets the state to 2 and tells the view and listeners, but sends nothing.
     */
    @Override
    public void start() {
        this.retryCount = 2;
        if (ScreenHolder.instance.getMainView() == this.sink) {
            this.sink.applyMode(this.retryCount, currentState());
        }
        notifyListenersStart();
    }

    /**
     * Refreshes the view first, then resets to state 2 and picks the request: type 2 when either
     * credential is missing, otherwise type 1 with the stored credentials.
     */
    @Override
    public void stop() {
        if (ScreenHolder.instance.getMainView() == this.sink) {
            this.sink.loadUser(this.serverInfo);
            this.sink.applyMode(this.retryCount, currentState());
        }
        this.retryCount = 2;
        notifyListenersStart();
        if (this.serverInfo.userName == null || this.serverInfo.password == null) {
            sendLogin();
        } else {
            sendRegister();
        }
    }

    @Override
    public void onMessage(Message message) {
        if (message.getType() == MessageType.USER_IDENTIFICATION) {
            UserIdentificationMessage um = (UserIdentificationMessage) message;
            // A nonzero result is an error, except that a failed type 5 request still continues
            // into the success handling below.
            if (um.getResult() != 0) {
                // Type 3 and 4 errors only show a message on the sink and return, leaving the
                // state, credentials and listeners unchanged; unknown codes show the generic
                // failure text.
                if (um.getRequestType() == 4 || um.getRequestType() == 3) {
                    switch (um.getResult()) {
                        case 1:
                        case 2:
                        case 7:
                            this.sink.showError(AppHost.instance.getString(StringIds.INVALID_LOGIN));
                            return;
                        case 3:
                            this.sink.showError(AppHost.instance.getString(StringIds.ACCOUNT_ERROR));
                            return;
                        case 4:
                        case 5:
                        case 6:
                        default:
                            this.sink.showError(AppHost.instance.getString(StringIds.LOGIN_FAILED));
                            return;
                    }
                } else if (um.getRequestType() == 1 && (um.getResult() == 1 || um.getResult() == 2)) {
                    this.retryCount = 1;
                    notifyListenersStart();
                    if (ScreenHolder.instance.getMainView() == this.sink) {
                        this.sink.applyMode(this.retryCount, currentState());
                    }
                    if (!this.session.isRemoteAccountDisabled()) {
                        sendLogin();
                    }
                    return;
                } else if (um.getRequestType() != 5) {
                    return;
                }
            }
            // The success path: user id and account type are always taken from the reply, and the
            // state becomes 3.
            this.serverInfo.userId = um.getUserId();
            this.serverInfo.accountType = um.getAccountType();
            this.retryCount = 3;
            if (ScreenHolder.instance.getMainView() == this.sink) {
                this.sink.applyMode(this.retryCount, currentState());
            }
            boolean reportLogin = false;
            switch (um.getRequestType()) {
                case 1:
                    // On a type 1 reply a stored purchase is reported only for non-premium builds
                    // whose account type is 1.
                    reportLogin = !Settings.premium && this.serverInfo.accountType == 1;
                    // Credentials are saved again only when the server returned different ones.
                    // The equals calls run on the local values, which the type 1 request carried.
                    if (!this.serverInfo.userName.equals(um.getUserName()) || !this.serverInfo.password.equals(um.getPassword())) {
                        this.serverInfo.userName = um.getUserName();
                        this.serverInfo.password = um.getPassword();
                        this.session.setCredentials(this.serverInfo.userName, this.serverInfo.password);
                    }
                    if (ScreenHolder.instance.getMainView() == this.sink) {
                        this.sink.loadUser(this.serverInfo);
                    }
                    // A tier in the reply that differs from the current one is handed to
                    // TierManager with the session.
                    if (um.getTier() != TierManager.tier) {
                        TierManager.applyPendingTier(this.session, um.getTier());
                    }
                    // Short-circuit order matters: showUpdatePrompt runs only when the latest
                    // version is known and differs from the current one, and server messages are
                    // tried only if no dialog was shown.
                    if (um.getLatestVersion() == null || um.getLatestVersion().equals(um.getCurrentVersion()) || !showUpdatePrompt(um)) {
                        // Server messages are skipped when a popup is open, or when the only id is
                        // 1, which is the update text.
                        if (um.getMessageIds() != null && um.getMessageIds().size() > 0 && ScreenHolder.instance.getPopup() == null && (um.getMessageIds().size() > 1 || ((Integer) um.getMessageIds().get(0)).intValue() != 1)) {
                            requestFollowUp(um);
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    // Types 2 to 4 always overwrite and save the credentials and reload the sink,
                    // even when it is not the main view.
                    this.serverInfo.userName = um.getUserName();
                    this.serverInfo.password = um.getPassword();
                    this.session.setCredentials(this.serverInfo.userName, this.serverInfo.password);
                    this.sink.loadUser(this.serverInfo);
                    // For these types a purchase is reported only in premium builds and only for
                    // type 2.
                    reportLogin = Settings.premium && um.getRequestType() == 2;
                    break;
            }
            PuzzleType puzzleType = PuzzleType.getInstance();
            if (puzzleType != null) {
                // Type 4 replies switch both PuzzleType and PurchaseManager into restricted mode;
                // any other type clears it.
                puzzleType.setRestricted(um.getRequestType() == 4);
            }
            PurchaseManager.getInstance().setRestricted(um.getRequestType() == 4);
            if (reportLogin) {
                TransactionRecord purchase = this.session.loadPurchase(AppHost.instance.getPurchaseManager().getProductId());
                if (purchase != null) {
                    // The status sent is the user id that was just stored.
                    int status = getInstance().getStatus();
                    StoreMessage purchaseReport = new StoreMessage(status, 3, 0, purchase.id);
                    purchaseReport.setSelectedId(PuzzleType.getInstance().getSelectedId());
                    purchaseReport.setOrderId(purchase.transactionId);
                    purchaseReport.setToken(purchase.transactionId);
                    purchaseReport.setPrice(purchase.pricePaid);
                    purchaseReport.setCurrency(null);
                    this.connection.send(purchaseReport);
                }
            }
            // Queued outgoing messages are flushed only after identification, so they carry the
            // new user id.
            this.connection.sendPending();
            // A failed type 5 reply reaches this point with a nonzero result, so the purchase
            // manager's user id is not updated then.
            if (um.getResult() == 0 && Settings.premium) {
                AppHost.instance.getPurchaseManager().setUserId(Integer.toString(this.serverInfo.userId));
            }
            // notifyStart passes the new state 3 before notifyEnd delivers the updated
            // ConnectionInfo.
            notifyListenersStart();
            notifyListenersEnd();
        }
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    /**
     * With the remote account disabled it only begins a connection transaction; otherwise it sets
     * the connection version to the page number and reloads the credentials from the session.
     */
    public void sendPage(int pagenumber) {
        if (this.session.isRemoteAccountDisabled()) {
            this.connection.beginTransaction();
            return;
        }
        this.connection.setVersion(pagenumber);
        this.serverInfo.userName = this.session.getUserName();
        this.serverInfo.password = this.session.getPassword();
    }

    /**
     * Sends a type 2 request without a user name or password but with the app version; the reply
     * supplies new credentials in the types 2–4 branch of onMessage.
     */
    public void sendLogin() {
        AppSettings registry = Settings.getAppSettings();
        UserIdentificationMessage um = new UserIdentificationMessage(2);
        um.setTier(TierManager.tier);
        um.setDeviceId(registry.deviceId);
        um.setPlatform(registry.platform);
        um.setOsVersion(AppHost.instance.getVersion());
        um.setLanguage(Settings.language);
        um.setAppVersion(Settings.appVersion);
        um.setProtocolVersion(1);
        this.connection.send(um);
    }

    /**
     * Returns false and leaves settings untouched when the send fails. On success it disables the
     * remote account and saves settings, which makes currentState report OFFLINE and stops the
     * automatic type 2 fallback.
     */
    public boolean sendLogout() {
        if (this.serverInfo == null) {
            return false;
        }
        AppSettings registry = Settings.getAppSettings();
        UserIdentificationMessage um = new UserIdentificationMessage(5);
        um.setUserId(this.serverInfo.userId);
        um.setUserName(this.serverInfo.userName);
        um.setPassword(this.serverInfo.password);
        um.setDeviceId(registry.deviceId);
        um.setProtocolVersion(1);
        if (!this.connection.send(um)) {
            ScreenHolder.instance.showMessage(StringIds.NOT_CONNECTED);
            return false;
        }
        this.connection.beginTransaction();
        this.session.setRemoteAccountDisabled(true);
        this.session.save();
        return true;
    }

    /**
     * Once the sink is the main view, start, stop and onMessage keep it in step with the state.
     */
    public void attach(BaseScreen screen) {
        this.sink.setParent(screen);
        this.sink.loadUser(this.serverInfo);
        this.sink.applyMode(this.retryCount, currentState());
        ScreenHolder.instance.setMainView(this.sink);
    }

    /**
     * Sends a type 1 request with the stored user name and password, whose reply is handled by the
     * type 1 branches of onMessage.
     */
    public void sendRegister() {
        AppSettings registry = Settings.getAppSettings();
        UserIdentificationMessage um = new UserIdentificationMessage(1);
        um.setDeviceId(registry.deviceId);
        um.setPlatform(registry.platform);
        um.setOsVersion(AppHost.instance.getVersion());
        um.setTier(TierManager.tier);
        um.setUserName(this.serverInfo.userName);
        um.setPassword(this.serverInfo.password);
        um.setLanguage(Settings.language);
        um.setProtocolVersion(1);
        this.connection.send(um);
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * A disabled remote account always reads as OFFLINE, whatever retryCount holds; an unexpected
     * retryCount gives NEUTRAL.
     */
    public Color currentState() {
        if (this.session.isRemoteAccountDisabled()) {
            return ColorName.OFFLINE;
        }
        switch (this.retryCount) {
            case 1:
                return ColorName.FAILED;
            case 2:
                return ColorName.OFFLINE;
            case 3:
                return ColorName.ONLINE;
            default:
                return ColorName.NEUTRAL;
        }
    }

    public ConnectionInfo getServerInfo() {
        return this.serverInfo;
    }

    /**
     * Returns the user id, which stays 0 until a successful reply sets it.
     */
    public int getStatus() {
        return this.serverInfo.userId;
    }

    /**
     * Returns true, and shows the not-logged-in message, when no user id is set; it returns false
     * once identified.
     */
    public boolean checkStatus() {
        if (this.serverInfo.userId != 0) {
            return false;
        }
        ScreenHolder.instance.showMessage(StringIds.NOT_LOGGED_IN);
        return true;
    }

    /**
     * Same as sendReport with no body.
     */
    public void sendError(int page, String text, String errorType) {
        sendReport(page, text, null, errorType);
    }

    public void sendPacket(Message packet) {
        this.connection.send(packet);
    }

    /**
     * Always sends type 5 with the current user id, language and app version; the body is set only
     * when not null.
     */
    public void sendReport(int page, String text, String body, String errorType) {
        ErrorReport um = new ErrorReport();
        um.setUserId(this.serverInfo.userId);
        um.setLanguage(Settings.language);
        um.setAppVersion(Settings.appVersion);
        um.setPage(page);
        um.setText(text);
        um.setType(5);
        um.setErrorType(errorType);
        if (body != null) {
            um.setBody(body);
        }
        this.connection.send(um);
    }
}
