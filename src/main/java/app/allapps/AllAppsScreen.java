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
import app.book.LocalizedCatalog;
import app.book.PurchaseManager;
import app.book.PurchaseManager.PackPurchaseListener;
import app.book.RankedEntry;
import app.book.TierManager;
import app.book.TrialStats;
import app.boardbody.BoardBody;
import app.compat.CompatibilityView;
import app.crossword.CrosswordSettings;
import app.crossword.data.CrosswordDatabase;
import app.crossword.grid.Category;
import app.crossword.grid.PreferenceScreen;
import app.crossword.grid.PuzzleType;
import app.crossword.view.CrosswordScreen;
import app.dispatch.Dispatcher;
import app.factory2.WordPanelFactory;
import app.game.GameScreen2;
import app.config.AppSettings;
import app.config.CharTypes;
import app.games.PackTypes;
import app.settings.Settings;
import app.graphics.SoftKey;
import app.grid.GridSettings;
import app.grid.data.GridDatabase;
import app.gridbody.GridBody;
import app.hangman.HangmanScreen2;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.popup.ChoicePopup;
import app.prefs.LanguagePreferences;
import app.puzzle.GameSettingsScreen;
import app.puzzle.data.PuzzleDatabase;
import app.puzzle.ui.DictionaryClient;
import app.puzzle.ui.DictionaryGameScreen;
import app.puzzle.ui.LanguageSwitcher;
import app.puzzle.ui.PackScreen;
import app.puzzle2.PuzzleScreen;
import app.puzzleconst.PuzzleConstants;
import app.quizbody.ListGameBody;
import app.quizbody.ModernGameBody;
import app.quizdata.QuizDatabase;
import app.review.GameScreen;
import app.review.PackShopScreen;
import app.review.ShopScreen;
import app.screen.BaseGameView;
import app.screen.LevelScreen;
import app.screen.ListMenu;
import app.screen.MainMenu;
import app.screen.MainScreen;
import app.screen.ScreenHolder;
import app.settings.GameSettings;
import app.settings.PreferencesBase;
import app.settings.PrefsManager;
import app.settings.SettingsStore;
import app.settings2.GamePreferences;
import app.settings2.ScaledTimerGame;
import app.shared.SharedDataLayer;
import app.tree.TagNode;
import app.view.StartScreen;
import app.wordconst.WordConstants;
import wordsearch.WordSearchSettings2;
import app.wordsearch.WordSearchScreen;
import codeword.CodewordScreen;
import codeword.settings.CodewordSettings;
import game.grid.ListGameScreen;
import game.grid.ModernGameScreen;
import game.grid.QuizGameScreen;
import gameview.JigsawScreen;
import jigsaw.JigsawSettings;
import quiz.settings.ObscureSettings;
import quiz.view.QuizViewFactory;

import java.util.ArrayList;
import java.util.Collections;

public class AllAppsScreen extends LevelScreen implements AllAppsListener, PackPurchaseListener, DictionaryClient
{
	private static int infoButtonId;
	private static int settingsButtonId = 1;
	private static int buyButtonId = 2;
	/**
	 * Slot index is position in this array. slots and inSavedList are parallel to it, and progress
	 * keys and ensureSlot dispatch are looked up through it.
	 */
	public static final int[] gameIds = {15, 19, 9, 3, 21, 31, 35, 7, 27, 25, 29};
	public static final int[] gameIdsAltOrder = {27, 7, 25, 29, 15, 31, 35, 19, 9, 3, 21};
	public static final int[] gameIdsShortOrder = {27, 7, 25, 15, 31, 35, 19, 9, 3, 21};
	public static final int[] gameIdsArrowOrder = {15, 19, 9, 3, 35, 21, 31};
	
	private int selectedIndex = -1;
	private GameSlot[] slots;
	private PuzzleSelectScreen gridView;
	private GamePreferences dataSource;
	private LanguagePreferences preferences;
	private ChoicePopup menu;
	private AppSettings pendingGame;
	private AllAppsHost host;
	
	private ArrayList removedNames = new ArrayList();
	private LanguageSwitcher listener3;
	private boolean[] inSavedList;
	private boolean arrowLayout;

	public AllAppsScreen(GamePreferences dataSource, LanguageSwitcher listener)
	{
		super("AllApps", dataSource, false, Settings.getAppSettings());
		
		this.listener3 = listener;
		// The arrow layout applies only when the app's main game is 27.
		arrowLayout = Settings.getAppGame().mainGameId == 27;
		if (Settings.existingUser)
		{
			dataSource.markExistingUser();
			migrateSettings();
		}
		else {
			dataSource.markNewIOSACUser();
		}
		
		slots = new GameSlot[gameIds.length];
		inSavedList = new boolean[gameIds.length];
		
		// Every game is disabled first so that only those in gameIds end up enabled. canSwitchTo
		// and the description text read this flag.
		for (int i = 0; i < Settings.allGameIds.length; i++)
		{
			Settings.getGameById(Settings.allGameIds[i]).enabled = false;
		}
			
		ArrayList installed = dataSource.getUnlockedGames();
		ArrayList savedNames = dataSource.loadSavedGames(removedNames);
		for (int i = 0; i< slots.length; i++)
		{
			slots[i] = new GameSlot();
			slots[i].game = Settings.getGameById(gameIds[i]);
			AppSettings game = slots[i].game;
			game.enabled = true;
			String name = game.name;

			// A game with price 0 is always treated as unlocked.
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
		menu = new ChoicePopup(this, 3, true, false, new MenuClickListener());
		menu.setItem(settingsButtonId, BaseGameView.getSettingsLabel());
		menu.setItem(buyButtonId, BaseGameView.getBuyLabel());
	}

	private void migrateSettings()
	{
		SettingsStore prefs = PrefsManager.getInstance().getStore();
		// Each flag is written before its migration runs, so a run that stops partway is not
		// retried. Only screens whose prefix already has initialDefaultParamsSet are migrated.
		// Games never configured keep their defaults.
		if (!prefs.getBoolean("aa.migrated.to_version2", false))
		{
			prefs.putBoolean("aa.migrated.to_version2", true);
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
				if (prefs.getBoolean(screen.getPrefix() + "initialDefaultParamsSet", false))
				{
					screen.migrateParams();
				}
			}
		}
		else if (!prefs.getBoolean("aa.migrated.to_version4", false))
		{
			prefs.putBoolean("aa.migrated.to_version4", true);
			ArrayList<PreferenceScreen> list = new ArrayList<PreferenceScreen>();
			list.add(new GameSettingsScreen("np.", PuzzleType.NUMBER_PUZZLE));
			list.add(new GameSettingsScreen("wp.", PuzzleType.WORD_PUZZLE));
			
			for (PreferenceScreen screen : list)
			{
				if (prefs.getBoolean(screen.getPrefix() + "initialDefaultParamsSet", false))
				{
					screen.migrateParams();
				}
			}

		}
	}

	private void showGameInfo(AppSettings game)
	{
		String text = AppHost.instance.getString(StringIds.UNLOCK);
		int count = game.price;
		String title = text + " (" + count + " " + AppHost.instance.getString(StringIds.COINS) + ")";

		menu.setItem(infoButtonId, title);

		// each game has a title and a description string, stored as a pair
		int sortIndex = Settings.getSortIndex(game.id);
		// For example, sortIndex 4 reads string ids 10 and 11.
		String desc1 = AppHost.instance.getString(sortIndex * 2 + 2);
		String desc2 = AppHost.instance.getString(sortIndex * 2 + 3);
		StringBuffer sb = new StringBuffer();
		sb.append("<B><UL>" + desc1 + "</UL></B>\n");
		sb.append(desc2 + "\n");
		// With too few coins the unlock item is disabled and a note is added. pendingGame is set
		// either way, and the unlock handler uses it.
		if (CurrencyWallet.getInstance().getBalance() < count)
		{
			menu.setItemEnabled(infoButtonId, false);
			sb.append(AppHost.instance.getString(StringIds.NOT_ENOUGH_COINS) + "\n");
		}
		else
		{
			menu.setItemEnabled(infoButtonId, true);
		}
		
		menu.setMessage(sb.toString());
		
		pendingGame = game;
	}

	@Override
	protected ArrayList getProgressValues()
	{
		ArrayList list = new ArrayList();
		for (int i = 0; i < gameIds.length; i++)
		{
			String key = slotKey(i);
			int progress = dataSource.getProgress(key);
			// Slots with zero progress are left out, so the list can be shorter than gameIds.
			if (progress > 0)
			{
				list.add(progress);
			}
		}
		return list;
	}

	public int slotIndexOf(int gameID)
	{
		for (int i = 0; i < gameIds.length; i++)
		{
			if (gameIds[i] == gameID)
			{
				return i;
			}
		}
		return -1;
	}

	private boolean initialized;

	/**
	 * The current game is set before anything else, because the views and data source below act on
	 * it. A name the user had removed is restored once the game is opened again.
	 */
	private void switchToSlot(int index, boolean loadProgress, boolean skipDecision)
	{
		selectedIndex = index;

		Settings.setCurrentGame(slots[index].game); 
		String name = slots[index].game.name;
		if (removedNames.contains(name))
		{
			removedNames.remove(name);									
			dataSource.restoreGame(name);
		}

		if (CharTypes.hasLevelScreen(slots[index].game.id)) {
			host.setCurrentView(slots[index].view);
			host.setPreferences(slots[index].component);
			// When progress is loaded and the loaded item is already finished, nothing is shown
			// here.
			if (loadProgress) {
				ItemProgress progress = slots[index].view.getLoadedProgress();
				if (progress == null || !progress.isFinished()) {
					host.show(slots[index].view);
				}
			}
			else {
				host.show(slots[index].controller);
			}
		} else {
			// The restore flag is set for every slot each time this screen becomes visible. It is
			// consumed here once, so only the first open after that may resume.
			boolean restore = dataSource.shouldRestore(slots[index].key);
			
			boolean loadLastPlayed = restore && !skipDecision;
			// Game 19 never resumes its last played game.
			if (slots[index].game.id == 19)
				loadLastPlayed = false;
			host.setCurrentView(slots[index].view);
			host.setPreferences(slots[index].component);
			slots[index].view.startGame(loadLastPlayed, skipDecision);
			if (restore)
			{
				dataSource.setRestore(slots[index].key, false);
			}
			
			host.show(slots[index].view);
		}
		// The intro is shown only while the launch count is below 2, and only when
		// checkAndMarkFirstRun returns false.
		if (!slots[index].component.checkAndMarkFirstRun())
		{
			int sortIndex = Settings.getSortIndex(slots[index].game.id);
			if (dataSource.getLaunchCount() < 2)
			{
				ScreenHolder.instance.maybeShowTutorialPrompt(sortIndex);
			}
		}

		AppHost.instance.getCache().logGameEvent("switching_game");
	}

	private void prepareSlot(int slot, int gameID)
	{
		Settings.setCurrentGame(slots[slot].game);
	}

	/**
	 * Must be called after slots[slot].component is assigned, since that component is handed to
	 * the host here.
	 */
	private void attachSlotComponent(int slot, int gameID, Database layer) {
		if (layer instanceof SharedDataLayer)
		{
			SharedDataLayer layer2 = (SharedDataLayer) layer;
			layer2.setSharedData(preferences.getSharedData());
		}
		
		slots[slot].layer = layer;
		host.setPreferences(slots[slot].component);
	}
	
	/**
	 * Assumes the view is a DictionaryGameScreen with a SharedDataLayer. Callers assign the view
	 * before calling this.
	 */
	private void refreshSlot(int slot) {
		DictionaryGameScreen dbScreen = (DictionaryGameScreen)slots[slot].view;
		SharedDataLayer dataLayer = (SharedDataLayer)dbScreen.getDataLayer();
		if (dataLayer.getCurrentData() != null)
		{
			dbScreen.onVisibilityChanged(false, true);
		}
	}

	private void createGridSlot(int slot, int gameID)
	{
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameID);

			slots[slot].component = new GridSettings(slotKey(slot));
			GridSettings preferences = (GridSettings)slots[slot].component;
			GridDatabase layer = new GridDatabase();
			attachSlotComponent(slot, gameID, layer);
			
			GameScreen2 gridScreen = new GameScreen2(preferences);
			gridScreen.onScreenEntered(layer);
			ListMenu csc = (PackShopScreen) gridScreen.getMenu();
			csc.setListener(this);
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
			ListMenu csc = (PackShopScreen) boardScreen.getMenu();
			csc.setListener(this);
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
			QuizDatabase layer = new QuizDatabase();
			attachSlotComponent(slot, gameID, layer);
			
			QuizGameScreen blockScreen = null;
			// Game 31 gets a list screen whose shop menu also needs the database. Every other id
			// gets the modern screen with its own menu.
			if (gameID == 31)
			{
				blockScreen = new ListGameScreen(ds, slots[slot].game);
				blockScreen.onScreenEntered(layer);
				ShopScreen csc = (ShopScreen) blockScreen.getMenu();
				csc.setDatabase(layer);
				
				csc.configure(2, true, true);
				
				slots[slot].view = blockScreen;
				slots[slot].controller = csc;
			}
			else
			{
				blockScreen = new ModernGameScreen(ds, slots[slot].game);
				blockScreen.onScreenEntered(layer);
				slots[slot].view = blockScreen;
				slots[slot].controller = blockScreen.getMenu();
			}
			
			slots[slot].controller.setListener(this);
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
	 * The key is built once and cached: game name lowercased plus a dot, so "WS" becomes "ws.". It
	 * matches the prefixes used in migrateSettings and resetPrefix.
	 */
	private String slotKey(int slot) {
		if (slots[slot].key == null)
		{
			slots[slot].key = slots[slot].game.name.toLowerCase() + ".";
		}
		return slots[slot].key;
	}

	private void createPuzzleSlot(int slot, int gameID, PuzzleType type, int minLevels, int opCode)
	{
		if (slots[slot].view == null)
		{
			prepareSlot(slot, gameID);

			// Game 19 is marked as not using a dictionary, so onVisibilityChanged never casts its
			// view to DictionaryGameScreen.
			if (gameID == 19)
			{
				slots[slot].game.usesDictionary = false;
			}
			
			slots[slot].component = new GameSettingsScreen(slotKey(slot), type);
			GameSettingsScreen ds = (GameSettingsScreen)slots[slot].component;
			PuzzleDatabase layer = new PuzzleDatabase();
			attachSlotComponent(slot, gameID, layer);
			
			String name = gameID == 19 ? "NumberPuzzle" : "WordPuzzle";
			PuzzleScreen puzzleScreen = new PuzzleScreen(name, ds);
			puzzleScreen.setup(layer, this.listener3, minLevels, opCode);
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

	/**
	 * This slot reuses this screen as its view and its own data source and preferences, instead of
	 * building a new game screen.
	 */
	private void createMenuSlot(int slot, int gameID)
	{
		if (slots[slot].view == null)
		{
			PackShopScreen psc = (PackShopScreen) getMenu();
			psc.setListener(this);
			psc.setRoot(ItemNode.fromCatalog(ItemCatalog.forName(screenGame.name)));
			
			slots[slot].component = dataSource;
			slots[slot].layer = preferences;
			slots[slot].view = this;
			slots[slot].controller = psc;
		}
		
	}
	
	@Override
	public BodyBase createTopLevelModule()
	{
		return new TagNode();
	}
	
	@Override
	public ItemProgress createGame(ContentItem semantic)
	{
		return new ScaledTimerGame(dataSource, semantic);
	}

	/**
	 * Starts at 11, the length of gameIds. With no support for game 7 three slots drop, giving 11
	 * - 3 = 8. Dropping game 29 as well gives 7, which is the length of gameIdsArrowOrder.
	 * Dropping game 29 alone gives 10, the length of gameIdsShortOrder.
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
	public BodyBase createDiagramModule(String levelPackName)
	{
		AppSettings settings = Settings.getGameByName(levelPackName);
		int type = settings.id;
		if (type == 31)
        {
			return new ListGameBody();
        }

		if (type == 33)
        {
			return new TagNode();
        }

		if (type == 35)
        {
			return new GridBody();
        }

		if (type == 37)
        {
			return new BoardBody();
        }

		if (type == 39)
        {
			return new ModernGameBody();
        }

        return null;
	}

	@Override
	public void playLevel() {
	}
	
	@Override
	public String getGamesDescription()
	{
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
			int variantId = Settings.getSortIndex(game.id);
			String classification = AppHost.instance.getString(variantId * 2 + 2);
			sb.append(classification);
		}
	}
	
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
	public void openEntry(RankedEntry levelInfo)
	{
		int i = indexOfGame(levelInfo.packName);
		if (i >= 0)
		{
			ensureSlot(i);
			int gameId = slots[i].component.getLevelId();
			AppSettings game = Settings.getGameByName(levelInfo.packName);
			Settings.setCurrentGame(slots[i].game);
			
			// The game's own saved item is resumed only when resume is allowed and the entry names
			// the level already stored. Otherwise the requested level is opened.
			if (game.skipResume || levelInfo.levelId != gameId)
			{
				slots[i].view.openLevel(levelInfo); 
			}
			else
			{
				ContentItem currentSemantic = slots[i].component.loadCurrentGame();				
				slots[i].view.openItem(currentSemantic);
			}
			
			// Challenges go through finishTransition, which switches slots itself.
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
	
	@Override
	public BaseGameView asGameView()
	{
		// -1 means no slot is selected, so this screen is the active view.
		if (selectedIndex == -1)
		{
			return this;
		}
		
		return slots[selectedIndex].view; 
	}

	@Override
	public BaseGameView getScreenOf(int gameId)
	{
		AppSettings current = Settings.getAppSettings();
		int slotIndex = slotIndexOf(gameId);
		if (slotIndex >= 0)
		{
			ensureSlot(slotIndex);
			// ensureSlot may have switched the current game while building the slot, so the
			// caller's game is restored.
			Settings.setCurrentGame(current);
			return slots[slotIndex].view;
		}
		
		return null;
	}

	@Override
	public BaseGameView getEngineFor(String levelPackName)
	{
		AppSettings current = Settings.getAppSettings();
		int slotIndex = indexOfGame(levelPackName);
		if (slotIndex >= 0)
		{
			ensureSlot(slotIndex);
			// Same restore as in getScreenOf: building a slot must not change the current game.
			Settings.setCurrentGame(current);
			return slots[slotIndex].view;
		}
		
		return null;
	}

	@Override
	public void selectGame(int index)
	{
		AppSettings game = slots[index].game;
		// Selection is ignored until the first onVisibilityChanged call has set initialized.
		if (!initialized)
		{
			return;
		}
		
		// With locking off, every game is playable. Otherwise a locked game shows the unlock popup
		// instead.
		if (game.unlocked || !Settings.gamesLocked)
		{
			ensureSlot(index);
			// Game 33 is excluded because its view is this screen, which has no separate game
			// screen to reattach a menu to.
			if (CharTypes.hasLevelScreen(slots[index].game.id) && slots[index].game.id != 33) {
				BaseGameView view = slots[index].view;
				view.getGameScreen().setMenu(view.getMenu());
			}
			switchToSlot(index, false, false);
		}
		else
		{
			showGameInfo(game);
			ScreenHolder.instance.showCenteredPopup(menu);
		}
	}

	@Override
	public void finishTransition(boolean resume, boolean immediate)
	{
		// Only a fresh transition is handled. Without a current challenge it falls back to the
		// slot of game 31.
		if (!resume)
		{
			Challenge challenge = session.getChallenges().current();
			int i;
			if (challenge == null)
			{
				i = slotIndexOf(31);
			}
			else
			{
				i = slotIndexOf(challenge.getGameId());
			}
			
			ensureSlot(i);
			slots[i].view.attachSession(session);
			LevelScreen levelScreen = (LevelScreen) slots[i].view;
			levelScreen.prepare();
			GameScreen gm = levelScreen.getGameScreen();

			gm.setChallenge(challenge);
			gm.setMenu(menuFor(session.getState()));
			levelScreen.finishTransition(false, immediate);
			
			switchToSlot(i, true, true);
		}
		
	}
	
	/**
	 * Slots are built lazily, and each create method does nothing once the view exists. Building a
	 * slot changes the host preferences through attachSlotComponent, so the caller's preferences
	 * are put back afterwards. It also changes the current game through prepareSlot.
	 */
	private void ensureSlot(int slot)
	{
		PreferencesBase previous = host.getPreferences();
		int gameID = gameIds[slot];
		if (gameID == 15)
		{
			createPuzzleSlot(slot, gameID, PuzzleType.WORD_PUZZLE, PuzzleConstants.WORD_MIN_LEVELS, WordConstants.WORD_OP_CODE);
		} else if (gameID == 19)
		{
			createPuzzleSlot(slot, gameID, PuzzleType.NUMBER_PUZZLE, PuzzleConstants.NUMBER_MIN_LEVELS, PuzzleConstants.NUMBER_OP_CODE);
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
		
		host.setPreferences(previous);
	}

	@Override
	public boolean canSwitchTo(String levelPackName)
	{
        AppSettings game = Settings.getGameByName(levelPackName);
		return ( game.enabled && (game.unlocked || !Settings.gamesLocked)); 
	}

	@Override
	public boolean isSaveTemporary(RankedEntry levelInfo)
	{
		int i = indexOfGame(levelInfo.packName);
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
        return dataSource.hasSave(key) && !dataSource.isSavePermanent(key);
	}

	@Override
	public void showMenu() {
		ScreenHolder.instance.setMainView(menuScreenFor(this));
	}

	@Override
	public void onVisibilityChanged(boolean visible, boolean saveData)
	{
		// Shared data is re-attached on the first call and on every call that makes the screen
		// visible. Only the visible case resets prefixes and marks every slot for restore.
		if (visible || !initialized)
		{
			initialized = true;
			if (visible)
			{
				dataSource.resetPrefix("cu.");
				dataSource.resetPrefix("js.");
				dataSource.resetPrefix("np.");
				dataSource.resetPrefix("wp.");
				dataSource.resetPrefix("ws.");
			}
			
			for (int i = 0; i < gameIds.length; i++)
			{
				Database layer = slots[i].layer;
				if (layer != null && layer instanceof SharedDataLayer)
				{
					SharedDataLayer sharedPrefs = (SharedDataLayer) layer;
					sharedPrefs.setSharedData(preferences.getSharedData());
				}
				if (visible)
				{
					dataSource.setRestore(slotKey(i), true);
				}
			}
		}
		
		int n = visibleCount();
		// A selected index past the visible count means the selected game is hidden now, so its
		// view is told not to save and this screen is shown again.
		boolean revert = selectedIndex > n;
		if (gridView != null)
		{
			gridView.setVisibleGames(n, visibleIdsFor(n));
		}

		if (selectedIndex >= 0)
		{
			GameSlot slot = slots[selectedIndex];
			if (slot.game.usesDictionary)
			{
				DictionaryGameScreen view = (DictionaryGameScreen) slot.view; 
				view.onVisibilityChanged(visible, !revert);
			}
		}
		if (revert)
		{
			slots[selectedIndex].component.setPaused(false);
			ScreenHolder.instance.setMainView(this);
		}
		
		if (gridView != null)
		{
			gridView.setNeedsLayout(true);
		}
	}
	
	/**
	 * The arrow layout picks an order list whose length matches the visible count. Any other count
	 * falls back to the full 11-entry alternative order.
	 */
	private int[] visibleIdsFor(int n)
	{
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
	 * host is assigned last. No slot may be built before this returns, since ensureSlot and
	 * switchToSlot use host.
	 */
	public void initialize(LanguagePreferences preferences)
	{
		super.onScreenEntered(preferences);
		this.preferences = preferences;
		listener3.register(this, listener3);
		PurchaseManager.getInstance().addListener(this);
		
		int[] purchaseStatusPayload = dataSource.getPlayedGameIds();
		preferences.setLanguage(Settings.getAppGame().name, Settings.language);
		for (int i = 0; i< slots.length; i++)
		{
			AppSettings game = slots[i].game;
			if (game.enabled && game.hasPacks)
			{
				registerGame(game.name, purchaseStatusPayload);
			}
		}
				
		PackScreen.setupPack("UC", "uc.", dataSource);

		int count = visibleCount();
		gridView = new PuzzleSelectScreen(this, gameIds, inSavedList, gameIds.length, this, dataSource);
		gridView.setVisibleGames(count, visibleIdsFor(count));

		headerMenu.addItem(gridView, 100, 1);
		footerMenu.addItem(gridView, 100, 1);
		host = (AllAppsHost)ScreenHolder.instance;
	}
	
	private void registerGame(String catName, int[] playedGameIds)
	{
		ItemCatalog catalog = ItemCatalog.forName(catName);
		preferences.registerStatus(screenGame.name, catName);
		preferences.registerProgress(screenGame.name, catName);
		preferences.registerLevels(screenGame.name, catName);
		catalog.markPlayed(playedGameIds, true);
	}


	@Override
	public void onSubscriptionState(String currency, int amount, String tierName, String offerId, long expiration)
	{
		super.onSubscriptionState(currency, amount, tierName, offerId, expiration);
		// The tier check runs only for amounts of 3 or more.
		if (amount >= 3)
		{
			TierManager.checkTier(dataSource);
		}
	}
	
	/**
	 * Persist the unlock first, then record it, flag it and refresh, then open the game straight
	 * away.
	 */
	public void unlockGame(AppSettings game)
	{
		dataSource.addUnlocked(game.name);
		PurchaseManager.getInstance().recordUnlock(game, false);
		game.unlocked = true;
		gridView.refreshLocks();
		int slotIndex = slotIndexOf(game.id);
		ScreenHolder.instance.refreshLayout();
		selectGame(slotIndex);
	}
	
	private class MenuClickListener implements ChoicePopup.SelectionListener
	{
		@Override
		public void onItemSelected(int code)
		{
			if (code == infoButtonId)
			{
				unlockGame(pendingGame);
			}
			else if (code == settingsButtonId)
			{
				CurrencyWallet.getInstance().openShop(AllAppsScreen.this);
			}
			else if (code == buyButtonId)
			{
				showEarnCoins("buy_game");
			}
		}
	}

	@Override
	public void onPurchased(ArrayList finished, boolean fullVersion)
	{
		ArrayList list = dataSource.getUnlockedGames();
		ArrayList categoryIds = new ArrayList();
		
		// purchase ids are game ids offset by 3000000
		for (int i = 0; i < finished.size(); i++)
		{
			categoryIds.add(Settings.getGameById((Integer)finished.get(i) - 3000000).name);
		}
		
		Collections.sort(categoryIds);

		// A full-version report is taken as the complete set. It replaces the stored list and
		// relocks any paid game not in it. Other reports only add unlocks and never relock.
		if (fullVersion)
		{
			if (!categoryIds.equals(list))
			{
				dataSource.setUnlocked(categoryIds);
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
				gridView.refreshLocks();
				ScreenHolder.instance.refreshLayout();
			}
		}
		else
		{
			boolean reconnected = false;
			for (int i = 0; i < finished.size(); i++)
			{
				AppSettings game = Settings.getGameById((Integer)finished.get(i) - 3000000);
				
				if (!list.contains(game.name))
				{
					game.unlocked = true;
					dataSource.addUnlocked(game.name);
					reconnected = true;
				}
			}
			
			for (int i = 0; i < slots.length; i++)
			{
				AppSettings game = slots[i].game;
				if (game.unlocked && game.price != 0)
				{
					if (!categoryIds.contains(game.name))
					{
						PurchaseManager.getInstance().recordUnlock(slots[i].game, true);
					}
				}
			}
			
			// Locks and menu are refreshed only when this report unlocked a game not already
			// stored.
			if (!reconnected)
			{
				return;
			}
			
			gridView.refreshLocks();
			ScreenHolder.instance.refreshLayout();
		}
	}

	/**
	 * Assumes a game is selected. With selectedIndex at -1 this indexes out of range.
	 */
	@Override
	public void updateProgress(int progressSum)
	{
		slots[selectedIndex].view.updateProgress(progressSum);
	}

	@Override
	public boolean onSkip(String language)
	{
		gridView.invalidate();
		preferences.setLanguage(Settings.getAppGame().name, Settings.language);
		LocalizedCatalog.updateLanguage(languageView, Settings.language);
		for (int i = 0; i < slots.length; i++)
		{
			GameSlot slot = slots[i];
			AppSettings game = slot.game;
			if (game.enabled && game.hasPacks)
			{
				ItemCatalog catalog = ItemCatalog.forName(game.name);
				if (catalog instanceof LocalizedCatalog)
				{
					LocalizedCatalog status = (LocalizedCatalog) catalog;
					if (status.needsLanguageUpdate())
					{
						preferences.setCatalogLanguage(slots[i].game.name, Settings.language);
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

		// Returns true only when the language changed. If the code already matches, this goes
		// home. Otherwise the dictionary is switched.
		if (dataSource.languageChanged())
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

	/**
	 * selectedIndex returns to -1, so asGameView answers with this screen. After a settings change
	 * every built slot's component is paused.
	 */
	@Override
	public void resetToMenu()
	{
		Settings.setCurrentGame(screenGame);
		session = null;
		super.resetToMenu();
		selectedIndex = -1;
		host.setCurrentView(this);
		host.setPreferences(dataSource);
		if (dataSource.hasChanged())
		{
			menu.setItem(settingsButtonId, BaseGameView.getSettingsLabel());
			menu.setItem(buyButtonId, BaseGameView.getBuyLabel());
			dataSource.setPaused(false);
			for (int i = 0; i < gameIds.length; i++)
			{
				PreferencesBase component = slots[i].component;
				if (component != null)
				{
					component.setPaused(true);
				}
			}
		}
	}

	@Override
	public void onDestroy(int destination)
	{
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
		if (Settings.language.equals("en"))
		{
			preferences.setLanguage(Settings.getAppGame().name, Settings.language);
			LocalizedCatalog.updateLanguage(languageView, Settings.language);
		}
	}

	@Override
	public void onPackProgress(String catalogPackName, TrialStats[] progress)
	{
		// An empty progress array is ignored.
		if (progress.length > 0)
		{
			ItemCatalog catalog = ItemCatalog.forName(catalogPackName);
			if (PackTypes.isLevelPack(catalogPackName))
			{
				respondPackProgress(catalogPackName, progress, dataSource, catalog, preferences, screenGame);
			}
			else {
				PackScreen.applyPackProgress(catalogPackName, progress, catalog);
			}
		}
	}

	@Override
	public boolean onKeyPressed(SoftKey circleSelectionList)
	{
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
