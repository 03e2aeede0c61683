package app.screen;

import widgets.HelpPanel;

/**
 * HelpScreen 类，用于显示帮助信息的屏幕。
 * 该类继承自 GameScreen，添加了一个帮助面板以展示帮助信息。
 * 
 * <p>主要功能包括：
 * <ul>
 *   <li>创建和显示帮助面板。</li>
 *   <li>管理帮助面板的生命周期。</li>
 *   <li>提供访问帮助面板的接口。</li>
 * </ul>
 * </p>
 */
public class HelpScreen extends GameScreen {

    /**
     * 帮助面板实例，用于显示帮助信息。
     */
    private HelpPanel panel = new HelpPanel(this);

    /**
     * 构造一个 HelpScreen 实例。
     * 初始化帮助面板，并在需要时将其设为屏幕内容。
     * 
     * @param parent 父屏幕对象
     * @param scrollable 为 true 时不在此处把帮助面板设为屏幕内容
     */
    public HelpScreen(BaseScreen parent, boolean scrollable) {
        // Field initializers run after super returns, so panel does not exist yet while the
        // GameScreen constructor runs.
        super("Help", parent);
        panel.setSelectable(true);
        // With scrollable true the caller must set the content itself, as
        // MainMenuScreen.getHelpScreen does after adding its side widget.
        if (!scrollable)
            this.setContent(panel);
    }

    /**
     * 当屏幕开始显示时调用。
     * 在父类的基础上，将帮助面板滚动到顶部。
     */
    @Override
    public void onStart() {
        super.onStart();
        panel.scrollToTop();
    }

    /**
     * 获取帮助面板实例。
     * 
     * @return 帮助面板实例
     */
    public HelpPanel getPanel() {
        return panel;
    }
}
