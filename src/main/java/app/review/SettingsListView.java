/*
 * Renders a settings screen model as a scrollable list of group header rows and setting rows, and
 * reacts to taps on them. setModel flattens the model's groups into one item list and recomputes
 * the scroll offsets. getItemSize, drawItem and placeItem all read that list by index. drawItem
 * picks a row layout from the setting's type, and placeItem either opens a nested screen, flips a
 * toggle or calls the type's listener. onSizeChanged rebuilds the list and sizes the reset button,
 * whose stored offsets drawItem and placeItem both use.
 */
package app.review;

import app.advert.AppHost;
import app.advert.ColorName;
import app.advert.DeviceInfo;
import app.advert.StringIds;
import app.effect.ArrowDrawer;
import app.graphics.Bitmap2;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.PaintStyle;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.Component;
import app.hangman.ui.SelectionListener;
import app.hangman.ui.TextField;
import app.hangman.ui.TextLabel;
import app.input.InputRouter;
import app.screen.BaseScreen;
import app.screen.GameScreen;
import app.screen.ScreenHolder;
import app.settings.BaseSettingItem;
import app.settings.ChoiceValue;
import app.settings.ChoiceList;
import app.settings.ChoiceSetting;
import app.settings.ColorOptionFactory;
import app.settings.ListSetting;
import app.settings.PrefsManager;
import app.settings.PreferencesBase;
import app.settings.SettingsGroup;
import app.settings.SettingsScreen;
import app.settings.SettingsValue;
import app.settings.ToggleSetting;
import app.settings.ValueKind;
import app.ui.LinearLayoutPanel;
import app.core.Debug;
import app.effect.TextFit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import ui.scroll.VariableScrollView;

public class SettingsListView extends VariableScrollView {

    /**
     * Holds SettingsGroup headers and SettingsValue rows in display order. Every index-based
     * method reads it, so it is only replaced through setModel, which also recomputes the offsets
     * that depend on it.
     */
    private ArrayList items = new ArrayList();
    /**
     * Bitmaps keyed by file name. Each name keeps only the size most recently loaded for it.
     */
    private HashMap imageCache = new HashMap();
    /**
     * These pixel margins are set once here, and onSizeChanged recomputes them only when Debug is
     * enabled.
     */
    private int labelOffset = AppHost.instance.getDisplay().toPixels(5);
    private int margin2 = AppHost.instance.getDisplay().toPixels(3);
    private int margin = AppHost.instance.getDisplay().toPixels(15);
    private Canvas2 titlePaint = AppHost.instance.createPaint();
    private Canvas2 textPaint;
    private Canvas2 iconPaint;
    private Canvas2 strokePaint;
    private Canvas2 fillPaint;
    private TextLabel actionButton;
    private SettingsScreen model;
    /**
     * Offsets of the reset button relative to a row's left edge and top, set in onSizeChanged.
     */
    private int buttonX;
    private int buttonY;

    /**
     * Takes its model from the game screen's settings screen.
     */
    public SettingsListView(Component parent) {
        this(parent, ScreenHolder.instance.getGameScreen().getSettingsScreen());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void drawItem(Renderer renderer, int index, int y) {
        Object item = items.get(index);
        int itemHeight = getItemSize(index);
        if (item instanceof SettingsGroup) {
            renderer.drawRect(left, y, width, itemHeight, titlePaint);
            int titleId = ((SettingsGroup)item).getTitleId();
            // A title id of 0 means the group has no title, so an empty string is drawn.
            String text = titleId == 0 ? "" : AppHost.instance.getString(titleId);
            textPaint.setColor(ColorName.FOREGROUND);
            textPaint.setFontSize((int)((double)itemHeight * 0.65));
            renderer.drawText(text, left + labelOffset, y + itemHeight / 2, textPaint);
        } else {
            // True when the choice list's current value is a bitmap name; such rows put the
            // picture to the right of the caption instead of below it.
            boolean isImageSetting;
            SettingsValue sv = (SettingsValue)item;
            if (sv.getType() instanceof ChoiceList) {
                ChoiceList choiceList = (ChoiceList)sv.getType();
                ChoiceValue option = choiceList.getValue(sv.getKey());
                isImageSetting = option != null && option.getKind() == ValueKind.BITMAP_NAME;
            } else {
                isImageSetting = false;
            }
            String caption = AppHost.instance.getString(sv.getDisplayId());
            // Example: a row height of 100 gives textHeight 60 and fontSize 39.
            int textHeight = (int)((double)itemHeight * 0.6);
            int fontSize = (int)((double)textHeight * 0.65);
            textPaint.setFontSize(fontSize);
            textPaint.setColor(ColorName.FOREGROUND);
            int imageHeight;
            int captionWidth;
            int imageWidth;
            if ((sv.getType() instanceof ToggleSetting) || isImageSetting) {
                // Same 80% size as the checkbox drawn in the toggle branch below, so the caption
                // keeps clear of it.
                int checkboxSize = (int)((double)itemHeight * 0.8);
                int availableWidth;
                if (isImageSetting) {
                    imageHeight = (int)((double)itemHeight * 0.9);
                    // The image is 1.7 times as wide as it is tall, so a 100 px row gives a 90 by
                    // 153 image. In a 300 px wide view, half the width (150) is less than 153, so
                    // the caption gets 150 px.
                    imageWidth = (int)((double)imageHeight * 1.7);
                    if (width / 2 < imageWidth) {
                        availableWidth = width / 2;
                    } else {
                        availableWidth = width - margin - margin2 - imageWidth;
                    }
                } else {
                    availableWidth = width - margin - margin2 - checkboxSize;
                    imageHeight = 0;
                    imageWidth = 0;
                }
                captionWidth = textPaint.getTextWidth(caption);
                // Wrap the caption onto two lines when it doesn't fit beside the control
                if (captionWidth > availableWidth && caption.contains(" ")) {
                    String[] lines = TextFit.splitAtSpace(caption);
                    textPaint.setFontSize(fontSize);
                    // The two lines sit half a font size above and below the row's centre.
                    // captionWidth then becomes the wider line, so an image drawn later starts
                    // after it.
                    renderer.drawText(lines[0], left + margin, y + itemHeight / 2 - fontSize / 2, textPaint);
                    renderer.drawText(lines[1], left + margin, y + itemHeight / 2 + fontSize / 2, textPaint);
                    captionWidth = Math.max(textPaint.getTextWidth(lines[0]), textPaint.getTextWidth(lines[1]));
                } else {
                    // A single-line caption is centred in the top textHeight band.
                    renderer.drawText(caption, left + margin, y + textHeight / 2, textPaint);
                }
            } else {
                // For other types the caption is always one line. captionWidth stays 0 because
                // only image rows use it.
                renderer.drawText(caption, left + margin, y + textHeight / 2, textPaint);
                imageHeight = 0;
                captionWidth = 0;
                imageWidth = 0;
            }
            // One twentieth of the row height is left as a gap under a colour swatch. With a 100
            // px row, valueHeight is 40 and swatchHeight is 35.
            int swatchSize = itemHeight / 20;
            int valueHeight = itemHeight - textHeight;
            int swatchHeight = itemHeight - textHeight - swatchSize;
            // Colour types draw a filled bar half the view width under the caption.
            if (sv.getType() instanceof ColorOptionFactory) {
                Color color = ((ColorOptionFactory)sv.getType()).getColor(sv.getKey());
                fillPaint.setColor(color);
                renderer.drawRect(margin + left, y + textHeight, width / 2, swatchHeight, fillPaint);
            } else if (sv.getType() instanceof ChoiceList) {
                ChoiceList choiceList = (ChoiceList)sv.getType();
                ChoiceValue option = choiceList.getValue(sv.getKey());
                if (option != null) {
                    if (option.getKind() == ValueKind.GENERIC_COLOR) {
                        Color color = (Color)option.getData();
                        fillPaint.setColor(color);
                        renderer.drawRect(margin + left, y + textHeight, width / 2, swatchHeight, fillPaint);
                    } else if (option.getKind() == ValueKind.BITMAP_NAME) {
                        // Shrinks the image so it fits between the caption and the right edge.
                        // With width 300, margin 15, margin2 3 and a caption of 100, this is
                        // min(153, 167) = 153.
                        int width2 = Math.min(imageWidth, width - margin * 2 - margin2 - captionWidth);
                        String bitmapName = (String)option.getData();
                        Bitmap2 bitmap = (Bitmap2)imageCache.get(bitmapName);
                        // Reloads and replaces the cached bitmap whenever the wanted size differs
                        // from the one cached.
                        if (bitmap == null || bitmap.getWidth() != width2 || bitmap.getHeight() != imageHeight) {
                            bitmap = AppHost.instance.loadImageFile(bitmapName, width2, imageHeight);
                            imageCache.put(bitmapName, bitmap);
                        }
                        // Centres the image vertically within the row.
                        int imageOffset = (itemHeight - imageHeight) / 2;
                        renderer.drawImageAt(bitmap, left + captionWidth + margin * 2, y + imageOffset);
                    }
                }
            } else if (sv.getType() instanceof ChoiceSetting) {
                textPaint.setColor(ColorName.secondaryText);
                textPaint.setFontSize((int)((double)valueHeight * 0.65));
                String value = sv.getStringValue();
                renderer.drawText(value, left + margin, y + (int)((double)textHeight * 1.3), textPaint);
                // The reset button appears only for list settings whose int value is non-zero;
                // tapping it in placeItem sets the value back to 0.
                if ((sv.getType() instanceof ListSetting) && sv.getIntValue() != 0) {
                    // The stored offsets are relative to the row, so they are added to left and y
                    // here.
                    actionButton.setPosition(left + buttonX, y + buttonY);
                    actionButton.draw(renderer);
                }
            } else if (sv.getType() instanceof BaseSettingItem) {
                textPaint.setColor(ColorName.secondaryText);
                BaseSettingItem item2 = (BaseSettingItem)sv.getType();
                // The value font is scaled by the item's own getDiscount factor instead of the
                // fixed 0.65.
                textPaint.setFontSize((int)((double)valueHeight * item2.getDiscount()));
                String summary = item2.getSummary();
                renderer.drawText(summary, left + margin, y + (int)((double)textHeight * 1.3), textPaint);
            } else if (sv.getType() instanceof ToggleSetting) {
                ToggleSetting toggle = (ToggleSetting)sv.getType();
                int buttonSize = (int)((double)itemHeight * 0.8);
                // These locals shadow the reset button fields. Here they place the checkbox at the
                // right edge, 10% of the row height down.
                int buttonX = left + width - buttonSize - margin2;
                int buttonY = (int)((double)itemHeight * 0.1);
                renderer.drawRect(buttonX, y + buttonY, buttonSize, buttonSize, strokePaint);
                // The checked state comes from the default preferences, and the toggle's isChecked
                // is used when the key is absent.
                if (PrefsManager.getInstance().getDefaultPrefs().getBoolean(sv.getKey(), toggle.isChecked())) {
                    int arrowSize = (int)((double)itemHeight * 0.5);
                    int arrowX = left + width - itemHeight / 2;
                    int arrowY = y + itemHeight / 2;
                    int arrowY2 = arrowY + (int)((double)arrowSize * 0.3);
                    // The mark is drawn with the accent paint about half a row height from the
                    // right edge, lowered by 30% of its size from the row's centre.
                    ArrowDrawer.drawArrow(renderer, arrowX, arrowY2, arrowSize, buttonY, false, iconPaint);
                }
            }
        }
    }

    @Override
    public void placeItem(int index, int touchX, int touchY) {
        Object item = items.get(index);
        if (item instanceof SettingsGroup) {
            int titleId = ((SettingsGroup)item).getTitleId();
            System.out.println("Selected settings: " + (titleId == 0 ? "" : AppHost.instance.getString(titleId)));
        } else {
            System.out.println("Selected settings: " + AppHost.instance.getString(((SettingsValue)item).getDisplayId()));
        }
        // A header row only finishes the frame.
        if (item instanceof SettingsValue) {
            SettingsValue settingsValue = (SettingsValue)item;
            if (settingsValue.getType() instanceof SettingsScreen) {
                // A nested settings screen opens in a new GameScreen that hosts another
                // SettingsListView on that model and becomes the main view.
                GameScreen gameScreen = new GameScreen("Settings", null);
                SettingsListView settingsListView = new SettingsListView(this);
                settingsListView.setModel((SettingsScreen)settingsValue.getType());
                gameScreen.setContent(settingsListView);
                gameScreen.setProgress(settingsValue.getDisplayId());
                // The screen that owns this view, reached through getScrollBar, becomes the new
                // screen's parent.
                BaseScreen currentScreen = getScrollBar();
                gameScreen.setParent(currentScreen);
                settingsListView.setScrollBar(gameScreen);
                ScreenHolder.instance.setMainView(gameScreen);
                return;
            }
            if (settingsValue.getType() instanceof ChoiceSetting) {
                // A tap inside the reset button clears the value to 0 and does not open the choice
                // list. The button is placed at its stored offsets for the hit test.
                if ((settingsValue.getType() instanceof ListSetting) && settingsValue.getIntValue() != 0) {
                    actionButton.setPosition(buttonX, buttonY);
                    if (actionButton.contains(touchX, touchY)) {
                        settingsValue.setValue(0);
                        return;
                    }
                }
                // Otherwise the choices open in a new screen built around a SettingsListView2.
                GameScreen gameScreen = new GameScreen("SettingsList", null);
                SettingsListView2 listView2 = new SettingsListView2(gameScreen);
                if (settingsValue.getType() instanceof ListSetting) {
                    ((ListSetting)settingsValue.getType()).resetFilter();
                    InputRouter inputRouter = gameScreen.createKeyboard(null);
                    TextField searchField = new TextField(gameScreen, inputRouter);
                    searchField.setInputEnabled(true);
                    // Each text change re-filters the list, scrolls back to the top and finishes
                    // the frame.
                    searchField.setTextSink(new SelectionListener() {
                        @Override
                        public void onSelected(String value, boolean enabled) {
                            ((ListSetting)settingsValue.getType()).applyFilter(value);
                            listView2.resetScroll();
                            ScreenHolder.instance.finishFrame();
                        }
                    });
                    LinearLayoutPanel layout = new LinearLayoutPanel(gameScreen, true);
                    layout.addChild(searchField, 40, 2);
                    layout.addChild(listView2, 100, 1);
                    gameScreen.setContent(layout);
                } else {
                    gameScreen.setContent(listView2);
                }
                // The model is bound only after the content layout is in place.
                listView2.bindModel(settingsValue);
                gameScreen.setProgress(settingsValue.getDisplayId());
                BaseScreen currentScreen = getScrollBar();
                gameScreen.setParent(currentScreen);
                listView2.setScrollBar(gameScreen);
                ScreenHolder.instance.setMainView(gameScreen);
                return;
            }
            if (settingsValue.getType() instanceof ToggleSetting) {
                ((ToggleSetting)settingsValue.getType()).toggle(settingsValue.getKey());
                ScreenHolder.instance.finishFrame();
                return;
            }
            // Any other type only notifies its listener, if one is set, and requests no redraw.
            if (settingsValue.getType().getListener() == null) {
                return;
            }
            settingsValue.getType().getListener().onChanged(settingsValue.getType());
        } else {
            ScreenHolder.instance.finishFrame();
        }
    }

    @Override
    public int getItemSize(int index) {
        DeviceInfo deviceInfo = AppHost.instance.getDisplay();
        int itemHeight = 50;
        if (deviceInfo.screenSize == DeviceInfo.ScreenSize.LARGE_TABLET) {
            itemHeight = 80;
        } else if (deviceInfo.screenSize == DeviceInfo.ScreenSize.SMALL_TABLET) {
            itemHeight = 60;
        }
        // Group headers are half the height of a setting row
        if (items.get(index) instanceof SettingsGroup) {
            itemHeight /= 2;
        }
        return deviceInfo.scale(itemHeight);
    }

    /**
     * Forces every bitmap to reload the next time it is drawn.
     */
    public void clearImageCache() {
        imageCache.clear();
    }

    /**
     * Rebuilds the item list from the current model, for example after the model's contents
     * change.
     */
    public void refreshItems() {
        setModel(model);
    }

    /**
     * Groups with title id 0 add no header row, only their items. computeItemOffsets and then
     * updateRange must run after items change, so the scroll offsets match the new list.
     */
    public void setModel(SettingsScreen model) {
        this.model = model;
        items.clear();
        Iterator groupIter = model.getGroups().iterator();
        while (groupIter.hasNext()) {
            SettingsGroup group = (SettingsGroup)groupIter.next();
            if (group.getTitleId() != 0) {
                items.add(group);
            }
            Iterator itemIter = group.getItems().iterator();
            while (itemIter.hasNext()) {
                SettingsValue value = (SettingsValue)itemIter.next();
                items.add(value);
            }
        }
        computeItemOffsets();
        updateRange();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        refreshItems();
        if (Debug.enabled) {
            labelOffset = AppHost.instance.getDisplay().toPixels(5);
            margin2 = AppHost.instance.getDisplay().toPixels(3);
            margin = AppHost.instance.getDisplay().toPixels(15);
            computeItemOffsets();
            updateRange();
        }
        // Sizes the reset button from the height of the first setting row, skipping header rows.
        int row = 0;
        // The loop stops at the last index, so if every row is a header the last header's height
        // is used. For items [group, value] it stops at 1.
        while (row < items.size() - 1 && items.get(row) instanceof SettingsGroup) {
            row++;
        }
        // An empty list gives a zero-height button.
        int itemHeight = items.isEmpty() ? 0 : getItemSize(row);
        // The button is 75% of the row height and is centred vertically by buttonY. A 60 px row
        // gives a height of 45 and buttonY 7.
        int textHeight = (int)((double)itemHeight * 0.75);
        actionButton.setHeight(textHeight);
        actionButton.fitToPreferredWidth();
        // Right-aligns the button with a gap of scale(5).
        buttonX = width - actionButton.getWidth() - AppHost.instance.getDisplay().scale(5);
        buttonY = (itemHeight - textHeight) / 2;
    }

    /**
     * Uses the settings screen of the given preferences as the model.
     */
    public SettingsListView(Component parent, PreferencesBase preferences) {
        this(parent, preferences.getSettingsScreen());
    }

    /**
     * The paints and the reset button are set up before setModel, because setModel computes layout
     * right away.
     */
    public SettingsListView(Component parent, SettingsScreen model) {
        super(parent);
        titlePaint.setColor(ColorName.HEADER_BACKGROUND);
        textPaint = AppHost.instance.createPaint();
        textPaint.setHorizontalAlign(Placement.LEFT);
        textPaint.setVerticalAlign(Placement.CENTER);
        textPaint.setFontStyle(FontStyle.BOLD);
        iconPaint = AppHost.instance.createPaint();
        iconPaint.setColor(ColorName.ACCENT);
        strokePaint = AppHost.instance.createPaint();
        strokePaint.setPaintStyle(PaintStyle.STROKE);
        strokePaint.setColor(ColorName.FOREGROUND);
        fillPaint = AppHost.instance.createPaint();
        fillPaint.setPaintStyle(PaintStyle.FILL);
        actionButton = new TextLabel(this, StringIds.BTN_RESET);
        actionButton.setBackgroundColor(ColorName.ACCENT);
        actionButton.setShrinkToFit(true);
        setModel(model);
    }
}
