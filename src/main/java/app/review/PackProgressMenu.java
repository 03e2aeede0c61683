/*
 * Shows a progress bar and a single cancel choice; PackDownloader shares it to show one pack
 * download at a time. Cancelling only hides the popup and clears the active flag, so the download
 * keeps running and its completion is handled without the popup.
 */
package app.review;

import app.advert.StringIds;
import app.hangman.ui.Component;
import app.hangman.ui.ProgressBar;
import app.popup.ChoicePopup;
import app.screen.BaseScreen;
import app.screen.ScreenHolder;

public class PackProgressMenu extends ChoicePopup {
    private int packId;
    private ProgressBar progressBar;
    /**
     * Starts true; cleared by cancel or by the downloader when it closes the popup.
     */
    private boolean active = true;

    public PackProgressMenu(Component component) {
        super(component, 1, false, true, null);
        setBadgeCount(StringIds.progressBadge);
        setTextResId(StringIds.progressTitle);
        this.progressBar = new ProgressBar((BaseScreen) component, true);
        setFooter(this.progressBar);
        setListener(new CancelListener());
        setItemLevel(0, StringIds.progressCancel);
    }

    public void resetProgress() {
        this.progressBar.setProgress(0);
    }

    public int getPackId() {
        return this.packId;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public void setProgress(int percent) {
        this.progressBar.setProgress(percent);
    }

    private class CancelListener implements ChoicePopup.SelectionListener {
        @Override
        public void onItemSelected(int index) {
            // Index 0 is the only entry, the cancel item set in the constructor.
            if (index == 0) {
                ScreenHolder.instance.dismissPopup(PackProgressMenu.this);
                PackProgressMenu.this.active = false;
            }
        }
    }
}
