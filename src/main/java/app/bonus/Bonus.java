package app.bonus;

import app.book.Amount;
import app.book.ItemCatalog;
import app.config.AppSettings;
import protocol.LineReader;

import java.io.File;

/**
 * One catalog item: a pack, a game pack or a store item. ItemCatalog fills it from a row of the
 * catalog (id, code, title, ... price, builtin, then named properties) and links it to the item
 * before it in its group. It also keeps the item's unlock, download and play progress state.
 * Items are ordered by id unless a subclass compares otherwise.
 */
public abstract class Bonus implements Comparable {
	private int id;
	private String code;
	private String title;
	private String description;
	private String imageName;
	private int rank;
	private int currencyType;
	private int currencyAmount;
	private int releaseDate;
	private String groupName;
	private String subgroupName;
	private int groupOrder;
	private int value;
	private int cost;
	private boolean builtin;
	private boolean unlocked;
	private boolean promo;
	private Bonus previous;
	private int type;
	private int mode;
	private boolean downloading;
	private boolean downloaded;
	private boolean loaded;
	protected boolean installed;
	private double progress;
	private int packId;
	private int originalId;
	private String key;
	private String packCode;
	private String extraName;
	private String genreFilter;
	private String languageFilter;
	private String language;
	private String region;
	private long fileSize;
	private int itemsFound;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * The item's number within its catalog, its rank.
	 */
	public int getNumber() {
		return rank;
	}

	public void setCurrencyType(int currencyType) {
		this.currencyType = currencyType;
	}

	public void setCurrencyAmount(int currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public void setReleaseDate(int releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSubgroupName() {
		return subgroupName;
	}

	public void setSubgroupName(String subgroupName) {
		this.subgroupName = subgroupName;
	}

	public int getGroupOrder() {
		return groupOrder;
	}

	public void setGroupOrder(int groupOrder) {
		this.groupOrder = groupOrder;
	}

	/**
	 * The amount the item gives, such as the coins of a coin pack.
	 */
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * The price in coins; 0 for a free item.
	 */
	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	/**
	 * The price for a user of the free tier: the row's amount in its second currency.
	 */
	public int getFreeCost() {
		return currencyAmount;
	}

	public boolean isFree() {
		return getCost() == 0;
	}

	public boolean isBuiltIn() {
		return builtin;
	}

	public void setBuiltin(boolean builtin) {
		this.builtin = builtin;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public boolean isPurchased() {
		return unlocked;
	}

	public void setPromo(boolean promo) {
		this.promo = promo;
	}

	/**
	 * Promo items sort before the others.
	 */
	public boolean isPriority() {
		return promo;
	}

	public boolean isAvailable() {
		return unlocked || getCost() == 0;
	}

	public boolean isAvailable(String language, int target, int packId, int count) {
		return isAvailable();
	}

	public boolean isLocked() {
		return !isAvailable();
	}

	/**
	 * The item before this one in its series, or null.
	 */
	public Bonus getPrerequisite() {
		return previous;
	}

	public void setPrevious(Bonus previous) {
		this.previous = previous;
	}

	/**
	 * Reads the named columns from index on, one readProperty call per column.
	 */
	public void readProperties(AppSettings settings, String[] names, String[] values, int index) {
		for (int i = index; i < names.length && i < values.length; i++) {
			readProperty(null, names[i], values[i]);
		}
	}

	/**
	 * One named property of the item; the base item has none of its own.
	 */
	public void readProperty(LineReader reader, String key, String value) {
	}

	@Override
	public int compareTo(Object other) {
		return compareWith((Bonus) other);
	}

	public int compareWith(Bonus other) {
		return Integer.compare(id, other.id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 1 for a language pack, else 0.
	 */
	public int getKind() {
		return 0;
	}

	public int getTier() {
		return ItemCatalog.getTier(id);
	}

	public String getSubtitle() {
		return description;
	}

	public String getDisplayName() {
		return title;
	}

	public String getAlias() {
		return title;
	}

	public String getRootName() {
		return title;
	}

	/**
	 * What a finished download goes on to do (PackScreen); not LanguagePack's play mode.
	 */
	public int getDownloadMode() {
		return mode;
	}

	public void setDownloadMode(int mode) {
		this.mode = mode;
	}

	/**
	 * While downloading, progress holds the downloaded fraction.
	 */
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isPartial() {
		return downloading;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * Whether the game with the given id is on the device.
	 */
	public boolean isDownloaded(int id) {
		return downloaded || installed;
	}

	public boolean isReady(int id) {
		return isDownloaded(id);
	}

	public boolean isOffline(int id) {
		return false;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setFileSize(String path) {
		fileSize = new File(path).length();
	}

	public void setItemsFound(int itemsFound) {
		this.itemsFound = itemsFound;
	}

	/**
	 * Forgets the downloaded and played state.
	 */
	public void resetAll() {
		installed = false;
		downloaded = false;
		loaded = false;
		progress = 0.0;
	}

	public void resetItem(int id) {
		resetAll();
	}

	/**
	 * @return the progress from 0 to 1
	 */
	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public int getPercent() {
		return (int) (progress * 100.0);
	}

	public boolean isStarted() {
		return progress > 0.0;
	}

	public boolean isFinished() {
		return progress >= 1.0;
	}

	public boolean isCompleted(String language, int days, int dayOfYear, int toleranceInDays) {
		return isFinished();
	}

	/**
	 * A plain item is one game; items with several parts override the part members.
	 */
	public int getGameCount() {
		return 1;
	}

	public int getSize() {
		return getGameCount();
	}

	public void setPartProgress(int index, Amount amount) {
		setProgress(amount.weight);
	}

	public boolean isPartCompleted(int index) {
		return isFinished();
	}

	public int getDoneCount() {
		int count = 0;
		for (int i = 0; i < getGameCount(); i++) {
			if (isPartCompleted(i))
				count++;
		}
		return count;
	}

	public boolean isMastered() {
		return getDoneCount() == getGameCount();
	}

	public int getRowIndex() {
		return 0;
	}

	/**
	 * 1 for a pack laid out for large tablets, 0 for one that fits every device, as the base item
	 * does.
	 */
	public int getTabletLayout() {
		return 0;
	}

	public int getSizeIndex() {
		return 0;
	}

	public String getSizeLabel(int index) {
		return null;
	}

	public String getSizeName() {
		return null;
	}

	public String formatDimension(int n) {
		return Integer.toString(n);
	}

	public String formatIndex(int index) {
		return Integer.toString(index);
	}

	public int getNodeHeight(int id) {
		return 0;
	}

	public int mapIndex(int id) {
		return id;
	}

	public boolean isHidden(int id) {
		return false;
	}

	public boolean hasLanguageProgress(String language, int domainId, int slotId, int levelId) {
		return false;
	}

	public int getSlotIndex(int index) {
		return index;
	}

	/**
	 * The first game of the item has the item's id.
	 */
	public int getGameId() {
		return id;
	}

	/**
	 * The item that holds the game of the given rank: this one.
	 */
	public int getGroupId(int rank) {
		return id;
	}

	public int getRating(int rank) {
		return 0;
	}

	/**
	 * Built-in games are read from the app's own archive.
	 */
	public boolean hasArchive(int gameId) {
		return builtin;
	}

	/**
	 * 1 means no substitution.
	 */
	public int getSubstCode() {
		return 1;
	}

	public int getPackId() {
		return packId;
	}

	public void setPackId(int packId) {
		this.packId = packId;
	}

	public void setOriginalId(int originalId) {
		this.originalId = originalId;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPackCode() {
		return packCode;
	}

	public void setPackCode(String packCode) {
		this.packCode = packCode;
	}

	public String getExtraName() {
		return extraName;
	}

	public void setExtraName(String extraName) {
		this.extraName = extraName;
	}

	public void setGenreFilter(String genreFilter) {
		this.genreFilter = genreFilter;
	}

	public void setLanguageFilter(String languageFilter) {
		this.languageFilter = languageFilter;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLocale() {
		return language;
	}
}
