/*
 * Holds sound and music switches, both on by default.
 */
package app.book;

public class Flags {
	public boolean soundEnabled = true;
	public boolean musicEnabled = true;
}
