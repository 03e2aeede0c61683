/*
 * Drives dictionary selection on a consent host. init or openWith builds a DictionaryPresenter
 * over the host screen, createPage supplies a single reused DictionaryListView, and onSaved hands
 * the chosen Dictionary to the listener and closes the host. A non-null presenter marks an open
 * session: while it is set, init and openWith only replace host and listener. dismiss, reopen and
 * onSaved clear it, so the next call builds a fresh presenter. The host object must be both a
 * ConsentHost and a BaseScreen, or the casts fail.
 */
package app.consent;

import app.advert.AppHost;
import app.dictionary.DataInfo;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryPresenter;
import app.dictionary.DictionaryManager;
import app.dictionary.listener.DictionaryListener;
import app.dictionary2.DictionaryListView;
import app.hangman.ui.Component;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.puzzle.ui.ConsentHandler;
import app.puzzle.ui.ConsentHost;
import app.puzzle.ui.PageLifecycle;
import app.screen.BaseScreen;
import app.settings.Settings;
import ui.scroll.ScrollView;

public class ConsentUiController implements ConsentHandler, PageLifecycle {
    private ConsentHost host;
    private DictionaryPresenter presenter;
    private DictionaryListView view;
    private DictionaryListener listener;

    @Override
    public String getTitle() {

        Dictionary dict = DictionaryManager.getInstance().getCurrentDictionary();
        if (dict == null) {
            return "";
        }

        DataInfo info = dict.getDataInfo();
        Alphabet spec = LanguageManager.getInstance().findSpec(info.getLanguageCode());
        Alphabet spec2 = LanguageManager.getInstance().findSpec(Settings.uiLanguage);

        // The title is the name of the dictionary's language, with its first character upper-cased
        // by the alphabet of the UI language rather than the dictionary's.
        String title = AppHost.instance.getString(spec.getNameResId());
        return spec2.toUpper(title.charAt(0)) + title.substring(1);
    }

    @Override
    public void reopen() {
        presenter = null;
        // Only the first two characters of the app language are kept, so a value like "en-GB"
        // becomes "en" before a new presenter opens with it.
        String lang = AppHost.instance.getLanguage();
        if (lang.length() > 2)
            lang = lang.substring(0, 2);
        openWith(lang, host, listener);
    }

    @Override
    public void dismiss() {
        presenter = null;
    }

    @Override
    public boolean init(Object host, Object callback) {
        this.host = (ConsentHost) host;
        this.listener = (DictionaryListener) callback;
        if (presenter != null)
            return true;

        presenter = new DictionaryPresenter((BaseScreen) host, this);
        // init opens with no language code, whereas openWith passes one.
        presenter.open(null);
        return true;
    }

    @Override
    public ScrollView createPage(Component parent, Object title) {
        if (view == null)
            view = new DictionaryListView(parent, title);
        return view;
    }

    @Override
    public void filterBy(String name) {
        // view is only set in createPage, so that must have run first; the scroll is reset before
        // the named entry is selected.
        view.resetScroll();
        view.selectByName(name);
    }

    @Override
    public void onSaved(Object dict, boolean reset) {
        listener.onDictionarySelected((Dictionary) dict);
        host.close(reset, true);

        presenter = null;

    }

    public boolean openWith(String lang, Object host, Object callback) {
        this.host = (ConsentHost) host;
        this.listener = (DictionaryListener) callback;
        if (presenter != null)
            return true;

        presenter = new DictionaryPresenter((BaseScreen) host, this);
        presenter.open(lang);
        return true;
    }
}
