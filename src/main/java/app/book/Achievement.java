package app.book;

/**
 * One achievement being checked: its id, and the points a screen's checkAchievement awards for it.
 */
public class Achievement {
	public String id;
	public int points;
}
