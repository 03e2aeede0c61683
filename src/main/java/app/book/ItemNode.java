/*
 * Models one node of a tree of book items, with a parent link, a lazily created child list, a card
 * cast to Book by the lock checks, and integer properties set by plain setters. collectIds gathers
 * the root of every Book in a catalog. isUnlocked combines the catalog tier, platform options,
 * meetsPrerequisites and a per-platform language test. meetsPrerequisites reads this node's and
 * its parent's counts, so the tree links must be set before either check runs.
 */
package app.book;

import app.advert.AppHost;
import app.advert.Platform;
import app.bonus.Bonus;
import app.settings.Settings;
import app.lang.LanguageRegistry;
import app.survey.AnswerTypes;
import app.survey.QuestionTypes;
import java.util.ArrayList;

public class ItemNode {
	private ItemNode parent;
	private ArrayList children;
	private Bonus card;
	private String tag, code;
	private int count;
	private int levelNum;
	private int rank;
	private int index;
	private int order;
	private int offset;
	private int depth;
	private int size;
	private int height;
	private int priority;
	private int weight = 1;

	
	/**
	 * Returns null, not an empty list, when the catalog has no item list. Every item is cast to
	 * Book, so another Bonus type throws ClassCastException.
	 */
	public static ArrayList collectIds(ItemCatalog catalog) {
		if (catalog.getItems() != null) {
			ArrayList items = new ArrayList();
			for (Bonus obj : (ArrayList<Bonus>) catalog.getItems()) {
				Book root = (Book) obj;
				items.add(root.getRoot());
			}
			return items;
		}
		return null;
	}

	
	/**
	 * Sets order as well, so getIndexNumber returns this value until setOrderFromName or
	 * setOrderValue replaces it.
	 */
	public void setIndexValue(int index) {
		this.index = index;
		order = index;
	}

	public void setCard(Bonus book) {
		this.card = book;
	}

	
	public void setParent(ItemNode parent) {
		this.parent = parent;
	}

	
	public void setDepth(int depthIdx) {
		depth = depthIdx;
	}

	
	public void setOffset(int value) {
		offset = value;
	}

	
	public void setOrderFromName(String questionTypeName) {
		order = QuestionTypes.typeCode(questionTypeName);
	}

	
	public void setTag(String tag) {
		this.tag = tag;
	}

	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	
	/**
	 * The list is created with the first child, so getChildren returns null for a node that never
	 * had one.
	 */
	public void addChild(ItemNode child) {
		if (children == null)
			children = new ArrayList();
		children.add(child);
	}
	
	
	public int getRank() {
		return rank;
	}
	
	
	public ArrayList getChildren() {
		return children;
	}
	
	
	public int getCount() {
		return count;
	}
	
	
	public int getHeight() {
		return levelNum;
	}
	
	
	public int getSize() {
		return size;
	}
	
	
	public String getCode() {
		return code;
	}
	
	
	public int getIndexNumber() {
		return order;
	}
	
	
	public int getIndex() {
		return index;
	}
	
	
	public Bonus getCardValue() {
		return card;
	}
	
	
	public ItemNode getParentNode() {
		return parent;
	}
	
	
	public int getDepth() {
		return depth;
	}
	
	
	public int getOffsetValue() {
		return offset;
	}
	
	
	public String getTagValue() {
		return tag;
	}
	
	
	public int getPriorityValue() {
		return priority;
	}

	
	/**
	 * Checks run in order. First the variant's catalog tier must equal the book's chapter total.
	 * On Swing a packs_builtin option of "all" then unlocks at once. Next comes
	 * meetsPrerequisites, then the per-platform test. Stand-alone unlocks once the earlier checks
	 * pass, and other unnamed platforms return false.
	 */
	public boolean isUnlocked(int variantId) {
		Book info = (Book) card;
		int tier = ItemCatalog.getTier(variantId);
		if (tier != info.getChapterTotal(variantId))
			return false;
		if (AppHost.instance.getPlatform() == Platform.SWING) {
			String builtIn = (String) Settings.options.get("packs_builtin");
			if (builtIn != null && builtIn.equals("all"))
				return true;
		}

		if (!meetsPrerequisites())
			return false;
		boolean unlocked;
		if (AppHost.instance.getPlatform() == Platform.ANDROID) {
			// the locale's language must match the pack, and US packs only show in the US
			String language = AppHost.instance.getLanguage() + "-" + AppHost.instance.getCountryCode(), country = language.substring(0, 2);
			// Only the last two decimal digits pick the language, so 1207 and 307 both give id 7.
			int value = variantId % 100;
			boolean english = LanguageRegistry.isEnglishId(value);
			if (!country.equals(LanguageRegistry.codeForId(value)))
				return false;
			// The hyphen added above is always present. With locale de-AT a non-English pack
			// unlocks, while an English pack needs the suffix US.
			int index = language.indexOf('-');
			String suffix;
			if (index < 0)
				suffix = "";
			else
				suffix = language.substring(index + 1);
			if (english)
				unlocked = suffix.equals("US");
			else
				unlocked = !suffix.equals("US");
		} else if (AppHost.instance.getPlatform() == Platform.IOS || AppHost.instance.getPlatform() == Platform.SWING) {
			unlocked = false;
			// The locale is ignored here, and the entry name must match one of these codes
			// exactly.
			String[] languages = { "en", "es", "da", "de", "fr", "nl", "pt" };
			String lang = info.getEntry(variantId).name;
			for (int i = 0; i < languages.length; i++) {
				if (languages[i].equals(lang)) {
					unlocked = true;
					break;
				}
			}
		} else if (AppHost.instance.getPlatform() == Platform.STAND_ALONE)
			return true;
		else
			return false;
		return unlocked;
	}

	
	/**
	 * Variant 4 never passes. If the parent's count is positive, only variant 1 passes, and only
	 * when the grandparent's tag is "Life" and the parent's count is 1. Otherwise variant 1 passes
	 * and variant 3 needs count 0. Other variants need a count under 5, so variant 2 passes with
	 * count 4 and fails with 5.
	 */
	public boolean meetsPrerequisites() {
		int type = ((Book) card).getVariant();
		if (type == 4)
			return false;
		if (parent.count > 0) {
			if (type == 1 && parent.parent.tag.equals("Life") && parent.count < 2)
				return true;
			return false;
		}
		if (type == 1)
			return true;
		if (type == 3) {
			if (count == 0)
				return true;
			return false;
		} else {
			if (count < 5)
				return true;
			return false;
		}
	}

	
	public void setRank(int rank) {
		this.rank = rank;
	}

	
	public void setRankFromName(String answerTypeName) {
		this.rank = AnswerTypes.typeFromName(answerTypeName);
	}

	
	public void setCountValue(int count) {
		this.count = count;
	}

	
	public void setHeightValue(int levelNum) {
		this.levelNum = levelNum;
	}

	
	public void setSizeValue(int size) {
		this.size = size;
	}

	
	public void setIndexNumber(int height) {
		this.height = height;
	}

	
	public void setCodeValue(String code) {
		this.code = code;
	}

	
	public void setOrderValue(int order) {
		this.order = order;
	}
}
