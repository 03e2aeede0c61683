package app.screen;

import app.graphics.Renderer;
import app.graphics.TouchEvent;
import app.ui.LinearLayoutPanel;

/**
 * PaneScreen 是一个抽象类，继承自 BaseScreen，用于表示应用的屏幕界面，可以包含主面板和次面板。
 * 该类实现了基本的面板管理功能，包括添加面板到布局中，以及处理触摸事件和绘制界面。
 * 
 * <p>主要功能包括：
 * <ul>
 *   <li>管理主面板和次面板的添加与显示。</li>
 *   <li>处理屏幕触摸事件并将其传递给当前面板。</li>
 *   <li>绘制当前激活的面板。</li>
 *   <li>根据屏幕尺寸变化动态切换主面板和次面板。</li>
 * </ul>
 * </p>
 */
public abstract class PaneScreen extends BaseScreen {

    /**
     * 主面板，在竖屏时使用。
     */
    protected LinearLayoutPanel primaryPane;

    /**
     * 次面板，在横屏时使用。
     */
    protected LinearLayoutPanel secondaryPane;

    /**
     * 当前激活的面板。
     */
    protected LinearLayoutPanel currentPane;

    /**
     * 构造一个 PaneScreen 实例。
     * 
     * @param title 屏幕的标题
     */
    public PaneScreen(String title) {
        super(title);
    }

    /**
     * 将面板添加到布局中。
     * 将主面板和次面板添加到屏幕的布局中，以便能够显示它们的内容。
     */
    protected void attachPanes() {
        addToLayout(primaryPane, true);
        addToLayout(secondaryPane, false);
    }

    /**
     * 创建主面板和次面板。
     * 该方法初始化应用的主要面板和次要面板，并设置当前激活的面板。
     * 注意：该方法并未将面板添加到布局中，若需要使用，可调用 attachPanes() 方法。
     */
    public void createPanes() {
        // Both panes exist after this call, but neither is in the layout until attachPanes. Only
        // currentPane is drawn and touched.
        primaryPane = new LinearLayoutPanel(this, true);
        secondaryPane = new LinearLayoutPanel(this, true);
        currentPane = primaryPane;
    }

    /**
     * 处理屏幕触摸事件。
     * 该方法将触摸事件传递给当前激活的面板进行处理。
     * 
     * @param event 触摸事件
     */
    @Override
    public void onTouch(TouchEvent event) {
        // Requires createPanes first, since currentPane is null until then.
        currentPane.onTouch(event);
    }

    /**
     * 绘制屏幕内容。
     * 首先调用父类的绘制方法，然后绘制当前激活的面板。
     * 
     * @param e 渲染目标
     */
    @Override
    public void draw(Renderer e) {
        super.draw(e);
        // The base is drawn first so the active pane paints over it.
        currentPane.draw(e);
    }

    /**
     * 设置屏幕的位置，并同步到当前面板。
     * 
     * @param dx X坐标
     * @param dy Y坐标
     */
    @Override
    public void setPosition(int dx, int dy) {
        super.setPosition(dx, dy);
        if (currentPane != null) {
            currentPane.setPosition(dx, dy);
        }
    }

    /**
     * 响应屏幕尺寸变化事件。
     * 根据屏幕的宽高比选择主面板或次面板作为当前激活的面板，并调用相应面板的尺寸变化方法。
     * 
     * @param dw 当前宽度
     * @param dh 当前高度
     */
    @Override
    public void onSizeChanged(int dw, int dh) {
        super.onSizeChanged(dw, dh);
        if (currentPane != null) {
            // Portrait or square picks primaryPane and landscape picks secondaryPane. Example:
            // 480x800 gives primary, 800x480 gives secondary. Before createPanes, currentPane is
            // null and only the base is resized.
            currentPane = dh >= dw ? primaryPane : secondaryPane;
            currentPane.setSize(dw, dh);
        }
    }
}
