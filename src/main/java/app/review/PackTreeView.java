/*
 * Lays out and paints a vertical list of packs as dark parchment rows, with the selected pack
 * expanded into light rows for its children, and turns taps into pack selection or game start.
 * setPack stores the list and, once the view has a width, computes per-pack status flags and the
 * pre-selected row and reports them to the PackTreeListener; before the first layout that work is
 * deferred to onSizeChanged through needsReload. onSizeChanged sizes the rows, rebuilds tile and
 * icon bitmaps when width or row size change, and fits a title font per pack, all of which draw
 * then reads. handleClick walks rows in the same order draw paints them, so a tap maps to the pack
 * or child drawn under it.
 */
package app.review;

import java.util.ArrayList;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.PlatformApi;
import app.advert.StringIds;
import app.book.Book;
import app.book.Database;
import app.book.ItemCatalog;
import app.book.ItemNode;
import app.book.LocaleProfile;
import app.book.RankedEntry;
import app.effect.TextFit;
import app.graphics.Bitmap2;
import app.graphics.FontStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.popup.DialogCallback;
import app.popup.PromoChoice;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;
import app.settings.GamePreferences;
import app.settings.Settings;

/**
 * Draws the current pack level and its children as parchment rows
 * stacked vertically.
 * <p>
 * Each pack row is a dark parchment tile with a status icon, the pack name
 * and its game count.  The selected row expands inline to show its child
 * items as lighter parchment tiles.
 * <p>
 * The class also determines which pack should be pre-selected on entry
 * (based on the user's current game progress).
 *
 * @see app.book.ItemNode
 * @see PackDownloader
 */
public class PackTreeView extends PackViewBase {
    /**
     * Callback invoked when the selected pack has been computed.
     */
    public interface PackTreeListener {
        /**
         * Called when the selected pack row has been computed.
         *
         * @param selectedIndex new selected row index
         * @param advance       true if the view should be laid out again
         */
        void onPackChanged(int selectedIndex, boolean advance);
    }

    /**
     * Receives the computed selection; setPack passes advance true, while the deferred run from
     * onSizeChanged passes false because layout is already under way.
     */
    private PackTreeListener listener;

    /**
     * Index of the currently selected row.
     */
    private int selectedIndex = 0;

    // Parchment tiles for pack rows (dark) and child rows (light)
    private Bitmap2[] darkParchment;
    private Bitmap2[] lightParchment;
    /**
     * Dark tile widths and the light row width, set only when the tiles are rebuilt; drawDarkTiles
     * and drawLightTiles advance x by these, so they must stay in step with the loaded bitmaps.
     */
    private int endTileWidth;
    private int midTileWidth;
    private int innerWidth;

    /**
     * All icons are square at iconSize and reloaded together with the tiles: arrow, crown and key
     * mark row status, times2 and times3 are the offer icons used on level 1.
     */
    private Bitmap2 arrowIcon;
    private Bitmap2 keyIcon;
    private Bitmap2 crownIcon;
    private Bitmap2 times2Icon;
    private Bitmap2 times3Icon;

    /**
     * Row stride for pack and child rows alike (headerHeight plus row size); draw,
     * getContentLength and handleClick all use it, so taps map to the same rows that are drawn.
     */
    private int rowHeight;
    /**
     * After each layout titleTextSize holds the largest title size and subtitleTextSize half of
     * it; draw uses their ratio to split a pack row into a title line and a count line.
     */
    private int titleTextSize;
    private int subtitleTextSize;
    /**
     * Side of each icon: 65% of the light tile height.
     */
    private int iconSize;


    private int cachedRowSize;  // row size used to build current images
    private int contentWidth;    // available width last image build used
    /**
     * Light child-row geometry, mirroring the dark tiles but 90% as wide and tall; the end cap
     * width is shared with the dark rows.
     */
    private int lightEndWidth;
    private int lightMidWidth;
    private int lightTileHeight;

    /**
     * Set when packs arrive before the view has a width, or by setReload; onSizeChanged then
     * computes flags and selection, notifies the listener and clears it.
     */
    private boolean needsReload;
    /**
     * Horizontal margin on each side of the pack rows: 5% of the width if the parent screen is
     * visible at layout time, otherwise 20%.
     */
    private int marginLeft;

    /**
     * Padding above the rows.
     */
    private int headerHeight;

    // Pre-sized title fonts (parallel to packs list, rebuilt in layout)
    private int[] titleFontSizes;

    // Per-pack display flags (rebuilt in computeRowStates)
    private boolean[] partialFlags;   // pack has a playable unfinished child
    /**
     * Both arrays are indexed like packs and must be rebuilt before draw after any change to the
     * list.
     */
    private boolean[] completeFlags;   // all children complete

    /**
     * Child row text sizes (40% and 30% of the row size) and the stroke width; maxRowHeight is the
     * cap on row size set in onSizeChanged.
     */
    private int childTitleSize, childCountSize, textLineHeight, maxRowHeight;

    /**
     * Constructs the pack tree view.
     *
     * @param gameHost the game view
     * @param parent   the screen holding this view
     * @param storage  shared database storage
     * @param listener notified when the selected pack is computed
     * @param userData the user's game preferences
     */
    public PackTreeView(BaseGameView gameHost,BaseScreen parent, Database storage, PackTreeListener listener, GamePreferences userData) {
        // The parent must be a GameScreen, since the base constructor casts it to one.
        super(gameHost, parent, storage, userData);
        this.listener = listener;
        setBackground(null);
    }
    // Each array: [leftEnd, left, mid…, right, rightEnd]

    private Bitmap2[] buildParchmentTiles(int endW, int midW, int height, int numMids, String suffix) {
        // Loads the five parchment pieces scaled to the given sizes, with file names chosen by
        // suffix, and repeats a single mid bitmap in every middle slot. numMids counts the left,
        // mid and right pieces together, so the array has numMids + 2 entries; numMids 4 gives
        // leftEnd, left, mid, mid, right, rightEnd. Callers clamp numMids to at least 2, and with
        // exactly 2 no mid image is loaded.
        PlatformApi p = AppHost.instance;
        Bitmap2 leftEnd = p.loadImageFile("shop_dv/parchment_left_end_" + suffix + ".png", endW, height);
        Bitmap2 rightEnd = p.loadImageFile("shop_dv/parchment_right_end_" + suffix + ".png", endW, height);
        Bitmap2 left = p.loadImageFile("shop_dv/parchment_left_" + suffix + ".png", midW, height);
        Bitmap2 right = p.loadImageFile("shop_dv/parchment_right_" + suffix + ".png", midW, height);
        Bitmap2 mid = numMids > 2
                ? p.loadImageFile("shop_dv/parchment_mid_" + suffix + ".png", midW, height)
                : null;

        Bitmap2[] tiles = new Bitmap2[2 + numMids];
        tiles[0] = leftEnd;
        tiles[1] = left;
        for (int i = 0; i < numMids - 2; i++)
            tiles[2 + i] = mid;
        // right and rightEnd always take the last two slots, after numMids - 2 copies of mid.
        tiles[2 + numMids - 2] = right;
        tiles[2 + numMids - 1] = rightEnd;
        return tiles;
    }

    /**
     * Rescans the children of every pack in the current list to
     * compute per-pack "partial" and "complete" flags for display.
     */
    private void computeRowStates() {
        int count = packs.size();
        partialFlags = new boolean[count];
        completeFlags = new boolean[count];
        // allPrev carries over from one pack to the next, so a pack's flags depend on how the
        // previous pack's children ended. While it holds, the first child whose count differs from
        // its target marks the pack partial and breaks the streak; after that, a started child
        // below target marks partial, and a started child at or above target restores the streak.
        boolean allPrev = true;
        for (int pi = 0; pi < count; pi++) {
            ItemNode pack = (ItemNode) packs.get(pi);
            Book card = (Book) pack.getCardValue();
            int packLevel = pack.getDepth();
            // The pack-depth count is only a starting value; each child's page count is compared
            // with the target for that child's own depth.
            int totalLevel = card.getSectionCount(pack, packLevel);
            int numChild = pack.getChildren().size();
            // numComp ends up counting exactly the children whose page count equals the target;
            // both branches skip every other child before the increment.
            int numComp = 0;
            for (int ci = 0; ci < numChild; ci++) {
                ItemNode node = (ItemNode) pack.getChildren().get(ci);
                totalLevel = card.getSectionCount(pack, node.getDepth());
                // Page counts are looked up by the child's height in the pack's Book.
                int level = node.getHeight();
                int userLevel = card.getPageCount(level);
                if (allPrev) {
                    // still in the "all previous complete" streak
                    if (userLevel != totalLevel) {
                        partialFlags[pi] = true;
                        allPrev = false;
                        continue;
                    }
                } else {
                    // already broken streak
                    if (isStarted(node)) {
                        // check for partial: started but not complete
                        if (userLevel < totalLevel) {
                            partialFlags[pi] = true;
                            allPrev = false;
                        } else {
                            allPrev = true;
                        }
                    }
                    if ((userLevel != totalLevel))
                        continue;
                }
                // Example: counts 5/5, 2/5, 0/5 with the streak intact give numComp 1; the second
                // child marks the pack partial and the unstarted third is skipped, so the pack is
                // partial but not complete.
                numComp++;
            }
            // A pack with no children counts as complete, since both counts are 0.
            if (numChild == numComp)
                completeFlags[pi] = true;
        }
    }

    /**
     * Determines the initially selected row based on the user's next
     * incomplete game.  Called both on pack load and after returning
     * from a completed game.
     */
    private void computeSelection() {
        // packs must hold at least one node; its parent's depth is the type code under which the
        // last opened game is stored, matching the grandparent depth openPack records with
        // setCurrentGame.
        ItemNode firstPack = (ItemNode) packs.get(0);
        ItemNode type = firstPack.getParentNode();
        int typeCode = type.getDepth();
        int lastGame = userData.getCurrentGame(typeCode);

        int packSize = packs.size();
        // A recorded game takes priority: if it is found and not yet at its target count, its pack
        // is selected; if it is found but finished, the search below decides instead.
        if (lastGame != 0) {
            selectedIndex = packSize - 1;
            boolean found = false;
            for (int i = 0; i < packSize; i++) {
                ItemNode pack = (ItemNode) packs.get(i);
                int childSize = pack.getChildren().size();
                for (int j = 0; j < childSize; j++) {
                    ItemNode child = (ItemNode) pack.getChildren().get(j);
                    if (child.getDepth() == lastGame) {
                        Book card = (Book) pack.getCardValue();
                        int level = child.getHeight();
                        if (card.getPageCount(level) != card.getSectionCount(pack, child.getDepth())) {
                            selectedIndex = i;
                            return;
                        }
                        // Only the first child with a matching depth is checked; a finished match
                        // ends both loops.
                        found = true;
                        break;
                    }
                }
                if (found)
                    break;
            }
        }
        // otherwise select the first pack with an unfinished child
        packSize = packs.size();
        // Falls back to the last pack when every child of every pack has reached its target.
        selectedIndex = packSize - 1;
        for (int i = 0; i < packSize; i++) {
            ItemNode pack = (ItemNode) packs.get(i);
            int childSize = pack.getChildren().size();
            Book card = (Book) pack.getCardValue();
            for (int j = 0; j < childSize; j++) {
                ItemNode child = (ItemNode) pack.getChildren().get(j);
                int level = child.getHeight();
                // Here a count above the target also counts as finished, unlike the exact
                // comparison in the first pass.
                if (card.getPageCount(level) >= card.getSectionCount(pack, child.getDepth())) {
                    continue;
                }
                selectedIndex = i;
                return;
            }
        }
    }

    private String packIconPath(ItemNode currentParent) {
        String tag = currentParent.getTagValue();
        if (tag.equals("@skill")) {
            tag = "Skill";
        } else if (tag.equals("Fruit")) {
            return "quiz/packimages/pack_033.jpg";
        } else if (tag.equals("Sport")) {
            return "quiz/packimages/pack_010.jpg";
        }
        return "shop_dv/pack_icons/" + tag + ".jpg";
    }

    /**
     * Sets the pack nodes to display and recomputes the selection if the
     * view has been laid out.
     *
     * @param currentParent parent node of the packs, or null
     * @param items         the packs
     * @param level         the pack level
     */
    public void setPack(ItemNode currentParent, ArrayList items, int level) {
        // Replacing the list invalidates the flags, the selection and the per-pack title sizes,
        // which were sized to the old list.
        this.packs = items;
        this.level = level;
        selectedIndex = 0;
        if (currentParent != null) {
            parentScreen.setTitle(currentParent.getCode());
            String icon = packIconPath(currentParent);
            parentScreen.setBackgroundImage(icon);
        }
        // A width above zero means onSizeChanged has already run, so the work is done now, and
        // advance true asks the listener to lay the view out again, which is where titleFontSizes
        // is rebuilt for the new list; otherwise the first onSizeChanged does it.
        if (width > 0) {
            computeRowStates();
            computeSelection();
            listener.onPackChanged(selectedIndex, true);
        } else {
            needsReload = true;
        }
    }

    /**
     * ShopScreen2 sets this on start so the next onSizeChanged recomputes flags and selection and
     * scrolls to it.
     */
    public void setReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    /**
     * Complete means the child's page count exactly equals the target for its depth in its parent
     * pack, read from the child's own Book.
     */
    private boolean isComplete(ItemNode child) {
        Book card = (Book) child.getCardValue();
        int level = child.getHeight();
        int userLevel = card.getPageCount(level);
        return userLevel == card.getSectionCount(child.getParentNode(), child.getDepth());
    }

    /**
     * Started means the current LocaleProfile reports the slot at the child's height as ready, or
     * at least one page has been recorded.
     */
    private boolean isStarted(ItemNode itemNode) {
        Book card = (Book) itemNode.getCardValue();
        LocaleProfile current = card.getCurrentItem();
        int level = itemNode.getHeight();
        int userLevel = card.getPageCount(level);
        return current.isSlotReady(itemNode.getHeight()) || userLevel > 0;
    }

    /**
     * Finds the child played just before this one in overall order: the preceding sibling, or for
     * a first child the last child of the previous pack under the same type, with getCount used as
     * the node's index. The first child of the first pack counts as having its predecessor
     * complete. Example: child 0 of pack 3 checks the last child of pack 2.
     */
    private boolean isPreviousComplete(ItemNode child) {
        ItemNode currentParent = child.getParentNode();
        int childIndex = child.getCount();
        if(childIndex==0) {
            int packIndex = currentParent.getCount();
            if(packIndex==0) return true;
            else {
                ItemNode type = currentParent.getParentNode();
                ItemNode otherPack = (ItemNode) type.getChildren().get(packIndex-1);
                ItemNode otherChild = (ItemNode) otherPack.getChildren().get(otherPack.getChildren().size()-1);
                return isComplete(otherChild);
            }
        }else{
            ItemNode otherChild = (ItemNode) currentParent.getChildren().get(childIndex-1);
            return isComplete(otherChild);
        }
    }

    /**
     * Draws a light parchment row (left_end + left + mid* + right + right_end)
     * at (x, y).
     */
    private void drawLightTiles(Renderer c, int x, int y) {
        // Draws the pieces left to right: the left end advances by lightEndWidth, every inner
        // piece by lightMidWidth, and the right end lands after them, so the row spans two end
        // widths plus one mid width per inner piece.
        c.drawImageAt(lightParchment[0], x, y);
        x += lightEndWidth;
        int total = lightParchment.length;
        for (int i = 1; i < total - 1; i++) {
            c.drawImageAt(lightParchment[i], x, y);
            x += lightMidWidth;
        }
        c.drawImageAt(lightParchment[total - 1], x, y);
    }

    /**
     * Draws a dark parchment row (left_end + left + mid* + right + right_end)
     * at (x, y), with an optional offer icon on the left and status icon on the right.
     */
    private void drawDarkTiles(Renderer c, int x, int y, Bitmap2 img,Bitmap2 offer) {
        c.drawImageAt(darkParchment[0], x, y);
        x += endTileWidth;
        int total = darkParchment.length;
        for (int i = 1; i < total - 1; i++) {
            c.drawImageAt(darkParchment[i], x, y);
            // The offer icon sits on the first inner tile, just after the left end cap, and is
            // centred within rowHeight rather than the tile height.
            if(i==1 && offer!=null) {
                int iconY = (rowHeight - offer.getHeight()) / 2;
                c.drawImageAt(offer, x, y+iconY);
            }
            x += midTileWidth;
        }
        c.drawImageAt(darkParchment[total - 1], x, y);
        // After the loop x is the left edge of the right end cap, so the status icon is drawn with
        // its right edge there, over the last inner tile.
        if (img != null) {
            int iconY = (rowHeight - img.getHeight()) / 2;
            c.drawImageAt(img, x - img.getWidth(), y + iconY);
        }
    }

    @Override
    public int getContentLength() {
        // Total scroll height: every pack row, plus the children of the selected pack only, plus
        // the header. Example: 5 packs, 4 children, rowHeight 100 and header 0 give 900.
        int packSize = packs.size();
        ItemNode pack = (ItemNode) packs.get(selectedIndex);
        int childSize = pack.getChildren().size();
        return (rowHeight) * (packSize + childSize) + headerHeight;
    }

    @Override
    public void draw(Renderer c) {
        super.draw(c);
        // ---- pack rows ----
        int count = packs.size();
        // Rows start at the left margin, and each pack row and each visible child row moves yPos
        // down by rowHeight, in the same order handleClick walks.
        int rx = left+marginLeft;
        int yPos = top+headerHeight;
        // The first pack's Book supplies the pack id for the download check and the counts and
        // progress shown on child rows.
        Book currentBook =(Book) ((ItemNode) packs.get(0)).getCardValue();
        boolean isBusy = packLoader.hasTask(currentBook.getPackId());
        ItemNode currentItem = null;
        if(isBusy) {
            currentItem = packLoader.getPack(currentBook.getPackId());
        }
        for (int i = 0; i < count; i++) {
            ItemNode pack = (ItemNode) packs.get(i);
            String name = pack.getCode();
            if (name == null)
                name = "Unknown";
            Bitmap2 offerImg = null;
            // On level 1, packs from index 6 get the times-2 offer icon and from index 13 the
            // times-3 icon; other levels show none.
            if(level==1) {
                if(i>=13) offerImg=times3Icon;
                else if(i>=6) offerImg=times2Icon;
            }

            int size = pack.getSize();


            Bitmap2 img = null;
            // The selected pack shows no status icon, since its children show their own; other
            // rows show the arrow if partial, else the crown if complete, else the key.
            if (i != selectedIndex) {
                if (partialFlags[i]) {
                    img = arrowIcon;
                } else {
                    if (completeFlags[i]) {
                        img = crownIcon;
                    } else {
                        img = keyIcon;
                    }
                }
            }
            drawDarkTiles(c, rx, yPos, img,offerImg);
            // Splits the row height between title and count lines by their font sizes, about two
            // thirds since the subtitle is half the title size. Example: row size 60 gives title
            // 31, subtitle 15 and a first line of 40 px, so the title is centred near yPos + 23
            // and the count near yPos + 47.
            int firstLineHeight = (int) (cachedRowSize * ((double) titleTextSize / (titleTextSize + subtitleTextSize)));

            titlePaint.setColor(ColorName.PRIMARY);
            titlePaint.setHorizontalAlign(Placement.CENTER);
            titlePaint.setFontStyle(FontStyle.BOLD);
            titlePaint.setFontSize(titleFontSizes[i]);

            int fontHalf = titleTextSize/2;
            int midY = yPos+firstLineHeight-fontHalf-2;
            // A non-positive size centres the title in the row; the count line below it is drawn
            // only for a non-zero size.
            if(size<=0) midY = yPos+rowHeight/2;
            c.drawText(name, rx + contentWidth / 2, midY, titlePaint);

            titlePaint.setColor(ColorName.SECONDARY);
            titlePaint.setFontStyle(FontStyle.ITALIC);
            if (size != 0) {
                String izString = size + " " + AppHost.instance.getString(StringIds.GAMES_SUFFIX);
                titlePaint.setFontSize(subtitleTextSize);
                midY = yPos + firstLineHeight + subtitleTextSize/2;
                c.drawText(izString, rx + contentWidth / 2, midY, titlePaint);
            }
            titlePaint.setFontStyle(FontStyle.NORMAL);

            yPos += rowHeight;

            if (i == selectedIndex) {
                // use pre-built parchment drawables for child rows
                boolean hasTick = false;


                // hasTick starts as whether the previous pack's last child is complete, so that
                // child can unlock the first child here; the counts come from the selected pack's
                // Book.
                if (selectedIndex > 0) {
                    ItemNode previousPack = (ItemNode) packs.get(selectedIndex - 1);
                    Book card = (Book) pack.getCardValue();
                    ItemNode child = (ItemNode) previousPack.getChildren().get(previousPack.getChildren().size() - 1);
                    int level = child.getHeight();
                    int userLevel = card.getPageCount(level);
                    hasTick = userLevel == card.getSectionCount(child.getParentNode(), child.getDepth());
                }
                titlePaint.setHorizontalAlign(Placement.LEFT);
                int tileHeight = lightTileHeight;
                int inset = tileHeight / 2;
                // Light rows are centred in the full view width, while the icon position is
                // measured from the pack row's left margin.
                int innerX = (width - innerWidth) / 2;
                int iconX = rx + innerWidth - iconSize;
                int iconY = (tileHeight - iconSize) / 2;


                int childCount = pack.getChildren().size();
                for (int j = 0; j < childCount; j++) {
                    ItemNode child = (ItemNode) pack.getChildren().get(j);
                    int childLevel = child.getHeight();
                    int childStage = child.getDepth();
                    int userLevel = currentBook.getPageCount(childLevel);
                    int maxLevel = currentBook.getSectionCount(pack, childStage);
                    // A child is shown unlocked if it is started, at height 0, or the child before
                    // it is complete; hasTick is then reset to this child's completion for the
                    // next one.
                    boolean hasKey = isStarted(child) || child.getHeight() == 0 || hasTick;
                    Bitmap2 iconImg = arrowIcon;
                    hasTick = false;

                    // Completion wins over lock state: crown if complete, else key if locked, else
                    // arrow.
                    if (userLevel == maxLevel) {
                        iconImg = crownIcon;
                        hasTick = true;
                    } else if (!hasKey) {
                        iconImg = keyIcon;
                    }
                    String title = child.getCode();
                    if (title == null)
                        title = "grandchild";

                    drawLightTiles(c, left + innerX, yPos);
                    // label inside light row with inner padding
                    titlePaint.setColor(ColorName.OUTLINE);
                    titlePaint.setFontSize(childTitleSize);
                    // Title and count sit at 30% and 65% of the row height, indented by half the
                    // tile height.
                    c.drawText(title, left + innerX + inset, yPos + (int) (rowHeight * 0.3), titlePaint);

                    titlePaint.setColor(ColorName.COUNT_TEXT);
                    titlePaint.setFontSize(childCountSize);
                    String pc = userLevel + "/" + maxLevel;
                    c.drawText(pc, left + innerX + inset, yPos + (int) (rowHeight * 0.65), titlePaint);

                    // The child being downloaded shows a progress bar in place of its icon, with
                    // getProgress scaled by 100 for the label.
                    if(isBusy && child==currentItem) {
                        // download progress
                        double percent = 100.0 * (currentBook.getProgress());
                        // progress bar slightly bigger than the icon, drawn in its place
                        int barW = (int) (iconSize * 1.2);
                        int barH = (int) (barW * 0.55);
                        // The bar's right edge lines up with the icon's right edge; iconSize 58
                        // gives a 69 by 37 bar starting 11 px left of the icon.
                        int barX = iconX - (barW - iconSize);
                        int barY = yPos + (tileHeight - barH) / 2;
                        drawPercentBar(c, percent, true, false, barX, barY, barW, barH);
                        // drawPercentBar leaves the paint centre-aligned, so left alignment is
                        // restored for the following child labels.
                        titlePaint.setHorizontalAlign(Placement.LEFT);
                    }else{
                        c.drawImageAt(iconImg , iconX, yPos + iconY);
                    }
                    yPos += rowHeight;
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        strokePaint.setColor(ColorName.PRIMARY);

        DeviceInfo dm = AppHost.instance.getDisplay();
        // headerHeight feeds rowHeight, getContentLength, handleClick and getRowStride.
        headerHeight = dm.toPixels(0);
        textLineHeight = dm.scale(2);

        strokePaint.setLineWidth(textLineHeight);

        if(parentScreen.isVisibleNow()) marginLeft = (int) ((double)w * 0.05);
        else marginLeft = (int) ((double)w * 0.2);

        int maxRowHeight = this.maxRowHeight = dm.toPixels(60);
        int availWidth = w - marginLeft * 2;

        // Row size is a fifth of the usable width, capped at maxRowHeight. Example: w 1000 with a
        // visible parent gives margin 50, usable width 900 and 180 before the cap.
        int rowSize = Math.min(availWidth / 5, maxRowHeight);
        rowHeight = headerHeight + rowSize;
        childTitleSize = (int)(rowSize*0.4);
        childCountSize = (int)(rowSize*0.3);
        // Tiles and icons are reloaded only on first layout or when the usable width or row size
        // changed; the title font fitting below runs on every resize.
        if (darkParchment == null || (availWidth != contentWidth)
                || rowSize != cachedRowSize) {
            contentWidth = availWidth;
            endTileWidth = (int)(rowSize*0.6038647342995169);
            int tileWidth = (int) (rowSize * 1.8115942028985508);
            int midAreaWidth = availWidth - endTileWidth * 2;

            // Both operands are ints, so the division truncates before Math.round; the count is
            // then clamped to 2 because buildParchmentTiles needs a left and a right piece.
            // Example: row size 100 and usable width 900 give end caps of 60, tile width 181, a
            // mid area of 780 and 4 pieces of 195 px.
            int midTileCount = Math.round(midAreaWidth / tileWidth);
            if (midTileCount < 2)
                midTileCount = 2;

            // Integer division can leave up to midTileCount - 1 pixels of the area uncovered at
            // the right.
            midTileWidth = midAreaWidth / midTileCount;
            cachedRowSize = rowSize;
            darkParchment = buildParchmentTiles(endTileWidth, midTileWidth, rowSize, midTileCount, "dark");

            // Example continued: inner width 810, tile height 90, a light mid area of 690 split
            // into 3 pieces of 230, and icons of 58 px.
            innerWidth = (int) (availWidth * .9);
            lightTileHeight = (int) (rowSize * .9);
            lightEndWidth = endTileWidth;

            int lightMidAreaWidth = innerWidth - lightEndWidth * 2;
            int lightMidTileCount = Math.round(lightMidAreaWidth / tileWidth);
            if (lightMidTileCount < 2)
                lightMidTileCount = 2;
            lightMidWidth = lightMidAreaWidth / lightMidTileCount;
            lightParchment = buildParchmentTiles(lightEndWidth, lightMidWidth, lightTileHeight, lightMidTileCount, "light");

            iconSize = (int) (lightTileHeight * 0.65);
            crownIcon = AppHost.instance.loadImageFile("shop_dv/crown.png", iconSize, iconSize);
            arrowIcon = AppHost.instance.loadImageFile("shop_dv/arrow.png", iconSize, iconSize);
            keyIcon = AppHost.instance.loadImageFile("shop_dv/key.png", iconSize, iconSize);
            times2Icon = AppHost.instance.loadImageFile("shop_dv/times_2.png", iconSize, iconSize);
            times3Icon = AppHost.instance.loadImageFile("shop_dv/times_3.png", iconSize, iconSize);
        }
        // Each pack title gets the size TextFit picks for the room between the end caps less two
        // icon widths, with 8% spare, capped at 53% of the row size; titleTextSize is only a
        // scratch value inside the loop.
        int maxTitleSize = (int)(cachedRowSize * 0.53);
        int maxWidth = (int)((contentWidth-endTileWidth*2-iconSize*2)*0.92);
        // packs must be set before the first layout, and this array follows its length.
        titleFontSizes = new int[packs.size()];
        for (int i = 0; i < packs.size(); i++) {
            String text = ((ItemNode) packs.get(i)).getCode();
            titleTextSize = TextFit.fitFontSize(text,maxWidth,maxTitleSize,titlePaint);
            titleFontSizes[i] = Math.min(titleTextSize, maxTitleSize);
        }
        titleTextSize = maxTitleSize;
        subtitleTextSize = titleTextSize / 2;
        // advance is false because this is already the layout pass.
        if (needsReload) {
            computeRowStates();
            computeSelection();
            listener.onPackChanged(selectedIndex, false);
            needsReload = false;
        }
    }

    /**
     * Handles a tap on the pack tree.  The top area selects a pack row;
     * tapping a child row on the selected pack starts the game at that level.
     *
     * @param localX x position relative to content origin
     * @param localY y position relative to content origin
     */
    public void handleClick(int localX, int localY) {
        // Converts the tap to a row index and walks packs in draw order, consuming one row per
        // pack and, after the selected pack, one per child. Example: rowHeight 100, header 0 and a
        // tap at y 250 with pack 0 selected and 3 children lands on child 1. A tap below the last
        // row does nothing.
        int row = (localY+headerHeight) / rowHeight;
        int count = packs.size();
        for (int i = 0; i < count; i++) {
            if (row == 0) {
                // Selecting a pack only moves selectedIndex; the content height changes with it,
                // which the caller handles by refreshing the scroll range.
                selectedIndex = i;
                return;
            }
            row--;
            // if this pack is selected, its children follow immediately after it
            if (i == selectedIndex) {
                ItemNode pack = (ItemNode) packs.get(i);
                int childCount = pack.getChildren().size();
                for (int j = 0; j < childCount; j++) {
                    if (row == 0) {
                        ItemNode selectedChild = (ItemNode) pack.getChildren().get(j);
                        // A complete child opens its saved game; a started child, or one whose
                        // predecessor is complete, opens free; any other child is out of sequence
                        // and needs coins or a confirmation.
                        boolean isAlreadyPlayed = isComplete(selectedChild);
                        boolean previousWasPlayed = isStarted(selectedChild) | isPreviousComplete(selectedChild);
                        BaseGameView host = (BaseGameView) ScreenHolder.instance.getActiveGameView();
                        if(isAlreadyPlayed) {
                            Book card = (Book) pack.getCardValue();
                            int packId = card.getPackId();
                            String regNo = ItemCatalog.getCodePrefix(packId);
                            RankedEntry check = new RankedEntry(selectedChild.getDepth(),packId,regNo,selectedChild.getHeight());
                            host.showSavedGame(check,parentScreen);
                        }else if(previousWasPlayed) {
                            openPack(selectedChild, 0);
                        } else {
                            // With coins enabled and the host's coin check for 200 passing, a pack
                            // that already has a download task gets startDownload called directly
                            // with no node; otherwise a price dialog opens the child for 200 on
                            // YES or shows the supporter screen on the third choice. If the check
                            // fails nothing happens.
                            if(Settings.coinsEnabled) {
                                if(host.checkCoins(200,false,false)) {
                                    Book card = (Book) pack.getCardValue();
                                    if (packLoader.hasTask(card.getPackId())) {
                                        packLoader.startDownload(card, card.getPackId(), null, null, 0);
                                    }else{
                                        String msg = AppHost.instance.getString(StringIds.PRICE_LABEL) + ": 200 " + AppHost.instance.getString(StringIds.COINS);
                                        String btn = AppHost.instance.getString(StringIds.CONFIRM_TEXT);
                                        ScreenHolder.instance.showThreeChoiceDialog(msg, btn,false, new DialogCallback() {
                                        @Override
                                        public void onChoice(PromoChoice choice) {
                                            boolean ok1 = (choice == PromoChoice.YES);
                                            if (ok1) {
                                                openPack(selectedChild, 200);
                                            }else if(choice==PromoChoice.THIRD) {
                                                BecomeSupporterScreen.show(parentScreen);
                                            }
                                          }
                                        });

                                    }
                                }
                            }else{
                                // Without coins the locked message is shown, and YES opens the
                                // child free.
                                String msg = AppHost.instance.getString(StringIds.LOCKED_MESSAGE);
                                ScreenHolder.instance.showInfoDialog(msg,new DialogCallback() {
                                    @Override
                                    public void onChoice(PromoChoice choice) {
                                        if (choice == PromoChoice.YES)
                                            openPack(selectedChild, 0);
                                    }
                                });
                            }
                        }
                        return;
                    }
                    row--;
                }
            }
        }
    }

    /** @return row height plus header height, in pixels */
    public int getRowStride() {
        // ShopScreen2 scrolls to selectedIndex times this stride; only pack rows lie above the
        // selected pack, since no earlier pack is expanded.
        return rowHeight+headerHeight;
    }
}
