package app.dictionary;

import app.advert.AppHost;
import app.data.Column;
import app.download.DownloadListener;
import app.lang.Alphabet;
import app.puzzle.words.WordSourceBase;
import app.storage.DictionaryResource;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a dictionary file into the selected dictionary (DictionaryManager.getSelected) on a
 * worker thread, then tells the listener on the UI thread.
 *
 * The file (tools/make_dictionary.py writes the built-in one), big-endian, strings as
 * DataInputStream.readUTF reads them:
 * int 0x44494354 ("DICT"), short version 1; UTF language code; UTF title;
 * int n, n stored texts (UTF; text ids 2000000 + i); int n, n name ids (int); int n, n key text
 * ids (int); byte n, n id tables (byte index for Dictionary.setTableData, int m, m ints);
 * byte n, n word tables (byte length L, int count, count * L letter codes, then count clues as
 * short size + bytes in the alphabet's charset). Word i of the table of length L has the word
 * index (L - 1) * 100000 + i, and its clue is record i of column L - 1.
 */
public class DictionaryLoader implements Runnable {
	private static final int MAGIC = 0x44494354;
	/** The task id progress is reported under. */
	private static final int LOAD_TASK = 2;

	private DictionaryResource source;
	private DictionaryListener listener;
	private Alphabet alphabet;
	private DownloadListener progressListener;

	/**
	 * @param alphabet the language the dictionary must be in
	 */
	public DictionaryLoader(DictionaryResource source, DictionaryListener listener, Alphabet alphabet) {
		this.source = source;
		this.listener = listener;
		this.alphabet = alphabet;
	}

	public void setProgressListener(DownloadListener progressListener) {
		this.progressListener = progressListener;
	}

	public void start() {
		new Thread(this, "DictionaryLoader").start();
	}

	@Override
	public void run() {
		final Dictionary dictionary = DictionaryManager.getInstance().getSelected();
		boolean ok;
		try {
			if (source == null)
				throw new IOException("no dictionary file");
			DataInputStream in = new DataInputStream(source.getStream());
			try {
				ok = read(dictionary, in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			System.out.println("DictionaryLoader: cannot read the dictionary: " + e);
			ok = false;
		}
		final boolean loaded = ok;
		AppHost.instance.getSoundManager().post(new Runnable() {
			public void run() {
				if (loaded)
					listener.onLoadComplete();
				else
					listener.onLoadFailed();
			}
		});
	}

	/**
	 * Fills the dictionary from the file. False when the file is of another language than the
	 * alphabet's, or not a dictionary.
	 */
	private boolean read(Dictionary dictionary, DataInputStream in) throws IOException {
		dictionary.setLoaded(false);
		dictionary.reset();
		if (in.readInt() != MAGIC)
			return false;
		dictionary.setVersion(in.readShort());
		String language = in.readUTF();
		String title = in.readUTF();
		if (!language.equals(alphabet.getLangCode())) {
			listener.onLoadMessage(language, alphabet.getLangCode(), null);
			return false;
		}
		DataInfo info = dictionary.getDataInfo() != null ? dictionary.getDataInfo() : new DataInfo();
		info.setLanguageCode(language);
		dictionary.setDataInfo(info);
		dictionary.setLabel(title, alphabet);

		String[] texts = new String[in.readInt()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = in.readUTF();
		dictionary.getReader().setStoredTexts(texts);
		dictionary.getReader().setNameIds(readInts(in, in.readInt()));
		dictionary.getIndexer().setTextIds(readInts(in, in.readInt()));
		dictionary.getReader().setEntryTypes(new byte[0]);

		int idTables = in.readByte();
		for (int i = 0; i < idTables; i++) {
			int index = in.readByte();
			dictionary.setTableData(dictionary, index, readInts(in, in.readInt()));
		}

		int tableCount = in.readByte();
		WordSourceBase.Table[] tables = new WordSourceBase.Table[tableCount];
		Column[] columns = new Column[0];
		int records = 0;
		for (int t = 0; t < tableCount; t++) {
			int length = in.readByte();
			int count = in.readInt();
			byte[] codes = new byte[count * length];
			in.readFully(codes);
			tables[t] = new WordSourceBase.Table(length, codes);
			byte[][] clues = new byte[count][];
			for (int i = 0; i < count; i++) {
				clues[i] = new byte[in.readShort()];
				in.readFully(clues[i]);
			}
			if (columns.length < length)
				columns = java.util.Arrays.copyOf(columns, length);
			columns[length - 1] = new Column(clues);
			records += count;
			listener.onIndexChanged(t);
			if (progressListener != null)
				progressListener.onFetchProgress(LOAD_TASK, (t + 1) * 100 / tableCount, null);
		}
		dictionary.getCache().setColumns(columns);
		dictionary.setPrimaryTables(tables);
		dictionary.setSecondaryTables(new WordSourceBase.Table[0]);
		dictionary.setRecordCount(records);
		dictionary.setEntries(new ArrayList());
		dictionary.setGroups(new ArrayList());
		dictionary.setLoaded(true);
		return true;
	}

	private static int[] readInts(DataInputStream in, int count) throws IOException {
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = in.readInt();
		return values;
	}
}
