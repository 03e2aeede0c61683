/*
 * Shows a shop screen where the player buys coin packs through in-app purchases and sees the
 * current coin balance. The constructor picks the amount tables and builds one product id per
 * level, then lays out four CurrencyRow panels, a hint banner and a video button in one column.
 * When the purchase manager sends its product list, onItemsUpdated keeps the matching products;
 * each row shows their price labels and starts a purchase when tapped. A completed purchase
 * credits the wallet through onPurchaseResult. selectOffer marks one level as holding a special
 * offer, which changes that row's amount and makes its border pulse through the Blinker timer.
 */
package app.review;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import app.advert.AdTask;
import app.advert.AppHost;
import app.advert.CancelableTask;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.LabelProvider;
import app.advert.Platform;
import app.advert.StringIds;
import app.advert.SubscriptionBase;
import app.advert.SubscriptionListener;
import app.book.CurrencyWallet;
import app.book.IdentificationManager;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.BorderStyle;
import app.hangman.ui.ClickListener;
import app.hangman.ui.ColoredPanel;
import app.hangman.ui.Component;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.SelectionListener;
import app.hangman.ui.TextLabel;
import app.hangman.ui.TextLabel2;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.screen.BaseGameView;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.config.AppSettings;
import app.settings.Settings;
import app.ui.ButtonRow;
import app.ui.LinearLayoutPanel;

/**
 * Acts as the listener for its own widgets, the purchase manager and the wallet, so every callback
 * lands here and works on the shared selection and product state.
 */
public class CurrencyBuy extends GameScreen implements ClickListener, SelectionListener,
      SubscriptionListener, CurrencyWallet.BalanceListener {
   /**
    * The four per-level arrays below are parallel: index i in each describes level i, and the rows
    * use their own index into all of them.
    */
   public final static int[] labelIds
         = { StringIds.CURRENCY_LEVEL_1, StringIds.CURRENCY_LEVEL_2,
         StringIds.CURRENCY_LEVEL_3, StringIds.CURRENCY_LEVEL_4 };
   public final static String[] currencyLevelKeys = { "currency_level_1", "currency_level_2",  "currency_level_3", "currency_level_4" };
   public final static String[] iconPaths = { "shop/coins_level_1.png", "shop/coins_level_2.png", "shop/coins_level_3.png", "shop/coins_level_4.png" };
   public final static int[] largeAmounts = { 4000, 10000, 25000, 80000 };
   public final static int[] mediumAmounts = { 2000, 6000, 16000, 40000 };
   public final static int[] smallAmounts = { 1300, 3000, 8000, 20000 };
   /**
    * These nine-entry tables are read through levelPrices at level * 3 + offer, for example level
    * 1 with offer 2 reads entry 5.
    */
   public final static int[] largeCosts = { 5500, 6500, 8000, 12500, 15000, 20000, 32000, 38000, 50000 };
   public final static int[] mediumCosts = { 2500, 3000, 4000, 7500, 9000, 12000, 20000, 24000, 32000 };
   public final static int[] smallCosts = { 1500, 2000, 2600, 4000, 5000, 6000, 12500, 15000, 20000 };
   // Three offer variants per level, indexed as level * 3 + offer
   public static int[] levelPrices;
   /**
    * Static, so every construction overwrites it, levelPrices and productIds for all instances; it
    * holds the coin amount a level gives when it has no offer.
    */
   public static int[] levelCosts;
   /**
    * Filled by the constructor and passed to the purchase manager for purchases and restores, so
    * it must be built before onStart runs.
    */
   public static String[] productIds = new String[currencyLevelKeys.length];
   /**
    * Products from the latest successful update whose secondary label is one of our ids, kept in
    * the order they arrived; row i takes its price label from entry i.
    */
   private ArrayList availableProducts = new ArrayList();
   private HashSet productIdSet = new HashSet();
   private Random random = new Random();
   /**
    * Level holding the current offer, or -1 when no level is selected.
    */
   private int selectedIndex = -1;
   private Color pulseColor = ColorName.PULSE_BASE;
   private Blinker blinker = new Blinker();
   private Canvas2 strokePaint;
   private TextLabel flashLabel;
   private LinearLayoutPanel innerBox;
   private TextLabel backButton2;
   private TextLabel currencyButton;
   private ButtonRow scrollArea;
   private TextLabel2 balanceLabel;
   private CurrencyRow[] rows;
   private LinearLayoutPanel leftColumn;
   private LinearLayoutPanel rightColumn;
   private LinearLayoutPanel mainColumn;
   private SubscriptionBase tracker;
   private CurrencyWallet wallet;
   private int gap;
   private boolean portrait;
   private boolean iapError;
   private boolean offerPending;
   /**
    * Which of the three offer variants the selected level uses; only read while selectedIndex is
    * not -1.
    */
   private int offerIndex;
   /**
    * Height of the selected row's price label, set during that row's size pass and read by every
    * row when it positions its amount label.
    */
   private int priceOffset;

   public CurrencyBuy()
   {
      super("CurrencyBuy", null);
      this.strokePaint = AppHost.instance.createPaint();
      this.strokePaint.setPaintStyle(PaintStyle.STROKE);
      this.strokePaint.setColor(ColorName.STROKE);
      this.backButton2 = new TextLabel(this, this);
      this.backButton2.setWrapping(true);
      this.backButton2.setStringId(StringIds.BACK);
      AppSettings s = Settings.getAppSettings();
      // The settings version picks the amount and cost tables and whether product ids carry a
      // package-style prefix; the ids must match what the store returns or purchases and list
      // filtering will not find them.
      if (s.version == 29 ) {
         levelCosts = smallAmounts;
         levelPrices = smallCosts;
         this.currencyButton = new TextLabel(this, this);
         for (int i = 0; i < iconPaths.length; i++) {
            productIds[i] = currencyLevelKeys[i];
         }
      } else {
         levelCosts = s.version == 31 ? mediumAmounts : largeAmounts;
         levelPrices = s.version == 31 ? mediumCosts : largeCosts;
         this.currencyButton = new TextLabel(this, this);
         String extra = s.version == 31 ? "com.weltevia.quiz." :
                 AppHost.instance.getPlatform() == Platform.ANDROID ? "com.weltevia.allapps." : "com.weltevia.wordgames.";
         // Off Android, one settings flavor swaps in its own prefix and overrides the prefix
         // chosen above.
         if (AppHost.instance.getPlatform() != Platform.ANDROID && s.flavor == 27) {
            extra = "com.weltevia.arrowcrossword.";
         }
         for (int i = 0; i < iconPaths.length; i++) {
            productIds[i] = extra + currencyLevelKeys[i];
         }
      }
      // The set mirrors productIds so the purchase callbacks can reject events for products this
      // screen does not sell with a single lookup.
      for (int i = 0; i < currencyLevelKeys.length; i++) {
         this.productIdSet.add(productIds[i]);
      }
      this.currencyButton.setWrapping(true);
      TextLabel[] buttons = { this.currencyButton };
      this.scrollArea = new ButtonRow(this, buttons);
      this.scrollArea.setGap(30);
      this.balanceLabel = new TextLabel2(this);
      this.balanceLabel.setShrinkToFit(true);
      this.balanceLabel.setBackground(null);
      this.balanceLabel.setHeightRatio(1.0);
      this.rows = new CurrencyRow[4];

      for (int i = 0; i < 4; ++i) {
         this.rows[i] = new CurrencyRow(this, i);
      }

      this.leftColumn = new LinearLayoutPanel(this, false);
      this.rightColumn = new LinearLayoutPanel(this, false);
      this.leftColumn.addChild(this.rows[0], 50, 1);
      this.leftColumn.addChild(this.rows[1], 50, 1);
      this.rightColumn.addChild(this.rows[2], 50, 1);
      this.rightColumn.addChild(this.rows[3], 50, 1);
      this.mainColumn = new LinearLayoutPanel(this, true);
      this.mainColumn.setBackground(ColorName.PANEL_BACKGROUND);
      this.mainColumn.addChild(new ColoredPanel(this.mainColumn), 5, 2);
      this.mainColumn.addChild(this.balanceLabel, 50, 2);
      this.mainColumn.addChild(this.leftColumn, 43, 1);
      // Must run before the next addChild because it creates innerBox, which would otherwise be
      // added as null.
      this.buildButtonRow();
      this.mainColumn.addChild(this.innerBox, 60, 2);
      this.mainColumn.addChild(this.rightColumn, 50, 1);
      if (this.scrollArea != null) {
         this.mainColumn.addChild(this.scrollArea, AppHost.instance.getDisplay().screenSize != DeviceInfo.ScreenSize.SMALL_PHONE ? 80 : 50, 2);
      } else {
         this.mainColumn.addChild(new ColoredPanel(this.mainColumn), 10, 2);
      }

      this.setContent(this.mainColumn);
      // The purchase manager may be absent; every later use checks tracker for null, so the screen
      // still shows but rows cannot start purchases.
      this.tracker = AppHost.instance.getPurchaseManager();
      if (this.tracker != null) {
         this.tracker.addListener(this);
      }
   }

   /**
    * Clears the offer so every row goes back to its normal amount and the border stops pulsing on
    * the next blink.
    */
   private void resetSelection() {
      this.selectedIndex = -1;
      this.offerIndex = 0;
   }

   /**
    * Builds the hint banner: the tappable flashLabel sits between two filler panels horizontally,
    * and that row sits between two fillers vertically, giving it a margin on every side.
    */
   private void buildButtonRow() {
      this.innerBox = new LinearLayoutPanel(mainColumn, true);
      LinearLayoutPanel row = new LinearLayoutPanel(innerBox, false);
      this.flashLabel = new TextLabel(row, this);
      this.flashLabel.setStyle(BorderStyle.EDGED);
      this.flashLabel.setStringId(StringIds.TAP_HINT_A);
      this.flashLabel.setWrapping(true);
      row.addChild(new ColoredPanel(row), 10, 2);
      row.addChild(this.flashLabel, 100, 1);
      row.addChild(new ColoredPanel(row), 10, 2);
      this.innerBox.addChild(new ColoredPanel(this.innerBox), 10, 2);
      this.innerBox.addChild(row, 100, 1);
      this.innerBox.addChild(new ColoredPanel(this.innerBox), 10, 2);
   }

   // The selected level uses its current offer amount, the others their normal amount
   private int amountFor(int levelIndex) {
      return this.selectedIndex == levelIndex ? levelPrices[this.selectedIndex * 3 + this.offerIndex] : levelCosts[levelIndex];
   }

   /**
    * Tag sent with each purchase credit to record which offer paid out; any row other than the
    * selected one, or an offer index outside 0 to 2, reports NORMAL.
    */
   private String offerKey(int levelIndex) {
      if (this.selectedIndex != levelIndex) {
         return "NORMAL";
      } else {
         switch (this.offerIndex) {
            case 0:
               return "OFFER_0";
            case 1:
               return "OFFER_1";
            case 2:
               return "OFFER_2";
            default:
               return "NORMAL";
         }
      }
   }

   /**
    * Looks up an offer amount by level and variant, for example level 2 with index 1 reads
    * levelPrices[7].
    */
   public int amountAt(int level, int index) {
      return levelPrices[level * 3 + index];
   }

   /**
    * Must be called before onStart or onSizeChanged, because refreshBalance reads the wallet
    * without a null check.
    */
   public void setWallet(CurrencyWallet wallet) {
      this.wallet = wallet;
   }

   @Override
   protected void goBack2() {
      // Leaving with an unfinished offer asks first; only a YES clears the offer and returns to
      // the parent screen, and any other answer keeps the user here with the offer intact.
      if (this.selectedIndex != -1 && this.offerPending) {
         String message = AppHost.instance.getString(StringIds.EXIT_PROMPT) + " "
               + AppHost.instance.getString(StringIds.EXIT_CONFIRM);
         ScreenHolder.instance.showInfoDialog(message, new DialogCallback() {
            @Override
            public void onChoice(PromoChoice choice) {
               if (choice == PromoChoice.YES) {
                  CurrencyBuy.this.resetSelection();
                  ScreenHolder.instance.setMainView(CurrencyBuy.this.parent);
               }

            }
         });
      } else {
         resetSelection();
         super.goBack2();
      }
   }

   /**
    * Writes "<coins label>: <balance>" and forces a redraw only when this screen is showing, so
    * balance changes while hidden just update the text.
    */
   public void refreshBalance() {
      this.balanceLabel.setText(AppHost.instance.getString(StringIds.COINS) + ": "
            + Integer.toString(this.wallet.getBalance()));
      if (ScreenHolder.instance.getMainView() == this) {
         ScreenHolder.instance.finishFrame();
      }

   }

   @Override
   public void onItemsUpdated(ArrayList items, String error) {
      // An error keeps the old product list but sets iapError, which makes rows show a retry text
      // and turns taps into an error message until a later update succeeds.
      if (error != null) {
         this.iapError = true;
         System.out.println("Error from IAP handler: " + error);
         ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.IAP_ERROR));
      } else {
         this.iapError = false;
         // A null list with no error clears the error flag but leaves the previous products in
         // place.
         if (items != null) {
            this.availableProducts.clear();
            for (LabelProvider item : (ArrayList<LabelProvider>) items) {
               if (this.productIdSet.contains(item.getSecondaryLabel())) {
                  this.availableProducts.add(item);
               }
            }
         }
      }

      // Relayout is needed because button labels are only set during the rows' size pass.
      ScreenHolder.instance.refreshLayout();
   }

   /**
    * Passing -1 clears the selection without restarting the blinker, yet still marks an offer as
    * pending, so going back with -1 skips the exit prompt because goBack2 also requires a selected
    * level.
    */
   public void selectOffer(int levelIndex, int offer) {
      if (levelIndex != -1) {
         this.blinker.restartTimer();
      }

      // Row texts and label heights are computed in CurrencyRow.onSizeChanged, so a new selection
      // appears only after the next size pass.
      this.offerPending = true;
      this.selectedIndex = levelIndex;
      this.offerIndex = offer;
   }

   @Override
   public void onBalanceChanged(int balance, boolean deferred) {
      if (ScreenHolder.instance.getMainView() == this) {
         this.refreshBalance();
         ScreenHolder.instance.finishFrame();
      }

   }

   @Override
   public void onSelected(String selectId, boolean selected) {
   }

   @Override
   public void onStop() {
      this.blinker.stopTimer();
      super.onStop();
   }

   @Override
   public void onStart() {
      super.onStart();
      // Reports page -1 only while the app is not open.
      if (!ScreenHolder.instance.getApp().isOpen()) {
         IdentificationManager.getInstance().sendPage(-1);
      }
      // The hint banner exists only when animations are enabled; each start picks one of two hint
      // texts at random.
      this.innerBox.setVisible(Settings.animated);
      if (Settings.animated) {
         if (this.random.nextInt(2) == 0) {
            this.flashLabel.setStringId(StringIds.TAP_HINT_A);
         } else {
            this.flashLabel.setStringId(StringIds.TAP_HINT_B);
         }
      }
      this.setTitle(BaseGameView.getBuyCoinsLabel());
      this.currencyButton.setLabel(BaseGameView.getWatchVideoLabel());
      // The video offer shows only when a video is ready, as in the pack list.
      this.currencyButton.setVisible(AppHost.instance.getConfig().isRewardedReady());
      this.refreshBalance();
      if (this.tracker != null) {
         // Asks the purchase manager to restore purchases for all product ids each time the screen
         // starts.
         this.tracker.restore(productIds);
      }
   }

   @Override
   public void setPosition(int x, int y) {
      super.setPosition(x, y);
      // Starting at the largest int lets the first row's size always win the comparison.
      int titleSize = Integer.MAX_VALUE;
      int amountSize = Integer.MAX_VALUE;

      // Use the smallest font size of all rows so the rows match
      int priceSize;
      for (priceSize = 0; priceSize < 4; ++priceSize) {
         CurrencyRow row = this.rows[priceSize];
         if (row.titleLabel.getFontSize() < titleSize) {
            titleSize = row.titleLabel.getFontSize();
         }

         if (row.amountLabel.getFontSize() < amountSize) {
            amountSize = row.amountLabel.getFontSize();
         }
      }

      for (priceSize = 0; priceSize < 4; ++priceSize) {
         CurrencyRow row = this.rows[priceSize];
         row.titleLabel.setFontSize(titleSize);
         row.amountLabel.setFontSize(amountSize);
         // Only rows with price text get a price font, set to three quarters of the shared amount
         // size, for example 40 becomes 30.
         if (row.priceLabel.getText().length() > 0) {
            row.priceLabel.setFontSize((int)(amountSize * 0.75));
         }
      }

   }

   @Override
   public void onSizeChanged(int w, int h) {
      // portrait holds when the width does not exceed the height, while landscape below holds only
      // when it is strictly smaller, so a square view counts as both.
      this.portrait = w <= h;
      DeviceInfo device = AppHost.instance.getDisplay();
      boolean landscape = w < h;
      int buyGap;
      this.gap = buyGap = device.dp(3);
      this.strokePaint.setLineWidth(buyGap);
      // Views that are at least as wide as tall, on any device but a large tablet, get the tighter
      // 5 dp spacing and smaller balance and video rows; everything else gets 7 dp spacing and
      // larger rows.
      if (!landscape && device.screenSize != DeviceInfo.ScreenSize.LARGE_TABLET) {
         buyGap = device.dp(5);
         this.mainColumn.setSpacing(buyGap);
         this.mainColumn.setChildValueTypeFor(this.balanceLabel, 24, 2);
         if (this.scrollArea != null) {
            this.mainColumn.setChildValueTypeFor(this.scrollArea, 50, 2);
         }
      } else {
         buyGap = device.dp(7);
         this.mainColumn.setSpacing(buyGap);
         this.mainColumn.setChildValueTypeFor(this.balanceLabel, 30, 2);
         if (this.scrollArea != null) {
            this.mainColumn.setChildValueTypeFor(this.scrollArea, 80, 2);
         }
      }

      // The banner height is a tenth of the view height in dp, clamped to 40 to 80, for example
      // 600 dp gives 60, 300 dp gives 40 and 1000 dp gives 80.
      int flashSize = device.toDp(h);
      flashSize = Math.min(Math.max(flashSize / 10, 40), 80);
      this.mainColumn.setChildValueTypeFor(this.innerBox, flashSize, 2);
      // On the Swing platform the video row keeps the constructor's size, undoing the orientation
      // choice above.
      if (AppHost.instance.getPlatform() == Platform.SWING) {
         int sz = device.screenSize != DeviceInfo.ScreenSize.SMALL_PHONE ? 80 : 50;
         this.mainColumn.setChildValueTypeFor(this.scrollArea, sz, 2);
      }

      this.leftColumn.setSpacing(buyGap);
      this.leftColumn.setPaddingStart(buyGap);
      this.rightColumn.setSpacing(buyGap);
      this.rightColumn.setPaddingStart(buyGap);
      // The video button stays enabled for ad-free users and for anyone who is not a supporter, so
      // only supporters without ad-free status see it disabled.
      this.currencyButton.setEnabled(AppHost.instance.getConfig().isAdFree() || !AppHost.instance.getConfig().isSupporter());
      this.refreshBalance();
      super.onSizeChanged(w, h);
   }

   @Override
   public void onSubscriptionState(String productId, int state, String message, String receipt, long expires) {
   }

   @Override
   public void onPurchaseResult(String productId, String title, String receipt, long price, int result, String message) {
      // Purchase events for products this screen does not sell are ignored entirely.
      if (this.productIdSet.contains(productId)) {
         if (result != 1) {
            ScreenHolder.instance.showMessage(message);
         } else {
            // Clearing offerPending lets back navigation skip the exit prompt once a purchase has
            // gone through.
            this.offerPending = false;

            // Maps the product id back to its level so the credited amount is that level's offer
            // amount if it is selected, or its normal amount otherwise; the loop stops at the
            // first match.
            for (int i = 0; i < productIds.length; ++i) {
               if (productIds[i].equals(productId)) {
                  int earned = this.amountFor(i);
                  String offerKey = this.offerKey(i);
                  if (result == 3) {
                     earned *= -1;
                  }

                  this.wallet.earnWithDetails(earned, "IAP", offerKey, productId, title, receipt, price);
                  break;
               }
            }

            this.refreshBalance();
         }
      }
   }

   @Override
   public void onClick(InteractiveWidget widget) {
      // The three widgets route to the coin offer, a rewarded video tagged with this screen, and
      // the supporter screen.
      if (widget == this.backButton2) {
         ((BaseGameView) ScreenHolder.instance.getGameView()).showCoinOffer(this);
      } else if (widget == this.currencyButton) {
         ((BaseGameView) ScreenHolder.instance.getGameView()).showVideo("currency_window");
      } else if (widget == this.flashLabel) {
         BecomeSupporterScreen.show(this);
      }

   }

   /**
    * One purchasable level: an icon, a title, an amount line, an optional struck normal-price line
    * and a buy button, all sized in onSizeChanged and placed in setPosition.
    */
   private class CurrencyRow extends Component {
      private int index;
      /**
       * A tenth of the row width, used for the border corner size and the icon's left offset.
       */
      private int unit;
      private TextLabel2 titleLabel;
      private TextLabel2 amountLabel;
      private TextLabel2 priceLabel;
      private TextLabel buyButton;
      private ColoredPanel icon;

      public CurrencyRow(Component parent, int index) {
         super(parent);
         this.index = index;
         this.titleLabel = new TextLabel2(this);
         this.titleLabel.setShrinkToFit(true);
         this.titleLabel.setBackground(null);
         this.titleLabel.setAlignment(Placement.CENTER);
         this.titleLabel.setTextColor(ColorName.TITLE_TEXT);
         this.amountLabel = new TextLabel2(this);
         this.amountLabel.setShrinkToFit(true);
         this.amountLabel.setBackground(null);
         this.amountLabel.setAlignment(Placement.CENTER);
         this.amountLabel.setTextColor(ColorName.SUBTITLE_TEXT);
         this.priceLabel = new TextLabel2(this);
         this.priceLabel.setShrinkToFit(true);
         this.priceLabel.setBackground(null);
         this.priceLabel.setAlignment(Placement.CENTER);
         this.priceLabel.setTextColor(ColorName.BORDER);
         this.priceLabel.setBold();
         this.buyButton = new TextLabel(this);
         this.buyButton.setStyle(BorderStyle.EDGED);
         this.buyButton.setWrapping(true);
         this.icon = new ColoredPanel(this);
         this.icon.setBackgroundImage(CurrencyBuy.iconPaths[index]);
         this.icon.setBackgroundMode(2);
      }

      // Formats with comma thousands separators
      private String formatAmount(int amount) {
         // Builds groups of three from the right, padding each lower group with zeros, for example
         // 25000 gives "25,000", 1050 gives "1,050" and 1300 gives "1,300"; any negative amount
         // falls into this branch and is returned without separators.
         if (amount < 1000) {
            return Integer.toString(amount);
         } else {
            int start = amount % 1000;
            if (start < 10) {
               return this.formatAmount(amount / 1000) + ",00" + start;
            } else {
               return start < 100 ? this.formatAmount(amount / 1000) + ",0" + start : this.formatAmount(amount / 1000) + "," + start;
            }
         }
      }

      @Override
      public void onTouch(TouchEvent event) {
         // Touches already handled by a child are left alone, and an IAP error consumes the touch
         // to show the error instead of buying.
         if (!event.isHandled()) {
            if (CurrencyBuy.this.iapError) {
               event.setHandled(true);
               ScreenHolder.instance.showMessage(AppHost.instance.getString(StringIds.IAP_ERROR));
            } else if (CurrencyBuy.this.availableProducts != null) {
               // A purchase starts only for a tap inside this row and only when a purchase manager
               // exists; the product id comes from this row's level index.
               if (event.isTap() && this.contains(event) && CurrencyBuy.this.tracker != null) {
                  CurrencyBuy.this.tracker.startPurchase(CurrencyBuy.productIds[this.index]);
               }

            }
         }
      }

      @Override
      public void draw(Renderer renderer) {
         super.draw(renderer);
         this.icon.draw(renderer);
         // The shared stroke paint is recolored before each row draws, so the selected row takes
         // the blinking color and all others the plain stroke color.
         CurrencyBuy.this.strokePaint.setColor(CurrencyBuy.this.selectedIndex == this.index ? CurrencyBuy.this.pulseColor : ColorName.STROKE);
         renderer.drawGradientBox(this.left, this.top, this.width, this.height, this.unit, this.unit, CurrencyBuy.this.strokePaint);
         this.titleLabel.draw(renderer);
         // The price and amount lines are drawn only in portrait, because in landscape the title
         // already carries the amounts.
         if (CurrencyBuy.this.portrait && this.priceLabel.getText().length() > 0) {
            this.priceLabel.draw(renderer);
         }
         if (CurrencyBuy.this.portrait && this.amountLabel != null) {
            this.amountLabel.draw(renderer);
         }
         this.buyButton.draw(renderer);
      }

      @Override
      public void setPosition(int absX, int absY) {
         super.setPosition(absX, absY);
         // Text starts six gaps in from the left edge and the icon a quarter unit in, for example
         // gap 6 gives 36 pixels and a 400-wide row puts the icon 10 pixels in.
         int leftStart = CurrencyBuy.this.gap * 6;
         int quarterUnit = this.unit / 4;
         if (CurrencyBuy.this.portrait) {
            this.titleLabel.setPosition(leftStart + absX, CurrencyBuy.this.gap + absY);
            if (this.priceLabel.getText().length() > 0) {
               this.priceLabel.setPosition(leftStart + absX, absY + CurrencyBuy.this.gap + (int) (this.titleLabel.getHeight() * 0.9));
            }

            // With any selection active, amount labels move down by 0.6 of the selected row's
            // price height so all rows line up with the one showing a price line.
            if (CurrencyBuy.this.selectedIndex != -1) {
               this.amountLabel.setPosition(leftStart + absX, absY + (int)(this.titleLabel.getHeight() +
                       CurrencyBuy.this.priceOffset * 0.6) + CurrencyBuy.this.gap);
            } else {
               this.amountLabel.setPosition(leftStart + absX, absY + this.titleLabel.getHeight() + CurrencyBuy.this.gap);
            }

            this.icon.setPosition(quarterUnit + absX, absY + (int) (this.height * 0.4) + CurrencyBuy.this.gap);
         } else {
            this.titleLabel.setPosition(leftStart + absX, absY + CurrencyBuy.this.gap);
            this.icon.setPosition(quarterUnit + absX, absY + (int) (this.height * 0.25) + CurrencyBuy.this.gap);
         }

         // Places the buy button at the bottom right with margins of an eighth of its width and a
         // third of its height, for example a 160 by 60 button in a 400 by 200 row sits at x 220
         // and y 120.
         this.buyButton.setPosition(absX + this.width - this.buyButton.getWidth()
               - this.buyButton.getWidth() / 8, absY + this.height - this.buyButton.getHeight()
               - this.buyButton.getHeight() / 3);
      }

      @Override
      public void onSizeChanged(int w, int h) {
         super.onSizeChanged(w, h);
         DeviceInfo device = AppHost.instance.getDisplay();
         double widthInches = device.sizeInches(w);
         double heightInches = device.sizeInches(h);
         // Rows under 0.7 inch in either direction get a larger buy button
         int compact;
         // A row under 0.7 inch in either direction gets a buy button of 60 by 40 percent of the
         // row instead of 40 by 25 percent.
         if (!(widthInches < 0.7D) && !(heightInches < 0.7D)) {
            compact = 0;
         } else {
            compact = 1;
         }

         this.unit = w / 10;
         CurrencyBuy.this.gap = device.dp(3);
         CurrencyBuy.this.strokePaint.setLineWidth(CurrencyBuy.this.gap);
         // buyHeight and rowWidth trim the gap from the edges, for example a 400 by 200 row with
         // gap 6 gives rowWidth 340 and buyHeight 188.
         int buyHeight = h  - CurrencyBuy.this.gap *2;
         int rowWidth = w - CurrencyBuy.this.gap * 10;
         int marginX = w - this.unit / 2;
         int labelHeight;
         String label;
         // Only the selected row shows the normal amount in its price line, which sits above the
         // offer amount; other rows clear the text so setPosition and draw skip the line.
         if (CurrencyBuy.this.selectedIndex == this.index) {
            CurrencyBuy.this.priceOffset = (int) (buyHeight * 0.1);
            this.priceLabel.onSizeChanged(rowWidth, CurrencyBuy.this.priceOffset);
            this.priceLabel.setText(formatAmount(CurrencyBuy.levelCosts[this.index]));
         } else {
            this.priceLabel.setText("");
         }

         if (CurrencyBuy.this.portrait) {
            labelHeight = (int)(buyHeight * 0.2);
            this.titleLabel.onSizeChanged(rowWidth, labelHeight);
            this.titleLabel.setText(AppHost.instance.getString(CurrencyBuy.labelIds[this.index]).toUpperCase());
            if (CurrencyBuy.this.selectedIndex == this.index) {
               labelHeight = (int) (buyHeight * 0.1);
               CurrencyBuy.this.priceOffset = labelHeight;
               this.priceLabel.onSizeChanged(rowWidth, CurrencyBuy.this.priceOffset);
            }
            double amountRatio = 0.2;
            if (CurrencyBuy.this.selectedIndex != -1) {
               amountRatio = 0.15;
            }
            this.amountLabel.onSizeChanged(rowWidth, (int)(buyHeight * amountRatio));
            this.amountLabel.setText(this.formatAmount(CurrencyBuy.this.amountFor(this.index)) +
                    " " + AppHost.instance.getString(StringIds.COINS));
            double iconSize = 0.58;
            this.icon.onSizeChanged(marginX, (int) (buyHeight * iconSize));
         } else {
            if (CurrencyBuy.this.selectedIndex == this.index) {
               // In landscape the selected row's title wraps the normal amount in S tags before
               // the offer amount; unselected rows show the plain amount.
               label = AppHost.instance.getString(CurrencyBuy.labelIds[this.index]) + ": <S>"
                     + this.formatAmount(CurrencyBuy.levelCosts[this.index]) + "</S> "
                     + this.formatAmount(CurrencyBuy.this.amountFor(this.index)) + " "
                     + AppHost.instance.getString(StringIds.COINS);
            } else {
               label = AppHost.instance.getString(CurrencyBuy.labelIds[this.index]) + ": "
                     + this.formatAmount(CurrencyBuy.this.amountFor(this.index)) + " "
                     + AppHost.instance.getString(StringIds.COINS);
            }

            double height = 0.25;
            this.titleLabel.onSizeChanged(rowWidth, (int)(buyHeight * height));
            this.titleLabel.setText(label);
            double widthRatio = 0.72;
            this.icon.onSizeChanged(marginX, (int)(buyHeight * widthRatio));
         }

         this.buyButton.onSizeChanged((int)(w * (compact != 0 ?
                         0.6 : 0.4)), (int) (h * (compact != 0 ? 0.4 : 0.25)));
         this.buyButton.setAllowTwoLine(false);
         // The button shows a retry text on error, otherwise the price label of the product at
         // this row's index, or a loading text until enough products have arrived.
         if (CurrencyBuy.this.iapError) {
            this.buyButton.setStringId(StringIds.RETRY_LATER);
            ScreenHolder.instance.refreshLayout();
         } else if (CurrencyBuy.this.availableProducts != null && CurrencyBuy.this.availableProducts.size()
               > this.index) {
            label = ((LabelProvider) CurrencyBuy.this.availableProducts.get(this.index))
                  .getPrimaryLabel();

            this.buyButton.setLabel(label);
         } else {
            this.buyButton.setLabel(AppHost.instance.getString(StringIds.LOADING) + " ...");
         }

      }
   }

   /**
    * Pulses the selected row's border by flipping pulseColor between two colors on a repeating
    * timer.
    */
   class Blinker implements AdTask {
      CancelableTask timer;
      int ticks;

      void restartTimer() {
         if (this.timer != null) {
            this.timer.cancel();
         }

         // Restarting replaces any running timer and resets the count, so a new selection always
         // gets a fresh run of blinks.
         this.timer = AppHost.instance.scheduleRepeating(this, 500, true);
         this.ticks = 0;
      }

      void stopTimer() {
         if (this.timer != null) {
            this.timer.cancel();
         }

      }

      @Override
      public void execute() {
         if (this.timer != null) {
            ++this.ticks;
            // Blinks for up to 20 ticks while a level is selected, odd ticks showing the alternate
            // color; after that, or once the selection clears, the timer cancels itself and the
            // base color is restored.
            if ( CurrencyBuy.this.selectedIndex != -1 && this.ticks <= 20) {
               pulseColor = this.ticks % 2 == 0 ? ColorName.PULSE_BASE : ColorName.PULSE_ALT;
               ScreenHolder.instance.finishFrame();
            } else {
               this.timer.cancel();
               this.timer = null;
               CurrencyBuy.this.pulseColor = ColorName.PULSE_BASE;
            }

         }
      }
   }
}
