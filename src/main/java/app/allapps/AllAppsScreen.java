/*
 * Runs a hub screen that hosts a fixed list of games, one slot per entry of gameIds, and opens
 * each game inside the shared host. The constructor enables only the listed games, marks which are
 * unlocked (bought or free), and builds a three-item unlock popup. ensureSlot builds a slot's
 * settings component, data layer, view and controller on first use, dispatching on the game id.
 * selectGame then either opens the slot through switchToSlot or shows the unlock popup. initialize
 * must run before any slot is built or opened, since it assigns host, preferences and gridView.
 * Taps are ignored until the first onVisibilityChanged sets initialized, and onPurchased keeps the
 * unlocked flags in step with purchase reports.
 */
package app.allapps;

import app.advert.AppHost;
import app.advert.Platform;
import app.advert.StringIds;
import app.book.BodyBase;
import app.book.Challenge;
import app.book.ContentItem;
import app.book.CurrencyWallet;
import app.book.Database;
import app.book.ItemCatalog;
import app.book.ItemNode;
import app.book.ItemProgress;
import app.book.ExtendedItemCatalog;
import app.book.PurchaseManager;
import app.book.PurchaseManager.PackPurchaseListener;
import app.book.RankedEntry;
import app.book.TierManager;
import app.book.TrialStats;
import app.hangman.model.WordGame;
import app.compat.CompatibilityView;
import app.crossword.CrosswordSettings;
import app.crossword.data.CrosswordDatabase;
import app.crossword.grid.Category;
import app.crossword.grid.PreferenceScreen;
import app.crossword.grid.PuzzleType;
import app.crossword.view.CrosswordScreen;
import app.dictionary.DictionaryManager;
import app.dispatch.Dispatcher;
import app.factory2.WordPanelFactory;
import app.game.GameScreen2;
import app.config.AppSettings;
import app.config.CharTypes;
import app.games.PackTypes;
import app.settings.ActiveBonus;
import app.settings.Settings;
import app.graphics.SoftKey;
import app.grid.GridSettings;
import dictionary.Branches;
import app.hangman.HangmanScreen2;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.popup.ChoicePopup;
import app.puzzle.GameSettingsScreen;
import app.puzzle.data.PuzzleDatabase;
import app.puzzle.ui.DictionaryClient;
import app.puzzle.ui.LanguageSwitcher;
import app.puzzle2.PuzzleScreen;
import app.playorder.LearningPack;
import app.playorder.ShuffledDeck;
import app.review.GameScreen;
import app.review.PackShopScreen;
import app.review.ShopScreen;
import app.screen.BaseGameView;
import app.puzzle.ui.GameActions;
import app.screen.LevelScreen;
import app.screen.MainMenu;
import app.screen.MainScreen;
import app.screen.ScreenHolder;
import app.settings.GameSettings;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.settings.SettingsStore;
import app.settings2.GamePreferences;
import app.settings2.ScaledTimerGame;
import app.puzzle.ui.PuzzleListener2;
import app.tree.TagNode;
import app.view.StartScreen;
import wordsearch.WordSearchSettings2;
import app.wordsearch.WordSearchScreen;
import codeword.CodewordScreen;
import codeword.settings.CodewordSettings;
import game.grid.ListGameScreen;
import game.grid.ModernGameScreen;
import game.grid.QuizScreen;
import gameview.JigsawScreen;
import jigsaw.JigsawSettings;
import quiz.settings.ObscureSettings;
import quiz.view.QuizViewFactory;

import java.util.ArrayList;
import java.util.Collections;

import static app.puzzle.ui.BaseGameView.applyBoardResults;
import static app.puzzle.ui.BaseGameView.applyStoredProgress;

public class AllAppsScreen extends LevelScreen implements GameSelectListener, PackPurchaseListener, DictionaryClient
{
	/**
	 * Item indices in the three-item popup: 0 (the default value) is the unlock item, 1 opens the
	 * coin pack, 2 offers a rewarded video; MenuClickListener matches on these same values.
	 */
	private static int infoButtonId;
	private static int settingsButtonId = 1;
	private static int buyButtonId = 2;
	/**
	 * Slot order: slot i always holds game gameIds[i], so index 0 is 15 and index 8 is 27. The
	 * other three arrays are only display orders handed to gridView by visibleIdsFor: the
	 * alternate order permutes all 11 ids, the short order drops 29 (10 ids), and the arrow order
	 * drops 7, 27, 25 and 29 (7 ids).
	 */
	public static final int[] gameIds = {15, 19, 9, 3, 21, 31, 35, 7, 27, 25, 29};
	public static final int[] gameIdsAltOrder = {27, 7, 25, 29, 15, 31, 35, 19, 9, 3, 21};
	public static final int[] gameIdsShortOrder = {27, 7, 25, 15, 31, 35, 19, 9, 3, 21};
	public static final int[] gameIdsArrowOrder = {15, 19, 9, 3, 35, 21, 31};
	
	/**
	 * -1 means no game is open, and getGameView then answers with this hub itself.
	 */
	private int selectedIndex = -1;
	private GameSlot[] slots;
	private PuzzleSelectScreen gridView;
	private GamePreferences dataSource;
	private Database preferences;
	private ChoicePopup menu;
	private AppSettings pendingGame;
	private AllAppsHost host;
	
	/**
	 * Filled by extractExpiredGames in the constructor; switchToSlot removes a name again and
	 * re-adds the game to dataSource when that game is opened.
	 */
	private ArrayList removedNames = new ArrayList();
	private LanguageSwitcher listener3;
	/**
	 * Parallel to slots: true where the game's name was among the names returned by
	 * extractExpiredGames.
	 */
	private boolean[] inSavedList;
	/**
	 * Chooses the reordered id arrays in visibleIdsFor; set when the app's main game is 27.
	 */
	private boolean arrowLayout;

	public AllAppsScreen(GamePreferences dataSource, LanguageSwitcher listener)
	{
		super("AllApps", dataSource, false, Settings.getAppSettings());
		
		this.listener3 = listener;
		arrowLayout = Settings.getAppGame().mainGameId == 27;
		// Existing users get their defaults marked as set and their stored settings migrated; new
		// users are only flagged.
		if (Settings.existingUser)
		{
			dataSource.markInitialDefaultsSet();
			migrateSettings();
		}
		else {
			dataSource.markNewIOSACUser();
		}
		
		slots = new GameSlot[gameIds.length];
		inSavedList = new boolean[gameIds.length];
		
		// Every known game is disabled first, so after the loop below only the ids in gameIds are
		// enabled; acceptsGame and appendGameCategory read this flag.
		for (int i = 0; i < Settings.allGameIds.length; i++)
		{
			Settings.getGameById(Settings.allGameIds[i]).enabled = false;
		}
			
		ArrayList installed = dataSource.getGamesPurchased();
		ArrayList savedNames = dataSource.extractExpiredGames(removedNames);
		for (int i = 0; i< slots.length; i++)
		{
			slots[i] = new GameSlot();
			slots[i].game = Settings.getGameById(gameIds[i]);
			AppSettings game = slots[i].game;
			game.enabled = true;
			String name = game.name;

			// A game is unlocked if its name is in the purchased list or its price is 0; nothing
			// here clears unlocked, only onPurchased does.
			if (installed.contains(name) || slots[i].game.price == 0)
			{
				slots[i].game.unlocked = true;
			}
			
			if (savedNames.contains(name))
			{
				inSavedList[i] = true;
			}
		}		
		
		this.dataSource = dataSource;
		// Item 0's label depends on the game and is set in showGameInfo; items 1 and 2 are
		// labelled here and relabelled in onStart when dataSource reports a change.
		menu = new ChoicePopup(this, 3, true, false, new MenuClickListener());
		menu.setItemLabel(settingsButtonId, BaseGameView.getBuyCoinsLabel());
		menu.setItemLabel(buyButtonId, BaseGameView.getWatchVideoLabel());
	}

	private void migrateSettings()
	{
		SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
		// The flag is saved before the migrations run, so each branch runs at most once per store.
		// A store without the version-2 flag migrates all nine prefixes; one that already has it
		// but not the version-4 flag migrates only np. and wp.
		if (!prefs.getBoolean("aa.migrated.to_version2", false))
		{
			prefs.saveBoolean("aa.migrated.to_version2", true);
			ArrayList<PreferenceScreen> list = new ArrayList<PreferenceScreen>();
			list.add(new CodewordSettings("cu."));
			list.add(new CrosswordSettings("cw."));
			list.add(new CrosswordSettings("cc."));
			list.add(new CrosswordSettings("ac."));
			list.add(new CrosswordSettings("uc."));
			list.add(new GameSettingsScreen("np.", PuzzleType.NUMBER_PUZZLE));
			list.add(new GameSettingsScreen("wp.", PuzzleType.WORD_PUZZLE));
			list.add(new JigsawSettings("js."));
			list.add(new WordSearchSettings2("ws."));
			
			for (PreferenceScreen screen : list)
			{
				// Only screens whose prefix already had its initial defaults stored are migrated;
				// untouched games have nothing to convert.
				if (prefs.getBoolean(screen.getPrefix() + "initialDefaultParamsSet", false))
				{
					screen.checkMigration();
				}
			}
		}
		else if (!prefs.getBoolean("aa.migrated.to_version4", false))
		{
			prefs.saveBoolean("aa.migrated.to_version4", true);
			ArrayList<PreferenceScreen> list = new ArrayList<PreferenceScreen>();
			list.add(new GameSettingsScreen("np.", PuzzleType.NUMBER_PUZZLE));
			list.add(new GameSettingsScreen("wp.", PuzzleType.WORD_PUZZLE));
			
			for (PreferenceScreen screen : list)
			{
				if (prefs.getBoolean(screen.getPrefix() + "initialDefaultParamsSet", false))
				{
					screen.checkMigration();
				}
			}

		}
	}

	private void showGameInfo(AppSettings game)
	{
		// Builds the unlock label from the price, for example a price of 50 gives the unlock
		// string followed by " (50 " plus the coins string and ")".
		String text = AppHost.instance.getString(StringIds.UNLOCK);
		int count = game.price;
		String title = text + " (" + count + " " + AppHost.instance.getString(StringIds.COINS) + ")";

		menu.setItemLabel(infoButtonId, title);

		// each game has a title and a description string, stored as a pair
		int sortIndex = Settings.getSortIndex(game.id);
		// With sortIndex 3 the title is string id 8 and the description string id 9; switchToSlot
		// and appendGameCategory use the same sortIndex * 2 + 2 title id.
		String desc1 = AppHost.instance.getString(sortIndex * 2 + 2);
		String desc2 = AppHost.instance.getString(sortIndex * 2 + 3);
		StringBuffer sb = new StringBuffer();
		sb.append("<B><UL>" + desc1 + "</UL></B>\n");
		sb.append(desc2 + "\n");
		// The unlock item is disabled and a not-enough-coins line is appended when the balance is
		// below the price; a balance equal to the price is enough.
		if (CurrencyWallet.getInstance().getBalance() < count)
		{
			menu.setItemEnabled(infoButtonId, false);
			sb.append(AppHost.instance.getString(StringIds.NOT_ENOUGH_COINS) + "\n");
		}
		else
		{
			menu.setItemEnabled(infoButtonId, true);
		}
		
		menu.setText(sb.toString());
		// The video offer shows only when a video is ready, as in the pack list.
		menu.setItemVisible(buyButtonId, AppHost.instance.getConfig().isRewardedReady());
		
		// Remembered so that the unlock item in MenuClickListener unlocks this game.
		pendingGame = game;
	}

	@Override
	protected ArrayList getCurrentGameIds()
	{
		// Collects the stored id for each slot key, skipping values of 0 or less, so slots with
		// nothing stored add no entry.
		ArrayList list = new ArrayList();
		for (int i = 0; i < gameIds.length; i++)
		{
			String key = slotKey(i);
			int progress = dataSource.getGameId(key);
			if (progress > 0)
			{
				list.add(progress);
			}
		}
		return list;
	}

	public int slotIndexOf(int gameID)
	{
		// Linear search over the slot order; for example 27 gives 8, and an id not in gameIds
		// gives -1.
		for (int i = 0; i < gameIds.length; i++)
		{
			if (gameIds[i] == gameID)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * False until the first onVisibilityChanged; selectGame ignores every call until then.
	 */
	private boolean initialized;

	/**
	 * Opens a slot that ensureSlot has already built, since component and view are read without
	 * null checks. loadProgress chooses between the running game and the pack list for
	 * level-screen games, and skipDecision is passed on to startGame for the others.
	 */
	private void switchToSlot(int index, boolean loadProgress, boolean skipDecision)
	{
		selectedIndex = index;

		Settings.setCurrentGame(slots[index].game); 
		String name = slots[index].game.name;
		// A game taken out of the stored list at construction is put back once the player opens
		// it.
		if (removedNames.contains(name))
		{
			removedNames.remove(name);									
			dataSource.addNewGame(name);
		}

		if (CharTypes.hasLevelScreen(slots[index].game.id)) {
			host.setCurrentView(slots[index].view);
			host.setPreferences(slots[index].component);
			// When progress is requested, the game view is shown only if there is no game or it is
			// not finished; otherwise the slot's controller (its pack list) is shown.
			if (loadProgress) {
				ItemProgress progress = slots[index].view.getGame();
				if (progress == null || !progress.isDone()) {
					host.show(slots[index].view);
				}
			}
			else {
				host.show(slots[index].controller);
			}
		} else {
			// The flag marks a language switch since the game was last entered (onVisibilityChanged
			// with visible set). It is consumed here once: the first open after it starts anew.
			boolean restore = dataSource.hasLangSwitched(slots[index].key);
			
			// The last-played game is resumed only after a language switch and when the caller did
			// not ask to skip the decision; game 19 always starts anew.
			boolean loadLastPlayed = restore && !skipDecision;
			// Game 19's number boards do not depend on the language.
			if (slots[index].game.id == 19)
				loadLastPlayed = false;
			host.setCurrentView(slots[index].view);
			host.setPreferences(slots[index].component);
			slots[index].view.startGame(loadLastPlayed, skipDecision);
			// The switch flag is cleared only after startGame has read it, so the next open of
			// this slot behaves normally.
			if (restore)
			{
				dataSource.setLangSwitched(slots[index].key, false);
			}
			
			host.show(slots[index].view);
		}
		// When checkAndMarkFirstRun returns false and the player has refused the tutorial fewer
		// than two times, the tutorial prompt is offered with this game's title string id.
		if (!slots[index].component.checkAndMarkFirstRun())
		{
			int sortIndex = Settings.getSortIndex(slots[index].game.id);
			if (dataSource.getTutorialRefusals() < 2)
			{
				ScreenHolder.instance.maybeShowTutorialPrompt(sortIndex * 2 + 2);
			}
		}

		AppHost.instance.getCache().logGameEvent("switching_game");
	}

	private void prepareSlot(int slot, int gameID)
	{
		// Sets the slot's game as current while its parts are built; callers that must not change
		// the current game, such as getViewForGame, save and restore it around ensureSlot.
		Settings.setCurrentGame(slots[slot].game);
	}

	/**
	 * Requires the slot's component to be assigned first, because it is made the host's
	 * preferences here; ensureSlot restores the previous preferences afterwards.
	 */
	private void attachSlotComponent(int slot, int gameID, Database layer) {
		// Layers that listen for dictionaries get the current one at once, as onVisibilityChanged
		// later does for every built layer.
		if (layer instanceof PuzzleListener2)
		{
			PuzzleListener2 layer2 = (PuzzleListener2) layer;
			layer2.onDictionarySelected(DictionaryManager.getInstance().getCurrentDictionary());
		}
		
		slots[slot].layer = layer;
		host.setPreferences(slots[slot].component);
	}
	
	/**
	 * Assumes the view is an app.puzzle.ui.BaseGameView with a PuzzleListener2. Callers assign the view
	 * before calling this.
	 */
	private void refreshSlot(int slot) {
		BaseGameView dbScreen = slots[slot].view;
		PuzzleListener2 dataLayer = (PuzzleListener2)dbScreen.getStore();
		// Nothing is refreshed while the layer has no dictionary.
		if (dataLayer.getDictionary() != null)
		{
			dbScreen.onVisibilityChanged(false, true);
		}
	}

	private void createGridSlot(int slot, int gameID)
	{
		// Every create method starts with this guard, so a slot's parts are built once and later
		// ensureSlot calls only restore preferences.
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameID);

			slots[slot].component = new GridSettings(slotKey(slot));
			GridSettings preferences = (GridSettings)slots[slot].component;
			CompatibilityView layer = new CompatibilityView();
			attachSlotComponent(slot, gameID, layer);
			
			GameScreen2 gridScreen = new GameScreen2(preferences);
			gridScreen.onScreenEntered(layer);
			// The pack list of the new screen becomes the slot's controller, with this hub as its
			// parent.
			PackShopScreen csc = (PackShopScreen) gridScreen.getPuzzleSelectScreen();
			csc.setParent(this);
			slots[slot].view = gridScreen;
			slots[slot].controller = csc;
		}
	}

	
	private void createBoardSlot(int slot, int gameID)
	{
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameID);

			slots[slot].component = new StartScreen(slotKey(slot));
			StartScreen ds = (StartScreen)slots[slot].component;
			CompatibilityView layer = new CompatibilityView();
			attachSlotComponent(slot, gameID, layer);
			
			HangmanScreen2 boardScreen = new HangmanScreen2(ds);
			boardScreen.onScreenEntered(layer);
			PackShopScreen csc = (PackShopScreen) boardScreen.getPuzzleSelectScreen();
			csc.setParent(this);
			slots[slot].view = boardScreen;
			slots[slot].controller = csc;
		}
	}

	private void createWordSearchSlot(int slot, int gameID)
	{
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameID);

			slots[slot].component = new WordSearchSettings2(slotKey(slot));
			Dispatcher layer = new Dispatcher();
			attachSlotComponent(slot, gameID, layer);
			
			WordSearchScreen wordSearchScreen = new WordSearchScreen((WordSearchSettings2)slots[slot].component);
			wordSearchScreen.setup(layer, this.listener3);
			slots[slot].view = wordSearchScreen;
			refreshSlot(slot);
		}
	}
	
	private void createBlockSlot(int slot, int gameID)
	{
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameID);

			ObscureSettings ds = new ObscureSettings(slotKey(slot));
			slots[slot].component = ds;
			CompatibilityView layer = new CompatibilityView();
			attachSlotComponent(slot, gameID, layer);
			
			QuizScreen blockScreen = null;
			// Game 31 gets a list screen whose shop uses the new layer as purchase manager; any
			// other id gets a modern screen with its own select screen as controller.
			if (gameID == 31)
			{
				blockScreen = new ListGameScreen(ds, slots[slot].game);
				blockScreen.onScreenEntered(layer);
				ShopScreen csc = (ShopScreen) blockScreen.getPuzzleSelectScreen();
				csc.setPurchaseManager(layer);
				
				csc.buildShop(2, true, true);
				
				slots[slot].view = blockScreen;
				slots[slot].controller = csc;
			}
			else
			{
				blockScreen = new ModernGameScreen(ds, slots[slot].game);
				blockScreen.onScreenEntered(layer);
				slots[slot].view = blockScreen;
				slots[slot].controller = blockScreen.getPuzzleSelectScreen();
			}
			
			// Both branches assign a controller, so the parent is set whichever screen was built.
			slots[slot].controller.setParent(this);
		}
	}
	
	private void createSeriesSlot(int slot, int gameID)
	{
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameID);
	
			slots[slot].component = new JigsawSettings(slotKey(slot));
			JigsawSettings ds = (JigsawSettings)slots[slot].component;
			WordPanelFactory layer = new WordPanelFactory();
			attachSlotComponent(slot, gameID, layer);
			
			JigsawScreen jigsawScreen = new JigsawScreen(ds);
			jigsawScreen.setup(layer, this.listener3);
			slots[slot].view = jigsawScreen;	
			refreshSlot(slot);
		}
	}

	/**
	 * Builds the slot's prefix once and caches it in the slot, for example a game named "WS" gives
	 * "ws.", the same form as the prefixes in migrateSettings and onVisibilityChanged.
	 */
	private String slotKey(int slot) {
		if (slots[slot].key == null)
		{
			slots[slot].key = slots[slot].game.name.toLowerCase() + ".";
		}
		return slots[slot].key;
	}

	private void createPuzzleSlot(int slot, int gameID, PuzzleType type)
	{
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameID);

			// Game 19 is marked as not using a dictionary, so onVisibilityChanged never passes the
			// change on to its view.
			if (gameID == 19)
			{
				slots[slot].game.usesDictionary = false;
			}
			
			slots[slot].component = new GameSettingsScreen(slotKey(slot), type);
			GameSettingsScreen ds = (GameSettingsScreen)slots[slot].component;
			PuzzleDatabase layer = new PuzzleDatabase();
			attachSlotComponent(slot, gameID, layer);
			
			// The screen name follows the same split as the puzzle type passed in by ensureSlot:
			// 19 is the number puzzle, every other id the word puzzle.
			String name = gameID == 19 ? "NumberPuzzle" : "WordPuzzle";
			PuzzleScreen puzzleScreen = new PuzzleScreen(name, ds);
			puzzleScreen.setup(layer, this.listener3);
			slots[slot].view = puzzleScreen;
			refreshSlot(slot);
		}
	}

	private void createWordSlot(int slot, int gameId, Category category)
	{
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameId);
			
			CrosswordSettings cs = new CrosswordSettings(slotKey(slot));
			slots[slot].component = cs;
			CrosswordDatabase layer = new CrosswordDatabase();
			attachSlotComponent(slot, gameId, layer);

			// The category must be set on the settings before the crossword screen is built from
			// them.
			cs.setCategory(category);
			CrosswordScreen dbScreen = new CrosswordScreen(slots[slot].game.id, CrosswordScreen.styleFor(gameId), cs);
			dbScreen.setup(layer, this.listener3);
			
			slots[slot].view = dbScreen;
			refreshSlot(slot);
		}
	}

	private void createTileSlot(int slot, int gameId)
	{
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameId);
			
			slots[slot].component = new CodewordSettings(slotKey(slot));
			CodewordSettings preferences = (CodewordSettings)slots[slot].component;
			QuizViewFactory layer = new QuizViewFactory();
			attachSlotComponent(slot, gameId, layer);
			
			CodewordScreen codewordScreen = new CodewordScreen(preferences);
			codewordScreen.setup(layer, listener3);
			slots[slot].view = codewordScreen;
			refreshSlot(slot);
		}

	}

	private void createMenuSlot(int slot, int gameID)
	{
		if (slots[slot].view == null)
		{
			// This slot uses the hub itself as view, with the hub's own data source and
			// preferences, and a pack list filled with the ids of the hub's catalog.
			PackShopScreen psc = (PackShopScreen) getPuzzleSelectScreen();
			psc.setParent(this);
			psc.setPacks(ItemNode.collectIds(ItemCatalog.getCatalog(settings2.name)));
			
			slots[slot].component = dataSource;
			slots[slot].layer = preferences;
			slots[slot].view = this;
			slots[slot].controller = psc;
		}
		
	}
	
	@Override
	public BodyBase createGameScreen2()
	{
		return new TagNode();
	}
	
	@Override
	public ItemProgress createGame(ContentItem semantic)
	{
		// Each content item is played as a ScaledTimerGame bound to this hub's data source.
		return new ScaledTimerGame(dataSource, semantic);
	}

	/**
	 * Starts from all 11 slots and subtracts for missing alphabet features: lacking extra char 7
	 * removes 3, lacking 29 removes 1, and lacking a dictionary removes 1. For example lacking
	 * only 29 gives 10, and lacking both 7 and 29 gives 7, the two counts visibleIdsFor maps to
	 * special orders.
	 */
	private int visibleCount()
	{
		String code = LanguageManager.currentLangCode();
		Alphabet a = LanguageManager.getInstance().findSpec(code);
		int n = gameIds.length;
		if (!a.isExtraChar(7)) {
			n -= 3;
		}
		
		if (!a.isExtraChar(29)) {
			n--;
		}
		
		if (!a.hasDictionary()) {
			n--;
		}
		
		return n;
	}
	
	@Override
	public BodyBase createPanel(String levelPackName)
	{
		// Maps a game id to a new panel type; any id other than 31, 33, 35, 37 or 39 gives null.
		AppSettings settings = Settings.getGameByName(levelPackName);
		int type = settings.id;
		if (type == 31)
        {
			return new LearningPack();
        }

		if (type == 33)
        {
			return new TagNode();
        }

		if (type == 35)
        {
			return new Branches();
        }

		if (type == 37)
        {
			return new WordGame();
        }

		if (type == 39)
        {
			return new ShuffledDeck();
        }

        return null;
	}

	@Override
	public void playLevel() {
	}
	
	@Override
	public String getExtraInfo()
	{
		// Produces one "NAME - title" line per enabled game in alphabetical order, plus a PB line
		// when KQ is enabled. Only AC is appended without a leading newline, so the text starts
		// with a newline when AC is disabled.
		StringBuilder sb = new StringBuilder();

		appendGameCategory("AC", sb, false);
		appendGameCategory("CC", sb, true);
		appendGameCategory("CU", sb, true);
		appendGameCategory("CW", sb, true);
		appendGameCategory("JS", sb, true);
		appendGameCategory("HM", sb, true);
		appendGameCategory("KQ", sb, true);
		appendGameCategory("NP", sb, true);
		if (Settings.getGameByName("KQ").enabled)
		{
			sb.append("\n PB - ");
			sb.append(AppHost.instance.getString(StringIds.PB_DESCRIPTION));
		}
		
		appendGameCategory("QZ", sb, true);
		appendGameCategory("WC", sb, true);
		appendGameCategory("UC", sb, true);
		appendGameCategory("WP", sb, true);
		appendGameCategory("WS", sb, true);
		return sb.toString();
	}

	private void appendGameCategory(String name, StringBuilder sb, boolean newLine)
	{
		AppSettings game = Settings.getGameByName(name);
		if ( game.enabled)
		{
			if (newLine)
			{
				sb.append('\n');
			}
			sb.append(name);
			sb.append(" - ");
			// The title comes from string id sortIndex * 2 + 2, as in showGameInfo.
			int variantId = Settings.getSortIndex(game.id);
			String classification = AppHost.instance.getString(variantId * 2 + 2);
			sb.append(classification);
		}
	}
	
	/**
	 * Returns -1 both for a name with no game and for a game outside gameIds.
	 */
	private int indexOfGame(String name)
	{
		AppSettings game = Settings.getGameByName(name);
		if (game == null)
		{
			return -1;
		}
		return slotIndexOf(game.id);
	}

	@Override
	public void loadSavedGame(RankedEntry levelInfo)
	{
		// Entries for games not hosted here are ignored.
		int i = indexOfGame(levelInfo.name);
		if (i >= 0)
		{
			ensureSlot(i);
			int gameId = slots[i].component.getGameId();
			AppSettings game = Settings.getGameByName(levelInfo.name);
			Settings.setCurrentGame(slots[i].game);
			
			// The saved entry is loaded directly when the game never resumes or when the entry's
			// rank differs from the id stored by the slot component; only a matching id restores
			// the component's current game.
			if (game.skipResume || levelInfo.rank != gameId)
			{
				slots[i].view.loadSavedGame(levelInfo); 
			}
			else
			{
				ContentItem currentSemantic = slots[i].component.loadCurrentGame();				
				slots[i].view.restoreGame(currentSemantic);
			}
			
			// Challenges go through finishTransition, which picks the slot and switches to it;
			// other games switch here with progress loaded and the decision skipped.
			if (game.isChallenge())
			{
				finishTransition(false, false);
			}
			else
			{
				switchToSlot(i, true, true);
			}
		}
	}
	
	/** The tutorial prompt asks the hub (the root's game view): it answers for the game that is open. */
	@Override
	public boolean isDemoMode()
	{
		return getGameView() != this && getGameView().isDemoMode();
	}

	/** A tutorial running in the open game is the hub's too (the wallet neither pays nor charges during one). */
	@Override
	public ActiveBonus getActiveGame()
	{
		return getGameView() != this ? getGameView().getActiveGame() : super.getActiveGame();
	}

	@Override
	public void startGame(app.screen.BaseScreen next)
	{
		// Delegates to the open game's view, or to the hub's own behaviour when no game is
		// selected.
		if (getGameView() != this)
			getGameView().startGame(next);
		else
			super.startGame(next);
	}

	@Override
	public BaseGameView getGameView()
	{
		if (selectedIndex == -1)
		{
			return this;
		}
		
		return slots[selectedIndex].view; 
	}

	@Override
	public BaseGameView getViewForGame(int gameId)
	{
		// The current game is saved because ensureSlot may change it through prepareSlot;
		// restoring it lets callers get a view without switching games. Ids outside gameIds give
		// null.
		AppSettings current = Settings.getAppSettings();
		int slotIndex = slotIndexOf(gameId);
		if (slotIndex >= 0)
		{
			ensureSlot(slotIndex);
			Settings.setCurrentGame(current);
			return slots[slotIndex].view;
		}
		
		return null;
	}

	@Override
	public BaseGameView getViewForApp(String levelPackName)
	{
		AppSettings current = Settings.getAppSettings();
		int slotIndex = indexOfGame(levelPackName);
		if (slotIndex >= 0)
		{
			ensureSlot(slotIndex);
			Settings.setCurrentGame(current);
			return slots[slotIndex].view;
		}
		
		return null;
	}

	@Override
	public void selectGame(int index)
	{
		AppSettings game = slots[index].game;
		// Taps before the first onVisibilityChanged are dropped.
		if (!initialized)
		{
			return;
		}
		
		if (game.unlocked || !Settings.gamesLocked)
		{
			ensureSlot(index);
			// For level-screen games other than 33, the back button of the game view returns to
			// that game's pack list.
			if (CharTypes.hasLevelScreen(slots[index].game.id) && slots[index].game.id != 33) {
				BaseGameView view = slots[index].view;
				view.getToolbar().setBackScreen(view.getPuzzleSelectScreen());
			}
			// Opens without loading progress, so level-screen games show their pack list first.
			switchToSlot(index, false, false);
		}
		else
		{
			// Locked games show the unlock popup; pendingGame is set there for the unlock item.
			showGameInfo(game);
			ScreenHolder.instance.showCenteredPopup(menu);
		}
	}

	@Override
	public void finishTransition(boolean resume, boolean immediate)
	{
		// A resumed transition does nothing here.
		if (!resume)
		{
			Challenge challenge = session.getState().getCurrentChallenge();
			int i;
			// Without a current challenge the session is played in game 31's slot; otherwise in
			// the slot of the challenge's level id.
			if (challenge == null)
			{
				i = slotIndexOf(31);
			}
			else
			{
				i = slotIndexOf(challenge.getLevel());
			}
			
			ensureSlot(i);
			slots[i].view.setGame(session);
			LevelScreen levelScreen = (LevelScreen) slots[i].view;
			levelScreen.updateTitle();
			GameScreen gm = levelScreen.getToolbar();

			gm.setStatusInfo(challenge);
			// The back screen is the pack list for the session's settings key, so leaving the
			// level returns to its packs.
			gm.setBackScreen(getPuzzleSelectScreenFor(session.getSettingsKey()));
			levelScreen.finishTransition(false, immediate);
			
			switchToSlot(i, true, true);
		}
		
	}
	
	private void ensureSlot(int slot)
	{
		// The create methods set the host's preferences to the new component, so the previous ones
		// are saved here and restored at the end.
		PreferencesBase previous = host.getPreferences();
		int gameID = gameIds[slot];
		if (gameID == 15)
		{
			createPuzzleSlot(slot, gameID, PuzzleType.WORD_PUZZLE);
		} else if (gameID == 19)
		{
			createPuzzleSlot(slot, gameID, PuzzleType.NUMBER_PUZZLE);
		} else if (gameID == 9)
		{
			createWordSearchSlot(slot, gameID);
		} else if (gameID == 3)
		{
			createTileSlot(slot, gameID);
		} else if (gameID == 21)
		{
			createSeriesSlot(slot, gameID);
		} else if (gameID == 31)
		{
			createBlockSlot(slot, gameID);
		} else if (gameID == 7)
		{
			createWordSlot(slot, gameID, Category.ENGLISH);
		} else if (gameID == 27)
		{
			createWordSlot(slot, gameID, Category.ARROW);
		} else if (gameID == 25)
		{
			createWordSlot(slot, gameID, Category.COMPACT);
		} else if (gameID == 29)
		{
			createWordSlot(slot, gameID, Category.US);
		} else if (gameID == 35)
		{
			createGridSlot(slot, gameID);
		} else if (gameID == 37)
		{
			createBoardSlot(slot, gameID);
		} else if (gameID == 39)
		{
			createBlockSlot(slot, gameID);
		} else if (gameID == 33)
		{
			createMenuSlot(slot, gameID);
		}
		
		// Restored even when the slot already existed and nothing was built.
		host.setPreferences(previous);
	}

	@Override
	public boolean acceptsGame(String levelPackName)
	{
        AppSettings game = Settings.getGameByName(levelPackName);
		// A game is accepted only if this hub enabled it and it is unlocked or locking is switched
		// off.
		return ( game.enabled && (game.unlocked || !Settings.gamesLocked)); 
	}

	@Override
	public boolean isCurrentGame(RankedEntry levelInfo)
	{
		int i = indexOfGame(levelInfo.name);
        // Unknown games and level-screen games never count as current; the others count when a
        // game is started and not completed under the slot key.
        if (i < 0)
        {
        	return false;
        }

        AppSettings game = slots[i].game;
        if (CharTypes.hasLevelScreen(game.id))
        {
        	return false;
        }

        String key = slotKey(i);
        return dataSource.isGameStartedFor(key) && !dataSource.isGameCompletedFor(key);
	}

	@Override
	public void showMenu() {
		// Replaces the main view with the settings screen built for this hub.
		ScreenHolder.instance.setMainView(createSettingsScreen(this));
	}

	@Override
	public void onVisibilityChanged(boolean visible, boolean saveData)
	{
		// Shared data is re-attached on the first call and on every call that makes the screen
		// visible, that is the language switched. Only then are prefixes reset and every slot marked.
		if (visible || !initialized)
		{
			initialized = true;
			if (visible)
			{
				dataSource.setCategoryName("cu.");
				dataSource.setCategoryName("js.");
				dataSource.setCategoryName("np.");
				dataSource.setCategoryName("wp.");
				dataSource.setCategoryName("ws.");
			}
			
			// Every built layer that listens for dictionaries gets the current dictionary; slots
			// not yet built have a null layer and are skipped.
			for (int i = 0; i < gameIds.length; i++)
			{
				Database layer = slots[i].layer;
				if (layer != null && layer instanceof PuzzleListener2)
				{
					PuzzleListener2 sharedPrefs = (PuzzleListener2) layer;
					sharedPrefs.onDictionarySelected(DictionaryManager.getInstance().getCurrentDictionary());
				}
				if (visible)
				{
					// Marks every slot so its next open in switchToSlot sees the switch, built or
					// not.
					dataSource.setLangSwitched(slotKey(i), true);
				}
			}
		}
		
		int n = visibleCount();
		// A selected index at or past the visible count means the selected game is hidden now, so its
		// view is told not to save and this screen is shown again.
		boolean revert = selectedIndex >= n;
		// gridView is null until initialize has run.
		if (gridView != null)
		{
			gridView.setItems(n, visibleIdsFor(n));
		}

		if (selectedIndex >= 0)
		{
			GameSlot slot = slots[selectedIndex];
			// Only games that use a dictionary are told; the save flag is false when the game is
			// being hidden.
			if (slot.game.usesDictionary)
			{
				BaseGameView view = slot.view; 
				view.onVisibilityChanged(visible, !revert);
			}
		}
		if (revert)
		{
			// The hidden game's component is marked unchanged and the hub becomes the main view
			// again.
			slots[selectedIndex].component.setChanged(false);
			ScreenHolder.instance.setMainView(this);
		}
		
		if (gridView != null)
		{
			gridView.invalidateCache();
		}
	}
	
	private int[] visibleIdsFor(int n)
	{
		// In the arrow layout, 7 visible games use the arrow order, 10 use the short order, and
		// any other count uses the alternate order; otherwise the plain slot order is always used.
		if (arrowLayout)
		{
			if (n == 7)
			{
				return gameIdsArrowOrder;
			}
			
			if (n == 10)
			{
				return gameIdsShortOrder;
			}
			
			return gameIdsAltOrder;
		}
		
		return gameIds;
	}

	/**
	 * Must be called once after construction and before any slot is opened, since host,
	 * preferences and gridView are assigned here and used by ensureSlot, switchToSlot and onStart.
	 */
	public void initialize(Database preferences)
	{
		super.onScreenEntered(preferences);
		this.preferences = preferences;
		listener3.register(this, listener3);
		PurchaseManager.getInstance().addPurchaseListener(this);
		
		int[] purchaseStatusPayload = dataSource.getSpecialChecksums2();
		preferences.updateEntry(Settings.getAppGame().name, Settings.language);
		for (int i = 0; i< slots.length; i++)
		{
			AppSettings game = slots[i].game;
			// Only enabled games with packs are registered, each with the same payload read above.
			if (game.enabled && game.hasPacks)
			{
				registerGame(game.name, purchaseStatusPayload);
			}
		}
				
		applyStoredProgress("UC", "uc.", dataSource);

		int count = visibleCount();
		// The grid is built with all slots and the saved-list flags, then limited to the visible
		// count in the matching order.
		gridView = new PuzzleSelectScreen(this, gameIds, inSavedList, gameIds.length, this, dataSource);
		gridView.setItems(count, visibleIdsFor(count));

		primaryPane.addChild(gridView, 100, 1);
		secondaryPane.addChild(gridView, 100, 1);
		// Assigned last; ensureSlot and switchToSlot fail if they run before this line.
		host = (AllAppsHost)ScreenHolder.instance;
	}
	
	private void registerGame(String catName, int[] playedGameIds)
	{
		ItemCatalog catalog = ItemCatalog.getCatalog(catName);
		preferences.setValue(settings2.name, catName);
		preferences.removeEntry(settings2.name, catName);
		preferences.renameEntry(settings2.name, catName);
		catalog.unlockAll(playedGameIds, true);
	}


	@Override
	public void onSubscriptionState(String currency, int amount, String tierName, String offerId, long expiration)
	{
		super.onSubscriptionState(currency, amount, tierName, offerId, expiration);
		// Amounts of 3 or more reset the tier, for example 3 resets it and 2 does not.
		if (amount >= 3)
		{
			TierManager.resetTier(dataSource);
		}
	}
	
	public void unlockGame(AppSettings game)
	{
		dataSource.addGamePurchased(game.name);
		PurchaseManager.getInstance().purchaseGame(game, false);
		game.unlocked = true;
		gridView.invalidateCache();
		int slotIndex = slotIndexOf(game.id);
		ScreenHolder.instance.refreshLayout();
		selectGame(slotIndex);
	}
	
	private class MenuClickListener implements ChoicePopup.SelectionListener
	{
		@Override
		public void onItemSelected(int code)
		{
			// Item 0 unlocks the remembered game, item 1 opens the coin pack, item 2 shows a
			// rewarded video.
			if (code == infoButtonId)
			{
				unlockGame(pendingGame);
			}
			else if (code == settingsButtonId)
			{
				CurrencyWallet.getInstance().openPack(AllAppsScreen.this);
			}
			else if (code == buyButtonId)
			{
				showVideo("buy_game");
			}
		}
	}

	@Override
	public void onPurchased(ArrayList finished, boolean fullVersion)
	{
		ArrayList list = dataSource.getGamesPurchased();
		ArrayList categoryIds = new ArrayList();
		
		// purchase ids are game ids offset by 3000000
		for (int i = 0; i < finished.size(); i++)
		{
			// For example 3000027 becomes game 27, and that game's name is collected.
			categoryIds.add(Settings.getGameById((Integer)finished.get(i) - 3000000).name);
		}
		
		// Sorted so that the equals check below compares names in a fixed order.
		Collections.sort(categoryIds);

		if (fullVersion)
		{
			// For a full report that differs from the stored list, the stored list is replaced and
			// each slot is recomputed: free games stay unlocked, paid games are unlocked only if
			// listed.
			if (!categoryIds.equals(list))
			{
				dataSource.setGamesPurchased(categoryIds);
				for (int i = 0; i < slots.length; i++)
				{
					if (!categoryIds.contains(slots[i].game.name) && slots[i].game.price != 0)
					{
						slots[i].game.unlocked = false;
					}
					else
					{
						slots[i].game.unlocked = true;
					}
				}
				gridView.invalidateCache();
				ScreenHolder.instance.refreshLayout();
			}
		}
		else
		{
			boolean reconnected = false;
			for (int i = 0; i < finished.size(); i++)
			{
				AppSettings game = Settings.getGameById((Integer)finished.get(i) - 3000000);
				
				// Partial reports only add: a reported game not yet stored is unlocked and
				// recorded.
				if (!list.contains(game.name))
				{
					game.unlocked = true;
					dataSource.addGamePurchased(game.name);
					reconnected = true;
				}
			}
			
			for (int i = 0; i < slots.length; i++)
			{
				AppSettings game = slots[i].game;
				// Any unlocked paid game missing from this report is passed to purchaseGame with
				// true.
				if (game.unlocked && game.price != 0)
				{
					if (!categoryIds.contains(game.name))
					{
						PurchaseManager.getInstance().purchaseGame(slots[i].game, true);
					}
				}
			}
			
			// The grid and layout are refreshed only when the report added a game.
			if (!reconnected)
			{
				return;
			}
			
			gridView.invalidateCache();
			ScreenHolder.instance.refreshLayout();
		}
	}

	public void updateProgress(int progressSum)
	{
		((GameActions) slots[selectedIndex].view).setProgressPercent(progressSum);
	}

	@Override
	public boolean onSkip(String language)
	{
		gridView.invalidateCache();
		preferences.updateEntry(Settings.getAppGame().name, Settings.language);
		ExtendedItemCatalog.applyState(stateMap, Settings.language);
		for (int i = 0; i < slots.length; i++)
		{
			GameSlot slot = slots[i];
			AppSettings game = slot.game;
			// Only enabled games with packs update their catalog entry (when an extended catalog
			// needs it) and pass the skip on to their built level screens; game 33 is excluded.
			if (game.enabled && game.hasPacks)
			{
				ItemCatalog catalog = ItemCatalog.getCatalog(game.name);
				if (catalog instanceof ExtendedItemCatalog)
				{
					ExtendedItemCatalog status = (ExtendedItemCatalog) catalog;
					if (status.needsUpdate())
					{
						preferences.updateEntry(slots[i].game.name, Settings.language);
					}
				}
				
				if (CharTypes.hasLevelScreen(slots[i].game.id))
				{
					BaseGameView view = slots[i].view;
					if (view != null && slots[i].game.id != 33)
					{
						((LevelScreen)view).onSkip(language);
					}
				}
			}
		}

		// Returns true only when the data source reports the merge: the same language returns to
		// the default view, another language switches the dictionary.
		if (dataSource.isLangDictCountryMerged())
		{
			String currentLanguage = LanguageManager.currentLangCode(); 
			if (currentLanguage.equals(language))
			{
				MainScreen mainScreen = ScreenHolder.instance;
				mainScreen.setMainView(mainScreen.getDefaultView());
			}
			else
			{
				System.out.println("Switching dictionary to " + language);
				listener3.switchTo(language);
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void showNextLevel()
	{
	}

	@Override
	public void onStart()
	{
		// Resets the hub as the active screen: its own settings as current game, no session, no
		// selected slot, and the host pointed at this view and data source.
		Settings.setCurrentGame(settings2);
		session = null;
		super.onStart();
		selectedIndex = -1;
		host.setCurrentView(this);
		host.setPreferences(dataSource);
		// A change in the hub's data source relabels the popup, is cleared here, and is passed on
		// as a change to every slot whose component has been built.
		if (dataSource.isChanged())
		{
			menu.setItemLabel(settingsButtonId, BaseGameView.getBuyCoinsLabel());
			menu.setItemLabel(buyButtonId, BaseGameView.getWatchVideoLabel());
			dataSource.setChanged(false);
			for (int i = 0; i < gameIds.length; i++)
			{
				PreferencesBase component = slots[i].component;
				if (component != null)
				{
					component.setChanged(true);
				}
			}
		}
	}

	@Override
	public void onDestroy(int destination)
	{
		// Only on the Swing platform are built level screens other than 33 destroyed with the hub.
		if (AppHost.instance.getPlatform() == Platform.SWING)
		{
			for (int i = 0; i < slots.length; i++)
			{
				if (CharTypes.hasLevelScreen(slots[i].game.id))
				{
					BaseGameView view = slots[i].view;
					if (view != null && slots[i].game.id != 33)
					{
						((LevelScreen)view).onDestroy(destination);
					}
				}
			}
		}
		// Only for English is the hub's entry updated and the stored state applied on destroy.
		if (Settings.language.equals("en"))
		{
			preferences.updateEntry(Settings.getAppGame().name, Settings.language);
			ExtendedItemCatalog.applyState(stateMap, Settings.language);
		}
	}

	@Override
	public void onStatsLoaded(String catalogPackName, TrialStats[] progress)
	{
		// An empty result array is ignored; level packs go to respondPackProgress and other packs
		// to applyBoardResults.
		if (progress.length > 0)
		{
			ItemCatalog catalog = ItemCatalog.getCatalog(catalogPackName);
			if (PackTypes.isLevelPack(catalogPackName))
			{
				respondPackProgress(catalogPackName, progress, dataSource, catalog, preferences, settings2);
			}
			else {
				applyBoardResults(catalogPackName, progress, catalog);
			}
		}
	}

	@Override
	public boolean onKeyPressed(SoftKey circleSelectionList)
	{
		// MENU always opens settings and is consumed; BACK is left to the platform config; every
		// other key is not handled.
		if (circleSelectionList == SoftKey.MENU)
		{
			showMenu();
			return true;
		}
		
		if (circleSelectionList == SoftKey.BACK)
		{
			return AppHost.instance.getConfig().handleBack();
		}
		
		return false;
	}

	/**
	 * Holds one hosted game's parts; a null view means ensureSlot has not built the slot yet, and
	 * key caches the prefix built by slotKey.
	 */
	public class GameSlot
	{
		BaseGameView view;
		MainMenu controller;
		Database layer;
		GameSettings component;
		AppSettings game;
		String key;
	}
}
