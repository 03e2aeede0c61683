package app.book;

import java.util.ArrayList;
import java.util.HashMap;
import protocol.Message;

/**
 * The one listener a Database reports to (Database.addListener): server messages, the start and
 * stop of the connection, and the results of the storage calls that answer asynchronously.
 */
public interface DatabaseListener {

	/**
	 * A message from the server, delivered on the host executor.
	 */
	void onMessage(Message message);

	void onStarted();

	void onStopped();

	/**
	 * The saved game that insertRecord loaded.
	 */
	void onRecordCreated(RankedEntry entry);

	/**
	 * The series names that renameEntry read, by client id.
	 */
	void onMapLoaded(String clientId, HashMap map);

	/**
	 * The pack image that insertRow loaded.
	 */
	void onObjectLoaded(Object object);

	/**
	 * The challenges of a table that updateEntry read.
	 */
	void onScoresLoaded(String table, ArrayList scores);

	/**
	 * The game list that updateTimed read, with the index asked for.
	 */
	void onIndexedLoaded(ArrayList list, int index);

	/**
	 * The id given to the game that saveItem saved.
	 */
	void onItemSaved(int id);

	/**
	 * The game states of a pack that removeEntry read.
	 */
	void onStatsLoaded(String key, TrialStats[] stats);

	/**
	 * The archived or custom games that setFlags read.
	 */
	void onFlaggedLoaded(ArrayList list);

	/**
	 * The saved games that saveGroup read.
	 */
	void onFilteredLoaded(ArrayList list);

	/**
	 * The pack list that setValue read.
	 */
	void onRecordsLoaded(String key, ArrayList list);
}
