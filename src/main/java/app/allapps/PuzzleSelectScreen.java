/*
 * Lays out and draws a start screen with a title header above a grid of game tiles, and turns taps
 * on it into a game choice, a side menu or a popup button bar. onSizeChanged does all the layout
 * work: it splits the title into lines and fits their font, picks the grid shape, sizes tiles and
 * thumbnails, and builds labels and badges. It stores the results in fields that draw and onTouch
 * then read, so those two depend on the same column-major slot order and paging rules. A cache key
 * made of size, language, language code and item count lets later layout calls skip that work.
 * Login and subscription callbacks keep the account and supporter buttons of the popup bar up to
 * date.
 */
package app.allapps;

import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.graphics.TouchEvent;

import app.lang.Alphabet;
import app.lang.LanguageManager;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.advert.SubscriptionListener;

import java.util.ArrayList;

import app.review.BecomeSupporterScreen;
import app.review.ReviewMenu;
import app.review.SettingsListView2;

import app.settings2.GamePreferences;

import app.constants.ConstantInitializer;

import app.popup.TipBubble;

import app.hangman.ui.ClickListener;
import app.hangman.ui.Component;
import app.hangman.ui.ImageView3;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.TextLabel;

import app.effect.FlagPainter;
import app.effect.TextFit;

import app.screen.BaseScreen;
import app.screen.ScreenHolder;

import app.config.AppSettings;
import app.core.AssetCache;
import app.core.Debug;
import app.settings.Settings;


import app.book.ConnectionInfo;
import app.book.IdentificationManager;
import app.book.TierManager;

/**
 * The constructor registers this screen with the identification manager and the purchase manager,
 * so it receives their login and subscription callbacks.
 */
public class PuzzleSelectScreen extends Component implements IdentificationManager.Listener, SubscriptionListener {
   private GamePreferences progressStore;
   private AllAppsScreen owner;
   private GameSelectListener listener;
   /**
    * When true, every item is on one grid. When false, the items are split over two pages and a
    * footer button flips between them. The first value comes from the stored compact mode.
    */
   private boolean showAll = true;
   /**
    * 0 for the first page and 1 for the second; only read when showAll is false.
    */
   private int pageIndex = 0;
   /**
    * Number of items on the first page. onSizeChanged sets it to totalCount when showing all, and
    * otherwise to half rounded up, so 11 items give pages of 6 and 5.
    */
   private int pageSize = 10;
   /**
    * Number of tiles the grid shape is computed for: totalCount when showing all, pageSize when
    * paged.
    */
   private int itemCount = 10;
   /**
    * Holds one width per character of the letter string passed with it to buildTextImages: 31
    * entries for 31 letters.
    */
   public static final int[] letterWidths = new int[]{290, 290, 290, 294, 300, 296, 296, 266, 294, 296, 256, 296, 296, 292, 292, 294, 292, 220, 294, 280, 290, 296, 234, 290, 290, 290, 300, 266, 256, 292, 266};
   public static final int[] letterSpacings = new int[]{136, 146, 132, 160, 134, 114, 128, 142, 196, 146, 138, 148, 132, 196, 98, 100, 84, 96, 86, 98, 102, 60, 56, 102, 54, 148, 108, 102, 108, 92, 98, 68, 116, 100, 152, 102, 108, 80, 98, 84, 86, 60, 60, 54, 102, 70};
   /**
    * Item positions into the app list. visibleIndices starts as the same array, and
    * findVisibleIndex relies on that identity.
    */
   private int[] itemIndices;
   private int[] visibleIndices;
   /**
    * Indexed by absolute item and copied into newBadges; a true entry makes draw show the badge on
    * that tile.
    */
   private boolean[] unlockedFlags;
   /**
    * Holds the one- or multi-line name label for each visible slot, filled in the same slot order
    * as gameItems and newBadges.
    */
   private ArrayList wrappedLabels = new ArrayList();
   /**
    * Holds one letter image array per title line when block letters were built; it is cleared and
    * left empty otherwise.
    */
   private ArrayList blockLetterImages = new ArrayList();
   private ArrayList gameItems = new ArrayList();
   private int topHeight;
   private int contentHeight;
   private int footerHeight;
   private int menuSize;
   private int menuPadding;
   private int tileWidth;
   private int tileHeight;
   private int thumbSize;
   private int thumbOffsetX;
   private int thumbOffsetY;
   private int columnGap;
   private int rowGap;
   private int labelHeight;
   private int columnCount = 1;
   private int rowCount = 10;
   private boolean portraitLayout;
   /**
    * Set only when ten items are shown at once in three columns of four rows. In that case the
    * middle column shows two tiles, and draw and onTouch both leave out slots 6 and 7.
    */
   private boolean skipSlot = false;
   private int lockSize;
   public static String[] backgroundNames = new String[]{"Tiger", "Fruit", "BeachSunset", "BeachHuts", "Goat", "Train", "Running", "Park", "Skycrapers", "Treasure", "Winter", "Vienna", "Moon", "Microscope"};
   private String titleText;
   private int titleWidth;
   private int titleHeight;
   private int titleFontSize;
   private int titleInset;
   /**
    * cachedLanguage, cachedPlatformId, cachedWidth, cachedHeight and cachedCount form the layout
    * cache key that onSizeChanged checks.
    */
   private String cachedLanguage;
   private String cachedPlatformId;
   private int cachedWidth = 0;
   private int cachedHeight = 0;
   private int cachedCount = 0;
   /**
    * Makes onSizeChanged lay out again even when the cache key matches. Page flips and mode
    * changes set it.
    */
   private boolean needsRedraw = false;
   private int strokeWidth;
   private int navButtonX;
   private int navButtonY;
   private int labelOffsetX;
   /**
    * spaceWidth is the extra gap added after each title letter, and lineSpacing is added after
    * each space. Both feed the width sum in fitLineFont.
    */
   private int spaceWidth;
   private int lineSpacing;
   private String[] labelLines;
   private int[] lineYs;
   /**
    * Before fitting, holds the starting font size for each title line, not a pixel width.
    */
   private int[] lineWidths;
   private int[] lineFontSizes;
   private boolean[] newBadges;
   private int totalCount;
   private boolean inputEnabled = true;
   private Bitmap2 navButtonImage;
   private Bitmap2 settingsImage;
   private Bitmap2 lockedBannerImage;
   /**
    * thumbImages is indexed by slot on the current page, while thumbCache is indexed by absolute
    * item, so cached images survive a page flip.
    */
   private Bitmap2[] thumbImages;
   private Bitmap2[] thumbCache;
   private Bitmap2[] overlayImages;
   private Canvas2 badgePaint;
   private Canvas2 textPaint;
   private Canvas2 outlinePaint;
   private Canvas2 dimmedPaint;
   private Canvas2 overlayPaint;
   private Canvas2 shadowPaint;
   private Color[] fonts;
   private int[] jitterOffsets;
   private ReviewMenu menuScreen;
   private IdentificationManager socialService;
   private TipBubble menuBar;
   private ImageView3 menuWidget;
   /**
    * Last supporter state seen; a change triggers a relayout.
    */
   private boolean lastAuthState;

   /**
    * The arrays passed in are kept by reference. The three image arrays are sized to totalCount.
    * initPaints runs first because later layout code measures with textPaint.
    */
   public PuzzleSelectScreen(Component parent, int[] itemIndices, boolean[] unlockedFlags, int totalCount, GameSelectListener listener, GamePreferences progressStore) {
      super(parent);
      this.owner = (AllAppsScreen)parent;
      this.itemIndices = itemIndices;
      this.visibleIndices = itemIndices;
      this.unlockedFlags = unlockedFlags;
      this.totalCount = totalCount;
      this.listener = listener;
      this.progressStore = progressStore;
      this.showAll = progressStore.isCompactMode(true);
      this.initPaints();
      this.fonts = new Color[]{ColorName.titleFill, ColorName.titleEdge, ColorName.titleShade, ColorName.titleGlow};
      this.thumbImages = new Bitmap2[totalCount];
      this.thumbCache = new Bitmap2[totalCount];
      this.overlayImages = new Bitmap2[totalCount];
      // labelIds, icons and clickListeners are parallel by index. Position 0 opens the settings
      // screen, 1 load game, 2 the help topic, 3 toggles the list mode, 4 the account, 5 the Weltevia
      // menu, 6 the supporter screen.
      int[] labelIds = new int[]{StringIds.settings, StringIds.loadGame, StringIds.help, StringIds.showList, StringIds.account, StringIds.weltevia, StringIds.supporter};
      String[] icons = new String[]{"base/settings.png", "game/load_game.png", "base/help.png", "shop/list_mode.png", "shop/user.png", "base/weltevia.png", "supporter/handshake.png"};
      ClickListener[] clickListeners = new ClickListener[]{new OpenShopListener(), new OpenProfileListener(), new InviteFriendsListener(), new ToggleModeListener(), new OpenLeaderboardListener(), new OpenMenuListener(), new OpenHelpListener()};
      this.menuBar = new TipBubble(this, labelIds, icons, clickListeners);
      this.menuWidget = new ImageView3(this, "base/menu3D.png");
      this.menuBar.setAnchor(this.menuWidget, 0, 3);
      this.menuBar.setArrowSide(Placement.BOTTOM);
      FlagPainter.applyFlag(this.menuBar.getButtons()[2]);
      this.menuBar.getButtons()[5].setLabel("Weltevia");
      // The supporter button, index 6, is offered only in free mode. lastAuthState starts as the
      // opposite of freeMode to match that.
      if (!Settings.freeMode) {
         this.menuBar.getButtons()[6].setVisible(false);
      }

      // updateLoginButton reads socialService, so the manager is fetched before the first call.
      this.socialService = IdentificationManager.getInstance();
      this.updateLoginButton();
      this.socialService.addListener(this);
      AppHost.instance.getPurchaseManager().addListener(this);
      this.lastAuthState = !Settings.freeMode;
   }

   /**
    * Maps a position in itemIndices to the position holding the same id in visibleIndices. While
    * both fields refer to the same array, the position is returned unchanged. Once setItems
    * replaces itemIndices, the id is searched linearly, and -1 is returned when it is absent.
    */
   private int findVisibleIndex(int item) {
      if (this.visibleIndices == this.itemIndices) {
         return item;
      } else {
         int id = this.itemIndices[item];

         for(int i = 0; i < this.visibleIndices.length; ++i) {
            if (this.visibleIndices[i] == id) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * In titleOnly debug mode, returns a fixed hyphenated title for da, de, fi, hu, no, nl and sv,
    * and the app title string for any other language. With useAppName, the string id is 2 + 2 ×
    * index, the same formula findLongestWord uses for app names, so index 3 gives id 8.
    */
   private String buildTitleText(boolean useAppName) {
      if (Debug.titleOnly) {
         String language = Settings.language;
         if (language.equals("da")) {
            return "Ord-spil";
         } else if (language.equals("de")) {
            return "Wort-spiele";
         } else if (language.equals("fi")) {
            return "Sana-pelit";
         } else if (language.equals("hu")) {
            return "Szó-játékok";
         } else if (language.equals("no")) {
            return "Ord-spill";
         } else if (language.equals("nl")) {
            return "Woord-spellen";
         } else {
            return language.equals("sv") ? "Ord-lekar" : AppHost.instance.getString(StringIds.appTitle);
         }
      } else if (useAppName) {
         int nameIndex = Settings.getAppIndex(33);
         return AppHost.instance.getString(2 + nameIndex * 2);
      } else {
         return AppHost.instance.getString(StringIds.appTitle);
      }
   }

   /**
    * Measures at font size 24 and returns the widest single word among all app names;
    * onSizeChanged uses it to fit the label font. A name is examined only when its full width
    * beats the best so far. A name with spaces then contributes its widest word, so "Big Word
    * Hunt" competes as "Big", "Word" and "Hunt". Returns null when itemIndices is empty.
    */
   private String findLongestWord() {
      this.textPaint.setFontSize(24);
      String longest = null;
      int longestWidth = 0;

      for(int i = 0; i < this.itemIndices.length; ++i) {
         int nameIndex = Settings.getAppIndex(this.itemIndices[i]);
         String name = AppHost.instance.getString(2 + nameIndex * 2);
         int nameWidth = this.textPaint.getTextWidth(name);
         if (nameWidth > longestWidth) {
            if (name.contains(" ")) {
               String[] words = TextFit.splitAtSpace(name);

               for(int j = 0; j < words.length; ++j) {
                  int wordWidth = this.textPaint.getTextWidth(words[j]);
                  if (wordWidth > longestWidth) {
                     longest = words[j];
                     longestWidth = wordWidth;
                  }
               }
            } else {
               longest = name;
               longestWidth = nameWidth;
            }
         }
      }

      return longest;
   }

   /**
    * Starts the line's font size at lineWidths[line] and lowers it by one until the line fits
    * maxWidth. The width is the sum of the letter widths plus spaceWidth per letter and
    * lineSpacing per space. Then it stacks and centres two or three lines in topHeight: with
    * topHeight 100 and sizes 40 and 30, the offset is 15 and the centres land at 35 and 70. Each
    * call redoes every centre, so the values are final only after the last line is fitted.
    */
   private void fitLineFont(String text, int line, int maxWidth, int letters, int spaces) {
      this.lineFontSizes[line] = this.lineWidths[line];

      while(true) {
         this.textPaint.setFontSize(this.lineFontSizes[line]);
         int textWidth = 0;

         for(int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) != ' ') {
               textWidth += this.textPaint.getTextWidth(text.substring(i, i + 1));
            }
         }

         // Shrink the font until the line fits, but not below size 5
         if (textWidth + this.spaceWidth * letters + this.lineSpacing * spaces <= maxWidth || --this.lineFontSizes[line] <= 4) {
            if (this.labelLines.length == 2) {
               int offset = (this.topHeight - (this.lineFontSizes[0] + this.lineFontSizes[1])) / 2;
               this.lineYs[0] = this.lineFontSizes[0] / 2 + offset;
               this.lineYs[1] = offset + this.lineFontSizes[0] + this.lineFontSizes[1] / 2;
            } else if (this.labelLines.length == 3) {
               int offset = (this.topHeight - (this.lineFontSizes[0] + this.lineFontSizes[1] + this.lineFontSizes[2])) / 2;
               this.lineYs[0] = this.lineFontSizes[0] / 2 + offset;
               this.lineYs[1] = offset + this.lineFontSizes[0] + this.lineFontSizes[1] / 2;
               this.lineYs[2] = offset + this.lineFontSizes[0] + this.lineFontSizes[1] + this.lineFontSizes[2] / 2;
            }

            return;
         }
      }
   }

   /**
    * Flips between page 0 and page 1 and asks for a new layout. needsRedraw is set so the next
    * onSizeChanged does not stop at the cache check.
    */
   private void togglePage() {
      if (this.pageIndex == 0) {
         this.pageIndex = 1;
      } else {
         this.pageIndex = 0;
      }

      this.needsRedraw = true;
      ScreenHolder.instance.refreshLayout();
   }

   /**
    * Sets up button 4 of the popup bar. When remote accounts are disabled, it becomes a visible
    * sign-in button. Otherwise it shows the server user name and is hidden while there is none.
    * Its icon follows the retry count: 3 connected, 2 disconnected, 1 invalid, and no icon for any
    * other value.
    */
   private void updateLoginButton() {
      TextLabel userButton = this.menuBar.getButtons()[4];
      if (this.progressStore.isRemoteAccountDisabled()) {
         userButton.setVisible(true);
         userButton.setStringId(StringIds.signIn);
         userButton.setPrimaryText("shop/user_disconnected.png");
      } else {
         String userName = this.socialService.getServerInfo().userName;
         if (userName == null) {
            userButton.setLabel("");
         } else {
            userButton.setLabel(AppHost.instance.formatString(userName));
         }

         userButton.setVisible(userName != null);
         String icon = null;
         if (this.socialService.getRetryCount() == 3) {
            icon = "shop/user_connected.png";
         } else if (this.socialService.getRetryCount() == 2) {
            icon = "shop/user_disconnected.png";
         } else if (this.socialService.getRetryCount() == 1) {
            icon = "shop/user_invalid.png";
         }

         userButton.setPrimaryText(icon);
      }
   }

   /**
    * Tries column counts and keeps the one whose cell is closest to a 3:1 width-to-height ratio;
    * the cell is 80% of width and of gridHeight, divided by columns and rows. With 10 items, width
    * 1000 and gridHeight 500, the ratios are: 1 column 800/40 = 20, 2 columns 400/80 = 5, 3
    * columns 266/100 = 2.66, 4 columns 1.5, 5 columns 0.8, then 10 columns 0.2. So 3 columns by 4
    * rows win.
    */
   private void computeGridSize(boolean fit, int gridHeight) {
      int count = this.itemCount;
      this.columnCount = 0;
      this.rowCount = 0;
      double bestRatio = 99.0;

      for(int columns = 1; columns <= count; ++columns) {
         int rows = (int)Math.ceil((double)this.itemCount / (double)columns);
         int cellWidth = (int)((double)width * 0.8) / columns;
         int cellHeight = (int)((double)gridHeight * 0.8) / rows;
         double ratio = (double)cellWidth / (double)cellHeight;
         if (Math.abs(ratio - 3.0) < Math.abs(bestRatio - 3.0)) {
            this.columnCount = columns;
            this.rowCount = rows;
            bestRatio = ratio;
         }

         // After half the items per row, only a single row is still tried
         if (columns == (this.itemCount + 1) / 2) {
            // Raising columns to itemCount - 1 makes the loop's increment jump straight to
            // itemCount, the single-row case.
            columns = Math.max(columns, this.itemCount - 1);
         }
      }

   }

   /**
    * Zeroing the stored size makes the next onSizeChanged miss the cache, unless the screen itself
    * has size zero. A miss also clears thumbCache.
    */
   public void invalidateCache() {
      this.cachedWidth = 0;
      this.cachedHeight = 0;
   }

   /**
    * Re-applies the flag to help button 2, the same call the constructor makes.
    */
   public void refreshButtons() {
      FlagPainter.applyFlag(this.menuBar.getButtons()[2]);
   }

   /**
    * While false, taps in the grid are ignored; taps on the header and footer still work.
    */
   public void setInputEnabled(boolean enabled) {
      this.inputEnabled = enabled;
   }

   /**
    * Stores the new item list and asks for a relayout only when the count or the array reference
    * changes. Arrays are compared by reference.
    */
   public void setItems(int totalCount, int[] itemIndices) {
      if (totalCount != this.totalCount || itemIndices != this.itemIndices) {
         this.totalCount = totalCount;
         this.itemIndices = itemIndices;
         ScreenHolder.instance.refreshLayout();
      }

   }

   @Override
   public void onItemsUpdated(ArrayList items, String source) {
   }

   /**
    * Creates the paints only on the first call, guarded by badgePaint. Stroke width, padding, the
    * light background and the jitter pair are recomputed on every call. textPaint is centred both
    * ways, so drawText positions are text centres.
    */
   protected void initPaints() {
      DeviceInfo display = AppHost.instance.getDisplay();
      this.strokeWidth = display.scale(4);
      this.menuPadding = display.scale(5);
      if (this.badgePaint == null) {
         this.outlinePaint = AppHost.instance.createPaint();
         this.outlinePaint.setColor(ColorName.DARK);
         this.outlinePaint.setPaintStyle(PaintStyle.STROKE);
         this.outlinePaint.setLineWidth(this.strokeWidth);
         this.badgePaint = AppHost.instance.createPaint();
         this.badgePaint.setColor(ColorName.highlight);
         this.badgePaint.setPaintStyle(PaintStyle.FILL);
         this.dimmedPaint = AppHost.instance.createPaint();
         this.dimmedPaint.setColor(AppHost.instance.createRect(140, 0, 0, 0));
         this.dimmedPaint.setPaintStyle(PaintStyle.FILL);
         this.overlayPaint = AppHost.instance.createPaint();
         this.overlayPaint.setColor(AppHost.instance.createRect(200, 0, 0, 0));
         this.overlayPaint.setPaintStyle(PaintStyle.FILL);
         this.shadowPaint = AppHost.instance.createPaint();
         this.shadowPaint.setColor(ColorName.DARK);
         this.shadowPaint.setPaintStyle(PaintStyle.FILL);
         this.textPaint = AppHost.instance.createPaint();
         this.textPaint.setColor(ColorName.DARK);
         this.textPaint.setHorizontalAlign(Placement.CENTER);
         this.textPaint.setVerticalAlign(Placement.CENTER);
         this.textPaint.setPaintStyle(PaintStyle.FILL);
         this.textPaint.setFontStyle(FontStyle.BOLD);
      }

      this.setBackgroundColor(ColorName.LIGHT);
      int jitter = display.scale(4);
      this.jitterOffsets = new int[]{-jitter, jitter};
   }

   /**
    * Login progress callback; refreshes the account button.
    */
   @Override
   public void notifyStart(int state) {
      this.updateLoginButton();
   }

   /**
    * Converts the tap to component-local coordinates, then checks the areas in order: footer,
    * grid, left header button, right header button.
    */
   @Override
   public void onTouch(TouchEvent event) {
      super.onTouch(event);
      if (event.isTap() && this.contains(event.getCurrentX(), event.getCurrentY())) {
         int x = event.getCurrentX() - this.left;
         int y = event.getCurrentY() - this.top;
         // Touches in the footer belong to the page button only
         if (!this.showAll && y > this.navButtonY && this.navButtonImage != null) {
            if (x >= this.navButtonX && x <= this.navButtonX + this.navButtonImage.getWidth()) {
               this.togglePage();
            }

            return;
         }

         // The grid starts one gap below the header and one gap in from the left. Taps above or
         // left of that fall through to the header checks.
         if (x >= this.columnGap && y >= this.topHeight + this.rowGap) {
            if (!this.inputEnabled) {
               return;
            }

            // The cell pitch includes the gap, so a tap in the gap after a tile counts as that
            // tile. With tile width 266 and gap 50, x = 380 gives column (380 − 50) / 316 = 1.
            int column = (x - this.columnGap) / (this.tileWidth + this.columnGap);
            int row = (y - this.topHeight - this.rowGap) / (this.tileHeight + this.rowGap);
            if (column < this.columnCount && row < this.rowCount) {
               // Tiles are numbered column by column, the same order draw fills them. With 4
               // rows, column 2 row 1 is slot 2*4+1 = 9.
               int slot = column * this.rowCount + row;
               // Matches draw's empty middle-column cells. Slots 6 and 7 have no tile, and later
               // slots shift down by two, so column 2 row 0 (slot 8) selects item 6.
               if (this.skipSlot) {
                  if (slot == 6 || slot == 7) {
                     return;
                  }

                  if (slot > 7) {
                     slot -= 2;
                  }
               }

               // Uses the same visible count formula as draw; taps past the last tile do nothing.
               int visibleCount = this.showAll ? this.totalCount : (this.pageIndex == 0 ? this.pageSize : this.totalCount - this.pageSize);
               if (slot >= visibleCount) {
                  return;
               }

               // Second-page slots are offset by pageSize to get the absolute item.
               if (!this.showAll && this.pageIndex == 1) {
                  slot += this.pageSize;
               }

               this.listener.selectGame(this.findVisibleIndex(slot));
            }

            return;
         } else if (y < this.topHeight && x < this.menuSize + this.menuPadding * 2) {
            this.listener.showMenu();
         }

         // The right header area, under the 3D menu button, shows the popup button bar.
         if (y < this.topHeight && x > width - this.menuSize - this.menuPadding * 2) {
            ScreenHolder.instance.showTransientPopup(this.menuBar);
         }
      }

   }

   /**
    * Draws the title lines first. Unless titleOnly is set, it then draws the two header buttons,
    * the tile grid and the page button.
    */
   @Override
   public void draw(Renderer renderer) {
      super.draw(renderer);
      renderer.bindCanvas(this.shadowPaint);
      this.textPaint.setColor(ColorName.DARK);
      renderer.setColors(this.fonts);

      for(int line = 0; line < this.labelLines.length; ++line) {
         this.textPaint.setFontSize(this.lineFontSizes[line]);
         renderer.setJustified(false);
         // Passes the line's block letter images when any were built, and null otherwise.
         renderer.setImages(this.blockLetterImages.size() > 0 ? (Bitmap2[])this.blockLetterImages.get(line) : null);
         renderer.drawJustifiedText(this.labelLines[line], this.left + width / 2, this.top + this.lineYs[line], this.spaceWidth, this.lineSpacing, this.textPaint, this.shadowPaint);
      }

      if (Debug.titleOnly) {
         return;
      }

      this.menuWidget.draw(renderer);
      renderer.drawImageAt(this.settingsImage, this.left + this.menuPadding, this.top + this.menuPadding);
      int tileX = this.left + this.columnGap;
      int tileY = this.top + this.rowGap + this.topHeight;
      // item counts the tiles drawn and indexes the slot-ordered arrays thumbImages, gameItems,
      // wrappedLabels, overlayImages and newBadges.
      int item = 0;
      int visibleCount = this.showAll ? this.totalCount : (this.pageIndex == 0 ? this.pageSize : this.totalCount - this.pageSize);

      grid:
      for(int column = 0; column < this.columnCount; tileY = this.top + this.rowGap + this.topHeight) {
         for(int row = 0; row < this.rowCount; ++row) {
            // Ten items in three columns: the middle column holds only two
            if (!this.skipSlot || column != 1 || row <= 1) {
               // In free mode, a locked app is drawn at 25% opacity with the locked corner banner
               // at the tile's top right, pushed out by lockSize / 20.
               if (!((AppSettings)this.gameItems.get(item)).unlocked && Settings.freeMode) {
                  renderer.setAlpha(0.25);
                  renderer.drawImageAt(this.thumbImages[item], tileX, tileY);
                  if (this.overlayImages[item] != null) {
                     renderer.drawImageAt(this.overlayImages[item], tileX + this.thumbOffsetX, tileY + this.thumbOffsetY);
                  }

                  renderer.setAlpha(1.0);
                  int bannerInset = this.lockSize / 20;
                  renderer.drawImageAt(this.lockedBannerImage, tileX + this.tileWidth - this.lockSize + bannerInset, tileY - bannerInset);
               } else {
                  renderer.drawImageAt(this.thumbImages[item], tileX, tileY);
                  if (this.overlayImages[item] != null) {
                     renderer.drawImageAt(this.overlayImages[item], tileX + this.thumbOffsetX, tileY + this.thumbOffsetY);
                  }
               }

               // The label is centred labelOffsetX across the tile and at mid-height, on a rounded
               // box 10% wider than the text, with corners one fifth of the label height.
               String[] lines = (String[])this.wrappedLabels.get(item);
               int labelX = tileX + this.labelOffsetX;
               int labelY = tileY + this.tileHeight / 2;
               renderer.bindCanvas(this.dimmedPaint);
               this.textPaint.setFontSize(this.labelHeight);
               this.textPaint.setColor(ColorName.LIGHT);
               if (lines.length == 1) {
                  int boxWidth = (int)((double)this.textPaint.getTextWidth(lines[0]) * 1.1);
                  renderer.drawRoundedRect(labelX - boxWidth / 2, labelY - this.labelHeight / 2, boxWidth, this.labelHeight, this.labelHeight / 5, this.labelHeight / 5);
                  renderer.drawText(lines[0], labelX, labelY, this.textPaint);
               } else {
                  int widest = Math.max(this.textPaint.getTextWidth(lines[0]), this.textPaint.getTextWidth(lines[1]));
                  int boxWidth = (int)((double)widest * 1.1);
                  renderer.drawRoundedRect(labelX - boxWidth / 2, labelY - this.labelHeight, boxWidth, this.labelHeight * 2, this.labelHeight / 5, this.labelHeight / 5);
                  renderer.drawText(lines[0], labelX, labelY - this.labelHeight / 2, this.textPaint);
                  renderer.drawText(lines[1], labelX, labelY + this.labelHeight / 2, this.textPaint);
               }

               // The badge is a rounded box at the tile's top-left corner, sized in onSizeChanged
               // from titleText.
               if (this.newBadges[item]) {
                  this.textPaint.setFontSize(this.titleFontSize);
                  this.textPaint.setColor(ColorName.DARK);
                  renderer.bindCanvas(this.badgePaint);
                  renderer.drawRoundedRect(tileX + this.titleInset, tileY + this.titleInset, this.titleWidth, this.titleHeight, this.titleHeight / 5, this.titleHeight / 5);
                  renderer.drawText(this.titleText, tileX + this.titleInset + this.titleWidth / 2, tileY + this.titleInset + this.titleHeight / 2, this.textPaint);
               }

               // Stopping after the last visible item leaves the rest of the grid empty when the
               // count does not fill it.
               if (++item >= visibleCount) {
                  break grid;
               }

               tileY += this.tileHeight + this.rowGap;
            }
         }

         tileX += this.tileWidth + this.columnGap;
         ++column;
      }

      if (this.navButtonImage != null) {
         renderer.drawImageAt(this.navButtonImage, this.left + this.navButtonX, this.top + this.navButtonY);
      }

   }

   /**
    * Keeps the menu button at the top-right corner, menuPadding in from the top and right edges.
    */
   @Override
   public void setPosition(int x, int y) {
      super.setPosition(x, y);
      this.menuWidget.setPosition(x + width - this.menuSize - this.menuPadding, y + this.menuPadding);
   }

   /**
    * Rebuilds the whole layout in order: cache check, background, page size, header and title
    * fitting. Unless titleOnly is set, it then does the footer, grid shape, tile and thumbnail
    * sizes, images, labels and badges, and finally stores the cache key.
    */
   @Override
   public void onSizeChanged(int screenWidth, int screenHeight) {
      super.onSizeChanged(screenWidth, screenHeight);
      // Keep the previous layout unless something it depends on has changed
      if (this.cachedWidth == screenWidth && this.cachedHeight == screenHeight && this.cachedLanguage != null && this.cachedLanguage.equals(Settings.language) && this.cachedPlatformId != null && this.cachedPlatformId.equals(LanguageManager.currentLangCode()) && this.cachedCount == this.totalCount) {
         if (!this.needsRedraw) {
            return;
         }
      } else {
         // A changed key drops every cached thumbnail. A forced redraw with the same key reuses
         // them.
         for(int i = 0; i < this.thumbCache.length; ++i) {
            this.thumbCache[i] = null;
         }
      }

      // Only a background of the wrong orientation is replaced, so repeated layouts keep the
      // current image.
      String background = this.getBackgroundImage();
      if (Debug.titleOnly) {
         this.setBackgroundImage((String)null);
         this.setBackgroundColor(AppHost.instance.createRect(255, 255, 181, 48));
      } else if (screenWidth > screenHeight) {
         if (background == null || !background.endsWith("Landscape.jpg")) {
            this.setBackgroundImage("allapps/CurledPaperLandscape.jpg");
         }
      } else if (background == null || !background.endsWith("Portrait.jpg")) {
         this.setBackgroundImage("allapps/CurledPaperPortrait.jpg");
      }

      if (this.showAll) {
         this.pageSize = this.totalCount;
      } else {
         this.pageSize = (this.totalCount + 1) / 2;
      }

      DeviceInfo display = AppHost.instance.getDisplay();
      // The header takes 15% of screen height on a landscape tablet, 10% elsewhere and the whole
      // screen in titleOnly mode. The menu buttons take 85% of that height.
      boolean wideTablet = display.isTablet() && screenWidth > screenHeight;
      double headerFraction = wideTablet ? 0.15 : 0.1;
      if (Debug.titleOnly) {
         headerFraction = 1.0;
      }

      this.topHeight = (int)((double)screenHeight * headerFraction);
      this.contentHeight = this.topHeight;
      this.menuSize = (int)((double)this.topHeight * (Debug.titleOnly ? 0.0 : 0.85));
      // The title width leaves one header-height square at each end for the two menu buttons;
      // titleOnly uses fixed margins instead.
      int titleAreaWidth = screenWidth - (Debug.titleOnly ? (Debug.wideTitle ? 240 : 80) : this.topHeight * 2);
      boolean useAppName = Settings.getAppSettings().variant == 27;
      String title = this.buildTitleText(useAppName);
      if (Debug.titleOnly && !Settings.language.equals("el")) {
         title = title.toUpperCase();
      }

      // Block letters use a negative letter gap; lines drawn with a fitted font switch it to
      // scale(3) below.
      this.spaceWidth = display.scale(-2);
      // lineSpacing is capped at 5% of the title width: for a 1000 px title area it is 50 px
      // whenever scale(40) is larger.
      this.lineSpacing = (int)Math.min((double)display.scale(40), (double)titleAreaWidth * 0.05);
      // A title is split into lines only when it has a space or hyphen, and it is either an app
      // name longer than 16 characters or titleOnly is set.
      boolean splitTitle = (useAppName && title.length() > 16 || Debug.titleOnly) && (title.contains(" ") || title.contains("-"));
      this.blockLetterImages.clear();
      if (splitTitle) {
         this.labelLines = TextFit.splitAtSpace(title);
         this.lineWidths = new int[this.labelLines.length];
         this.lineYs = new int[this.labelLines.length];
         // Each of two lines starts at half the header height as its font size.
         if (this.labelLines.length == 2) {
            this.lineWidths[0] = this.lineWidths[1] = this.contentHeight / 2;
            this.lineYs[0] = (int)(((double)this.topHeight - (double)this.lineWidths[0] * 0.7) / 2.0);
            this.lineYs[1] = (int)(((double)this.topHeight + (double)this.lineWidths[0] * 0.7) / 2.0);
         } else {
            // Three lines share the header by per-language fractions. A header of 100 gives
            // starting sizes 42, 23 and 35 by default.
            double[] fractions = new double[]{0.42, 0.23, 0.35};
            String language = Settings.language;
            if (language.equals("fr")) {
               fractions = new double[]{0.4, 0.2, 0.4};
            } else if (language.equals("it")) {
               fractions = new double[]{0.36, 0.22, 0.42};
            } else if (language.equals("pt")) {
               fractions = new double[]{0.44, 0.24, 0.32};
            }

            this.lineWidths[0] = this.lineWidths[2] = (int)((double)this.contentHeight * fractions[0]);
            this.lineWidths[1] = (int)((double)this.contentHeight * fractions[1]);
            this.lineWidths[2] = (int)((double)this.contentHeight * fractions[2]);
         }

         this.contentHeight /= this.labelLines.length;
      } else {
         this.labelLines = new String[]{title};
         this.lineWidths = new int[]{this.contentHeight};
         this.lineYs = new int[]{this.contentHeight / 2};
      }

      this.lineFontSizes = new int[this.labelLines.length];

      for(int line = 0; line < this.labelLines.length; ++line) {
         String lineText = this.labelLines[line];
         int letters = 0;
         int spaces = 0;

         // Counts letters and spaces for the spacing terms in fitLineFont; "Big Word" has 7
         // letters and 1 space.
         for(int i = 0; i < lineText.length(); ++i) {
            if (lineText.charAt(i) == ' ') {
               ++spaces;
            } else {
               ++letters;
            }
         }

         Alphabet alphabet = Settings.alphabet;
         // Block letter images are tried only for the plain app title, with script weight 1,
         // outside titleOnly. When buildTextImages returns null, the line falls back to a fitted
         // font.
         if (!useAppName && alphabet.getScriptWeight() == 1 && !Debug.titleOnly) {
            String blockText = alphabet.toDisplayString(lineText);
            Bitmap2[] letterImages = AppHost.instance.buildTextImages(blockText, titleAreaWidth, this.lineWidths[line], this.spaceWidth, this.lineSpacing, "allapps/BlockLetters", "ABCDEGHIJKLMNOPRSTUVWXYZÁČÉÍŁÓİ", letterWidths, 256);
            if (letterImages == null) {
               this.spaceWidth = display.scale(3);
               this.fitLineFont(lineText, line, titleAreaWidth, letters, spaces);
            } else {
               this.blockLetterImages.add(letterImages);
            }
         } else {
            this.spaceWidth = display.scale(3);
            this.fitLineFont(lineText, line, titleAreaWidth, letters, spaces);
         }
      }

      // titleOnly switches to a bold Tahoma text paint with no colour array and skips the grid
      // layout. Because the cache key is then never stored, every call lays out again.
      if (Debug.titleOnly) {
         this.textPaint.setFontName("Tahoma");
         this.textPaint.setFontStyle(FontStyle.BOLD);
         this.fonts = null;
      } else {
         if (this.showAll) {
            this.footerHeight = 0;
            this.itemCount = this.totalCount;
            this.navButtonImage = null;
         } else {
            // In paged mode, a footer 7.5% of screen height holds a vertically centred button 80%
            // as tall. Page 0 shows "next" at the right margin and page 1 shows "previous" at the
            // left.
            this.footerHeight = (int)((double)screenHeight * 0.075);
            this.itemCount = this.pageSize;
            int buttonSize = (int)((double)this.footerHeight * 0.8);
            this.navButtonY = screenHeight - this.footerHeight + (this.footerHeight - buttonSize) / 2;
            int margin = display.scale(10);
            if (this.pageIndex == 0) {
               this.navButtonImage = AppHost.instance.loadImageFile("base/next.png", -1, buttonSize);
               this.navButtonX = screenWidth - this.navButtonImage.getWidth() - margin;
            } else {
               this.navButtonImage = AppHost.instance.loadImageFile("base/previous.png", -1, buttonSize);
               this.navButtonX = margin;
            }
         }

         int gridHeight = screenHeight - this.topHeight - this.footerHeight;
         this.computeGridSize(true, gridHeight);
         // The skipped middle cells apply only to exactly ten items shown together in three
         // columns.
         if (this.showAll && this.itemCount == 10 && this.columnCount == 3) {
            this.skipSlot = true;
         } else {
            this.skipSlot = false;
         }

         // Tiles take 80% of the width and of the grid height. Their aspect is then clamped to at
         // least 2 by lowering the height, and to at most maxAspect by lowering the width.
         // portraitLayout is decided from the aspect before clamping.
         this.tileWidth = (int)((double)screenWidth * 0.8) / this.columnCount;
         this.tileHeight = (int)((double)gridHeight * 0.8) / this.rowCount;
         double maxThumbRatio = display.isTablet() ? 3.0 : 2.2;
         double aspect = (double)this.tileWidth / (double)this.tileHeight;
         this.portraitLayout = aspect < maxThumbRatio;
         double maxAspect = this.portraitLayout ? 2.2 : 5.0;
         if (aspect < 2.0) {
            aspect = 2.0;
            this.tileHeight = (int)((double)this.tileWidth / 2.0);
         } else if (aspect > maxAspect) {
            aspect = maxAspect;
            this.tileWidth = (int)((double)this.tileHeight * maxAspect);
         }

         // Narrow tiles keep a square thumbnail inside a small margin. Wider tiles use a
         // full-height square with no offset.
         if (aspect < maxThumbRatio) {
            this.thumbOffsetX = display.scale(2);
            this.thumbSize = (int)((double)this.tileWidth / maxThumbRatio);
            this.thumbOffsetY = Math.max(this.thumbOffsetX, (this.tileHeight - this.thumbSize) / 2);
            this.thumbSize = this.tileHeight - this.thumbOffsetY * 2;
         } else {
            this.thumbOffsetY = 0;
            this.thumbOffsetX = 0;
            this.thumbSize = this.tileHeight;
         }

         this.labelHeight = (int)((double)this.tileHeight * 0.25);
         // Spare space is split into one more gap than there are tiles, edges included: 1000 px
         // with three 266 px tiles gives (1000 − 798) / 4 = 50.
         this.columnGap = (screenWidth - this.tileWidth * this.columnCount) / (this.columnCount + 1);
         this.rowGap = (gridHeight - this.tileHeight * this.rowCount) / (this.rowCount + 1);

         // Loads or reuses one background per slot on the current page; slot s on page 1 is item
         // pageSize + s.
         for(int slot = 0; slot < this.itemIndices.length; ++slot) {
            int item = this.pageIndex == 0 ? slot : this.pageSize + slot;
            if (item >= this.totalCount) {
               break;
            }

            if (this.thumbCache[item] != null) {
               this.thumbImages[slot] = this.thumbCache[item];
            } else {
               String path;
               // Portrait tiles use the app's own image. Landscape tiles use the named background
               // for the item's visible position.
               if (this.portraitLayout) {
                  path = "allapps/" + Settings.getApp(this.itemIndices[item]).key + "_bg.jpg";
                  this.thumbImages[slot] = AppHost.instance.loadImage(path, this.tileWidth, this.tileHeight, this.tileHeight / 4);
               } else {
                  path = "allapps/" + backgroundNames[this.findVisibleIndex(item)] + "Background.jpg";
                  // An aspect between 2.7 and 3.3 loads the image whole. Otherwise a share is
                  // passed: aspect 4 gives share 0.75 and fractions 0, 0.125, 1, 0.75, and aspect
                  // 2.5 gives share 0.833 and fractions 0.167, 0, 0.833, 1.
                  if (aspect > 2.7 && aspect < 3.3) {
                     this.thumbImages[slot] = AppHost.instance.loadImage(path, this.tileWidth, this.tileHeight, this.tileHeight / 4);
                  } else if (aspect > 3.0) {
                     double share = 3.0 / aspect;
                     this.thumbImages[slot] = AppHost.instance.loadTintedImage(path, this.tileWidth, this.tileHeight, this.tileHeight / 4, 0.0, (1.0 - share) / 2.0, 1.0, share);
                  } else {
                     double share = aspect / 3.0;
                     this.thumbImages[slot] = AppHost.instance.loadTintedImage(path, this.tileWidth, this.tileHeight, this.tileHeight / 4, 1.0 - share, 0.0, share, 1.0);
                  }
               }

               this.thumbCache[item] = this.thumbImages[slot];
            }
         }

         // The lock banner is a square half the tile height.
         this.lockSize = this.tileHeight / 2;
         this.lockedBannerImage = AppHost.instance.loadImageFile("game/locked_corner_banner.png", this.lockSize, this.lockSize);
         this.menuWidget.setSize(this.menuSize, this.menuSize);
         this.settingsImage = AppHost.instance.loadImageFile("base/settings3D.png", this.menuSize, this.menuSize);
         // The label font is fitted so the longest word fits labelWidth, capped by the larger of
         // the stored word font size and 28% of the tile height.
         int minFontSize = this.progressStore.getWordFontSize();
         int fontLimit = Math.max(minFontSize, (int)((double)this.tileHeight * 0.28));
         String longestWord = this.findLongestWord();
         int labelWidth;
         if (this.portraitLayout) {
            labelWidth = (int)((double)this.tileWidth * 0.9);
            this.labelHeight = TextFit.fitFontSize(longestWord, labelWidth, fontLimit, this.textPaint);
            this.labelOffsetX = this.tileWidth / 2;
         } else {
            // Beside a thumbnail, labels use 90% of the width to its right and are centred in that
            // space.
            labelWidth = (int)(((double)(this.tileWidth - this.thumbSize) - (double)this.thumbOffsetX * 1.5) * 0.9);
            this.labelHeight = TextFit.fitFontSize(longestWord, labelWidth, fontLimit, this.textPaint);
            this.labelOffsetX = (this.tileWidth + this.thumbSize + this.thumbOffsetX) / 2;
         }

         this.wrappedLabels.clear();
         this.gameItems.clear();
         this.textPaint.setFontSize(this.labelHeight);
         this.newBadges = new boolean[this.itemIndices.length];

         // Builds labels, item records, badge flags and overlay images in slot order for the
         // current page.
         for(int slot = 0; slot < this.itemIndices.length; ++slot) {
            int item = this.pageIndex == 0 ? slot : this.pageSize + slot;
            if (item >= this.totalCount) {
               break;
            }

            AppSettings app = Settings.getApp(this.itemIndices[item]);
            String name;
            // Placeholder apps are labelled with the "coming soon" string instead of a name.
            if (app.isPlaceholder()) {
               name = AppHost.instance.getString(StringIds.comingSoon);
            } else {
               name = app.getName();
            }

            // Only names that contain a space and are too wide are split. draw shows at most
            // the first two lines.
            if (name.contains(" ") && this.textPaint.getTextWidth(name) > labelWidth) {
               this.wrappedLabels.add(TextFit.splitAtSpace(name));
            } else {
               this.wrappedLabels.add(new String[]{name});
            }

            this.gameItems.add(app);
            this.newBadges[slot] = this.unlockedFlags[item];
            if (this.portraitLayout) {
               this.overlayImages[slot] = null;
            } else {
               // Landscape tiles also carry a square overlay from the app image, loaded with width
               // fraction 0.5. The crop start is 0.5 for the app with id 35 and 0 for all others.
               String overlayPath = "allapps/" + app.key + "_bg.jpg";
               double cropLeft = app.id == 35 ? 0.5 : 0.0;
               this.overlayImages[slot] = AppHost.instance.loadTintedImage(overlayPath, this.thumbSize, this.thumbSize, this.tileHeight / 4, cropLeft, 0.0, 0.5, 1.0);
            }
         }

         // The cache key is stored only after a full grid layout.
         this.cachedLanguage = Settings.language;
         this.cachedPlatformId = LanguageManager.currentLangCode();
         this.cachedWidth = screenWidth;
         this.cachedHeight = screenHeight;
         this.cachedCount = this.totalCount;
         this.titleText = AppHost.instance.getString(StringIds.newLabel);
         // The badge font is 18% of the tile height but at most 75% of the label height. Its box
         // is 1.2 times the text width and 1.2 times the font size.
         this.titleFontSize = (int)((double)this.tileHeight * 0.18);
         this.titleFontSize = Math.min(this.titleFontSize, (int)((double)this.labelHeight * 0.75));
         this.textPaint.setFontSize(this.titleFontSize);
         this.titleWidth = (int)((double)this.textPaint.getTextWidth(this.titleText) * 1.2);
         this.titleHeight = (int)((double)this.titleFontSize * 1.2);
         this.titleInset = 0;
      }
   }

   /**
    * A level of 3 or more resets the tier for any product. For the supporter product it also hides
    * the supporter button. When the supporter state changed, it also clears the layout cache and
    * asks for a relayout.
    */
   @Override
   public void onSubscriptionState(String productId, int level, String orderId, String token, long timestamp) {
      if (level >= 3) {
         TierManager.resetTier(this.progressStore);
      }

      if (productId.equals(AppHost.instance.getConfig().getSupporterProductId())) {
         boolean supporter = level >= 3;
         this.menuBar.getButtons()[6].setVisible(!supporter);
         if (this.lastAuthState != supporter) {
            this.invalidateCache();
            ScreenHolder.instance.refreshLayout();
            this.lastAuthState = supporter;
         }
      }

   }

   @Override
   public void onPurchaseResult(String productId, String orderId, String token, long timestamp, int state, String message) {
   }

   /**
    * Login finished callback; refreshes the account button.
    */
   @Override
   public void notifyEnd(ConnectionInfo info) {
      this.updateLoginButton();
   }

   /**
    * Switches between the all-items and paged modes, always returning to page 0, and saves the
    * choice. Nulling cachedLanguage makes the next layout miss the cache and drop cached
    * thumbnails.
    */
   private class ToggleModeListener implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         if (PuzzleSelectScreen.this.showAll) {
            PuzzleSelectScreen.this.showAll = false;
            PuzzleSelectScreen.this.pageIndex = 0;
         } else {
            PuzzleSelectScreen.this.showAll = true;
            PuzzleSelectScreen.this.pageIndex = 0;
         }

         PuzzleSelectScreen.this.progressStore.setCompactMode(PuzzleSelectScreen.this.showAll);
         PuzzleSelectScreen.this.cachedLanguage = null;
         PuzzleSelectScreen.this.needsRedraw = true;
         ScreenHolder.instance.dismissCurrentPopup();
         ScreenHolder.instance.refreshLayout();
      }
   }

   /**
    * Help entry, button 2: opens the all-apps help content on the owner screen.
    */
   public class InviteFriendsListener implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         ScreenHolder.instance.dismissCurrentPopup();
         SettingsListView2.open(AssetCache.allAppsHelp, PuzzleSelectScreen.this.owner);
      }
   }

   /**
    * Supporter entry, button 6: shows the become-supporter screen.
    */
   public class OpenHelpListener implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         ScreenHolder.instance.dismissCurrentPopup();
         BecomeSupporterScreen.show(PuzzleSelectScreen.this.owner);
      }
   }

   /**
    * Account entry, button 4: attaches the identification manager to the root screen.
    */
   public class OpenLeaderboardListener implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         ScreenHolder.instance.dismissCurrentPopup();
         IdentificationManager.getInstance().attach((BaseScreen)PuzzleSelectScreen.this.getRoot());
      }
   }

   /**
    * Weltevia entry, button 5.
    */
   public class OpenMenuListener implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         ScreenHolder.instance.dismissCurrentPopup();
         // The Weltevia menu is built once and reused on later clicks.
         if (PuzzleSelectScreen.this.menuScreen == null) {
            PuzzleSelectScreen.this.menuScreen = new ReviewMenu("WelteviaMenu", (BaseScreen)PuzzleSelectScreen.this.getRoot());
            PuzzleSelectScreen.this.menuScreen.buildContent();
         }

         ScreenHolder.instance.setMainView(PuzzleSelectScreen.this.menuScreen);
      }
   }

   /**
    * Load game entry, button 1: opens the saved games list. It does not dismiss the popup itself.
    */
   public class OpenProfileListener implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         PuzzleSelectScreen.this.owner.showSavedGames(false, null, PuzzleSelectScreen.this.owner);
      }
   }

   /**
    * Settings entry, button 0: replaces the main view with the settings screen built by the game
    * view.
    */
   public class OpenShopListener implements ClickListener {
      @Override
      public void onClick(InteractiveWidget widget) {
         ScreenHolder.instance.dismissCurrentPopup();
         ScreenHolder.instance.setMainView(ScreenHolder.instance.getGameView().createSettingsScreen(PuzzleSelectScreen.this.owner));
      }
   }
}
