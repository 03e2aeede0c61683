/*
 * Shows the shop's question packs grouped into four difficulty buckets, with a difficulty bar
 * under a scrollable QuestionPackGrid. setPacks sorts incoming pack nodes into packsByType by each
 * Book's variant, and refreshPacks hands the selected bucket to the grid and highlights the
 * matching bar entry. The chosen difficulty is stored in GamePreferences, so reopening the screen
 * restores it. Touches inside the scroll area are forwarded by hand to the grid as taps, and
 * choosing a pack opens a ShopScreen2 detail screen.
 */
package app.review;

import java.util.ArrayList;

import app.advert.StringIds;
import app.book.Book;
import app.book.Database;
import app.book.ItemNode;
import app.config.AppSettings;
import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.hangman.ui.ClickListener;
import app.hangman.ui.InteractiveWidget;
import app.hangman.ui.ScrollBar;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.settings.GamePreferences;
import app.ui.ItemListView;
import app.ui.LinearLayoutPanel;

public class PackShopScreen extends GameScreen implements QuestionPackGrid.PackSelectListener {
    private Database gameData;
    private QuestionPackGrid packGrid;
    private ScrollBar gridScroll;
    private LinearLayoutPanel rootLayout3;
    /**
     * Indexed directly by difficulty and by Book variant; only slots 1 to 4 hold lists, so both
     * values must lie in 1..4.
     */
    private ArrayList[] packsByType;
    private int selectedDifficulty;
    private GamePreferences progress;
    private ShopScreen2 packDetail;
    private ItemListView difficultyBar;
    /**
     * Order matches diffTitles and diffActions: positions 0 to 3 stand for difficulties 1 to 4.
     */
    private String[] diffIcons = new String[]{"shop_dv/diff_increasing.png", "shop_dv/diff_easy.png", "shop_dv/diff_average.png", "supporter/corner_feature2.png"};

    public PackShopScreen(BaseGameView gameView, String screenTitle, BaseScreen parentScreen, AppSettings preferences) {
        super(screenTitle, parentScreen);
        this.selectedDifficulty = 1;
        this.buildLayout();
        this.gameData = gameView.getStore();
        this.progress = (GamePreferences)gameView.getSettings();
        this.setUser(this.progress);
        this.packGrid = new QuestionPackGrid(gameView, this, this.gameData, this, preferences, this.progress, true);
        this.gridScroll = new ScrollBar(this);
        this.gridScroll.setContent(this.packGrid);
        this.gridScroll.setBackgroundImage("grid_backgrounds/dark_wood.jpg");
        this.gridScroll.setBackgroundTiles(4);
        this.packDetail = new ShopScreen2(gameView, screenTitle, this);
        int[] diffTitles = new int[]{StringIds.DIFFICULTY_INCREASING, StringIds.DIFFICULTY_EASY, StringIds.DIFFICULTY_AVERAGE, StringIds.DIFFICULTY_FEATURE};
        ClickListener[] diffActions = new ClickListener[]{new PackShopScreen.IncreasingDifficultyAction(), new PackShopScreen.EasyDifficultyAction(), new PackShopScreen.AverageDifficultyAction(), new PackShopScreen.FeatureDifficultyAction()};
        this.difficultyBar = new ItemListView(this, diffTitles, diffIcons, diffActions);
        // Starts on the first entry; refreshPacks below corrects the highlight to the stored
        // difficulty.
        this.difficultyBar.setHighlight(StringIds.DIFFICULTY_INCREASING);
        this.rootLayout3 = new LinearLayoutPanel(this, true);
        this.rootLayout3.addChild(this.gridScroll, 100, 1);
        this.rootLayout3.addChild(this.difficultyBar, 85, 2);
        this.rootLayout3.relayout();
        this.setContent(this.rootLayout3);
        // Five slots so that difficulties 1 to 4 index the array without an offset.
        this.packsByType = new ArrayList[5];


        for(int i = 1; i < this.packsByType.length; ++i) {
            this.packsByType[i] = new ArrayList();
        }

        // The stored value replaces the default of 1 and must be in 1..4, because refreshPacks
        // indexes packsByType with it.
        this.selectedDifficulty = this.progress.getViewPackDifficulty();
        this.refreshPacks(false);
    }

    private void refreshPacks(boolean force) {
        // No node is passed, so the grid does not change the screen title or background; the list
        // is handed over by reference and shares the bucket's contents.
        this.packGrid.setPack(null, this.packsByType[this.selectedDifficulty], true, this.selectedDifficulty);
        // A value outside 1..4 matches no case, which leaves both the highlight and the title
        // unchanged.
        switch (selectedDifficulty) {
            case 1:
                this.difficultyBar.setHighlight(StringIds.DIFFICULTY_INCREASING);
                this.setProgress(StringIds.DIFFICULTY_INCREASING);
                break;
            case 2:
                this.difficultyBar.setHighlight(StringIds.DIFFICULTY_EASY);
                this.setProgress(StringIds.DIFFICULTY_EASY);
                break;
            case 3:
                this.difficultyBar.setHighlight(StringIds.DIFFICULTY_AVERAGE);
                this.setProgress(StringIds.DIFFICULTY_AVERAGE);
                break;
            case 4:
                this.difficultyBar.setHighlight(StringIds.DIFFICULTY_FEATURE);
                this.setProgress(StringIds.DIFFICULTY_FEATURE);
        }

        // Only the bar actions pass true; construction and setPacks skip the global relayout.
        if (force) {
            ScreenHolder.instance.refreshLayout();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void draw(Renderer g) {
        super.draw(g);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.gridScroll.refreshRange();
        super.onSizeChanged(width, height);
    }

    @Override
    public void onTouch(TouchEvent event) {
        // Touches outside the scroll area take the normal path; touches inside go only to the
        // scroll bar, and taps are also delivered to the grid.
        if (!this.gridScroll.contains(event)) {
            super.onTouch(event);
        } else {
            this.gridScroll.onTouch(event);
            if (event.isTap()) {
                int offset = this.gridScroll.getLeadingInset();
                // Converts to grid coordinates and adds the scroll inset; for example, prevY 300
                // with the grid at y 100 and an inset of 40 reaches the grid as y 240.
                this.packGrid.onTap(event.getPrevX() - this.packGrid.getX(), event.getPrevY() - this.packGrid.getY() + offset);
                // A tap can change what the grid shows, so the scroll range is recomputed
                // afterwards.
                this.gridScroll.refreshRange();
            }

        }
    }

    @Override
    public void onPackSelected(ItemNode node, BaseScreen parent) {
        // A null parent makes back from the detail screen return here; the detail screen gets the
        // pack's children and the current difficulty.
        this.packDetail.setParent(parent != null ? parent : this);
        this.packDetail.setPacks(node, node.getChildren(), this.selectedDifficulty);
        ScreenHolder.instance.setMainView(this.packDetail);
    }

    public String packIconPath(ItemNode node) {
        return this.packGrid.packIconPath(node);
    }

    public void setPacks(ArrayList packs) {
        this.setBackgroundImage(null);
        int i;
        // A null list keeps the existing buckets but still refreshes the grid.
        if (packs != null) {
            for(i = 1; i < this.packsByType.length; ++i) {
                this.packsByType[i].clear();
            }

            for(i = 0; i < packs.size(); ++i) {
                ItemNode node = (ItemNode)packs.get(i);
                Book bookInfo = (Book)node.getCardValue();
                // Each node's card value must be a Book whose variant is 1..4, since the variant
                // picks the bucket.
                this.packsByType[bookInfo.getVariant()].add(node);
            }
        }

        this.refreshPacks(false);
    }

    /**
     * Each of the four bar actions sets its fixed difficulty (feature 4, average 3, easy 2,
     * increasing 1), saves it to the preferences and refreshes with a forced relayout.
     */
    private class FeatureDifficultyAction implements ClickListener {
        private FeatureDifficultyAction() {
        }

        @Override
        public void onClick(InteractiveWidget button) {
            PackShopScreen.this.selectedDifficulty = 4;
            PackShopScreen.this.progress.setViewPackDifficulty(PackShopScreen.this.selectedDifficulty);
            PackShopScreen.this.refreshPacks(true);
        }
    }

    private class AverageDifficultyAction implements ClickListener {
        private AverageDifficultyAction() {
        }

        @Override
        public void onClick(InteractiveWidget button) {
            PackShopScreen.this.selectedDifficulty = 3;
            PackShopScreen.this.progress.setViewPackDifficulty(PackShopScreen.this.selectedDifficulty);
            PackShopScreen.this.refreshPacks(true);
        }
    }

    private class EasyDifficultyAction implements ClickListener {
        private EasyDifficultyAction() {
        }

        @Override
        public void onClick(InteractiveWidget button) {
            PackShopScreen.this.selectedDifficulty = 2;
            PackShopScreen.this.progress.setViewPackDifficulty(PackShopScreen.this.selectedDifficulty);
            PackShopScreen.this.refreshPacks(true);
        }
    }

    private class IncreasingDifficultyAction implements ClickListener {
        private IncreasingDifficultyAction() {
        }

        @Override
        public void onClick(InteractiveWidget button) {
            PackShopScreen.this.selectedDifficulty = 1;
            PackShopScreen.this.progress.setViewPackDifficulty(PackShopScreen.this.selectedDifficulty);
            PackShopScreen.this.refreshPacks(true);
        }
    }
}
