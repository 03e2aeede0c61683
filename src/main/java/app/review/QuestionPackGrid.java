/*
 * Draws one difficulty's packs as rows, each with the pack image and a progress badge, the pack
 * code as a centered title and, for gameType 35 only, small answer-type and question-type icons.
 * onSizeChanged derives every row size from the view height, fitting seven rows per height, and
 * loads one image per pack, so it must run after setPack supplies the list and before draw. Taps
 * near the icon or the right edge report the pack to the listener. Taps in the middle open the
 * recommended unfinished question directly through openPack.
 */
package app.review;

import java.util.ArrayList;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.book.Book;
import app.book.Database;
import app.book.ItemNode;
import app.book.LocaleProfile;
import app.config.AppSettings;
import app.effect.TextFit;
import app.graphics.Bitmap2;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.settings.GamePreferences;
import app.survey.AnswerTypes;
import app.survey.QuestionTypes;

public class QuestionPackGrid extends PackViewBase {
    private AppSettings appSettings;
    /**
     * Row height, set to one seventh of the view height.
     */
    private int cellWidth;
    private int rowStride;
    private int iconSize;
    private int rowGap;
    private int padding;
    private int badgeSize;
    private int strokeWidth;
    private int textOffset;
    private int leftoverWidth;
    /**
     * Used as the title font size: it starts at 70% of cellWidth and is then narrowed by fitting
     * every title.
     */
    private int textWidth;
    private int textHalf;
    /**
     * Parallel to packs: entry i is the image for pack i, rebuilt on every size change.
     */
    private Bitmap2[] packIcons;
    /**
     * Indexed by answer-type id 1..6; loadIcons fills only the ids accepted by hasAnswerIcon and
     * leaves the rest null.
     */
    private Bitmap2[] answerIcons;
    private Bitmap2[] questionIcons;
    private PackSelectListener packListener;

    public interface PackSelectListener {
        void onPackSelected(ItemNode node, BaseScreen selectedScreen);
    }

    public QuestionPackGrid(BaseGameView gameView, BaseScreen parentScreen, Database gameData, PackSelectListener listener, AppSettings preferences, GamePreferences userData, boolean refreshViews) {
        super(gameView, parentScreen, gameData, userData);
        this.appSettings = preferences;
        this.packListener = listener;
        setBackground(null);
        this.answerIcons = new Bitmap2[7];
        this.questionIcons = new Bitmap2[8];
    }

    /**
     * Searches from the user's current game for this pack's depth, and if nothing is found there
     * searches again from the start.
     */
    private ItemNode findRecommendedQuestion(ItemNode packNode) {
        int level = packNode.getDepth();
        ItemNode selectedSegment = findQuestionFrom(packNode, this.userData.getCurrentGame(level));
        return selectedSegment != null ? selectedSegment : findQuestionFrom(packNode, 0);
    }

    // Returns the first unfinished question at or after the given level.
    private ItemNode findQuestionFrom(ItemNode packNode, int startLevel) {
        // A startLevel of 0 lets every question qualify at once; otherwise scanning begins at the
        // first question whose depth equals startLevel and then carries on through later groups.
        boolean reached = (long)startLevel == 0L;
        int i = 0;

        for(int n = packNode.getChildren().size(); i < n; ++i) {
            ItemNode itemNode = (ItemNode)packNode.getChildren().get(i);
            Book bookInfo = (Book)itemNode.getCardValue();
            int j = 0;

            for(int count = itemNode.getChildren().size(); j < count; ++j) {
                ItemNode itemNode2 = (ItemNode)itemNode.getChildren().get(j);
                if (reached || (long)itemNode2.getDepth() == (long)startLevel) {
                    reached = true;
                    // A question counts as unfinished when its page count is below the group's
                    // section count for its depth; the first such question is returned.
                    if (bookInfo.getPageCount(itemNode2.getHeight()) < bookInfo.getSectionCount(itemNode, itemNode2.getDepth())) {
                        return itemNode2;
                    }
                }
            }
        }

        return null;
    }

    private boolean isAnswerable(ItemNode node) {
        Book bookInfo = (Book)node.getCardValue();
        LocaleProfile q = bookInfo.getCurrentItem();
        int pages = bookInfo.getPageCount(node.getHeight());
        // Answerable when its slot is ready or at least one page exists.
        return q.isSlotReady(node.getHeight()) || pages > 0;
    }

    private boolean hasAnswerIcon(int type) {
        // Icons exist only for gameType 35: answer types 3, 4, 6 and 127; 127 is drawn as a mix of
        // types 3 and 4.
        if (appSettings.gameType != 35) {
            return false;
        } else {
            return type == 4 || type == 3 || type == 6 || type == 127;
        }
    }

    private boolean hasQuestionIcon(int type) {
        if (appSettings.gameType != 35) {
            return false;
        } else {
            return type == 4 || type == 3 || type == 127;
        }
    }

    private void loadIcons(int size) {
        // With gameType 35 this loads question icons 3 and 4 and answer icons 3, 4 and 6, using
        // file names built from the lowercased type name.
        for(int i = 1; i <= 5; ++i) {
            if (hasQuestionIcon(i)) {
            	String s = "shop_dv/question_type_" + QuestionTypes.typeName(i).toLowerCase() + ".png";
            	questionIcons[i] = AppHost.instance.loadImageFile(s, size, size);
            }
        }

        for(int i = 1; i <= 6; ++i) {
            if (hasAnswerIcon(i)) {
            	String s = "shop_dv/answer_type_" + AnswerTypes.typeName(i).toLowerCase() + ".png";
            	answerIcons[i] = AppHost.instance.loadImageFile(s, size, size);
            }
        }
    }

    @Override
    public int getContentLength() {
        // Rows times stride plus one trailing gap; for example, 5 packs at stride 100 with gap 0
        // give 500.
        return this.packs.size() * this.rowStride + this.rowGap;
    }

    @Override
    public void draw(Renderer renderer) {
        super.draw(renderer);
        int n = this.packs.size();
        // Each row advances by rowStride, and a separator line is drawn under every row except the
        // last.
        int y = this.top + this.rowGap;
        this.titlePaint.setColor(ColorName.DEFAULT);
        this.titlePaint.setHorizontalAlign(Placement.CENTER);
        int packIconOffset = (this.cellWidth - this.iconSize) / 2;
        int dx1 = this.left + this.padding + this.iconSize / 2;
        int dx2 = this.left + this.width - this.padding - this.iconSize / 2;

        for(int i = 0; i < n; ++i) {
            ItemNode node = (ItemNode)this.packs.get(i);
            String title = node.getCode();
            this.titlePaint.setHorizontalAlign(Placement.CENTER);
            int iconX = this.left + this.padding;
            int iconY = y + packIconOffset;
            renderer.drawImageAt(this.packIcons[i], iconX, iconY);
            Book bookInfo = (Book)node.getCardValue();
            int totalQuestions = bookInfo.getCoverCount();
            int pageHeight = bookInfo.getPageHeight(bookInfo.getPackId(), node.getHeight());
            // Share of covers within the pack's page height; for example, 3 of 12 gives 25.0.
            double percent = (double)totalQuestions / (double)pageHeight * 100.0;
            // While the loader has a task for this pack, the Book's own progress ratio replaces
            // the cover share.
            boolean usesRatio = this.packLoader.hasTask(bookInfo.getPackId());
            if (usesRatio) {
                percent = bookInfo.getProgress() * 100.0;
            }

            // A pack with no progress and no loading task gets no badge.
            if (usesRatio || percent > 0.006) {
                boolean ratioMode = usesRatio;
                boolean isComplete = totalQuestions == pageHeight;
                // The bar is 70% of the icon wide and 55% of that tall, anchored to the icon's
                // bottom right with half of it past the edge; for example, iconSize 100 gives 70
                // by 38 starting at iconX + 65.
                int barW = (int)((double)this.iconSize * 0.7);
                int barH = (int)((double)barW * 0.55);
                this.drawPercentBar(renderer, percent, ratioMode, isComplete, iconX + this.iconSize - barW / 2, iconY + this.iconSize - barH, barW, barH);
            }

            // Centers the title in the space left after the icon and padding.
            int textX = iconX + this.iconSize + this.padding + this.leftoverWidth / 2;
            this.titlePaint.setFontSize(this.textWidth);
            renderer.drawText(title, textX, y + this.rowStride / 2, this.titlePaint);
            int badgeX = textX + this.leftoverWidth / 2 + this.padding;
            // Badges are drawn only when both the answer type and the question type have icons.
            if (this.hasAnswerIcon(node.getRank()) && this.hasQuestionIcon(node.getOffsetValue())) {
                this.strokePaint.setColor(ColorName.DEFAULT);
                // A single type pair draws the answer icon at the top, the question icon one badge
                // to the right at the bottom, and a divider.
                if (node.getOffsetValue() != 127 && node.getRank() != 127) {
                    int inset = this.padding * 3;
                    int typeId = node.getRank();
                    renderer.drawImageAt(this.answerIcons[typeId], badgeX, y + this.padding);
                    int questionIconX = badgeX + this.badgeSize;
                    int questionTypeId = node.getOffsetValue();
                    renderer.drawImageAt(this.questionIcons[questionTypeId], questionIconX, y + this.rowStride - this.badgeSize - this.padding);
                    renderer.fillRect(questionIconX + this.badgeSize - inset, y + inset, questionIconX - this.badgeSize + inset, y + this.rowStride - inset, this.strokePaint);
                } else {
                    // Mixed types: a 2x2 grid of answer/question icons
                    int inset = this.padding;
                    renderer.drawImageAt(this.answerIcons[3], badgeX, y + inset);
                    renderer.drawImageAt(this.questionIcons[3], badgeX + this.badgeSize + this.padding, y + this.padding);
                    renderer.drawImageAt(this.answerIcons[4], badgeX, y + this.rowStride - this.badgeSize - this.padding);
                    renderer.drawImageAt(this.questionIcons[4], badgeX + this.badgeSize + this.padding, y + this.rowStride - this.badgeSize - this.padding);
                    renderer.fillRect(badgeX + this.badgeSize + this.padding / 2, y + inset, badgeX + this.badgeSize + this.padding / 2, y + this.rowStride - inset, this.strokePaint);
                    renderer.fillRect(badgeX + inset, y + this.rowStride / 2, badgeX + this.badgeSize * 2 - inset, y + this.rowStride / 2, this.strokePaint);
                }
            }

            y += this.rowStride;
            if (i != n - 1) {
                renderer.fillRect(dx1, y, dx2, y, this.strokePaint);
            }
        }

    }

    /**
     * Example with padding 5: height 700 gives cellWidth 100, iconSize 80 and badgeSize 44, using
     * 188 pixels; at width 300 that is 0.63 of the row.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        this.strokePaint.setColor(ColorName.DEFAULT);
        DeviceInfo display = AppHost.instance.getDisplay();
        this.rowGap = display.scale(0);
        this.padding = display.scale(5);
        this.strokeWidth = display.scale(2);
        this.strokePaint.setLineWidth(this.strokeWidth);
        this.cellWidth = height / 7;
        this.rowStride = this.cellWidth + this.rowGap;
        this.packIcons = new Bitmap2[this.packs.size()];
        this.iconSize = (int)((double)this.cellWidth * 0.8);
        this.badgeSize = (int)((double)this.iconSize * 0.55);
        int textLeftTakenWidth = this.iconSize + this.badgeSize * 2 + this.padding * 4;
        double textAreaFactor = (double)textLeftTakenWidth / (double)width;
        double targetTextAreaFactor = 0.5;
        // Shrink the icons so they take at most half of the row width
        if (textAreaFactor > targetTextAreaFactor) {
            // Both sizes shrink by 0.5 / 0.63, giving 63 and 35 and 153 in use; padding does not
            // scale, so the result can stay slightly above half.
            textLeftTakenWidth = (int)((double)this.iconSize * (targetTextAreaFactor / textAreaFactor));
            this.iconSize = textLeftTakenWidth;
            textLeftTakenWidth = (int)((double)this.badgeSize * (targetTextAreaFactor / textAreaFactor));
            this.badgeSize = textLeftTakenWidth;
            textLeftTakenWidth = this.iconSize + textLeftTakenWidth * 2 + this.padding * 4;
        }

        this.textOffset = (int)((double)this.iconSize * 0.7);
        this.leftoverWidth = width - textLeftTakenWidth;
        this.textWidth = (int)((double)this.cellWidth * 0.7);
        this.titlePaint.setFontSize(this.textHalf);

        for(int i = 0; i < this.packs.size(); ++i) {
            String imagePath = this.packIconPath((ItemNode)this.packs.get(i));
            // Pack images are reloaded at the current iconSize whenever the view size changes.
            packIcons[i] = AppHost.instance.loadImageFile(imagePath, this.iconSize, this.iconSize);
            // The previous result is passed back as textWidth, so the final size comes from
            // fitting the titles one after another.
            double baseTextSize = TextFit.fitFontSize(((ItemNode)this.packs.get(i)).getCode(), this.leftoverWidth - this.textOffset / 2, this.textWidth, this.titlePaint);
            this.textWidth = (int)baseTextSize;
        }
        // Takes 97% of the fitted size, for example 40 becomes 38, and textHalf holds half of
        // that.
        this.textWidth = (int)((double)this.textWidth * 0.97);
        this.textHalf = this.textWidth / 2;
        this.loadIcons(this.badgeSize);
    }

    public void onTap(int touchX, int touchY) {
        // Coordinates are relative to the grid's content; with gap 0 and stride 100, y 250 gives
        // row 2.
        int index = (touchY + this.rowGap) / this.rowStride;
        if (index < this.packs.size()) {
            // Taps outside the middle area open the pack itself
            boolean isMainButtonArea = touchX <= this.iconSize + this.padding * 2 || touchX >= this.width - this.badgeSize - this.padding * 2;
            ItemNode node = (ItemNode)this.packs.get(index);
            // Pack nodes without a child list ignore the tap.
            if (node.getChildren() != null) {
                if (isMainButtonArea) {
                    this.packListener.onPackSelected(node, null);
                } else {
                    ItemNode recommendedQuestion = this.findRecommendedQuestion(node);
                    if (recommendedQuestion != null) {
                        // When the recommended question is not answerable, the search restarts
                        // from the first unfinished question in the pack.
                        if (!this.isAnswerable(recommendedQuestion)) {
                            recommendedQuestion = this.findQuestionFrom(node, 0);
                            this.userData.getCurrentGame(recommendedQuestion.getDepth());
                        }

                        this.openPack(recommendedQuestion, 0);
                    }
                }
            }
        }
    }

    public String packIconPath(ItemNode node) {
        String code = node.getTagValue();
        // "@skill" maps to the "Skill" image, two codes use fixed quiz images, and any other tag
        // names its own file under shop_dv/pack_icons.
        if (code.equals("@skill")) {
            code = "Skill";
        } else {
            if (code.equals("Fruit")) {
                return "quiz/packimages/pack_033.jpg";
            }

            if (code.equals("Sport")) {
                return "quiz/packimages/pack_010.jpg";
            }
        }

        return "shop_dv/pack_icons/" + code + ".jpg";
    }

    public void setPack(ItemNode node, ArrayList packList, boolean showRetryButtons, int segmentLevel) {
        // Keeps the caller's list by reference; packIcons matches it only after the next
        // onSizeChanged, and draw reads both by the same index.
        this.packs = packList;
        this.level = segmentLevel;
        // A null node leaves the parent screen's title and background as they are.
        if (node != null) {
            this.parentScreen.setTitle(node.getCode());
            String imagePath = this.packIconPath(node);
            this.parentScreen.setBackgroundImage(imagePath);
        }

    }
}
