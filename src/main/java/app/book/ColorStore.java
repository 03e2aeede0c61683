package app.book;

/**
 * The address of one game server: a host and a port, as IdentificationManager lists them for the
 * connection (Database.saveList).
 */
public class ColorStore {
	public final String host;
	public final int port;

	public ColorStore(String host, String port) {
		this.host = host;
		this.port = Integer.parseInt(port);
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
