package book;

/**
 * How many challenges a game id has (a row of num_challenges_<app>.csv).
 */
public class ChallengeEntry {
	public int id;
	public int count;
}
