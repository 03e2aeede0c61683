/*
 * Holds, per category code, the Bonus items loaded from a tab-separated list, indexes them by
 * numeric id and tracks which are unlocked. getCatalog creates one catalog per code on first
 * request and keeps it in a static map and list. loadItems parses rows, and setItems installs the
 * list once, builds the id index and visible list, applies unlocks queued earlier and links items
 * into series. An item id divided by 1,000,000 gives its category, so static helpers route an id
 * to its catalog. Apps of type 29 split unlocked items into listed (promo) and hidden (regular)
 * lists; others use one visible list.
 */
package app.book;

import app.advert.AppHost;
import app.advert.Platform;
import app.config.AppSettings;
import app.config.CharTypes;
import app.settings.Settings;
import protocol.LineReader;
import app.bonus.Bonus;
import app.store.ItemKind;
import app.registry.FactoryRegistry;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

// The items of one category, kept by id, with a visible list and
// listed views of it.

public class ItemCatalog
{
    /**
     * Catalogs by code; filled only by getCatalog and never emptied here.
     */
    protected static HashMap catalogs = new HashMap();
    protected static ArrayList allCatalogs = new ArrayList();
    protected ArrayList items;
    /**
     * Unlock requests that arrived before setItems; applied and cleared there.
     */
    protected int[] pendingIds;
    protected int[] pendingPromoIds;
    protected boolean active;
    /**
     * Category from categoryOf; unlock rejects ids of any other category.
     */
    protected int categoryId = 999;
    protected HashMap itemsById = new HashMap();
    protected ArrayList visibleItems = new ArrayList();
    protected AppSettings descriptor;

    /**
     * Non-null only for app type 29; otherwise getListedItems(false) returns null.
     */
    protected ArrayList hiddenItems;
    /**
     * For other apps this is the same list object as visibleItems, so code compares references
     * before adding to both.
     */
    protected ArrayList listedItems;


    protected ItemCatalog(AppSettings set)
    {
        descriptor = set;
        categoryId = categoryOf( set.typeId);

        // type 29 keeps separate lists for promo and regular unlocks
        if ( Settings.getAppSettings().typeId == 29)
        {
            hiddenItems = new ArrayList();
            listedItems = new ArrayList();
        }
        else
        {
            listedItems = visibleItems;
        }
    }

    public static void refreshAll()
    {
        for (ItemCatalog cat : (ArrayList<ItemCatalog>) allCatalogs)
        {
            cat.rebuild();
        }
    }

    // insert bonus into list sorted by id
    private void insertSorted(ArrayList list, Bonus bonus)
    {
        if (list.size() == 0)
        {
            list.add(bonus);
            return;
        }

        // Keeps the list ascending by id if it already is: an id at or above the last one is
        // appended directly, otherwise it goes before the first larger id. For example, ids 3, 7,
        // 9 plus 5 become 3, 5, 7, 9, and an equal id lands after its match.
        Bonus last = (Bonus) list.get(list.size() - 1);

        if (bonus.getId() < last.getId())
        {
            for (int i1 = 0; i1 < list.size(); i1++)
            {
                if (bonus.getId() < ((Bonus) list.get(i1)).getId())
                {
                    list.add(i1, bonus);
                    return;
                }
            }
            list.add(bonus);
        }
        else
        {
            list.add(bonus);
        }
    }

    public static String getCodePrefix(int id)
    {
        // The category is id / 1,000,000, so 2004207 gives 2 and "QZ"; categories outside 1 to 6
        // give null.
        switch (id / 1000000)
        {
            case 1:
                return "UC";
            case 2:
                return "QZ";
            case 3:
                return "AA";
            case 4:
                return "WC";
            case 5:
                return "HM";
            case 6:
                return "KQ";
            default:
                return null;
        }
    }

    public static ItemCatalog getCatalog(String code)
    {
        ItemCatalog cat = (ItemCatalog) catalogs.get(code);
        if (cat == null)
        {
            AppSettings set = Settings.forCode(code);
            // The catalog class depends on the code's type id; the new catalog is registered in
            // both the map and allCatalogs.
            cat = CharTypes.usesExtendedCatalog(set.typeId) ? new ExtendedItemCatalog(set) : new ItemCatalog(set);
            catalogs.put(code, cat);
            allCatalogs.add(cat);
        }

        return cat;
    }

    public static ItemCatalog getCatalogFor(int id)
    {
        return getCatalog(getCodePrefix(id));
    }

    public static Bonus getItem(String code, int id)
    {
        // Unlike getCatalog, this never creates a catalog; an unknown code gives null.
        ItemCatalog cat = (ItemCatalog) catalogs.get(code);
        return cat != null ? cat.getItemById(id) : null;
    }

    public static ArrayList getAllCatalogs()
    {
        return allCatalogs;
    }

    public static int getTier(int id)
    {
        // Category 2 ids have tier 5, and every other id has tier 1.
        return tierOf(id / 1000000);
    }

    private static int tierOf(int category)
    {
        switch (category)
        {
            case 2:
                return 5;
            default:
                return 1;
        }
    }

    public static int categoryOf(int currency)
    {
        switch (currency)
        {
            // The six types map to categories 1 to 6; anything else gives -1.
            case 29: return 1;
            case 31: return 2;
            case 33: return 3;
            case 35: return 4;
            case 37: return 5;
            case 39: return 6;
            default: return -1;
        }
    }

    public static int buildId(int currency, int level, int quality, int serial)
    {
        // For example, buildId(31, 4, 2, 7) = 2*1,000,000 + 4*1000 + 2*100 + 7 = 2004207.
        return categoryOf(currency) * 1000000 + level * 1000 + quality * 100 + serial;
    }

    public static boolean unlockItem(int itemId, boolean promo)
    {
        ItemCatalog cat = getCatalogFor(itemId);
        return cat != null ? cat.unlock(itemId, promo) : false;
    }

    public void onInit(String code)
    {
    }

    public void rebuild()
    {
        // Does nothing until setItems has installed a list.
        if (items == null) return;

        // clear whichever lists are in use; listedItems may be the same
        // list as visibleItems
        visibleItems.clear();
        if (listedItems != visibleItems) { listedItems.clear(); hiddenItems.clear(); }
        // Items with cost 0 are shown and all others are locked, so earlier unlocks of paid items
        // are undone.
        for (Bonus b : (ArrayList<Bonus>) items)
        {
            // only price 0 items stay visible, the rest are locked again
            if (b.getCost() == 0)
            {
                visibleItems.add(b);
                if (visibleItems != listedItems) listedItems.add(b);
            }
            else
            {
                b.setUnlocked(false);
            }
        }
    }

    public boolean addItem(Bonus bonus, ArrayList dst)
    {
        Bonus copy = (Bonus) itemsById.get(bonus.getId());

        if (copy == null)
        {
            // New items go to dst when it is given (loadItems collects them there), else into
            // items; either way they are indexed by id.
            if (dst != null) dst.add(bonus);
            else items.add(bonus);
            itemsById.put(bonus.getId(), bonus);

            return true;
        }
        else
        {
            // an item already known takes the new value and price
            copy.setValue(bonus.getValue());

            copy.setCost(bonus.getCost());

            return false;
        }
    }

    public Bonus getItemById(int id)
    {
        return (Bonus) itemsById.get(id);
    }

    public String getName()
    {
        return descriptor.name;
    }

    public Bonus getItemByKey(int id)
    {
        // With rounded ids the last digit is dropped, so 2004207 looks up 2004200.
        if (descriptor.roundedIds)
        {
            id /= 10;
            id *= 10;
        }

        return (Bonus) itemsById.get(id);
    }

    public boolean isActive()
    {
        return active;
    }

    public boolean isItemUnlocked(int id)
    {
        Bonus cat = (Bonus) itemsById.get(id);
        return cat != null && cat.isUnlocked();
    }

    public ArrayList getItems()
    {
        return items;
    }

    public ArrayList getVisibleItems()
    {
        return visibleItems;
    }

    public ArrayList getListedItems(boolean active)
    {
        // false returns hiddenItems, which is null outside app type 29.
        return active ? listedItems : hiddenItems;
    }

    // whether some item follows another of its group in a series (see linkItems)
    public boolean hasSeries()
    {
        if (items == null) return false;
        for (Bonus b : (ArrayList<Bonus>) items)
        {
            if (b.getPrerequisite() != null) return true;
        }
        return false;
    }

    public ArrayList loadItems(LineReader listReader, LineReader genericReader, AppSettings locSet, AppSettings codSet) throws IOException
    {
        // tab separated rows; the first line holds the column names
        ArrayList out = new ArrayList();
        String line = listReader.readLine();
        // The header line is kept in names and passed to readProperties, so the trailing columns
        // are matched by name.
        String[] names = line.split("\t");
        String value = (String) Settings.options.get("packs_builtin");

        // On App Engine, or when the packs_builtin option is "all", every row is marked builtin
        // regardless of its column.
        boolean cms = AppHost.instance.getPlatform() == Platform.APP_ENGINE || (value != null && value.equals("all"));
        int index = 0;

        while ((line = listReader.readLine()) != null)
        {
            if (line.length() == 0)
                continue;
            String[] parts = line.split("\t");
            index = 0;

            Bonus bonus = FactoryRegistry.create(descriptor.kind);

            // Columns are read in order through index. A non-PACK row reads id 0, rank 1, group 2,
            // cost 3, builtin 5 and properties from 7; a PACK row reads cost at 14, builtin at 16
            // and properties from 18.
            bonus.setId(Integer.parseInt(parts[index++]));

            if (descriptor.kind == ItemKind.PACK)
            {
                bonus.setCode(parts[index++]);
                bonus.setTitle(parts[index++]);
                bonus.setDescription(parts[index++]);
                bonus.setImageName(parts[index++]);
            }

            bonus.setRank(Integer.parseInt(parts[index++]));

            if (descriptor.kind == ItemKind.PACK)
            {
                bonus.setCurrencyType(Integer.parseInt(parts[index++]));
                bonus.setCurrencyAmount(Integer.parseInt(parts[index++]));
                bonus.setReleaseDate(Integer.parseInt(parts[index++]));
            }

            bonus.setGroupName(parts[index++]);

            if (descriptor.kind == ItemKind.PACK)
            {
                bonus.setSubgroupName(parts[index++]);
                bonus.setGroupOrder(Integer.parseInt(parts[index++]));
                // type 33 rows read their values one column later
                bonus.setValue(Integer.parseInt(parts[locSet.typeId == 33 ? index + 1 : index]));
                // Two columns are consumed here, whichever of them held the value.
                index += 2;
            }

            // For type 33, cost and builtin also sit one column later, but index still advances by
            // 4, so properties start at the same column.
            int coins = Integer.parseInt(parts[locSet.typeId == 33 ? index + 1 : index]);

            if (descriptor.kind == ItemKind.SCALED)
                coins = TierManager.scaleMedium(coins);

            bonus.setCost(coins);

            bonus.setBuiltin(cms || parts[locSet.typeId == 33 ? index + 3 : index + 2].equals("true"));

            // the remaining columns are named by the header line
            index += 4;

            bonus.readProperties(descriptor, names, parts, index);

            // A row whose id is already indexed only updates that item's value and cost and is not
            // returned.
            addItem(bonus, out);
        }

        return out;
    }

    public void linkItems()
    {
		// Sorting uses the natural ordering of Bonus.
		Collections.sort(items);

		if (items.size() > 0)
        {
			((Bonus) items.get(0)).setPrevious( null);
        }

		for (int i1 = 1; i1 < items.size(); i1++)
        {
			Bonus curr = (Bonus) items.get(i1);
			Bonus prev = (Bonus) items.get(i1 - 1);

			curr.setPrevious( null);

			// Each item links to the one before it when that one lacks a group or subgroup, or
			// when both names and the group order match; otherwise the chain breaks.
			if (prev.getGroupName() == null || prev.getSubgroupName() == null ||
				prev.getGroupName().equals(curr.getGroupName()) &&
				prev.getSubgroupName().equals(curr.getSubgroupName()) &&
				prev.getGroupOrder() == curr.getGroupOrder())
            {
				curr.setPrevious( prev);
            }
		}
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setItems(ArrayList items)
    {
        // Only the first non-null list is accepted; later calls are ignored, as is null.
        if (this.items == null && items != null)
        {
            this.items = items;

            for (Bonus copy : (ArrayList<Bonus>) items)
            {
                itemsById.put(copy.getId(), copy);
                if (copy.isUnlocked())
                {
                    visibleItems.add(copy);
                    if (visibleItems != listedItems) listedItems.add(copy);
                }
            }
            // Unlocks queued before loading are applied here, regular ones first and then promo
            // ones.
            if (pendingIds != null)
            {
                unlockAll(pendingIds, false);
                pendingIds = null;
            }
            if (pendingPromoIds != null)
            {
                unlockAll(pendingPromoIds, true);
                pendingPromoIds = null;
            }
            // Linking runs after the unlocks and reorders items in place.
            linkItems();
        }
    }

    public boolean unlock(int id, boolean promo)
    {
        // The id's category must match this catalog, so 2004207 is refused by the category 1
        // catalog.
        if (id / 1000000 != categoryId)
            return false;

        Bonus cat = (Bonus) itemsById.get(id);
        if (cat == null)
            return false;

        // already unlocked
        if (cat.isUnlocked()) return false;

        cat.setUnlocked(true);
        cat.setPromo(promo);

        // with separate lists, promo unlocks go to the listed items
        // and the rest to the hidden items
        if (hiddenItems != null)
        {
            // For app type 29 a promo unlock goes to listedItems and a regular one to hiddenItems;
            // the visible list gets it either way.
            if (promo) { insertSorted(listedItems, cat); }
            else { insertSorted(hiddenItems, cat); }
        }

        insertSorted(visibleItems, cat);
        return true;
    }

    public boolean unlockAll(int[] ids, boolean promo)
    {
        if (this.items == null)
        {
            // Before items exist only the latest array of each kind is kept; an earlier queued
            // array of the same kind is replaced.
            if (promo) pendingPromoIds = ids; else pendingIds = ids;
            return false;
        }

        for (int i1 : ids) unlock(i1, promo);
        return true;
    }
}
