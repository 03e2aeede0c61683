/*
 * Declares the storage and messaging contract the book code uses. It covers registering a
 * listener, sending protocol messages, checking whether storage is open, closing it and beginning
 * a transaction. It also covers writing, querying, renaming and removing entries addressed by a
 * table name and a key. Implementations decide how each call is carried out; the interface fixes
 * only the operations and their parameters.
 */
package app.book;

import java.util.ArrayList;
import protocol.Message;

public interface Database {

	void addListener(DatabaseListener owner);

	boolean send(Message msg);

	void saveList(ArrayList readMessageArray);

	boolean isOpen();

	void close();

	void beginTransaction();

	void updateRecord(String table, String key, String text, int value, int level);

	void insertRecord(String table, String key, String text, int count, int level, int value);

	void saveItem(String table, String key, ContentItem item, StudyRecord record, boolean append, int flag);

	void setVersion(int version);

	void saveGroup(String groupTable, String key, String parentId, ArrayList items);

	void insertTimed(String table, String itemTable, String key, int date);

	void updateTimed(String table, String itemTable, String key, int date);

	void saveWithItems(String table, String key, String text, int level,	ByteHolder[] elements);

	void setValue(String table, String key);

	void updateGroup(String groupTable, String overlayTable, ArrayList items, boolean flag);

	void saveWithSettings(String table, String key, String text, int level,  ValueListener changes);

	void removeEntry(String table, String key);

	void saveAll(String table, ArrayList items);

	void setFlags(String table, String key, boolean filter, boolean animals);

	void setCount(String table, String key, int value);

	void insertRow(String table, String columnName, int level, int count, String value);

	void deleteEntry(String table, String key);

	void updateEntry(String table, String key);

	RankedEntry queryRecords(String resultTable, String tableId, ArrayList items, boolean ascending, boolean applyLimit);

	ArrayList getNames(final String tableId);

	void renameEntry(String table, String newName);

	void setEnabled(boolean flag);

	/**
	 * Sends the messages the connection holds back until the user is identified.
	 */
	void sendPending();
	
}
