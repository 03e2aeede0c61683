/*
 * Supplies what pack views share: the pack list and level, three paints configured in the
 * constructor, a percentage bar renderer, and openPack, which records a chosen child and either
 * downloads it or starts its game. The constructor binds the downloader instance for the given
 * Database and casts the parent to GameScreen, which subclasses use as parentScreen.
 */
package app.review;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.advert.AppHost;
import app.advert.ColorName;
import app.book.CurrencyWallet;
import app.book.Database;
import app.book.ItemCatalog;
import app.book.ItemNode;
import app.graphics.Canvas2;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.Component;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import app.screen.MainMenu;
import app.screen.ScreenHolder;
import app.screen.GameScreen;
import app.settings.GamePreferences;
import app.settings.Settings;
import app.bonus.Bonus;

public abstract class PackViewBase extends Component {
    /**
     * Untyped list of ItemNode packs, filled by subclasses and cast on each read.
     */
    protected ArrayList packs;
    protected int level;
    private DecimalFormat wholeFormat = new DecimalFormat("0.#");
    private DecimalFormat decimalFormat = new DecimalFormat("0.##");
    protected Canvas2 titlePaint;
    protected Canvas2 strokePaint;
    protected Canvas2 fillPaint;
    private Database sessionTracker;
    protected PackDownloader packLoader;
    private BaseGameView gameHost;
    protected GamePreferences userData;
    protected GameScreen parentScreen;



    public PackViewBase(BaseGameView gameHost,Component parent, Database storage,GamePreferences userData) {
        super(parent);
        this.gameHost = gameHost;
        this.userData = userData;
        this.sessionTracker = storage;
        packLoader = PackDownloader.getInstance(sessionTracker);
        // The parent must be a GameScreen, or this cast fails.
        parentScreen = (GameScreen) parent;

        titlePaint = AppHost.instance.createPaint();
        titlePaint.setColor(ColorName.SECONDARY);
        titlePaint.setHorizontalAlign(Placement.CENTER);
        titlePaint.setVerticalAlign(Placement.CENTER);
        titlePaint.setPaintStyle(PaintStyle.FILL);

        strokePaint = AppHost.instance.createPaint();
        strokePaint.setColor(ColorName.OUTLINE);
        strokePaint.setPaintStyle(PaintStyle.STROKE);

        fillPaint = AppHost.instance.createPaint();
        fillPaint.setPaintStyle(PaintStyle.FILL);
    }


    protected void drawPercentBar(Renderer c, double percent,boolean current,
                                  boolean finished, int x, int y, int width, int height) {

        String percentage;
        if(finished) percentage = "100%";
        else {
            // Below 10 two decimals are kept (3.456 gives 3.46%), otherwise one (45.67 gives
            // 45.7%).
            if (percent < 10) percentage = decimalFormat.format(percent) + "%";
            else percentage = wholeFormat.format(percent) + "%";
        }
        int cornerRadius = height/6;
        // Label size is 60% of the bar height, the corner radius a sixth of it and the border
        // width a tenth.
        int progressH = (int)(height*0.6);
        // fillPaint, strokePaint and titlePaint are shared and left with the bar's colour, width
        // and centre alignment, so callers reset what they need afterwards.
        Canvas2 paint = fillPaint;
        paint.setColor(current? ColorName.CURRENT_FILL:(finished?ColorName.FINISHED_FILL:ColorName.PENDING_FILL));
        c.drawGradientBox(x,y,width, height, cornerRadius,cornerRadius,paint);
        // thin border
        strokePaint.setColor(ColorName.OUTLINE);
        strokePaint.setLineWidth(height/10);
        c.drawGradientBox(x,y,width, height, cornerRadius,cornerRadius,strokePaint);
        // percentage text
        titlePaint.setColor(ColorName.PRIMARY);
        titlePaint.setHorizontalAlign(Placement.CENTER);
        titlePaint.setFontSize(progressH);
        c.drawText(percentage,x + width / 2,y + height / 2,titlePaint);
    }

    /**
     * Opens the given child: starts its download if it is not yet
     * available, otherwise records it and starts the game.
     *
     * @param selectedChild the pack node to start
     * @param minCost       non-zero if coins are charged for opening out of sequence
     */
    protected void openPack(ItemNode selectedChild, int minCost) {
        Bonus qc = selectedChild.getCardValue();
        // The grandparent's depth is the type code; storing the chosen depth under it lets the
        // tree view pre-select this game later.
        int catCode = selectedChild.getParentNode().getParentNode().getDepth();
        userData.setCurrentGame(catCode,selectedChild.getDepth());
        String regNo = ItemCatalog.getCodePrefix(catCode);
        // A locked child whose card is not available is handed to the downloader together with the
        // cost; otherwise any positive minCost charges 200 coins, a session record is inserted and
        // the game view is shown.
        if(!selectedChild.isUnlocked(selectedChild.getDepth()) && !qc.isAvailable()) {
            packLoader.startDownload(qc,catCode,selectedChild,regNo,minCost);
        }else {
            if(minCost>0) {
                CurrencyWallet wallet = CurrencyWallet.getInstance();
                wallet.spend(200,true,"GAME_IN_PACK","Out Of Sequence",true);
            }
            sessionTracker.insertRecord(Settings.getAppSettings().sessionId, regNo, null, selectedChild.getDepth(), selectedChild.getParentNode().getParentNode().getDepth(),0);
            MainMenu quiz = gameHost.getPuzzleSelectScreen();
            // The puzzle select screen is reparented to this view's parent screen before the game
            // view is shown.
            if(quiz!=null)quiz.setParent((BaseScreen) getParent());
            // The game view, which has loaded the level, is shown.
            ScreenHolder.instance.setMainView(gameHost);
        }
    }

}
