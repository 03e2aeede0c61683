/*
 * Shows and stores a player's progress on one content item by delegating to an attached BodyBase
 * state. Streams handed to readSummary and readState are only stored. attachState then applies the
 * summary, calls onAttach and applies the pending state once, so those reads must come before the
 * state is attached. After that, body and state reads and writes go straight to the state.
 * fillDetails and buildDetails turn the correct and total counts, the timestamps and the due count
 * into labelled values for display.
 */
package app.book;

import app.advert.AppHost;
import app.advert.StringIds;
import app.core.AssetCache;
import app.settings.Settings;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.settings.ByteStream;
import app.settings.GameSettings;
import java.util.Date;

public abstract class GameSession extends ItemProgress {
	protected BodyBase state;
	/**
	 * The body that owns this session's progress: the state attached last.
	 */
	protected BodyBase owner;
	/**
	 * Summary stream kept by readSummary and replayed on each attachState call.
	 */
	ByteStream listener;
	/**
	 * State stream kept by readState until attachState applies it, then cleared.
	 */
	ByteStream pendingListener;
	
	public GameSession(GameSettings settings, ContentItem item) {
		super(settings, item);
		this.level = 1;
	}

	@Override
	public void fillDetails(EventListener target) {
		long time = getLastTimeValue();
		String dateStr = time > 0 ? AssetCache.getInstance().getDateFormat().format(new Date(time)) : AppHost.instance.getString(StringIds.never);
		
		target.onEventData(StringIds.labelLastPlayed, dateStr, time);
		
		long date = getLastSeen();
		
		if (date > 0)
			target.onEventData(StringIds.labelLastSeen, TimeFormatter.formatDate(date), date);
	
		// Integer percentage, 0 when nothing has been played; 7 correct of 10 gives 70.
		int percent = total == 0 ? 0 : correct * 100 / total;
		
		target.onEventData(StringIds.labelPercentCorrect, percent + "%", percent);
		
		String score = correct + "/" + total;
		
		// The sort value orders by total first, then by correct: 7 of 10 gives 10007.
		target.onEventData(StringIds.labelCompleted, score, total * 1000 + correct);

		int due = getDue();

		target.onEventData(StringIds.labelDue, Integer.toString(due), due);
	}
	

	@Override
	public String getProgressText() {
		// Position is zero-based, so the first question of ten shows as 1/10.
		return Integer.toString(state.getPosition() + 1) + "/" + Integer.toString(total);
	}

	@Override
	public void updateText() {}
	
	protected abstract void appendDetails(StringBuilder builder);
	
	
	protected String adjustLabel(String text) {
		return text;
	}

	/**
	 * The required count is cached as the current challenge's rank, with 0 meaning not yet
	 * computed. The estimate is rounded and raised to at least 1 (0.4 gives 1, 2.6 gives 3), and
	 * the result is stored so later calls skip the estimate.
	 */
	public int getRequiredCount() {
		int re = state.getCurrentChallenge().getRank();
		
		if (re == 0) {
			double value = estimateRequiredCount(state.getCurrentChallenge().getValue());
			
			re = Math.max((int)Math.round(value), 1);
			state.getCurrentChallenge().setRank(re);
		}
		
		return re;
	}

	
	public abstract double estimateRequiredCount(double d);

	protected abstract void onAttach();
	
	public abstract void onPause();
	
	public abstract String getAnswerLabel(Challenge record);

	public abstract int getAnswerIndex(Challenge challenge, int level);
	
	public abstract String formatChoice(Challenge challenge, String value);
	
	public abstract String formatAnswer(Challenge record, String value);

	public String getAnswerText(Challenge record) {
		return getAnswerLabel(record);
	}
	

	public LanguagePack getChallengeItem() {
		return (LanguagePack)getCard();
	}
	
	public BodyBase getState() {
		return state;
	}

	@Override
	public boolean isLearned() {
		// Learned either by the inherited rule or once the attached state reports it is complete.
		return super.isLearned() || state.isComplete();
	}

	
	public abstract boolean isCorrect(Challenge record);

	public void onStart() {}

	public abstract void onFinish();

	public void clearChallenge() {
		Challenge re = state.getCurrentChallenge();
		
		if (re != null)
			re.reset();
	}

	public abstract boolean isSkipped(Challenge record);
	public abstract void onResume();

	/**
	 * Totals a finished level as LevelScreen.advanceLevel does: the question count (the answered
	 * ones in practice mode) and the answered count, which decide isEligible and the bonus.
	 */
	public void advanceLevel() {
		setTotal(getChallengeItem().isPracticeMode() ? state.countCurrentAnswered() : state.getQuestionCount());
		setCorrect(state.countAnswered());
	}
	
	
	public void attachState(BodyBase state) {
		this.state = state;
		this.owner = state;
		// Replays the stored summary before onAttach runs, and the pending state after it, passing
		// the pack and the current streak.
		state.readSummary(listener);
		onAttach();
		
		if (pendingListener != null) {
			state.readState(pendingListener, getChallengeItem(), getStreak());
			// Cleared so a later attach does not replay the same state.
			pendingListener = null;
		}
	}
	
	
	/**
	 * Sets the state and owner without replaying any stored stream or calling onAttach.
	 */
	public void restoreState(BodyBase state) {
		this.state = state;
		this.owner = state;
	}

	
	@Override
	public boolean isEligible() {
		// Also true when both counts are 0.
		return correct == total;
	}
	
	
	protected boolean showsStats() {
		return false;
	}
	
	
	@Override
	protected StringBuilder buildDetails(int value) {
		StringBuilder builder = new StringBuilder();
		LanguagePack item = (LanguagePack)getCard();
		boolean deluxe = Settings.getAppSettings().isDeluxe();
		String text;
		
		if (deluxe) {
			// Level 33 has its own label; any other level is mapped to a tier, so tier 3 reads
			// string id 8.
			int level = Settings.find(getSettingsKey()).id;
			
			if (level == 33)
				text = AppHost.instance.getString(StringIds.levelSpecial); 
			else {
				int tier = Settings.getTierIndex(level);
				// Tier names sit at every second string id, starting at 2
				int id = 2 + 2 * tier;
				
				text = AppHost.instance.getString(id);
			}
			
			appendStringValue(builder, StringIds.labelLevel, text, false); 
		}

		LocaleProfile profile = item.getEntry(getLevelValue());
		
		appendDetails(builder);
		
		long time = getLastSeen();
		
		if (time > 0) {
			text = TimeFormatter.formatDateTime(time);
			appendStringValue(builder, StringIds.labelLastSeen, text, true);
		}
		
		time = getLastTimeValue();
		
		if (time > 0)
			text = TimeFormatter.formatDateTime(time) + " (" + AssetCache.getInstance().getDateFormat().format(new Date(time)) + ")";
		else
			text = AppHost.instance.getString(StringIds.never);
		
		appendStringValue(builder, StringIds.labelLastPlayed, text, true);
		
		// The language name comes from the profile's alphabet, and a lowercase first letter is
		// upper-cased with the interface language's alphabet.
		Alphabet set = LanguageManager.getInstance().findSpec(profile.name);
		Alphabet settingsSet = LanguageManager.getInstance().findSpec(Settings.interfaceLanguage);
		String cipher = AppHost.instance.getString(set.getNameResId());
		
		if (Character.isLowerCase(cipher.charAt(0)))
			cipher = settingsSet.toUpper(cipher.charAt(0)) + cipher.substring(1);	
		
		cipher = adjustLabel(cipher);
		
		appendStringValue(builder, StringIds.labelLanguage, cipher, true);
		
		if (Settings.getAppSettings().isDeluxe())
			appendStringValue(builder, StringIds.labelDuration, TimeFormatter.formatDuration(getRepsValue(), false), true);
		
		int next = getDue();
		
		// A fully correct session shows 0 remaining; otherwise the due count is shown, followed by
		// the bonus when it is positive.
		if (correct == total)
			appendValue(builder, StringIds.labelRemaining, 0, true); 
		else {
			cipher = Integer.toString(next);
			
			int bonus = getBonus();
			
			if (bonus > 0)
				cipher = cipher + ", " + AppHost.instance.getString(StringIds.labelBonus) + " " + bonus;
			
			appendStringValue(builder, StringIds.labelRemaining, cipher, true);
		}
		
		appendValue(builder, StringIds.labelExtraPoints, extraPoints, true);
		
		// Off by default; a subclass that enables it shows primary and secondary counts for the
		// current streak, adding the extra counts in brackets when they are above 0.
		if (showsStats()) {
			PageStats recognition = profile.getSlot(streak);
			
			if (recognition.totalE > 0) {
				text = String.format("%d (+%d %s)", recognition.totalD, recognition.totalE, AppHost.instance.getString(StringIds.extraSuffix));
				appendStringValue(builder, StringIds.labelPrimaryCount, text, true);
			}
			else
				appendValue(builder, StringIds.labelPrimaryCount, recognition.totalD, true);
			
			if (recognition.totalB > 0) {
				text = String.format("%d (+%d %s)", recognition.totalA, recognition.totalB, AppHost.instance.getString(StringIds.extraSuffix));
				appendStringValue(builder, StringIds.labelSecondaryCount, text, true);
			}
			else
				appendValue(builder, StringIds.labelSecondaryCount, recognition.totalA, true);
		}
		
		// Integer division truncates, so 2 of 3 shows 66%.
		int percent = total == 0 ? 0 : correct * 100 / total;
		
		appendValue(builder, StringIds.labelCorrect, correct, true);
		appendValue(builder, StringIds.labelTotal, total, true);
		appendStringValue(builder, StringIds.labelCompleted, percent + "%", true);
		
		return builder;
	}
	
	
	@Override
	public void writeBody(ByteStream stream) {
		state.writeBody(stream);
	}

	
	@Override
	public void writeState(ByteStream stream) {
		state.writeState(stream);
	}

	
	@Override
	public boolean readBody(ByteStream stream) {
		// Marks the item seen before the state reads the body, even when that read returns false.
		markSeen();
		
		return state.readBody(stream);
	}


	@Override
	public void readSummary(ByteStream stream) {
		listener = stream;
	}


	@Override
	public void readState(ByteStream stream) {
		pendingListener = stream;
	}

}
