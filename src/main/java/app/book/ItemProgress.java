/*
 * Tracks one study item's progress and mirrors it into a GameSettings store. The constructor loads
 * saved fields once the item has started, and most setters write changes straight back. Correct
 * and total counts, play time, points, aids and coins feed two views: buildDetails builds
 * bold-tagged text, and fillDetails sends column values to a listener. writeState and readState
 * carry shared fields in one fixed order, while subclasses supply the body, rate and bonus.
 * buildHistory packs state and body into two byte arrays, and the card loads lazily by id, with 0
 * meaning no card.
 */
package app.book;

import app.advert.AppHost;
import app.advert.StringIds;
import app.bonus.Bonus;
import app.config.AppSettings;
import app.core.AssetCache;
import app.config.CharTypes;
import app.settings.Settings;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.settings.ByteStream;
import app.settings.GameSettings;
import app.settings.PrefsManager;
import app.settings.SettingsStore;
import java.util.Date;
import java.util.Random;

public abstract class ItemProgress {
	/**
	 * Multipliers indexed by level are clamped to the last entry from level 10 up: level 0 gives
	 * 1/3 and level 9 gives 2. The level must be at least 0 first, since the default -1 is out of
	 * range.
	 */
	private static float UF[] = new float[] { 1 / 3f, 1 / 2f, 1 , 1 , 4 / 3f, 4 / 3f, 3 / 2f, 3 / 2f, 2, 2 };
	private ContentItem settings;
	private GameSettings store;
	private Bonus card;
	private int cardId;
	protected String itemName;
	protected CurrencyWallet hintHelper;
	protected AppSettings options;
	private boolean learned;
	private long lastSeen;
	private int reps;
	private boolean complete;
	private long lastTime;
	/**
	 * Value 1 marks a first play (isFirstTime), 2 a new item (isNew) and 3 a retry (isRetry).
	 * readState sets 3 when no total text is stored.
	 */
	private int mode = 1;
	private int points;
	protected int extraPoints;
	private int sessions;
	protected int streak;
	private int lastGain;
	private int fallbackLevel;
	private boolean hintsEnabled = true;
	protected int total;
	protected int correct;
	protected StudyRecord record;
	private String progressText = "0/0";
	protected SettingsStore reader;
	protected double easiness;
	protected int level = -1;
	protected Random random = new Random();

	
	public static void appendValue(StringBuilder buf, int descId, int value, boolean space) {
		appendLabel(buf, descId, space);
		buf.append("<B>");
		buf.append(value);
		buf.append("</B> ");
	}

	
	/**
	 * The first line is the level, bold and translated, and every later pair starts on a new line.
	 * With positive points, carded items show streak + 1 instead of the points.
	 */
	protected StringBuilder buildDetails(int points) {
		StringBuilder buf = new StringBuilder();
		appendTranslatedValue(buf, StringIds.LEVEL_TITLE, level, false);
		if (CharTypes.hasModes(Settings.getAppSettings().languageId)) {
			int descId;
			if (settings.isAlternate())
				descId = StringIds.MODE_ON;
			else
				descId = StringIds.MODE_OFF;
			appendStringValue(buf, StringIds.MODE, AppHost.instance.getString(descId), true);
		}
		if (points > 0)
			if (hasCard())
				appendValue(buf, StringIds.NUMBER, streak + 1, true);
			else
				appendValue(buf, StringIds.NUMBER, points, true);
		if (Settings.getAppSettings().languageId == 33)
			appendStringValue(buf, StringIds.SCRIPT, AppHost.instance.getString(Settings.getScriptIndex(Settings.getLanguage(getSettingsKey()).languageId) * 2 + 2), true);
		if (hasCard())
			appendValue(buf, StringIds.PACK, getCard().getNumber(), true);
		appendStringValue(buf, StringIds.DATE_ADDED, TimeFormatter.formatDateTime(lastSeen), true);
		String lastTime_;
		if (lastTime > 0)
			lastTime_ = TimeFormatter.formatDateTime(lastTime) + " (" + AssetCache.getInstance().getDateFormat().format(new Date(lastTime)) + ")";
		else
			lastTime_ = AppHost.instance.getString(StringIds.NEVER);
		appendStringValue(buf, StringIds.LAST_PLAYED, lastTime_, true);
		if (Settings.getAppSettings().showLanguageName) {
			Alphabet to = LanguageManager.getInstance().findSpec(getSettings().getLabel()), from = LanguageManager.getInstance().findSpec(Settings.uiLanguage);
			String word = AppHost.instance.getString(to.getNameResId());
			if (Character.isLowerCase(word.charAt(0)))
				word = from.toUpper(word.charAt(0)) + word.substring(1);
			appendStringValue(buf, StringIds.LANGUAGE, word, true);
		}
		if (CharTypes.hasVariants(Settings.getAppSettings().languageId))
			appendStringValue(buf, StringIds.VARIANT, getSettings().getSubtitle(), true);
		else if (settings.getLabel().equals("en"))
			appendNamedValue(buf, "Spelling", getSettings().getSubtitle(), true);
		appendValue(buf, getTitleId(), correct, true);
		appendValue(buf, getTotalTitleId(), total, true);
		if (options.coinsEnabled) {
			appendValue(buf, StringIds.COINS_EARNED, extraPoints, true);
			int due = getDue();
			String text;
			// && binds first, so this reads isNew() || (isRetry() && total == correct).
			if (isNew() || isRetry() && total == correct)
				appendValue(buf, StringIds.REMAINING_TITLE, 0, true);
			else {
				text = Integer.toString(due);
				int bonus = getBonus();
				if (bonus > 0)
					text += ", " + AppHost.instance.getString(StringIds.BONUS) + " " + bonus;
				appendStringValue(buf, StringIds.REMAINING_TITLE, text, true);
			}
		}
		int progress;
		if (total == 0)
			progress = 0;
		else
			progress = correct * 100 / total;
		// A full count shows 99% unless the item is new, which also turns 0 of 0 into 99% for an
		// item that is not new.
		if (total == correct && !isNew())
			progress = 99;
		appendStringValue(buf, StringIds.PROGRESS, progress + "%", true);
		if (!options.coinsEnabled) {
			appendValue(buf, StringIds.POINTS, this.points, true);
			appendValue(buf, StringIds.AIDS_USED, sessions, true);
		}
		appendStringValue(buf, StringIds.TIME_PLAYED, TimeFormatter.formatDuration(reps, false), true);
		return buf;
	}

	
	/**
	 * Unlike appendLabel, the label goes through the UI language's translate and sits inside the
	 * bold tags with the value.
	 */
	public static void appendTranslatedValue(StringBuilder buf, int descId, int value, boolean newline) {
		if (newline)
			buf.append("\n");
		buf.append("<B>");
		buf.append(LanguageManager.getInstance().findSpec(Settings.uiLanguage).translate(AppHost.instance.getString(descId)));
		buf.append(": ");
		buf.append(value);
		buf.append("</B> ");
	}

	protected void updateText() {
		// When the language counts the current item, the numerator is correct + 1 capped at total.
		// So 3 of 10 gives "4/10" and 10 of 10 stays "10/10"; otherwise it is "3/10".
		progressText = Integer.toString(CharTypes.countsCurrent(Settings.getLanguage(getSettingsKey()).languageId) ? Math.min(correct + 1, total) : correct) + "/" + Integer.toString(total);
	}

	public void setTotal(int total_) {
		total = total_;
		updateText();
	}

	public boolean isAvailable() {
		return true;
	}

	
	/**
	 * One stream serves both halves and is reset after the state, so data[1] holds only the
	 * subclass body. Any exception is printed and null is returned.
	 */
	public ByteHolder[] buildHistory() {
		try {
			ByteStream byteStream = new ByteStream(200000);
			ByteHolder[] data = new ByteHolder[2];
			writeState(byteStream);
			data[0] = new ByteHolder(byteStream.toByteArray());

			byteStream.reset();
			writeBody(byteStream);
			data[1] = new ByteHolder(byteStream.toByteArray());
			return data;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public void decrementCorrect() {
		setCorrect(correct - 1);
	}

	public void incrementCorrect() {
		setCorrect(correct + 1);
	}

	/**
	 * Saved fields load only when the item has started and the store's game id is non-zero. A card
	 * id of -1 becomes 0, meaning no card, and any card loads at once. mode becomes 2 for a
	 * completed stored game, else 1. An unstarted visible item gets the current time as lastTime.
	 */
	public ItemProgress(GameSettings store_, ContentItem settings_) {
		store = store_;
		settings = settings_;
		itemName = settings.getLabel();
		reader = PrefsManager.getInstance().getDefaultPrefs();
		options = Settings.getAppSettings();
		if (options.coinsEnabled) {
			hintHelper = CurrencyWallet.getInstance();
			hintsEnabled = false;
		}
		if (settings.isStarted() && store.getGameId() != 0) {
			lastSeen = store.getCreationTime();
			complete = store.isGameStarted();
			cardId = store.getPackId();
			fallbackLevel = store.getGameId();
			if (cardId == -1)
				cardId = 0;
			getCard();
			streak = store.getGameNumInPack();
			reps = store.getGameTime();
			easiness = store.getParTime();
			level = store.getGameDifficulty();
			lastTime = store.getLastPlayedTime();
			total = store.getItemsToFindCurrent();
			correct = store.getItemsFoundCurrent();
			points = store.getPenaltyTimeAdded();
			sessions = store.getAidsUsed();
			extraPoints = store.getCoinsEarned();
			complete = store.isGameStarted();
			if (store.isGameCompleted())
				mode = 2;
			else
				mode = 1;
		} else if (settings_.isVisible()) {
			lastTime = System.currentTimeMillis();
		}
	}

	public String getCardTypeName() {
		getCard();
		if (card == null)
			return AppHost.instance.getString(StringIds.NONE);
		int type = card.getType();
		if (type == 1)
			return AppHost.instance.getString(StringIds.BASIC);
		if (type == 2)
			return AppHost.instance.getString(StringIds.LEVEL);
		return AppHost.instance.getString(StringIds.NONE);
	}

	public final void setItemName(String itemName_) {
		itemName = itemName_;
	}

	public int getLastGain() {
		return lastGain;
	}

	/**
	 * The order must match readState: a leading 0, the time, reps, complete, correct, sessions,
	 * points, the total as text or "F" when new, coins, card id or 0, then lastSeen. A new item
	 * keeps its lastTime, and any other is stamped now.
	 */
	public void writeState(ByteStream stream) {
		stream.writeInt(0);
		stream.writeLong(isNew() ? lastTime : System.currentTimeMillis());
		stream.writeInt(reps);
		stream.writeBoolean(complete);
		stream.writeInt(correct);
		stream.writeInt(sessions);
		stream.writeInt(points);
		if (isNew())
			stream.writeString("F");
		else
			stream.writeString(Integer.toString(total));
		stream.writeInt(extraPoints);
		if (card != null)
			stream.writeInt(card.getId());
		else
			stream.writeInt(0);
		stream.writeLong(lastSeen);
	}

	public int getExtraPoints() {
		return extraPoints;
	}

	
	public static void appendStringValue(StringBuilder buf, int descId, String value, boolean newline) {
		appendLabel(buf, descId, newline);
		buf.append("<B>");
		buf.append(value);
		buf.append("</B> ");
	}

	private static void appendLabel(StringBuilder buf, int descId, boolean newline) {
		if (newline)
			buf.append("\n");
		buf.append(AppHost.instance.getString(descId));
		buf.append(": ");
	}

	public void markComplete() {
		complete = true;
		learned = true;
	}

	public final void markSeen() {
		complete = true;
	}

	public final int getSessions() {
		return sessions;
	}

	/**
	 * A kind-1 card gives "P" plus its number. Any other card joins number, "#", streak and a
	 * literal 1, so number 12 with streak 3 gives "12#31". With no card the key is "#" plus
	 * getLevelValue.
	 */
	public String getKey() {
		getCard();
		if (card != null)
			if (card.getKind() == 1)
				return "P" + card.getNumber();
			else
				return card.getNumber() + "#" + +streak + "" + 1;
		return "#" + getLevelValue();
	}

	public boolean isLearned() {
		return learned;
	}

	/**
	 * Loads the card once per id. setCardId clears the cache, so the next call reloads.
	 */
	public Bonus getCard() {
		if (cardId != 0 && card == null)
			card = ItemCatalog.getCatalogFor(cardId).getItemById(cardId);
		return card;
	}

	
	public static void appendNamedValue(StringBuilder buf, String desc, String value, boolean newline) {
		appendNamedLabel(buf, desc, newline);
		buf.append("<B>");
		buf.append(value);
		buf.append("</B> ");
	}

	private static void appendNamedLabel(StringBuilder buf, String desc, boolean newline) {
		if (newline)
			buf.append("\n");
		buf.append(desc);
		buf.append(": ");
	}

	
	public boolean hasCard() {
		return cardId != 0;
	}

	/**
	 * Stores the new coin total and marks the item learned, which can start the stored game
	 * through markLearned.
	 */
	public void addExtraPoints(int extraPoints_) {
		extraPoints += extraPoints_;
		store.setCoinsEarned(extraPoints);
		setLearned(true);
	}

	public void incrementReps() {
		reps++;
		store.setGameTime(reps);
	}

	public int getCorrectCount() {
		return correct;
	}

	/**
	 * Logs only once the level's high-score table holds at least 10 inserts.
	 */
	public void reportLevel(int minutes) {
		if (store.getHighScores().getTable(level).getInsertCount() >= 10)
			Tracker.logPlayTime(minutes, level);
	}

	public void setStreakValue(int streak_) {
		streak = streak_;
	}

	
	/**
	 * Unless settings.markComplete() returns true, total, level and lastSeen come from the record.
	 * A negative totalItems leaves total and correct unchanged. The ease is stored rounded, and
	 * the game is saved under itemName before its difficulty.
	 */
	public void applyRecord(StudyRecord record_, int totalItems) {
		if (!settings.markComplete()) {
			if (totalItems >= 0)
				setTotal(totalItems);
			level = record_.getCountValue();
			lastSeen = record_.getTimestamp();
		}
		if (totalItems >= 0)
			setCorrect(0);
		record = record_;
		easiness = record.getFactor();
		store.setParTime((int) Math.round(easiness));

		settings.setLabel(itemName);
		store.saveCurrentGame(settings, this);
		store.setGameDifficulty(level);
	}

	/**
	 * Scales by the level multiplier, then without full rewards halves with a floor of 1: 10 reps
	 * at level 0 give 3, halved to 1. With full rewards the unhalved value is returned and may be
	 * 0.
	 */
	public int scaleGain(int reps) {
		int baseReps = (int) (reps * UF[level >= UF.length ? UF.length - 1 : level]);
		if (!Settings.fullRewards) {
			reps = baseReps / 2;
			if (reps < 1)
				return 1;
		} else
			return baseReps;
		return reps;
	}

	public abstract boolean readBody(ByteStream stream);

	public abstract void writeBody(ByteStream stream);

	public abstract boolean isDone();

	public int getStreak() {
		return streak;
	}

	/**
	 * The stored game is marked started only on the first change from not complete. The store must
	 * support it and its game id must equal this item's level value.
	 */
	public final void markLearned() {
		boolean start = !complete;
		complete = true;
		if (start && store.supportsFeature()) {
			if (store.getGameId() == getLevelValue())
				store.setGameStarted();
		}
		learned = true;
	}

	
	public ContentItem getSettings() {
		return settings;
	}

	public final GameSettings getStore() {
		return store;
	}

	public void setMode(boolean fresh) {
		if (fresh)
			mode = 2;
		else
			mode = 1;
	}

	
	public abstract int getRate();

	
	public abstract int getBonus();

	/**
	 * Items left times the subclass rate plus its bonus, and getDue then subtracts coins earned.
	 * Total 10, rate 5 and bonus 2 give 52, and with 12 coins due is 40.
	 */
	public int getRemaining() {
		return (total - getStringTable()) * getRate() + getBonus();
	}

	public int getLevel() {
		return level;
	}

	public boolean hasRecord() {
		return record != null;
	}

	public long getLastTimeValue() {
		return lastTime;
	}

	public void setCardId(int cardId_) {
		cardId = cardId_;
		card = null;
		getCard();
	}

	
	public int commitGain() {
		if (level >= 0) {
			Tracker.logScore(reps, level);
			return store.saveHighScore(level, reps);
		}
		return -1;
	}

	public final boolean isFirstTime() {
		return mode == 1;
	}

	
	/**
	 * Uses the record's rank once a record is applied, else the level from the store's game id or
	 * setGroup.
	 */
	public int getLevelValue() {
		return record == null ? fallbackLevel : record.getRankValue();
	}

	
	public boolean isEligible() {
		return true;
	}

	public void onRefresh() {
	}

	public int getStringTable() {
		return 0;
	}

	public int getCardId() {
		return cardId;
	}

	public final boolean isRetry() {
		return mode == 3;
	}

	public int getTitleId() {
		return StringIds.CORRECT_TITLE;
	}

	public int getTotalTitleId() {
		return StringIds.TOTAL_TITLE;
	}

	/**
	 * Clearing the flag leaves complete unchanged, while setting it runs markLearned.
	 */
	public void setLearned(boolean learned_) {
		learned = learned_;
		if (learned)
			markLearned();
	}

	public void showHint(int cost, String itemId) {
		if (options.coinsEnabled)
			hintHelper.spend(cost, true, "HINT", itemId, true);
	}

	
	public final int getRepsValue() {
		return reps;
	}

	
	/**
	 * Reads the writeState layout, discarding the leading int and the card id. correct outside 0
	 * to 200 resets to 0. The total text is not parsed: "F" gives mode 2, other text mode 1, and
	 * null mode 3.
	 */
	public void readState(ByteStream stream) {
		stream.readInt();
		lastTime = stream.readLong();
		long now = System.currentTimeMillis();
		// discard timestamps in the future or too far in the past
		if (lastTime < 0 || lastTime > now || now - lastTime > 1892160000000L)
			lastTime = 0;
		reps = stream.readInt();
		complete = stream.readBoolean();
		correct = stream.readInt();
		if (correct < 0 || correct > 200)
			correct = 0;
		sessions = stream.readInt();
		points = stream.readInt();
		String name = stream.readString();
		if (name != null)
			setMode(name.equals("F"));
		else
			mode = 3;
		extraPoints = stream.readInt();
		stream.readInt();
		// older streams end before the creation time
		if (!stream.isAtEnd())
			lastSeen = stream.readLong();
	}

	public int getTotalCount() {
		return total;
	}

	public final void setReps(int reps_) {
		reps = reps_;
	}

	public String describe(int points) {
		return buildDetails(points).toString();
	}

	@Override
	public String toString() {
		return "";
	}

	public final String getItemNameValue() {
		return itemName;
	}

	/**
	 * Does nothing when hints are off, which the constructor sets when coins are enabled. Level 4,
	 * gain 9, scaled: 9 × 4/3 = 12, halved to 6 without full rewards. A halved gain under 1 adds
	 * 1, and an unscaled gain is added as given.
	 */
	public void applyEase(int gain, boolean scaled) {
		if (!hintsEnabled)
			return;
		int index = level;
		if (index >= UF.length)
			index = UF.length - 1;
		if (scaled)
			gain = (int) (gain * UF[index]);
		int added = 1;
		if (scaled && !Settings.fullRewards) {
			gain /= 2;
			if (gain >= 1)
				added = gain;
		} else
			added = gain;

		reps += added;
		lastGain = added;
		points += added;
		store.setGameTime(reps);
		store.setPenaltyTimeAdded(points);
	}

	public final void incrementSessions() {
		sessions++;
		store.setAidsUsed(sessions);
	}

	
	/**
	 * Progress rows appear only when total is non-zero, and 100% shows as 99 on a first play. The
	 * progress sort value is 1000 × total + correct, so 7 of 10 sorts as 10007. Remaining is sent
	 * only when coins are on and it is not negative.
	 */
	public void fillDetails(EventListener listener) {
		listener.onEventData(StringIds.LEVEL, Integer.toString(level), level);
		listener.onEventData(StringIds.columnDate, TimeFormatter.formatDate(lastSeen), lastSeen);
		// The saved-games list's Time and Points columns: the time played and the points, as describe tells them.
		listener.onEventData(StringIds.columnTime, TimeFormatter.formatDuration(reps, false), reps);
		listener.onEventData(StringIds.columnPoints, Integer.toString(points), points);
		String lastTime_;
		if (lastTime > 0)
			lastTime_ = AssetCache.getInstance().getDateFormat().format(new Date(lastTime));
		else
			lastTime_ = AppHost.instance.getString(StringIds.NEVER);
		listener.onEventData(StringIds.LAST_PLAYED, lastTime_, lastTime);
		if (total != 0) {
			int percent = correct * 100 / total;
			if (percent == 100 && isFirstTime())
				percent = 99;
			listener.onEventData(StringIds.PERCENT_DONE, percent + "%", percent);
			updateText();
			listener.onEventData(StringIds.PROGRESS, getProgressText(), 1000 * total + correct);
			if (options.coinsEnabled) {
				int left;
				if (isNew())
					left = 0;
				else
					left = getDue();
				if (left >= 0)
					listener.onEventData(StringIds.REMAINING, Integer.toString(left), left);
			}
		}
	}

	public double scaleByFactor(int baseTime, double hopScale) {
		if (options.scaleTimes)
			return baseTime * hopScale;
		return baseTime;
	}

	public final boolean isNew() {
		return mode == 2;
	}

	/**
	 * Levels outside 0 to 9 give 0 without reading the high-score table.
	 */
	public int getLevelRate() {
		if (level >= 0 && level <= 9)
			return store.getHighScores().getTable(level).getBest();
		else
			return 0;
	}

	public String getSettingsKey() {
		return options.name;
	}

	public void setIndexValue(int index) {
		level = index;
	}

	
	public long getLastSeen() {
		return lastSeen;
	}

	public void setEase(double ease) {
		this.easiness = ease;
	}

	
	/**
	 * With scaleTimes on, base 10 and a tier score of 1.25 give 12.5, rounded up to 13. With it
	 * off the base is returned.
	 */
	public int ceilScaled(int base) {
		return (int) Math.ceil(scaleByFactor(base, TierManager.scoreForTier(level)));
	}

	
	/**
	 * Times up to 20 stay as they are. From 21 to 100 they round to a multiple of 5, up from
	 * remainder 3 (23 → 25, 22 → 20). Above 100 they round to a multiple of 10, up from 5 (105 →
	 * 110).
	 */
	public int roundInterval(int time) {
		if (time > 20) {
			if (time > 100) {
				int mod = time % 10;
				time = time / 10 * 10;
				if (mod >= 5)
					time += 10;
			} else {
				int mod = time % 5;
				time = time / 5 * 5;
				if (mod >= 3)
					time += 5;
			}
		}
		return time;
	}

	
	public int getDue() {
		return getRemaining() - extraPoints;
	}

	public void setGroup(int level_) {
		fallbackLevel = level_;
	}

	public final boolean isComplete() {
		return complete;
	}

	/**
	 * The count kept here is capped at total, but the store and the card fraction get the given
	 * value. The fraction is given over total, or 0.99 when the given count equals total and the
	 * item is not new. With a card whose id is 2000000 or more, neither card nor store changes.
	 */
	public void setCorrect(int correct_) {
		correct = Math.min(correct_, total);
		if (card != null) {
			if (cardId < 2000000) {
				Amount amount = new Amount();
				amount.weight = (double) correct_ * 1.0 / total;
				amount.enabled = true;
				if (correct_ == total && !isNew())
					amount.weight = .99;
				card.setPartProgress(streak, amount);
				store.setItemsFound(correct_);
			}
		} else
			store.setItemsFound(correct_);
		updateText();
	}

	public void setLastTime(long lastTime_) {
		lastTime = lastTime_;
	}

	public String getProgressText() {
		return progressText;
	}

	public void saveProgress() {
		store.setLastPlayedTime(lastTime);
	}
	
	public final void setLastTimeStamp(long l) {
		lastTime = l;
	}

	public void setLastGainValue(int gain) {
		lastGain = gain;
	}

	/**
	 * Reads lastSeen, level and total, in that order.
	 */
	public void readSummary(ByteStream stream) {
		lastSeen = stream.readLong();
		level = stream.readInt();
		total = stream.readInt();
	}

	public void setLastSeen(long l) {
		this.lastSeen = l;
	}

	/**
	 * The best time of the game's level once the game is scored (getLevelRate reads it from the
	 * high-score table).
	 */
	public void setBestTime(int time) {
		bestTime = time;
	}

	private int bestTime;
	public int getPoints() {
		return this.points;
	}
}
