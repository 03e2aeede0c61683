/*
 * Pack shop screen: a column of controls (optional back button, coin header, three filter buttons,
 * a message, a list/grid toggle and a menu button) beside a PackShopView list of packs. The
 * constructor only loads the profile and session; buildShop creates the widgets, on the first
 * onStart unless called earlier, and sets the loaded flag. Filter and view-mode choices are read
 * from and written back to the GameSettings session, and clicks on the filter and list-mode
 * buttons go through onClick. onStart adds and onStop removes the wallet balance listener.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.book.CurrencyWallet;
import app.book.GenreCatalog;
import app.book.IdentificationManager;
import app.book.PurchaseManager;
import app.book.QuizPack;
import app.book.TierManager;
import app.config.AppSettings;
import app.settings.Settings;
import app.graphics.Placement;
import app.graphics.SoftKey;
import app.hangman.ui.ClickListener;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.ComboBox;
import app.hangman.ui.FilterMode;
import app.hangman.ui.ImageView3;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.popup.ChoicePopup;
import app.popup.TipBubble;
import app.bonus.Bonus;
import app.screen.BaseGameView;
import app.screen.MainMenu;
import app.screen.ScreenHolder;
import app.settings.GameSettings;
import app.ui.LinearLayoutPanel;

public class ShopScreen extends StorePage
  implements ComboBox.SelectionCallback, ClickListener
{
  private LinearLayoutPanel contentPanel; 
  /**
   * Set at the end of buildShop so onStart builds the widgets only once.
   */
  private boolean loaded;
  /**
   * Mirrors the session's zoom view flag; true selects adapter view mode 2, false mode 3.
   */
  private boolean listMode;
  private AppSettings profile;
  private GameSettings session;
  private LinearLayoutPanel filterPanel;
  private IdentificationManager adService;
  private TextLabel2 messageLabel;
  private ImageView3 unpurchasedFilter;
  private ImageView3 workingFilter;
  private ImageView3 completedFilter;
  private ImageView3 listModeButton;
  private ImageView3 menuImage;
  private int itemWidth;
  private int padX;
  private int padY;
  /**
   * Seeded from the session so the first-open event in the menu listener is recorded only once per
   * session record.
   */
  private boolean packOpened;
  private TextLabel extraTab;
  private ImageView3 backButton;

  /**
   * No widgets exist yet; buildShop must run before anything touches listAdapter or extraTab,
   * which onStart ensures through the loaded flag.
   */
  public ShopScreen(BaseGameView parent, GameSettings gameSession,
                    String accountId) {
    super(parent, accountId);
    profile = Settings.loadProfile(accountId);
    session = gameSession;
    setUser(session);
  }

  /**
   * Column width by screen class: 90 for large tablets, 70 for small tablets, 60 otherwise.
   */
  private int computeItemWidth() {
    DeviceInfo device = AppHost
      .instance
      .getDisplay();
    DeviceInfo.ScreenSize dt = device.screenSize;
    if (dt ==  DeviceInfo.ScreenSize.LARGE_TABLET)
      return 90;
    else if (dt == DeviceInfo.ScreenSize.SMALL_TABLET)
      return 70;
    return 60;
  }

  private void updateTabState() {
    if (listMode)
      listAdapter.setViewMode(2);
    else
      listAdapter.setViewMode(3);
  }

  /**
   * Filter buttons map to adapter filter modes: working 4, unpurchased 2, completed 8, the same
   * values buildShop reads back from the session. The chosen button gets a dark border of padX and
   * padY; the other two get a light border of padX + padY with no inner color. A source that is
   * none of the three changes nothing.
   */
  private void selectFilter(InteractiveWidget widget) {
    if (widget == workingFilter) {
      listAdapter.setFilterMode(4);
      workingFilter.setBorder(padX, padY, ColorName.DARK, ColorName.LIGHT);
      unpurchasedFilter.setBorder(padX + padY, 0, ColorName.LIGHT,
                                   null);
      completedFilter.setBorder(padX + padY, 0, ColorName.LIGHT,
                                 null);
    }
    else if (widget == unpurchasedFilter) {
      listAdapter.setFilterMode(2);
      workingFilter.setBorder(padX + padY, 0, ColorName.LIGHT,
                               null);
      unpurchasedFilter.setBorder(padX, padY, ColorName.DARK, ColorName.LIGHT);
      completedFilter.setBorder(padX + padY, 0, ColorName.LIGHT,
                                 null);
    }
    else if (widget == completedFilter) {
      listAdapter.setFilterMode(8);
      workingFilter.setBorder(padX + padY, 0, ColorName.LIGHT,
                               null);
      unpurchasedFilter.setBorder(padX + padY, 0, ColorName.LIGHT,
                                   null);
      completedFilter.setBorder(padX, padY, ColorName.DARK, ColorName.LIGHT);
    }
  }

  @Override
  public void consumePack(Bonus packObj) {

    // Build menu
    ChoicePopup popup = itemController.getPrimaryMenu();
    // Item 1 buys with coins and is enabled only when the wallet balance covers the cost.
    if (packObj
      .getCost() <= CurrencyWallet
      .getInstance()
      .getBalance()) {
      popup.setItemLabel(1, AppHost
        .instance
        .getString(StringIds.BUY) + " (-" + packObj.getCost() + " " + AppHost
        .instance
        .getString(StringIds.COINS) + ")");
      popup.setItemEnabled(1, true);
    }
    else
      popup.setItemEnabled(1, false);
    // The second buy entry is enabled when the device is online or the user is signed in.
    if (AppHost
        .instance
        .isConnected() || adService
        .getServerInfo().userName != null) {
      // The label shows the cost reduced by the maximum ad reward, e.g. a cost of 50 with a
      // maximum reward of 20 shows -30.
      int cost = packObj.getCost() - parent2
        .getMaxAdReward();
      popup.setItemLabel(3, AppHost
        .instance
        .getString(StringIds.BUY) + " + (|IM| -" + cost + " " + AppHost
        .instance
        .getString(StringIds.COINS) + ")");
      popup.setItemEnabled(3, true);
    }
    else
      popup.setItemEnabled(3, false);

    // Set descriptive text
    QuizPack pack = (QuizPack)packObj;
    String lang = Settings.language;
    int difficulty = Settings.difficulty;
    StringBuffer buff = new StringBuffer();
    buff.append("<B><UL>" + pack
        .getEntryForLanguage(lang, difficulty).alias + "</UL></B>\n");
    StringBuffer genres = new StringBuffer();
    int[ ] extraIds = pack
      .getExtraIds();

    // Genre names are joined with ", " between them and none before the first.
    for (int i = 0; i < extraIds.length; i++) {
      if (i != 0)
        genres.append(", ");
      genres.append(GenreCatalog.getGenreName(extraIds[i]));
    }
    buff.append("<B>" + AppHost
      .instance
      .getString(StringIds.GENRES) + ":</B> " + genres.toString() + "\n");
    buff.append("<B> # " + AppHost.instance.getString(StringIds.ENTRY_COUNT) + ":</B> "
        + pack
          .getEntryForLanguage(lang, difficulty).threshold + "\n");
    // The shown price is the cost passed through TierManager.scaleByTier with 101, so it can
    // differ from the raw cost used in the buy entries above.
    int price = TierManager
      .scaleByTier(pack.getCost(), 101);
    buff.append("<B>" + AppHost.instance.getString(StringIds.PRICE) + ":</B> " + price
        + " " + AppHost.instance.getString(StringIds.COINS));

    popup.setText(buff.toString());
  }

  /**
   * viewMode goes to PackShopView; isGuest hides the seventh menu tab; considerMenuHeight adds a
   * back button and starts the message label empty.
   */
  public void buildShop(int viewMode, boolean isGuest, boolean considerMenuHeight) {
    itemController.createMenus(2);
    ChoicePopup popupMenu = itemController.getPrimaryMenu();
    popupMenu.setItemEnabled(0, false);
    popupMenu.setItemLevel(1, StringIds.BUY);
    popupMenu.setItemEnabled(2, false);
    popupMenu.setItemsText("shop/video_ad.png");
    itemController.updateMessage();
    content = new LinearLayoutPanel(this, true);

    contentPanel = new LinearLayoutPanel(this, false);
    contentPanel.setBackgroundColor(ColorName.LIGHT);
    // Titles, images and actions are parallel arrays: the same index in each forms one tab of the
    // TipBubble.
    int[] titles = new int[8];
    titles [0] = StringIds.SETTINGS;
    titles[2] = titles[1] = StringIds.MENU_ITEM;
    titles[3] = StringIds.GENRES;
    titles[4] = StringIds.LOAD_GAME;
    titles[5] = StringIds.ACCOUNT;
    titles [7] = StringIds.SUPPORT;
    titles[6] = StringIds.MENU_ITEM;
    
    String [] images = new String[8];
    images[0] = "base/settings.png";
    images[1] = "flag/GB.png";
    images[2] = "flag/GB.png";
    images[3] = "genre/theme.png";
    images[4] = "game/load_game.png";
    images[5] = "shop/user.png";
    images[6] = "base/weltevia.png";
    
    images[7] = "supporter/handshake.png";
    ClickListener[] actions = new ClickListener[8];
    actions[0] = new MainMenu.ProfileAction();
    actions[1] = new MainMenu.StoreAction();
    actions[2] = new MainMenu.TermsAction();
    actions[3] = new BuyCoinsListener();
    actions[4] = new CloseListener();
    actions[5] = new MainMenu.LogoutAction();
    actions[6] = new MainMenu.SettingsAction();
    actions[7] = new MainMenu.SupportAction();
    tabBar = new TipBubble(this, titles, images, actions);

    // MENU BUTTON
    menuImage = new ImageView3(this, "base/menu3D.png");
    // Tab 5 becomes the status button and tab 7 the supporter tab, whose visibility follows
    // Settings.showSupporter here and on each onStart.
    statusButton = tabBar.getButtons()[5];
    TextLabel t = tabBar.getButtons()[6];
    if (isGuest)
    	t.setVisible(false);
    else 
    	t.setLabel("Brightmoor");
    extraTab = tabBar.getButtons()[7];
    extraTab.setVisible(Settings.showSupporter);
    tabBar.setAnchor(menuImage, 0, 3);
    tabBar.setArrowSide(Placement.BOTTOM);
    // Each open refreshes the user status and shows the bubble centered; the first open is also
    // stored in the session and logged as a game event.
    menuImage.setListener(new ClickListener() {
      @Override
      public void onClick(InteractiveWidget source) {
        refreshUserStatus();
        ScreenHolder.instance.showCenteredPopup(tabBar);

        if (!packOpened) {
          packOpened = true;
          session
            .markPackMenuOpened();
          AppHost
            .instance
            .getCache()
            .logGameEvent("has_opened_pack_menu");
        }
      }
    });

    // Coin header
    header = new ComboBox(this, "shop/coin.png");
    header.setSelectionListener(this);

    // Filter selection
    DeviceInfo di = AppHost
      .instance
      .getDisplay();
    padX = di.dpToPx(2);
    padY = di.dpToPx(2);

    unpurchasedFilter = new ImageView3(this, "shop/filter_unpurchased.png", this);
    unpurchasedFilter.setBackgroundColor(FilterMode.UNPURCHASED);
    unpurchasedFilter.setBorder(padX + padY, 0, ColorName.LIGHT,
                                 null);

    workingFilter = new ImageView3(this, "shop/filter_working.png", this);
    workingFilter.setBackgroundColor(FilterMode.WORKING);
    workingFilter.setBorder(padX, padY,
                             ColorName.DARK,
                             ColorName.LIGHT);

    completedFilter = new ImageView3(this, "shop/filter_completed.png", this);
    completedFilter.setBackgroundColor(FilterMode.COMPLETED);
    completedFilter.setBorder(padX + padY, 0, ColorName.LIGHT,
                               null);

    // The list/grid choice comes from the session and sets the list-mode button's initial border.
    listMode = session
      .isPackZoomView();
    session
      .setZoomView(listMode);
    listModeButton = new ImageView3(this, "shop/list_mode.png", this);
    listModeButton.setBackgroundColor( ColorName.LIGHT);
    listModeButton.setBorder(padX,
                              padY,
                              listMode ? ColorName.DARK : ColorName.LIGHT, listMode
      ? ColorName.LIGHT : null);


    // Build the content
    int itemHeight = di.dpToPx(6);
    itemWidth = computeItemWidth();
    // Column children are 6 px narrower than the column; the menu image keeps the full itemWidth.
    int width = itemWidth - 6;
    int margin = di.dpToPx(3);

    // With a back button the message starts empty; onSizeChanged sets its text later.
    if (considerMenuHeight) {
      messageLabel = new TextLabel2(this, "");
      messageLabel.setBackgroundColor(null);
    }
    else {
      messageLabel = new TextLabel2(this, StringIds.SHOP_MESSAGE);
      messageLabel
        .setAlignment(Placement.CENTER);
      messageLabel.setTextColor(ColorName.DARK);
      messageLabel.setHyphenation(true);
      messageLabel.setPadding(0);
      messageLabel.setBackgroundColor( null);
      messageLabel.setShrinkToFit(true);
    }
    header.setCentered(true);
    contentPanel.setSpacing(itemHeight);
    contentPanel.setPaddingStart(itemHeight);
    contentPanel.setPaddingEnd(margin);
    filterPanel = new LinearLayoutPanel(this, false);
    filterPanel.addChild(unpurchasedFilter, 33, 1);
    filterPanel.addChild(workingFilter, 33, 1);
    filterPanel.addChild(completedFilter, 33, 1);

    filterPanel.setBackgroundColor( ColorName.LIGHT);

    
    if (considerMenuHeight) {
    	backButton = new ImageView3(contentPanel, "base/back.png");
        backButton.setListener(new ClickListener() {
          public void onClick(InteractiveWidget source) {
            ScreenHolder
              .instance
              .setMainView(parent);
          }
        });
        contentPanel.addChild(backButton, width, 2);
    }
    
    contentPanel.addChild(header, width, 2);
    contentPanel.addChild(filterPanel, width * 3, 2);
    contentPanel.addChild(messageLabel, 100, 1);
    contentPanel.addChild(listModeButton, width, 2);
    contentPanel.addChild(menuImage, itemWidth, 2);

    // Add list
    listAdapter = new PackShopView(this, this, viewMode);

    updateTabState();
    listAdapter.initialize(session);
    listAdapter.setFilter(session.getSelectedGenres(), false);
    listAdapter.setBackgroundColor( ColorName.LIST_BACKGROUND);
    // A saved filter of 2 or 8 selects unpurchased or completed; any other value falls back to the
    // working filter. Going through onClick also finishes the frame.
    int mode = session
      .getPackViewFilter();
    if (mode == 2)
      onClick(unpurchasedFilter);
    else if (mode == 8)
      onClick(completedFilter);
    else
      onClick(workingFilter);
    content.addChild(contentPanel, itemWidth, 2);
    ColoredPanel divider = new ColoredPanel(this);
    divider.setBackgroundColor( ColorName.DARK);  
    content.addChild(divider, 2, 2);
    content.addChild(listAdapter, 100, 1);
    content.setBackgroundColor(ColorName.LIGHT);
    // Listeners are registered once, when the widgets are built.
    adService = IdentificationManager.getInstance();
    adService.addListener(this);
    PurchaseManager.getInstance().addRefreshListener(this);
    packOpened = session
      .hasOpenedPackMenu();
    loaded = true;
  }
  /**
   * Updates the button border, stores the choice in the session and switches the adapter view
   * mode.
   */
  public void setListMode(boolean isListMode) {
    listMode = isListMode;
    listModeButton.setBorderVisible(listMode);
    session.setPackZoomView(listMode);
    if (listMode)
      listModeButton.setBorder(padX, padY, ColorName.DARK, ColorName.LIGHT);
    else
      listModeButton.setBorder(padX + padY, 0, ColorName.LIGHT, null);
    updateTabState();
  }

  @Override
  public void onStop() {
    super.onStop();
    CurrencyWallet
      .getInstance()
      .removeBalanceListener(this);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The profile and theme color are set before the first buildShop call, so widget creation runs
    // with them in place.
    Settings.applyProfile(profile);
    FilterMode.themeColor = Settings.current.getThemeColor();
    if (! loaded)
      buildShop(1, false, false);
    itemController.updateMessage();
    // A changed session reapplies the genre filter; otherwise only the pages are rebuilt and the
    // frame finished.
    if (session.isChanged()) {
      refreshScreen();
    }
    else {
      listAdapter.rebuildPages();
      ScreenHolder.instance.finishFrame();
    }
    commitChanges();
    extraTab.setVisible( Settings.showSupporter);
    CurrencyWallet
      .getInstance()
      .addBalanceListener(this);
    listAdapter.onStart();
 
  }

  @Override
  public void onSelectionChanged(ComboBox source) {
    if (source == header)
      CurrencyWallet
        .getInstance()
        .openPack(this);
  }

  @Override
  public void onSelectionChanged() {
  }

  @Override
  public void onSizeChanged(int width, int height) {
    DeviceInfo di = AppHost
      .instance
      .getDisplay();


    // Below 400 dp the completed filter is hidden and the filter panel shrinks to two button
    // widths: with itemWidth 60 that is 162 px for three filters and 108 for two. Nothing is
    // changed when the current visibility already matches.
    boolean state = completedFilter.isVisible();
    boolean pref = width >= di.dpToPx(400);
    if (state != pref) {
      completedFilter.setVisible(pref);
      // Shadows the field with the child width, 6 px less than the column.
      int itemWidth = this.itemWidth - 6;
      if (pref)
        contentPanel.setChildValueTypeFor(filterPanel, (itemWidth) * 3, 2);

      else
        contentPanel
          .setChildValueTypeFor(filterPanel, (itemWidth) * 2, 2);
    }

    // The message is shown only when there is room for it
    boolean state2 = messageLabel
      .getTextResId() > 0;
    // With a back button the message is always wanted; otherwise only at 350 dp or wider. A
    // resource id of 0 means no message, and is also how the current state is read.
    boolean pref2 = backButton == null ? width >= di.dpToPx(350) : true;
    if (state2 != pref2)
      if (pref2)
        messageLabel
          .setTextResId(StringIds.SHOP_MESSAGE);
      else
        messageLabel.setTextResId(0);

    menuImage.setImagePath("base/menu3D.png");

    // Called after the child sizes are adjusted, so the parent layout uses the new values.
    super.onSizeChanged(width, height);

  }
  @Override
  public void refreshScreen() {
    // Reapplies the session's genre selection to the list.
    listAdapter.setFilter(session
      .getSelectedGenres(), true);
  
  }

  @Override
  public void onClick(InteractiveWidget source) {
    // The list-mode button flips listMode and refreshes the adapter layout, then setListMode
    // applies and stores the new value. Any other source is handled as a filter button.
    if (source == listModeButton) {
      listMode = ! listMode;

      listAdapter.refreshLayout();
      setListMode(listMode);
    }
    else {
      selectFilter(source);
    }
    // Every click, handled or not, finishes the frame.
    ScreenHolder.instance.finishFrame();

  }

  /**
   * With a back button, BACK opens the previous screen and is consumed. Without one, MainMenu's
   * key handling decides. Other keys are never consumed.
   */
  @Override
  public boolean onKeyPressed(SoftKey key) {
    if (key == SoftKey.BACK) {
      if (backButton != null)
        ScreenHolder.instance.setMainView(parent);
      else {
        boolean allowed = super.onKeyPressed(key);
        return allowed;
      }
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * Opens the genre settings list, built from genres loaded for this session, on top of this
   * screen.
   */
  public class BuyCoinsListener implements ClickListener {
    @Override
    public void onClick(InteractiveWidget source) {
      SettingsListView2
          .open(GenreCatalog
              .loadGenres(false, StringIds.GENRES, session), ShopScreen.this);
    }
  }

  /**
   * Asks parent2 to show the saved games, passing this screen along.
   */
  public class CloseListener implements ClickListener {
    @Override
    public void onClick(InteractiveWidget source) {
      ShopScreen.this.parent2
        .showSavedGames(false, null, ShopScreen.this);
    }
  }


}
