package app.book;

/**
 * The account the app is signed in with on the game server: the stored credentials, and the id
 * and account type the server gave (userId 0 until identified).
 */
public class ConnectionInfo {
	public String userName;
	public String password;
	public int userId;
	public int accountType;
}
