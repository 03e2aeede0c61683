/*
 * Scales values and remaps scores according to a global player tier. The tier indexes each step
 * table, and that entry picks a multiplier or a score table, so the tier must stay within 0 to 13,
 * the step tables' bounds. assignTier chooses the tier at startup and stores it as the player
 * rating and as a cache property. applyPendingTier and resetTier change it later.
 */
package app.book;

import app.advert.AppHost;
import app.settings.Settings;
import app.settings.GameSettings;
import java.util.Random;

public abstract class TierManager {
	public static double[] easyMultipliers = { 1, 1, 1.5, 2, 2.5 };
	public static double[] hardMultipliers = { 1, 1, 0.6, 0.3};
	public static double[] mediumMultipliers = { 1, 1, 1.25, 1.5};
	public static double[] scoreMultipliers = { 1, 1, 2, 3};
	/**
	 * Read by every scaling method; a positive pendingTier takes precedence whenever a tier is
	 * assigned.
	 */
	public static int tier = 0;
	private static int pendingTier = 0;

	private static final int[] easyTierSteps = { 1, 1, 2, 3, 1, 1, 2, 1, 2, 2, 3, 3, 3, 4 };
	private static final int[] hardTierSteps = { 1, 1, 1, 1, 2, 3, 1, 1, 2, 2, 2, 2, 2, 2 };
	private static final int[] mediumTierSteps = { 1, 1, 1, 1, 1, 1, 2, 3, 1, 2, 2, 2, 3, 2 };

	private static final int[] easyScores  =      { 0, 1, 1, 2, 3, 3, 4, 5, 6, 7 };
	private static final int[] mediumScores =     { 0, 1, 1, 1, 2, 2, 3, 3, 4, 5 };
	private static final int[] hardScores =       { 0, 1, 1, 2, 3, 4 };
	private static final int[] veryHardScores =   { 0, 1, 1, 1, 2, 3 };
	private static final int[] expertScores =     { 0, 1, 1, 2, 2, 3 };
	private static final int[] legendScores =     { 0, 1, 2, 2, 3, 4 };
	
	public static final int scaleEasy(int value) {
		int slot = easyTierSteps[tier];
		
		// Rounds up: at tier 3 the step is 3 and the multiplier 2, so 5 becomes 10.
		return (int)Math.ceil(value * easyMultipliers[slot]);
	}	
	
	public static final int scaleMedium(int value) {
		int slot = mediumTierSteps[tier];
		
		// At tier 7 the step is 3, so 5 times 1.5 rounds up to 8.
		return (int)Math.ceil(value * mediumMultipliers[slot]);
	}
	
	public static final int scaleByTier(int value, int score) {
		// Scores 103 to 105 and step 1 leave the value as is. At tier 5 the step is 3, so 3 times
		// 0.3 rounds up to 1, and a zero result is raised to 1.
		if (score == 103 || score == 104 || score == 105)
			return  value;
		
		int slot = hardTierSteps[tier];
		
		if (slot == 1)
			return value;
		
		int re = (int)Math.ceil(value * hardMultipliers[slot]);
		
		return re == 0 ? 1 : re;
	}
	
	public static final int scoreForTier(int score) {
		// Negative scores count as 0; with a step above 1 the score must be below 10 to index the
		// table.
		if (score < 0)
			score = 0;
		
		int slot = hardTierSteps[tier];
		
		if (slot == 1)
			return score;
		
		return slot == 2 ? easyScores[score] : mediumScores[score];
	}
	
	
	public static final int mapEasy(int score) {
		int slot = easyTierSteps[tier];
		
		// Step 1 uses the expert table and step 2 the legend table, both needing a score below 6;
		// steps 3 and 4 return the score unchanged.
		if (slot == 1)
			return expertScores[score];
		
		return slot == 2 ? legendScores[score] : score;
	}	
	
	
	public static final int mapHard(int score) {
		int slot = hardTierSteps[tier];
		
		if (slot == 1)
			return score;
		
		return slot == 2 ? hardScores[score] : veryHardScores[score];
	}
	
	
	public static void assignTier(GameSettings settings, boolean isNew) {			
		if (pendingTier > 0)
			tier = pendingTier;
		else if (isNew) {
			if (Settings.getAppSettings().id == 31)
				tier = (new Random()).nextInt(10) + 1;
			else {
				int baseTier = (new Random()).nextInt(4);
				
				if (baseTier < 2)
					tier = 10 + 1;
				else
					tier = baseTier + 10;
				
				// The random choice is overridden by a fixed starting tier
				tier = 13;
			}

			// Only newly chosen tiers are saved as the rating; the pending branch saves nothing.
			settings.setPlayerRating(tier);
			System.out.println("NEW USER, GENERATED T: " + tier);
		}
		else {
			tier = settings.getPlayerRating();
			
			// With tiers disabled, an existing nonzero rating is forced to 0 and saved.
			if (!Settings.tiersEnabled && tier != 0) {
				tier = 0;
				settings.setPlayerRating(0);
			}
			
			System.out.println("EXISTING USER, USING T: " + tier);
		}
		
		AppHost.instance.getCache().setProperty("tier", Integer.toString(tier));
	}

	public static void applyPendingTier(GameSettings s, int baseTier) {
		if (pendingTier > 0)
			tier = pendingTier;
		else if (tier > 1) {
			System.out.println("T IMCOMPATIBILITY, SWAPPING FROM " + tier + " to " + baseTier);
			tier = baseTier;
			s.setPlayerRating(tier);
			AppHost.instance.getCache().setProperty("tier", Integer.toString(tier));
		}		
	}
	
	public static void resetTier(GameSettings s) {
		if (tier != 0) {
			tier = 0;
			s.setPlayerRating(0);			
		}
	}
}
