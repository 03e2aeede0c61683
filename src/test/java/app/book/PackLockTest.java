package app.book;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.advert.AppHost;
import app.android.AndroidResourceAccessor;
import app.bonus.Bonus;
import app.compat.CompatibilityView;
import app.server.GameStorageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A priced pack of the shipped picture-quiz list stays locked until it is bought. */
@RunWith(RobolectricTestRunner.class)
public class PackLockTest {

    @Test
    public void aPackStaysLockedUntilBought() {
        AppHost.initialize(new AndroidResourceAccessor(Robolectric.buildActivity(Activity.class).get()));
        new CompatibilityView();   // the Database registers the pack factory
        ItemCatalog catalog = ItemCatalog.getCatalog("QZ");
        catalog.setItems(new GameStorageManager().getPackList("QZ", "QZ"));
        Bonus pack = catalog.getItemById(2002100);
        assertTrue(pack.isLocked());

        ItemCatalog.unlockItem(4002100, false);   // another game's pack is bought
        ItemCatalog.refreshAll();                 // the owned packs are synced again
        assertTrue(pack.isLocked());

        assertTrue(ItemCatalog.unlockItem(2002100, false));   // this one is bought
        assertFalse(pack.isLocked());
        assertTrue(catalog.isItemUnlocked(2002100));
    }
}
