/*
 * Serves the app's database calls by delegating them to a GameStorageManager, and relays messages
 * through a lazily created session built from the saved server list. Many calls load data
 * synchronously and pass the result straight to the single registered listener. addListener must
 * run first, since it sets the listener and creates the store that the storage and callback
 * methods rely on. Start, stop and messages passed to dispatch reach the listener on the host
 * executor, except on App Engine.
 */
package app.server;

import app.advert.AppHost;
import app.advert.Platform;
import app.book.ContentItem;
import app.book.Database;
import app.book.DatabaseListener;
import app.book.BookFactory;
import app.book.ByteHolder;
import app.book.QuizPackFactory;
import app.book.RankedEntry;
import app.book.StudyRecord;
import app.book.TrialStats;
import app.book.ValueListener;
import app.store.ItemKind;
import app.registry.FactoryRegistry;
import app.settings.ByteStream;
import app.settings.Settings;

import protocol.Message;
import protocol2.GameSettings;
import protocol2.Handler;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ServerBridge implements Database, Handler {
    private DatabaseListener listener;
    private HashMap pending;
    private GameStorageManager store;
    private GameSettings session = null;
    private ArrayList servers;
    private String clientId;
    private boolean busy = false;
    private boolean stopped;

    /**
     * Every construction registers the pack and book factories with the static FactoryRegistry.
     */
    public ServerBridge() {
        FactoryRegistry.register(ItemKind.PACK, new QuizPackFactory());
        FactoryRegistry.register(ItemKind.BOOK, new BookFactory());
    }

    @Override
    public void addListener(DatabaseListener listener) {
        // Only the first listener is kept and later ones are ignored; the store is created here,
        // so storage calls made before this find it null.
        if (this.listener == null) {
            this.listener = listener;
            this.store = new GameStorageManager();
        }
    }

    @Override
    public void insertRecord(String s1, String s2, String s3, int n, int n2, int n3) {
        // Loads on the calling thread and reports the entry straight to the listener.
        RankedEntry rankedEntry = this.createRecord(s1, s2, s3, n, n2, n3);
        this.listener.onRecordCreated(rankedEntry);
    }

    @Override
    public ArrayList getNames(String s1) {
        return this.store.getBounds(s1);
    }

    @Override
    public void saveList(ArrayList list) {
        // Used when the session is first created; a session that already exists keeps the list
        // object it was built with.
        this.servers = list;
    }

    @Override
    public void dispatch(GameSettings gameSettings, final Message message) {
        // On App Engine the reply takes the entry kept in pending under the message id out of it and
        // the listener is not called; elsewhere the listener is notified on the host executor, off
        // the calling thread.
        if (AppHost.instance.getPlatform() == Platform.APP_ENGINE) {
            this.pending.remove(message.getMessageId());
        } else {
            AppHost.instance.getSoundManager().post(new Runnable(){

                @Override
                public void run() {
                    synchronized (this) {
                        ServerBridge.this.listener.onMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public boolean isOpen() {
        // Open means a session exists and reports itself connected.
        return this.session != null && this.session.isConnected();
    }

    @Override
    public void renameEntry(String s1, String s2) {
        // Looks up with the stored clientId and s2, and reports the map under clientId.
        HashMap map = this.loadMap(this.clientId, s2);
        this.listener.onMapLoaded(this.clientId, map);
    }

    @Override
    public void setEnabled(boolean flag) {
        // The flag is stored as stopped, so passing true makes send return false without
        // sending.
        this.stopped = flag;
    }

    @Override
    public void insertRow(String s1, String s2, int n, int n2, String s3) {
        // Loads the pack image on the calling thread, then hands it to the listener.
        Object object = this.loadObject(s1, s2, n, n2, s3);
        this.listener.onObjectLoaded(object);
    }

    @Override
    public void close() {
        if (this.session != null) {
            // Nothing happens when no session was ever created.
            this.session.close();
        }
    }

    @Override
    public void updateEntry(String s1, String s2) {
        ArrayList list = this.loadScores(s1, s2);
        this.listener.onScoresLoaded(s1, list);
    }

    @Override
    public void saveWithItems(String s1, String s2, String s3, int n, ByteHolder[] holders) {
        // Null holders are skipped without error.
        if (holders != null) {
            this.store.saveGameRecord(s1, s2, s3, n, holders);
        }
    }

    // Serialises the item with the first part of the record, then the second part of the record on its own.
    public ByteHolder[] measure(ContentItem contentItem, StudyRecord studyRecord, int n) {
        ByteStream byteStream = new ByteStream(n);
        ByteHolder[] holders = new ByteHolder[2];
        contentItem.writeTo(byteStream);
        studyRecord.writeRecord(byteStream);
        holders[0] = new ByteHolder(byteStream.toByteArray());
        // The first array is taken before the stream is reset and reused for the factor.
        byteStream.reset();
        studyRecord.writeFactor(byteStream);
        holders[1] = new ByteHolder(byteStream.toByteArray());
        return holders;
    }

    public ArrayList loadRecords(String s1, String s2) {
        return this.store.getPackList(s1, s2);
    }

    public Object loadObject(String s1, String s2, int n, int n2, String s3) {
        return this.store.loadPackImage(s1, s2, n, n2, s3);
    }

    public ArrayList loadFiltered(String s1, String s2, String s3, ArrayList list) {
        return this.store.readSavedGames(s1, s2, s3, list);
    }

    public ArrayList loadByIndex(String s1, String s2, String s3, int n) {
        return this.store.readGameList(s1, s2, s3, n);
    }

    public ArrayList loadByFlag(String s1, String s2, String s3, boolean flag) {
        return this.store.readCustomGames(s1, s2, s3, flag);
    }

    @Override
    public void start() {
        // On App Engine no start callback is posted; elsewhere onStarted runs later on the host
        // executor rather than on the caller's thread.
        if (AppHost.instance.getPlatform() != Platform.APP_ENGINE) {
            AppHost.instance.getSoundManager().post(new Runnable(){

                @Override
                public void run() {
                    synchronized (this) {
                        ServerBridge.this.listener.onStarted();
                    }
                }
            });
        }
    }

    public ArrayList loadScores(String s1, String s2) {
        return this.store.readChallenges(s1, s2);
    }

    @Override
    public void stop() {
        // As in start, onStopped is posted only off App Engine.
        if (AppHost.instance.getPlatform() != Platform.APP_ENGINE) {
            AppHost.instance.getSoundManager().post(new Runnable(){

                @Override
                public void run() {
                    synchronized (this) {
                        ServerBridge.this.listener.onStopped();
                    }
                }
            });
        }
    }

    public TrialStats[] loadArray(String s1, String s2) {
        return this.store.readGameStates(s1, s2);
    }

    public RankedEntry createRecord(String s1, String s2, String s3, int n, int n2, int n3) {
        return this.store.loadGame(s1, s2, s3, n, n2, n3);
    }

    @Override
    public void updateRecord(String s1, String s2, String s3, int n, int n2) {
        this.store.resetPackProgress(s1, s2, s3, n, n2);
    }

    public HashMap loadMap(String s1, String s2) {
        return this.store.readSeriesNames(s1, s2);
    }

    @Override
    public void deleteEntry(String s1, String s2) {
        this.store.scanPackSizes(s1, s2);
    }

    /**
     * Synchronized with setBusy so a flag set on one thread is seen by another.
     */
    public synchronized boolean isBusy() {
        return this.busy;
    }

    @Override
    public void insertTimed(String s1, String s2, String s3, int n) {
        this.store.archiveGameLegacy(s1, s2, s3, n);
    }

    public synchronized void setBusy(boolean flag) {
        this.busy = flag;
    }

    @Override
    public void updateTimed(String s1, String s2, String s3, int n) {
        // n is passed back with the list so the listener can tell which index it belongs to.
        ArrayList list = this.loadByIndex(s1, s2, s3, n);
        this.listener.onIndexedLoaded(list, n);
    }

    @Override
    public RankedEntry queryRecords(String s1, String s2, ArrayList list, boolean flag, boolean flag2) {
        return this.store.replaceGames(s1, s2, list, flag, flag2);
    }

    @Override
    public void saveItem(String s1, String s2, ContentItem contentItem, StudyRecord studyRecord, boolean flag, int n) {
        // The store's result goes to the listener before it is set as the record's rank value, so
        // the listener sees the record before that update.
        ByteHolder[] holders = this.measure(contentItem, studyRecord, 400000);
        int n2 = this.store.saveNewGame(s1, Settings.getAppSettings().name, s2, holders, flag, n);
        this.listener.onItemSaved(n2);
        studyRecord.setRankValue(n2);
    }

    @Override
    public void removeEntry(String s1, String s2) {
        // Reports the stats under s2, the second key.
        TrialStats[] stats = this.loadArray(s1, s2);
        this.listener.onStatsLoaded(s2, stats);
    }

    @Override
    public void setFlags(String s1, String s2, boolean flag, boolean flag2) {
        // The second key is sent as null and s2 as the third; only flag2 reaches the store.
        ArrayList list = this.loadByFlag(s1, null, s2, flag2);
        this.listener.onFlaggedLoaded(list);
    }

    /**
     * Handler updates are ignored; only dispatch passes messages on.
     */
    @Override
    public void update(GameSettings gameSettings, Message message) {
    }

    @Override
    public synchronized void setVersion(int n) {
        // Creates the session on first use from the current server list, then opens it with n on
        // every call.
        if (this.session == null) {
            this.session = new GameSettings(this.servers, this);
        }
        this.session.open(n);
    }

    @Override
    public void saveGroup(String s1, String s2, String s3, ArrayList list) {
        ArrayList result = this.loadFiltered(s1, s2, s3, list);
        this.listener.onFilteredLoaded(result);
    }

    @Override
    public void updateGroup(String s1, String s2, ArrayList list, boolean flag) {
        this.store.unarchiveGameLegacy(s1, s2, list, flag);
    }

    @Override
    public void setCount(String s1, String s2, int n) {
        this.store.deleteGame(s1, s2, n);
    }

    @Override
    public void saveWithSettings(String s1, String s2, String s3, int n, ValueListener valueListener) {
        this.store.downloadPack(s1, s2, s3, n, valueListener);
    }

    @Override
    public void beginTransaction() {
        // Disconnects but keeps the session object, so a later send or setVersion reuses it.
        if (this.session != null) {
            System.out.println("Disconnecting from Message Server");
            this.session.disconnect(false);
        }
    }

    @Override
    public void setValue(String s1, String s2) {
        ArrayList list = this.loadRecords(s1, s2);
        this.listener.onRecordsLoaded(s2, list);
    }

    @Override
    public synchronized boolean send(Message message) {
        // When stopped, the message is refused with false before any session is created.
        if (this.stopped) {
            return false;
        }
        // Same lazy creation as setVersion, but open is not called here.
        if (this.session == null) {
            this.session = new GameSettings(this.servers, this);
        }
        return this.session.send(message);
    }

    @Override
    public void saveAll(String s1, ArrayList list) {
        this.store.fillGameData(s1, list);
    }

    @Override
    public synchronized void sendPending() {
        // Does nothing until a session exists.
        if (this.session != null) {
            this.session.sendPending();
        }
    }
}
