/*
 * Manages on-disk storage for puzzle games: it downloads and unpacks content packs, reads and
 * writes game files (.hgf) and saved play states (.hgs), moves them in and out of Archive
 * subfolders, and builds per-pack progress from stored states. Folders come from resolveDir over
 * two StorageRoot trees, one for games and one for states, and formatGamePath names each file by
 * its zero-padded rank. State writes can go through per-path SaveThread workers kept in
 * saveThreads. readCachedGame checks those workers first, so a reader sees data not yet on disk.
 * Backed-up writes rename the old file to .bak first, and reads restore a missing file from that
 * backup. Resource lists such as pack lists, theme bounds, challenges and series names are parsed
 * from tab-separated files.
 */
package app.server;

import core.AdaptiveSource;
import core.BaseStorage;
import core.CountingSource;
import core.DownloadListener;
import core.FileHelper;
import app.storage.BinaryResource;
import core.GameSettings;
import core.GameState;
import protocol.LineReader;
import core.PackEntry;
import core.PuzzleType;
import core.StorageRoot;

import app.settings.ByteStream;

import app.advert.AppHost;
import app.advert.Platform;

import graphics.ThemeBounds;

import app.lang.LanguageRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import config.EmbeddedConfig;

import app.bonus.Bonus;

import app.book.Amount;
import app.book.Book;
import app.book.ByteHolder;
import book.ChallengeEntry;
import app.book.ItemCatalog;
import app.book.LanguagePack;
import app.book.LocaleProfile;
import app.book.QuizPack;
import app.book.RankedEntry;
import app.book.NamedCount;
import app.book.TrialStats;
import app.book.ValueListener;

import app.config.AppSettings;
import app.config.CharTypes;
import config.PackRules;
import app.settings.Settings;

/**
 * Acts as its own DownloadListener: downloadPack enqueues DownloadTask objects on downloader, and
 * the callbacks below receive each task back as the param argument.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class GameStorageManager extends BaseStorage implements DownloadListener {

	// Root of downloaded packs and game files (.hgf); resolveDir appends an optional per-user
	// folder and the file type under it.
	private StorageRoot gamesDir = new StorageRoot("Games");
	// Root of saved play states (.hgs), laid out the same way as gamesDir.
	private StorageRoot statesDir = new StorageRoot("GameStates");
	// Maps a state file path to its SaveThread. A stopping thread puts null for its path, so a
	// null lookup means there is no live writer.
	private HashMap saveThreads = new HashMap();
	// Created with this object as listener, so download callbacks arrive in onDownloadComplete and
	// onDownloadProgress.
	private PuzzleType downloader = GameSettings.instance.createDownloader(this);

	// When set, saveGameInternal writes every save under pendingPath with ids taken from
	// nextQueuedId, and saveNewGame accepts negative ranks.
	private boolean queued;
	private int nextQueuedId;
	private String pendingPath;

	// Reused output buffer for synchronous writes only. Each SaveThread keeps its own buffer, so
	// the two never share one array.
	private byte[] writeBuffer;

	// This is 31 days in milliseconds: 31 * 24 * 60 * 60 = 2,678,400 seconds, times 1000 =
	// 2,678,400,000, which exceeds the int range and so needs the long suffix. Files older than
	// this count as stale in needsUpdate.
	private static long maxFileAgeMillis = 31 * 24 * 60 * 60 * 1000L;

	// Backup recovery in readGameStates runs once per instance; later calls skip the extra
	// directory listings.
	private boolean recoveryDone;

	// Background writer for one state file. Callers hand it data through pending under the
	// thread's monitor. It writes the latest data and keeps a copy in lastWritten so
	// readCachedGame can serve it. It exits after four idle ten-second waits, or when stopped is
	// set.
	private class SaveThread extends Thread {
		String path;
		FileOutputStream stream;
		/**
		 * Newest data not yet taken by the writer. A newer call replaces it, so only the latest
		 * data for the path gets written.
		 */
		ByteHolder[] pending;
		/**
		 * The data most recently taken for writing, kept after the write finishes.
		 */
		ByteHolder[] lastWritten;
		boolean deleteOld, stopped;
		byte[] buffer;
		/**
		 * Counts consecutive timed waits with no data; it is reset after each batch is taken.
		 */
		int idleCount;

		SaveThread(String path, ByteHolder[] pending, boolean deleteOld) {
			this.path = path;
			this.pending = pending;
			this.deleteOld = deleteOld;
		}

		public void run() {
			for (;;) {
				synchronized (this) {
					// The loop runs on timeouts. With no data, the fourth timeout (idleCount 4,
					// about 40 seconds) stops the thread and unregisters it. A notify with new
					// data ends the loop. If deleteGameState set stopped, the next wake breaks out
					// and the thread returns below.
					while (pending == null) {
						try {
							wait(10 * 1000);
							if (++idleCount > 3 && pending == null) {
								stopped = true;
								saveThreads.put(path, null);
							}
							else if (!stopped)
								continue;
						} catch (InterruptedException e) {
							continue;
						}
						break;
					}
					// Taking the data and clearing pending under the lock lets writeGameStates
					// hand over newer data while this batch is written outside the lock.
					lastWritten = pending;
					pending = null;
					idleCount = 0;
					// Checked after the swap, so a stopped thread exits without writing and the
					// data it took is dropped.
					if (stopped)
						return;
				}

				try {
					// With backups on, the previous file becomes path.bak before it is truncated,
					// so a failed write leaves the last good copy for readGameFromFile to restore.
					if (deleteOld)
						backupFile(path);
					stream = new FileOutputStream(path);
					buffer = writeGameFile(stream, lastWritten, buffer);
					stream.close();
				} catch (Exception e) {
					System.out.println("Error in writing state file: " + path);
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e2) {
						}
						stream = null;
					}
				}
			}
		}
	}

	// Carries one pack download through retries. url changes per location, while suffix, localPath
	// and listener stay fixed, and attempts counts the locations tried after the first.
	class DownloadTask {
		String gameName, url, suffix, localPath;
		Bonus pack;
		ValueListener listener;
		int attempts;

		DownloadTask(String gameName, String url, String suffix, String localPath, Bonus pack,
				ValueListener listener) {
			this.gameName = gameName;
			this.url = url;
			this.suffix = suffix;
			this.localPath = localPath;
			this.pack = pack;
			this.listener = listener;
		}
	}

	@Override
	public void onDownloadComplete(int totalAmount, String filename, int mode, Object param) {
		final DownloadTask task = (DownloadTask)param;
		// Mode 1 counts as a finished download; any other mode, or a failed extraction, goes to
		// the retry path below.
		if (mode == 1) {
			boolean success = true;
			// URLs that contain Zips at an index above 0 are archives to unpack into a pack
			// folder; others are kept as a single file whose size the pack records.
			if (task.url.indexOf("Zips") > 0)
				success = extractZipPack(task.gameName, filename, task.pack);
			else
				task.pack.setFileSize(task.localPath);
			if (success) {
				// The listener is called through the sound manager's post with a Runnable, not
				// directly on the download callback's thread.
				AppHost.instance.getSoundManager().post(new Runnable() {
					public void run() {
						task.listener.onNumber(100);
					}
				});
				return;
			}
		}
		final String text = "Failed to download from url: " + task.url;
		System.out.println(text);
		// The failed file is removed before a retry reuses the same local name.
		new File(filename).delete();

		// Each failure moves to the next location index and re-enqueues the same task; once
		// attempts reaches locationCount, the listener gets the failure text instead. downloadPack
		// makes the first request with location 0, so retries use indices 1 up to locationCount.
		if (task.attempts < CountingSource.locationCount()) {
			task.url = CountingSource.getLocation(++task.attempts) + task.suffix;
			downloader.enqueue(0, task.url, filename, task, true);
		}
		else {
			AppHost.instance.getSoundManager().post(new Runnable() {
				public void run() {
					task.listener.onText(text);
				}
			});
			System.out.println("Tried all download locations, giving up");
		}
	}

	@Override
	public void onDownloadProgress(int totalAmount, int percent, Object param) {
		((DownloadTask)param).listener.onNumber(percent >= 100? 99: percent);
	}

	// Builds the URL from the first location plus a suffix derived from the pack, and the local
	// path from the target folder plus the formatted pack id. Special packs of a file type with
	// local packs go under the games root's Games child folder; all others go to the folder
	// resolveDir returns.
	public void downloadPack(String fileType, String packName, String dirName, int packId, ValueListener listener) {
		String thisDirName;
		if (Settings.getSettings(fileType).hasLocalPacks && PackRules.isSpecialPack(packName)) {
			thisDirName = gamesDir.getChildPath("Games");
			if (thisDirName != null) {
				thisDirName += "/" + fileType;
				FileHelper.ensureDir(thisDirName);
			}
		}
		else
			thisDirName = null;
		if (thisDirName == null)
			thisDirName = resolveDir(gamesDir, dirName, fileType);
		String location = CountingSource.getLocation(0);
		Bonus pack = ItemCatalog.getCatalog(packName).getItemById(packId);
		// An unknown pack id enqueues nothing, and the listener is never called. A built-in pack
		// has nothing to fetch: its content is ready at once.
		if (pack != null && pack.isBuiltIn())
			listener.onNumber(100);
		else if (pack != null) {
			String suffix = FileHelper.getResourcePath("/Resources/", pack, packId) + "/" + FileHelper.formatFileId(pack.getGameId(), -1);
			String url = location + suffix;
			String localPath = thisDirName + "/" + FileHelper.formatFileId(packId, -1);
			downloader.enqueue(0, url, localPath, new DownloadTask(fileType, url, suffix, localPath, pack, listener), true);
		}
	}

	// Removes any earlier copy of the pack in both candidate folders, then unpacks every entry
	// into folder/packId, preferring the Games child folder. The downloaded zip is deleted whether
	// extraction succeeds or fails; a false result sends onDownloadComplete to its retry path.
	private boolean extractZipPack(String fileType, String zipPath, Bonus pack) {
		String dirName = gamesDir.getChildPath("Games");
		if (dirName != null) {
			dirName += "/" + fileType;
			FileHelper.ensureDir(dirName);
		}
		deletePackFile(dirName, pack, 0);
		String dirName2 = resolveDir(gamesDir, null, fileType);
		deletePackFile(dirName2, pack, 0);
		if (dirName == null)
			dirName = dirName2;
		if (dirName == null)
			return false;
		String packDir = dirName + "/" + pack.getPackId();
		FileHelper.ensureDir(packDir);
		File zipFile = new File(zipPath);
		AdaptiveSource stream = GameSettings.instance.openZip(zipFile);
		if (stream == null) {
			System.out.println("Failed to find zip pack");
			return false;
		}
		// One buffer is shared by all entries of this zip.
		byte[] buffer = new byte[60000];
		try {
			// The canonical form plus a trailing separator makes the prefix test match this exact
			// folder and not a sibling whose name merely starts the same.
			String packRoot = new File(packDir).getCanonicalPath() + File.separator;
			PackEntry entry;
			while ((entry = stream.nextEntry()) != null) {
				String path = packDir + "/" + entry.getName();
				// Refuse entries that would be written outside the pack folder
				if (!new File(path).getCanonicalPath().startsWith(packRoot))
					throw new Exception("Invalid zip entry: " + entry.getName());
				extractFile(entry, path, buffer);
			}
			stream.close();
		} catch (Exception e) {
			System.out.println("Failed to extract files from zip pack: " + e.getMessage());
			stream.close();
			zipFile.delete();
			return false;
		}
		stream.close();
		zipFile.delete();
		return true;
	}

	// Copies one zip entry to path; -1 ends the entry. A read of 0 bytes is treated as an error,
	// since the loop would otherwise spin without progress.
	private void extractFile(PackEntry entry, String path, byte[] buffer) throws Exception {
		FileOutputStream stream = new FileOutputStream(path);
		while (true) {
			int len = entry.read(buffer);
			if (len == -1) {
				stream.close();
				return;
			}
			if (len == 0) {
				stream.flush();
				stream.close();
				throw new Exception("GameStorageManager.extractFile: Zero bytes read");
			}
			stream.write(buffer, 0, len);
		}
	}

	// Each backup name loses its last 4 characters (.bak) to give the original name. A backup is
	// renamed into place only when that original is absent, e.g. 1000123.hgs.bak restores
	// 1000123.hgs when no such file exists. Returns true when any rename happened, so the caller
	// lists the folder again.
	private boolean recoverBackups(String dirName, String[] files, String[] bakFiles) {
		boolean recover = false;
		for (String fn: bakFiles) {
			String fileName = fn.substring(0, fn.length() - 4);
			if (containsString(files, fileName)) continue;
			File file = new File(dirName + "/" + fn);
			File targetFile = new File(dirName + "/" + fileName);
			file.renameTo(targetFile);
			System.out.printf("GameStorageManager: Recovering file %s while getting pack progress\n", fileName);
			recover = true;
		}
		return recover;
	}

	// Quiz packs are folders named by pack id and are deleted with their contents. Other packs are
	// single files named by the formatted language id. Only the quiz branch checks dirName for
	// null.
	private void deletePackFile(String dirName, Bonus pack, int language) {
		if (pack instanceof QuizPack) {
			if (dirName != null) {
				String bdirName = dirName + "/" + pack.getPackId();
				File file = new File(bdirName);
				if (file.exists())
					FileHelper.deleteRecursive(file);
			}
		}
		else {
			dirName += "/" + FileHelper.formatFileId(language, -1);
			new File(dirName).delete();
		}
	}

	// Moves path to path.bak, replacing any older backup, and does nothing when path does not
	// exist; the caller then writes a fresh file.
	public void backupFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			String backupFilename = path + ".bak";
			File backupFile = new File(backupFilename);
			if (backupFile.exists())
				backupFile.delete();
			file.renameTo(backupFile);
		}
	}

	// Deletes the downloaded content of a non-built-in pack in both the Games child folder and the
	// resolved folder, then resets the pack item for languageId. Built-in packs are left
	// unchanged. The pack must exist in the languageName catalog.
	public void resetPackProgress(String packName, String languageName, String dirName,
			int packId, int languageId) {
		ItemCatalog packList = ItemCatalog.getCatalog(languageName);
		Bonus pack = packList.getItemById(packId);

		if (!pack.isBuiltIn()) {
			String fullDirName = gamesDir.getChildPath("Games");
			deletePackFile(fullDirName != null? fullDirName + "/" + packName: fullDirName, pack, languageId);
			deletePackFile(resolveDir(gamesDir, dirName, packName), pack, languageId);
			pack.resetItem(languageId);
		}
	}

	// Removes the state file for gameId along with any writer thread for it. Clearing pending and
	// setting stopped under the thread's lock keeps it from writing the file back, and the thread
	// exits at its next wake. Without keepBackup, parent restores the backup as the state file and
	// otherwise deletes it.
	private void deleteGameState(String dirName, String fileType, String packName, int gameId,
			boolean keepBackup, boolean parent) {
		String path = formatGamePath(dirName, "hgs", fileType, packName, gameId);
		File stateFile = new File(path);
		stateFile.delete();
		Thread thread = (Thread)saveThreads.get(path);
		if (thread != null) {
			synchronized(thread) {
				System.out.println("Removing save thread for: " + path);
				((SaveThread)thread).pending = null;
				((SaveThread)thread).stopped = true;
				saveThreads.put(path, null);
			}
		}
		if (!keepBackup) {
			String backupFilename = path + ".bak";
			File backupFile = new File(backupFilename);
			if (backupFile.exists()) {
				// Renaming the backup onto the deleted state file brings back the state from
				// before the latest backed-up save.
				if (parent)
					backupFile.renameTo(stateFile);
				else
					backupFile.delete();
			}
		}
	}

	// Deletes both the game file and its state, including the state backup. dirName is passed as
	// null, so the folder follows resolveDir's rule for a missing sub folder.
	public void deleteGame(String fileType, String packName, int rank) {
		String thisDirName = resolveDir(gamesDir, null, fileType);
		File stateFile = new File(formatGamePath(thisDirName, "hgf", fileType, packName, rank));
		stateFile.delete();

		thisDirName = resolveDir(statesDir, null, fileType);
		deleteGameState(thisDirName, fileType, packName, rank, false, false);
	}

	// Removes the stored files for each entry of gameData, inside Archive when purchasedPack is
	// set. Game files are deleted only for ranks below 1000000 and not for legacy packs. States
	// are removed for every entry, and for legacy packs their backups become the states again. For
	// legacy packs the first entry is then reloaded and returned; otherwise the result is null.
	public RankedEntry replaceGames(String packName, String languageName,
			ArrayList gameData, boolean purchasedPack, boolean legacyPack) {
		String dirName = resolveDir(gamesDir, languageName, packName);
		if (purchasedPack) {
			dirName += "/Archive";
		}
		if (dirName != null) {
			for (RankedEntry data: (ArrayList<RankedEntry>)gameData) {
				if (data.rank < 1000000 && !legacyPack) {
					File stateFile = new File(formatGamePath(dirName, "hgf", packName, data.name, data.rank));
					stateFile.delete();
				}
			}
		}
		dirName = resolveDir(statesDir, languageName, packName);
		if (purchasedPack)
			dirName += "/Archive";
		if (dirName != null) {
			for (RankedEntry data: (ArrayList<RankedEntry>)gameData) {
				deleteGameState(dirName, packName, data.name, data.rank, false, legacyPack);
			}
		}

		if (legacyPack) {
			RankedEntry firstEntry = (RankedEntry)gameData.get(0);
			// The arguments fill loadGame's fileType, packName and dirName slots in that order,
			// and the entry's variant is passed as source, so a nonzero variant loads from a pack.
			return loadGame(packName, firstEntry.name, languageName, firstEntry.rank, firstEntry.variant, 0);
		}
		return null;
	}

	// Saves a new game file synchronously. With custom set, the rank argument is replaced by the
	// next id from NextGameId.txt. Outside queue mode, a negative rank is refused with -1.
	public int saveNewGame(String fileType, String packName, String dirName, ByteHolder[] gameData, boolean custom, int rank) {
		if (!queued && rank < 0)
			return -1;
		return saveGameInternal(gamesDir, "hgf", fileType, packName, dirName, rank, gameData, false, custom);
	}

	// Saves a play state asynchronously. Ranks above 999999 are saved directly. A smaller rank is
	// saved only when its game file exists in the games folder. Negative ranks return -1.
	public int saveGameRecord(String fileType, String packName, String dirName, int rank, ByteHolder[] gameData) {
		if (rank >= 0) {
			if (rank > 999999) {
				return saveGameInternal(statesDir, "hgs", fileType, packName, dirName, rank, gameData, true, false);
			}
			String thisDirName = resolveDir(gamesDir, dirName, fileType);
			if (thisDirName != null) {
				String path = formatGamePath(thisDirName, "hgf", fileType, packName, rank);
				File file = new File(path);
				if (file.exists())
					return saveGameInternal(statesDir, "hgs", fileType, null, dirName, rank, gameData, true, false);
			}
		}
		return -1;
	}

	// Ranks are zero-padded to at least six digits, and for AA game files the pack name follows an
	// underscore. Rank 42 in folder d gives d/000042.hgs, or d/000042_XY.hgf for AA with pack XY;
	// rank 1000005 keeps all seven digits.
	public String formatGamePath(String dirName, String ext, String fileType, String packName, int rank) {
		if (fileType.equals("AA") && packName != null && ext.equals("hgf"))
			return String.format(Locale.US, "%s/%06d_%s.%s", dirName, rank, packName, ext);
		else
			return String.format(Locale.US, "%s/%06d.%s", dirName, rank, ext);
	}

	// Returns the rank used, or -1 when storage is unavailable, a folder cannot be resolved, a
	// write throws, or the save went through queue mode.
	private int saveGameInternal(StorageRoot rootDir, String ext, String fileType, String packName,
			String dirName, int rank, ByteHolder[] gameData, boolean async, boolean allowAutoInc) {

		try {
			if (queued) {
				saveGameFile(pendingPath, ext, fileType, packName, nextQueuedId++, gameData, false);
			}
			else if (statesDir.isAvailable()) {
				String thisDirName = resolveDir(rootDir, dirName, fileType);
				if (thisDirName == null)
					return -1;
				String thisDirName2 = resolveDir(gamesDir, dirName, fileType);
				// The id counter always lives in the games folder, even when writing a state. If
				// NextGameId.txt holds 41, the file is saved as rank 42 and the counter is then
				// set to 42; a write that throws leaves the counter unchanged.
				if (allowAutoInc)
					rank = readNextGameId(thisDirName2) + 1;
				saveGameFile(thisDirName, ext, fileType, packName, rank, gameData, async);
				if (allowAutoInc)
					writeNextGameId(thisDirName2, rank);
				return rank;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	private void saveGameFile(String dir, String ext, String fileType, String packName, int rank, ByteHolder[] gameData,
			boolean async) throws IOException {
		String path = formatGamePath(dir, ext, fileType, packName, rank);
		// Only .hgs files are backed up before writing.
		writeGameStates(path, gameData, async, ext.equals("hgs"));
	}

	// Looks for the file of rank in the resolved folder, or in its Archive subfolder; returns null
	// when it is missing or unreadable.
	private ByteHolder[] resolveGameFiles(StorageRoot rootDir, String ext, String fileType,
			String packName, String dirName, int rank, boolean getMeta, boolean archived) {
		String dirName2 = resolveDir(rootDir, dirName, fileType);
		if (archived)
			dirName2 += "/Archive";
		return readGameFilesAt(dirName2, ext, fileType, packName, rank, getMeta);
	}

	private ByteHolder[] readGameFilesAt(String dirName, String ext, String fileType, String packName, int rank, boolean getMeta) {
		boolean state = ext.equals("hgs");
		// For game files of special packs, rank is a catalog id and the file lives in a subfolder
		// named by that pack's id; an unknown id gives null.
		if (PackRules.isSpecialPack(packName) && !state) {
			ItemCatalog catalog = ItemCatalog.getCatalog(packName);
			Bonus pack = catalog.getItemById(rank);
			if (pack == null)
				return null;
			dirName += "/" + pack.getPackId();
		}
		return dirName == null? null: readCachedGame(formatGamePath(dirName, ext, fileType, packName, rank), getMeta, state);
	}

	// Moves a file from the Archive subfolder back into dirName. Its modification time is
	// refreshed first, so needsUpdate does not read an old timestamp and treat the restored file
	// as stale.
	private void archiveFile(String fileType, String packName, String dirName, String ext, int rank) {
		String dirName2 = dirName + "/Archive";
		String path = formatGamePath(dirName2, ext, fileType, packName, rank);
		File file = new File(path);
		if (file.exists()) {
			if (!file.setLastModified(System.currentTimeMillis())) {
				// Touch the file by growing and shrinking it, when the time stamp cannot be set
				try {
					RandomAccessFile randFile = new RandomAccessFile(file, "rw");
					long size = randFile.length();
					// Growing the file by one byte and truncating it back writes to the file,
					// which updates its time and keeps its content.
					randFile.setLength(size + 1);
					randFile.setLength(size);
					randFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			path = formatGamePath(dirName, ext, fileType, packName, rank);
			File fileDest = new File(path);
			file.renameTo(fileDest);
		}
	}

	// Moves a file from dirName into its Archive subfolder, creating that folder. For states it
	// first waits up to five times 100 ms for the path's save thread to unregister. It then
	// deletes the state's backup, so readGameFromFile cannot restore it at the old place.
	private void unarchiveFile(String fileType, String packName, String dirName, String ext, int rank) {
		String dirName2 = dirName + "/Archive";
		FileHelper.ensureDir(dirName2);
		String path = formatGamePath(dirName, ext, fileType, packName, rank);
		if (ext.equals("hgs")) {
			// Wait while a save thread is still registered for the file
			for (int i = 0; i < 5; i++) {
				Thread thread = (Thread)saveThreads.get(path);
				if (thread == null)
					break;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
		File file = new File(path);
		if (file.exists()) {
			String destPath = formatGamePath(dirName2, ext, fileType, packName, rank);
			File fileDest = new File(destPath);
			file.renameTo(fileDest);
		}
		if (ext.equals("hgs")) {
			String backupFilename = path + ".bak";
			File backupFile = new File(backupFilename);
			if (backupFile.exists())
				backupFile.delete();
		}
	}

	// Moves both files of a game into Archive.
	public void unarchiveGame(String fileType, String packName, String dirName, int rank) {
		unarchiveGameFiles(fileType, packName, dirName, rank);
	}

	// Moves the game file and the state out of their Archive subfolders.
	private void archiveGameFiles(String fileType, String packName, String dirName, int rank) {
		String thisDirName = resolveDir(gamesDir, dirName, fileType);
		if (thisDirName != null)
			archiveFile(fileType, packName, thisDirName, "hgf", rank);
		thisDirName = resolveDir(statesDir, dirName, fileType);
		if (thisDirName != null)
			archiveFile(fileType, packName, thisDirName, "hgs", rank);
	}

	// Moves the game file and the state into their Archive subfolders.
	private void unarchiveGameFiles(String fileType, String packName, String dirName, int rank) {
		String thisDirName = resolveDir(gamesDir, dirName, fileType);
		if (thisDirName != null)
			unarchiveFile(fileType, packName, thisDirName, "hgf", rank);
		thisDirName = resolveDir(statesDir, dirName, fileType);
		if (thisDirName != null)
			unarchiveFile(fileType, packName, thisDirName, "hgs", rank);
	}

	public void archiveGameLegacy(String fileType, String packName, String dirName, int rank) {
		archiveGameFiles(fileType, packName, dirName, rank);
	}

	// For purchased packs, every listed game goes into Archive; for other packs, each listed game
	// comes back out of it.
	public void unarchiveGameLegacy(String fileType, String dirName,
			ArrayList gameData, boolean purchasedPack) {
		for (RankedEntry data: (ArrayList<RankedEntry>)gameData) {
			if (purchasedPack)
				unarchiveGameFiles(fileType, data.name, dirName, data.rank);
			else
				archiveGameFiles(fileType, data.name, dirName, data.rank);
		}
	}

	private boolean containsString(String[] strings, String str) {
		for (String s : strings)
			if (s.equals(str))
				return true;
		return false;
	}

	// Skips a fixed run of header fields in a state blob and reads the status string; F means
	// finished. A state that cannot be read counts as finished, so needsUpdate reports it as
	// needing an update.
	private boolean isStateFinished(ByteStream stream, int rank) {
		try {
			stream.readInt();
			stream.readLong();
			stream.readInt();
			stream.readBoolean();

			stream.readInt();
			stream.readInt();
			stream.readInt();
			String state = stream.readString();
			return state != null && state.equals("F");
		} catch (Exception e) {
			System.out.println("Failed reading state file: " + rank);
			return true;
		}
	}

	// Decides whether readSavedGames should set a saved game aside. If a state file exists, the
	// result is true when that file is older than 31 days, or, with Settings.verifyStates on, when
	// the state is finished. Without a state file, the result is true only when the game file
	// itself is stale.
	private boolean needsUpdate(String fileType, String packName, String dirName, int rank) {
		String thisDirName = resolveDir(statesDir, dirName, fileType);
		String path = formatGamePath(thisDirName, "hgs", fileType, packName, rank);
		File stateFile = new File(path);
		if (stateFile.exists()) {
			if (isStale(stateFile))
				return true;
			if (Settings.verifyStates) {
				// Passing release as true also restores a missing state from its backup.
				ByteHolder[] param = readGameFromFile(path, false, true);
				ByteStream stream = new ByteStream(param[0].bytes);
				return isStateFinished(stream, rank);
			}
			return false;
		}
		else {
			String thisDirName2 = resolveDir(gamesDir, dirName, fileType);
			String path2 = formatGamePath(thisDirName2, "hgf", fileType, packName, rank);
			File stateFile2 = new File(path2);
			if (stateFile2.exists()) {
				return isStale(stateFile2);
			}
		}
		return false;
	}

	private boolean isStale(File file) {
		return System.currentTimeMillis() - file.lastModified() > maxFileAgeMillis;
	}

	// Reads the first line of NextGameId.txt. A missing or unparseable file yields 0 and is
	// rewritten with 0. A negative stored value also becomes 0, so the first auto-assigned id is
	// at least 1.
	private int readNextGameId(String dirName) throws IOException {
		int nextId;
		try {
			InputStreamReader stream = new InputStreamReader(new FileInputStream(dirName + "/" + "NextGameId.txt"), "UTF-8");
			BufferedReader reader = new BufferedReader(stream);
			String idStr = reader.readLine();
			reader.close();
			nextId = Integer.parseInt(idStr);
			if (nextId <= 0)
				nextId = 0;
		} catch (Exception e) {
			nextId = 0;
			writeNextGameId(dirName, nextId);
		}
		return nextId;
	}

	// Creates the folder if needed and overwrites the counter with the decimal id.
	private void writeNextGameId(String dirName, int nextId) throws IOException {
		FileHelper.ensureDir(dirName);
		OutputStreamWriter stream = new OutputStreamWriter(
				new FileOutputStream(dirName + "/" + "NextGameId.txt"), "UTF-8");
		stream.write(Integer.toString(nextId));
		stream.close();
	}

	// With async, the write goes through the path's SaveThread: an existing thread gets the data
	// as pending and is woken; otherwise a new thread is registered before it starts, so later
	// calls find it. The synchronous path writes at once with the shared writeBuffer, backing up
	// first when asked.
	public void writeGameStates(String path, ByteHolder[] gameData, boolean async, boolean backUp) throws IOException {
		if (async) {
			SaveThread thread = (SaveThread)saveThreads.get(path);
			if (thread != null) {
				synchronized(thread) {
					thread.pending = gameData;
					thread.notify();
				}
			}
			else {
				thread = new SaveThread(path, gameData, backUp);
				saveThreads.put(path, thread);
				thread.start();
			}
		}
		else {
			if (backUp)
				backupFile(path);
			FileOutputStream stream = new FileOutputStream(path);
			writeBuffer = writeGameFile(stream, gameData, writeBuffer);
			stream.close();
		}
	}

	// Reuses buf while it is large enough. Needing 42 bytes with no buffer gives a 1042-byte
	// array, which later writes of up to 1042 bytes reuse.
	byte[] ensureCapacity(byte[] buf, int len) {
		if (buf == null || buf.length < len) {
			// Add some spare space, to avoid small regrowings
			buf = new byte[len + 1000];
		}
		return buf;
	}

	// Encodes the blob count, then each blob's length and bytes, into buf and flushes them to
	// stream. The size assumes four bytes per encoded int, so blobs of 10 and 20 bytes need 4 + (4
	// + 10) + (4 + 20) = 42. Returns the buffer, possibly grown, for the caller to keep and reuse.
	private byte[] writeGameFile(OutputStream stream, ByteHolder[] gameData, byte[] buf) throws IOException {
		int size = 4;
		for (int i = 0; i < gameData.length; i++)
			size += 4 + gameData[i].bytes.length;

		buf = ensureCapacity(buf, size);

		int len = 0;
		len = GameState.encodeInt(gameData.length, buf, len);
		for (ByteHolder data: gameData) {
			len = GameState.encodeInt(data.bytes.length, buf, len);
			len = GameState.encodeBytes(data.bytes, data.bytes.length, buf, len);
		}

		GameState.flushEncoded(stream, buf, len);

		return buf;
	}

	// Reads one length-prefixed block; images over 600000 bytes are refused with null.
	private byte[] readImageBytes(BinaryResource stream) throws IOException {
		beginRead();
		int len = readVarInt(stream);
		if (len > 600000) {
			System.out.println("Rejecting image read, since size is: " + len + " bytes");
			return null;
		}
		byte[] data = readBlock(len, stream);
		return data;
	}

	// Reads the count-prefixed blob list. A count outside 1 to 6, or a blob length below 1, is
	// treated as corruption and gives null. Without getMeta the last blob is not read, so a file
	// of three blobs yields two. release closes the source afterwards; zip entries pass false so
	// the archive stays open for its next entry.
	private ByteHolder[] readGameFile(BinaryResource file, boolean getMeta, boolean release) throws IOException {
		beginRead();
		int count = readVarInt(file);
		if (count < 1 || count > 6) {
			System.out.println("GameStorageManager.readGameFile(): file is corrupt");
			file.close();
			return null;
		}

		if (!getMeta)
			count--;
		ByteHolder[] gameData = new ByteHolder[count];
		for (int i = 0; i < count; i++) {
			int len = readVarInt(file);
			if (len < 1) {
				System.out.println("GameStorageManager.readGameFile(): file is corrupt");
				file.close();
				return null;
			}
			gameData[i] = new ByteHolder(readBlock(len, file));
		}
		if (release)
			file.close();
		return gameData;
	}

	// Builds one TrialStats per pack group from the state files in the states folder. A name is
	// taken only if it starts with the character '0' plus the language's category (category 2
	// gives '2'), is 11 characters long and ends in .hgs, which fits seven-digit ids. Each parsed
	// id of at least 1000000 goes to addGameProgress.
	public TrialStats[] readGameStates(String fileType, String packName) {
		AppSettings settings = Settings.getSettings(packName);
		final char prefix = (char)('0' + ItemCatalog.categoryOf(settings.language));
		String thisDirName = resolveDir(statesDir, null, fileType);

		if (thisDirName == null)
			return new TrialStats[0];

		HashMap packs = new HashMap();
		ArrayList<TrialStats> packList = new ArrayList();
		File stateDir = new File(thisDirName);
		String[] stateFiles = stateDir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				if (filename.charAt(0) != prefix || filename.length() != 11) return false;
				return filename.endsWith(".hgs");
			}
		});

		if (!recoveryDone) {
			// Recover from backup files, where original was deleted.
			final char prefix2 = prefix;
			String[] bakFiles = stateDir.list(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.charAt(0) == prefix2 && filename.length() == 14 && filename.endsWith(".bak");
				}
			});
			// When any backup was renamed, the folder is listed again. This second listing checks
			// the prefix and extension but not the length; names whose id does not parse are
			// skipped below.
			if (recoverBackups(thisDirName, stateFiles, bakFiles)) {
				final char prefix3 = prefix;
				stateFiles = stateDir.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return filename.charAt(0) != prefix3? false: filename.endsWith(".hgs");
					}
				});
			}
			recoveryDone = true;
		}

		if (stateFiles == null || stateFiles.length <= 0)
			return new TrialStats[0];

		ItemCatalog catalog = ItemCatalog.getCatalog(packName);
		for (String name : stateFiles) {
			int id = -1;
			try {
				// The id is the part before the first dot; a parse failure leaves it at -1, which
				// the test below skips.
				id = Integer.parseInt(name.substring(0, name.indexOf('.')));
			} catch (NumberFormatException e) {}
			if (id >= 1000000)
				addGameProgress(fileType, packName, null, catalog, id, packs, packList);
		}

		TrialStats[] packList2 = packList.toArray(new TrialStats[0]);
		if (CharTypes.usesRatio(settings.language)) {
			// Convert from cumulative ratio sum, to actual ratio
			for (TrialStats stats: packList2) {
				Bonus pack = catalog.getItemByKey(stats.getId());
				double totalWeight = stats.getTotalWeight();
				// Each pack's summed weight is divided by its game count, so a sum of 4.5 over 10
				// games gives 0.45.
				stats.setTotalWeight(totalWeight / pack.getGameCount());
			}
		}
		return packList2;
	}

	// Finds the pack that owns rank, then its group id. The first rank of a group creates the
	// TrialStats, stored by group id and appended to packList, so the list keeps first-seen order.
	// What is collected depends on the language's character type: raw game and state data with
	// times, per-game entries with state times, or a weighted progress sample.
	private void addGameProgress(String fileType, String packName, String dirName, ItemCatalog catalog, int rank, HashMap packs, ArrayList<TrialStats> packList) {
		Bonus pack = catalog.getItemByKey(rank);
		if (pack != null) {
			int packId = pack.getGroupId(rank);
			TrialStats stats = (TrialStats)packs.get(packId);
			if (stats == null) {
				stats = new TrialStats(packId, pack.getGameId(), pack.getGameCount());
				packs.put(packId, stats);
				packList.add(stats);
			}

			AppSettings settings = Settings.getSettings(packName);
			if (CharTypes.hasStateFiles(settings.language)) {
				if (!pack.isBuiltIn()) {
					// The game file is looked for in the resolved games folder first, then in the
					// Games child folder of the games root.
					ByteHolder[] param = resolveGameFiles(gamesDir, "hgf", fileType, packName, dirName, rank, false, false);
					if (param != null) {
						stats.setDataA(param[0].bytes);
					}
					else {
						String gamesDirName = gamesDir.getChildPath("Games");
						if (gamesDirName != null) {
							param = readGameFilesAt(gamesDirName + "/" + fileType, "hgf", fileType, packName, rank, false);
							if (param != null)
								stats.setDataA(param[0].bytes);
						}
					}
				}
				ByteHolder[] param = resolveGameFiles(statesDir, "hgs", fileType, packName, dirName, rank, false, false);
				if (param != null) {
					stats.setDataB(param[0].bytes);
					stats.setEndTime(getFileTime(statesDir, fileType, packName, dirName, rank));
				}

				applyFileTimes(stats, pack, fileType, settings);
			}
			else if (CharTypes.usesNumericNames(settings.language)) {
				ByteHolder[] param = resolveGameFiles(statesDir, "hgs", fileType, packName, dirName, rank, false, false);
				if (param != null) {
					long timeStamp = getFileTime(statesDir, fileType, packName, dirName, rank);
					stats.addEntry(param[0].bytes, rank, timeStamp);
				}
				// File times are applied only while no end time has been recorded.
				if (stats.getEndTime() == 0) {
					applyFileTimes(stats, pack, fileType, settings);
				}
			}
			else {
				Amount progress = computeProgress(fileType, packName, dirName, rank, pack);
				stats.addSample(progress, pack.getRating(rank));
			}
		}
	}

	// Tries the Games child folder first and falls back to the games root; the first existing pack
	// file or folder supplies the time.
	private void applyFileTimes(TrialStats stats, Bonus pack, String fileType, AppSettings settings) {
		if (!applyFileTime(stats, pack, fileType, gamesDir.getChildPath("Games"), settings))
			applyFileTime(stats, pack, fileType, gamesDir.getRootPath(), settings);
	}

	// Looks under rootDir/fileType for the pack's data, named by the stats id for numeric-name
	// languages and by pack id otherwise. If it exists, its modification time goes to setLevelOnce
	// and the result is true.
	private boolean applyFileTime(TrialStats stats, Bonus pack, String fileType, String rootDir,
			AppSettings settings) {
		if (rootDir != null) {
			String path;
			if (CharTypes.usesNumericNames(settings.language))
				path = rootDir + "/" + fileType + "/" + FileHelper.formatFileId(stats.getId(), -1);
			else
				path = rootDir + "/" + fileType + "/" + pack.getPackId();
			File dataFile = new File(path);
			if (dataFile.exists()) {
				stats.setLevelOnce(dataFile.lastModified());
				return true;
			}
		}
		return false;
	}

	// Returns the state file's modification time, which File.lastModified gives as 0 when the file
	// is missing.
	private long getFileTime(StorageRoot rootDir, String fileType, String packName, String dirName, int rank) {
		String thisDirName = resolveDir(rootDir, dirName, fileType);
		String path = formatGamePath(thisDirName, "hgs", fileType, packName, rank);
		File stateFile = new File(path);
		return stateFile.lastModified();
	}

	// Reads the found count from the state, plus a status string that is F when finished and
	// otherwise the number of items to find. The weight is found divided by that total, so 3 of 12
	// found gives 0.25. A finished state uses found as the total, and a missing state gives an
	// empty Amount.
	private Amount computeProgress(String fileType, String packName, String dirName, int rank, Bonus pack) {
		ByteHolder[] param = resolveGameFiles(statesDir, "hgs", fileType, packName, dirName, rank, false, false);
		Amount progress = new Amount();
		if (param == null)
			return progress;
		int points = 0;
		ByteStream stream = new ByteStream(param[0].bytes);
		stream.readInt();
		stream.readLong();
		stream.readInt();
		// The fourth header field is the enabled flag, and the next int is the number of items
		// found.
		progress.enabled = stream.readBoolean();
		int found = stream.readInt();
		stream.readInt();
		stream.readInt();
		String result = stream.readString();
		boolean complete = false;
		if (result != null) {
			if (result.equals("F")) {
				points = found;
				complete = true;
			}
			else {
				try {
					points = Integer.parseInt(result);
				} catch (NumberFormatException e) {}
			}
		}
		stream.readInt();
		pack.setItemsFound(stream.readInt());
		if (points == 0) {
			// The state does not hold the number of items to find, so take it from the game file
			RankedEntry data = findGameInZip(fileType, packName, dirName, rank, pack.getGameId(), false, false);
			points = countItemsToFind(data);
			// With no total in either place, the game counts as fully done, weight 1.0.
			if (points == 0) {
				progress.weight = 1.0;
				return progress;
			}
		}
		// An unfinished state whose found count already equals the total is capped at 0.99, so
		// only a finished game reaches 1.0.
		if (!complete && found == points) {
			progress.weight = 0.99;
			return progress;
		}
		progress.weight = (double)found * 1.0 / (double)points;
		return progress;
	}

	// Skips a fixed sequence of fields in the game's first blob and reads the next int as the item
	// count. Any failure, including a game whose blobs were not loaded, is logged and yields 0.
	private int countItemsToFind(RankedEntry data) {
		int itemCount = 0;
		try {
			ByteStream stream = new ByteStream(data.primaryBlobs[0].bytes);
			stream.readInt();
			stream.readString();
			stream.readInt();
			stream.readString();
			stream.readString();
			stream.readInt();
			stream.readInt();
			stream.readByte();
			stream.readByte();
			stream.readByte();
			stream.readByte();
			stream.readByte();
			stream.readByte();
			stream.readString();
			stream.readBoolean();
			stream.readByte();
			stream.readString();
			stream.readInt();
			stream.readInt();
			stream.readInt();
			stream.readString();
			stream.readString();
			stream.readInt();
			stream.readInt();
			stream.readLong();
			stream.readInt();
			itemCount = stream.readInt();
		} catch (Exception e) {
			System.out.printf("Failed to extract ItemsToFind for gameId = %d\n", data.rank);
		}
		return itemCount;
	}

	// Lists the games of pack rank from its zip, with saved states attached; returns null when the
	// folder cannot be resolved.
	public ArrayList readGameList(String fileType, String packName, String dirName, int rank) {
		String thisDirName = resolveDir(gamesDir, dirName, fileType);
		if (thisDirName != null) {
			return readPackGames(fileType, packName, dirName, thisDirName, rank, false, true);
		}
		return null;
	}

	// Reads the game entries of a pack zip in order, up to the pack's game count. Each entry name
	// is a numeric game id before the first dot, and entries are read with release false so the
	// zip stays open. position records each game's order in the pack. The result is null unless
	// the zip holds exactly getGameCount games.
	public ArrayList readPackGames(String fileType, String packName, String dirName, String  thisDirName, int rank, boolean custom, boolean getSave) {
		try {
			ArrayList games = new ArrayList();
			AdaptiveSource stream = openPackZip(fileType, packName, thisDirName, rank, rank);
			if (stream == null) {
				System.out.println("Cannot open pack file: " + FileHelper.formatFileId(rank, -1));
				return null;
			}

			PackEntry entry;
			int position = 0;
			ItemCatalog catalog = ItemCatalog.getCatalog(packName);
			Bonus pack = catalog.getItemById(rank);
			while ((entry = stream.nextEntry()) != null) {
				if (pack.getGameCount() == games.size())
					break;
				String path = entry.getName();
				String name = path.substring(0, path.indexOf('.'));
				int gameId = Integer.parseInt(name);
				// custom is passed as getMeta, so the last blob of each game is read only for
				// custom lists.
				ByteHolder[] param = readGameFile(entry, custom, false);
				ByteHolder[] param2 = getSave? resolveGameFiles(statesDir, "hgs", fileType, packName, dirName, gameId, custom, false): null;
				games.add(new RankedEntry(gameId, rank, pack.getPackCode(), position++, param, param2, false));
			}
			stream.close();

			if (pack == null) {
				System.out.printf("Cannot find pack %d in the pack list\n", rank);
				return null;
			}
			if (pack.getGameCount() != games.size()) {
				System.out.printf("Pack %d expects %d games, but zip contains %d games\n", rank, pack.getGameCount(), games.size());
				return null;
			}

			return games;
		} catch (Exception e) {
			System.out.println("Cannot open pack file: " + FileHelper.formatFileId(rank, -1) + " with error " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	// Lists the game files in the resolved games folder as RankedEntry objects in their natural
	// sort order. Names are id.hgf or id_XY.hgf, where the two characters after the underscore
	// name the game's pack. A name with a negative id is deleted. A game whose id is not in
	// keepIds, and for which needsUpdate returns true, is moved into Archive instead of being
	// listed.
	public ArrayList readSavedGames(String fileType, String packName, String dirName, ArrayList keepIds) {
		String thisDirName = resolveDir(gamesDir, dirName, fileType);
		if (thisDirName != null) {
			File dir = new File(thisDirName);
			if (dir.exists() && dir.isDirectory()) {
				ArrayList games = new ArrayList();
				String[] names = dir.list();
				if (names != null) {
					for (String name: names) {
						if (!name.endsWith(".hgf"))
							continue;
						int sep = name.indexOf('_');
						String idStr;
						String gamePack;
						if (sep > 0) {
							idStr = name.substring(0, sep);
							gamePack = name.substring(sep + 1, sep + 3);
						}
						else {
							idStr = name.substring(0, name.indexOf('.'));
							gamePack = fileType;
						}
						try {
							int id = Integer.parseInt(idStr);
							if (id >= 0) {
								// keepIds is tested with an autoboxed Integer, so it must hold
								// Integer ids.
								if (!keepIds.contains(id) && needsUpdate(fileType, gamePack, dirName, id))
									unarchiveGame(fileType, gamePack, dirName, id);
								else
									games.add(new RankedEntry(id, gamePack, id));
							}
							else
								new File(thisDirName + "/" + name).delete();
						} catch (NumberFormatException e) {}
					}
					Collections.sort(games);
					return games;
				}
			}
		}
		return null;
	}

	// Loads every game file in the folder, or in its Archive subfolder, whose name ends in
	// packName.hgf, or any .hgf when packName is null. Each game is loaded without its last blob.
	// Returns null when the folder is missing or has no matches.
	public ArrayList readCustomGames(String fileType, final String packName, String dirName, boolean archived) {
		String thisDirName = resolveDir(gamesDir, dirName, fileType);
		if (archived)
			thisDirName += "/Archive";
		if (thisDirName != null) {
			File dir = new File(thisDirName);
			if (dir.exists()) {
				String[] names = dir.list(new FilenameFilter() {
					public boolean accept(File folder, String filename) {
						if (packName == null)
							return filename.endsWith(".hgf");
						return filename.endsWith(packName + ".hgf");
					}
				});
				if (names != null && names.length > 0) {
					ArrayList games = new ArrayList();
					for (String name: names) {
						int sep = name.indexOf('_');
						String idStr;
						String gamePack;
						if (sep > 0) {
							idStr = name.substring(0, sep);
							gamePack = name.substring(sep + 1, sep + 3);
						}
						else {
							idStr = name.substring(0, name.indexOf('.'));
							gamePack = fileType;
						}
						try {
							games.add(loadGame(fileType, gamePack, dirName, Integer.parseInt(idStr), false, archived));
						} catch (NumberFormatException e) {}
					}
					return games;
				}
			}
		}
		return null;
	}

	// Source 0 means a locally saved game: mode 1 first moves its files out of Archive, and mode 2
	// reads them from Archive. A nonzero source is a pack id: QZ packs read an extracted pack
	// folder, and other packs search the pack zip, both with the saved state and all blobs.
	public RankedEntry loadGame(String fileType, String packName, String dirName, int rank, int source, int mode) {
		if (source == 0) {
			if (mode == 1)
				archiveGameLegacy(fileType, packName, dirName, rank);
			return loadGame(fileType, packName, dirName, rank, true, mode == 2);
		}
		else {
			ItemCatalog catalog = ItemCatalog.getCatalog(packName);
			Bonus pack = catalog.getItemById(source);
			if (packName.equals("QZ"))
				return loadPackGame(fileType, packName, dirName, pack, rank);
			else
				return findGameInZip(fileType, packName, dirName, rank, source, true, true);
		}
	}

	// With EmbeddedConfig enabled, both files come from its fixed games path with no pack name in
	// the file name; otherwise they come from the games and states folders.
	private RankedEntry loadGame(String fileType, String packName, String dirName, int rank, boolean getMeta, boolean archived) {
		ByteHolder[] param;
		ByteHolder[] saveParam;
		if (EmbeddedConfig.enabled) {
			param = readGameFilesAt(EmbeddedConfig.gamesPath, "hgf", fileType, null, rank, getMeta);
			saveParam = readGameFilesAt(EmbeddedConfig.gamesPath, "hgs", fileType, null, rank, getMeta);
		}
		else {
			param = resolveGameFiles(gamesDir, "hgf", fileType, packName, dirName, rank, getMeta, archived);
			saveParam = resolveGameFiles(statesDir, "hgs", fileType, packName, dirName, rank, getMeta, archived);
		}
		return new RankedEntry(rank, 0, packName, 0, param, saveParam, archived);
	}

	// Fills in blobs not yet loaded. Local games (variant 0) get their game file and state from
	// disk unless archived. UC games with no blobs are read from the pack zip whose id is the
	// variant. Other entries are left alone.
	public void fillGameData(String fileType, ArrayList games) {
		for (RankedEntry data: (ArrayList<RankedEntry>)games) {
			if (data.variant == 0) {
				if (!data.archived) {
					ByteHolder[] blobs = data.primaryBlobs;
					if (blobs == null || blobs[0].bytes == null)
						data.primaryBlobs = resolveGameFiles(gamesDir, "hgf", fileType, data.name, null, data.rank, false, false);
					ByteHolder[] states = data.secondaryBlobs;
					if (states == null || states[0].bytes == null)
						data.secondaryBlobs = resolveGameFiles(statesDir, "hgs", fileType, data.name, null, data.rank, false, false);
				}
				continue;
			}
			if (data.name.equals("UC") && data.primaryBlobs == null) {
				RankedEntry loaded = findGameInZip(fileType, data.name, null, data.rank, data.variant, true, false);
				data.primaryBlobs = loaded.primaryBlobs;
				data.secondaryBlobs = loaded.secondaryBlobs;
			}
		}
	}

	// Reads one game of an extracted pack. The file is the rank padded to seven digits inside a
	// folder named by the pack id, so rank 42 gives 0000042.hgf. Built-in packs read it from the
	// bundled packs resources. Others read from gamesRoot/fileType/packId, or from the Games child
	// folder when that folder is missing. Every failure returns an entry with rating -1 and no
	// blobs instead of null.
	private RankedEntry loadPackGame(String fileType, String packName, String dirName, Bonus pack, int rank) {
		int packId = pack.getGameId();
		try {
			String folderName = Integer.toString(pack.getPackId());
			String fileName = String.format(Locale.US, "%07d.hgf", rank);
			BinaryResource stream;
			if (pack.isBuiltIn()) {
				AppSettings settings = Settings.getSettings(packName);
				stream = GameSettings.instance.openResource(folderName + "/" + fileName, "packs", settings.language);
			}
			else {
				String thisDirName = gamesDir.getRootPath() + "/" + fileType + "/" + folderName;
				File dir = new File(thisDirName);
				String path = thisDirName + "/" + fileName;
				if (dir.exists()) {
					stream = GameSettings.instance.openFile(path);
				}
				else {
					thisDirName = gamesDir.getChildPath("Games");
					if (thisDirName == null) {
						System.out.println("ERROR: Cannot find pack file: " + path);
						return new RankedEntry(rank, packId, packName, -1, null, null, false);
					}
					path = thisDirName + "/" + fileType + "/" + folderName + "/" + fileName;
					stream = GameSettings.instance.openFile(path);
				}
				if (stream == null) {
					System.out.println("ERROR: Cannot find pack file: " + path);
					return new RankedEntry(rank, packId, packName, -1, null, null, false);
				}
			}
			if (stream != null) {
				ByteHolder[] gameData = readGameFile(stream, true, true);
				ByteHolder[] gameState = resolveGameFiles(statesDir, "hgs", fileType, packName, dirName, rank, true, false);
				return new RankedEntry(rank, packId, packName, pack.getRating(rank), gameData, gameState, false);
			}
			return new RankedEntry(rank, packId, packName, -1, null, null, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new RankedEntry(rank, packId, packName, -1, null, null, false);
	}

	// For a state file with a live save thread, the thread's in-memory data is the newest: first
	// pending, which is not yet written, then lastWritten. Game files, and paths with no thread,
	// go straight to disk.
	private ByteHolder[] readCachedGame(String path, boolean getMeta, boolean state) {
		SaveThread thread = state? (SaveThread)saveThreads.get(path): null;
		if (thread != null) {
			synchronized(thread) {
				if (thread.pending != null)
					return thread.pending;
				if (thread.lastWritten != null)
					return thread.lastWritten;

				// Read the file while holding the lock, so the save thread cannot write it meanwhile
				return readGameFromFile(path, getMeta, state);
			}
		}
		else
			return readGameFromFile(path, getMeta, state);
	}

	// When release is set and the file is missing but path.bak exists, the backup is renamed back
	// first. An unreadable or corrupt file is logged and gives null.
	private ByteHolder[] readGameFromFile(String path, boolean getMeta, boolean release) {
		File dataFile = new File(path);
		if (release && !dataFile.exists()) {
			// Recover if the save file does not exist, but the backup file does.
			String backupFilename = path + ".bak";
			File backupFile = new File(backupFilename);
			if (backupFile.exists()) {
				System.out.printf("GameStorageManager: Recovering %s from backup file\n", path);
				backupFile.renameTo(dataFile);
			}
		}
		if (dataFile.exists()) {
			BinaryResource nameStream = GameSettings.instance.openFile(path);
			if (nameStream == null)
				return null;
			try {
				return readGameFile(nameStream, getMeta, true);
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("GameStorageManger.readGameFromFile() Corrupt File: " + path);
			}
		}
		return null;
	}

	// Scans the pack zip for the entry named gameId.hgf and returns it with its rating and, if
	// getSave is set, its saved state. The folder is chosen as in downloadPack. Any failure,
	// including no zip or no matching entry, returns an entry with rating -1 and no blobs.
	private RankedEntry findGameInZip(String fileType, String packName, String dirName, int gameId, int packId, boolean getSave, boolean getMeta) {
		try {
			AppSettings settings = Settings.getSettings(fileType);
			String thisDirName = null;
			if (settings.hasLocalPacks && PackRules.isSpecialPack(packName)) {
				thisDirName = gamesDir.getChildPath("Games");
				if (thisDirName != null)
					thisDirName += "/" + fileType;
			}
			if (thisDirName == null)
				thisDirName = resolveDir(gamesDir, dirName, fileType);
			if (thisDirName != null) {
				AdaptiveSource stream = openPackZip(fileType, packName, thisDirName, packId, gameId);
				PackEntry entry;
				while ((entry = stream.nextEntry()) != null) {
					String path = entry.getName();
					if (!path.endsWith(".hgf") || Integer.parseInt(path.substring(0, path.indexOf('.'))) != gameId)
						continue;
					ByteHolder[] param = readGameFile(entry, getMeta, false);
					ByteHolder[] param2 = getSave? resolveGameFiles(statesDir, "hgs", fileType, packName, dirName, gameId, getMeta, false): null;
					stream.close();
					Bonus pack = ItemCatalog.getCatalog(packName).getItemById(packId);
					return new RankedEntry(gameId, packId, packName, pack.getRating(gameId), param, param2, false);
				}
				stream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new RankedEntry(gameId, packId, packName, -1, null, null, false);
	}

	// Packs that hold an archive for gameId are read from the bundled zip through openZipEntry,
	// named by the pack id plus the pack's substitution code. Language packs, and packs whose code
	// is 1, use -1 instead. Otherwise the downloaded zip dirName/formatted packId is opened; an
	// unknown pack is logged and also takes this path.
	private AdaptiveSource openPackZip(String fileType, String packName, String dirName, int packId, int gameId) {

		Bonus pack = ItemCatalog.getCatalog(packName).getItemById(packId);
		if (pack == null)
			System.out.printf("Pack %s not in the pack list\n", packId);

		int substCode = -1;
		if (pack != null && pack.hasArchive(gameId)) {
			if (!(pack instanceof LanguagePack)) {
				int code = pack.getSubstCode();
				if (code != 1)
					substCode = code;
			}
			return GameSettings.instance.openZipEntry(packName, FileHelper.formatFileId(packId, substCode), gameId);
		}
		else {
			String zipFilename = dirName + "/" + FileHelper.formatFileId(packId, -1);
			File zipFile = new File(zipFilename);
			return GameSettings.instance.openZip(zipFile);
		}
	}

	// Advances zip to the entry called name and returns it still open for reading; when the
	// entries run out, it closes zip and returns null.
	private BinaryResource findZipEntry(AdaptiveSource zip, String name) {
		PackEntry entry;
		do {
			entry = zip.nextEntry();
			if (entry == null) {
				zip.close();
				return null;
			}
		} while (!entry.getName().equals(name));
		return entry;
	}

	// Returns the image bytes as a byte array, or null. The source depends on whether the pack has
	// an archive for gameId and whether it is a Book. It can be a bundled zip entry, a bundled
	// resource file, a downloaded zip in the games root or its Games child, or an extracted pack
	// folder in either place. The zip, when one was opened, is closed on every path.
	public Object loadPackImage(String fileType, String packName, int packId, int gameId, String imageName) {
		AdaptiveSource zip = null;
		try {
			ItemCatalog catalog = ItemCatalog.getCatalogFor(packId);
			Bonus pack = catalog.getItemById(packId);
			boolean isBook = pack instanceof Book;
			String folderName = Integer.toString(pack.getPackId());
			String imagePath = folderName + "/" + imageName;
			BinaryResource stream;
			if (pack.hasArchive(gameId)) {
				if (isBook) {
					zip = GameSettings.instance.openZipEntry(catalog.getName(), FileHelper.formatFileId(packId, -1), gameId);
					stream = findZipEntry(zip, imageName);
				}
				else {
					AppSettings settings = Settings.getSettings(catalog.getName());
					stream = GameSettings.instance.openResource(imagePath, "packs", settings.language);
				}
			}
			else if (isBook) {
				String path = gamesDir.getRootPath() + "/" + fileType + "/" + FileHelper.formatFileId(packId, -1);
				File file = new File(path);
				if (!file.exists()) {
					path = gamesDir.getChildPath("Games") + "/" + fileType + "/" + FileHelper.formatFileId(packId, -1);
					file = new File(path);
					if (!file.exists())
						return null;
				}
				zip = GameSettings.instance.openZip(file);
				stream = findZipEntry(zip, imageName);
			}
			else {
				String thisDirName = gamesDir.getRootPath() + "/" + fileType + "/" + folderName;
				if (new File(thisDirName).exists())
					stream = GameSettings.instance.openFile(thisDirName + "/" + imageName);
				else {
					String gamesDirName = gamesDir.getChildPath("Games");
					if (gamesDirName == null) {
						System.out.println("ERROR: Cannot open pack: " + thisDirName + "/" + imageName);
						return null;
					}
					stream = GameSettings.instance.openFile(gamesDirName + "/" + fileType + "/" + imagePath);
				}
			}
			if (stream != null) {
				byte[] data = readImageBytes(stream);
				if (zip != null)
					zip.close();
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (zip != null)
			zip.close();
		return null;
	}

	// Builds rootPath, then an optional sub folder, then fileType, creating each level. On App
	// Engine the sub folder is a fixed dev folder in dev mode and otherwise dirName, and a null
	// dirName yields null. On other platforms dirName is ignored, so root r, dirName u1 and file
	// type AB give r/u1/AB on App Engine and r/AB elsewhere. Also null when the root has no path.
	private String resolveDir(StorageRoot rootDir, String dirName, String fileType) {
		String thisDirName = rootDir.getRootPath();
		if (thisDirName == null)
			return null;
		if (AppHost.instance.getPlatform() == Platform.APP_ENGINE) {
			if (Settings.devMode)
				thisDirName += "/" + "9999999";
			else if (dirName != null)
				thisDirName += "/" + dirName;
			else
				return null;
		}
		FileHelper.ensureDir(thisDirName);
		thisDirName += "/" + fileType;
		FileHelper.ensureDir(thisDirName);
		return thisDirName;
	}

	// Reads the pack list from bundled resources.
	public ArrayList getPackList(String fileType, String packName) {
		return readPackList(fileType, packName, null);
	}

	// Returns the catalog's items once loaded, so each catalog's file is parsed only once. Returns
	// an empty list when the file type uses no packs, and null on a read error. The list file is
	// name_packName.csv, where name comes from the pack_list option or defaults to pack_list. A
	// generic list is read alongside when the pack settings ask for one. With listPath set, both
	// files come from that path's folder instead of resources.
	private ArrayList readPackList(String fileType, String packName, String listPath) {
		String listName = null;
		AppSettings settings = Settings.getSettings(fileType);
		AppSettings packSettings = Settings.getSettings(packName);
		if (!settings.usesPacks)
			return new ArrayList();
		ItemCatalog catalog = ItemCatalog.getCatalog(packName);
		if (catalog.getItems() != null && catalog.getItems().size() > 0)
			return catalog.getItems();
		BinaryResource genericFile = null;
		BinaryResource file = null;
		try {
			LineReader genericReader = null;
			if (packSettings.hasGenericPackList) {
				String genericName = "generic_pack_list_" + packName + ".csv";
				if (listPath == null)
					genericFile = GameSettings.instance.openResource(genericName, "csv", packSettings.language);
				else
					genericFile = GameSettings.instance.openFile(listPath.substring(0, listPath.lastIndexOf('/') + 1) + genericName);
				genericReader = GameSettings.instance.openLineReader(genericFile, "UTF-8");
			}
			String customName = (String)Settings.options.get("pack_list");
			listName = customName != null? customName: "pack_list";
			if (listPath == null)
				file = GameSettings.instance.openResource(listName + "_" + packName + ".csv", "csv", packSettings.language);
			else
				file = GameSettings.instance.openFile(listPath);
			ArrayList list = catalog.loadItems(GameSettings.instance.openLineReader(file, "UTF-8"), genericReader, settings, packSettings);
			file.close();
			if (genericFile != null)
				genericFile.close();
			return list;
		} catch (Exception e) {
			System.out.println("GameStorageManager: Failed to read in pack list file: " + listName);
			e.printStackTrace();
			if (file != null)
				file.close();
			if (genericFile != null)
				genericFile.close();
			return null;
		}
	}

	// Reads tab-separated rows of name, x, y, width, height and an optional style from the theme's
	// bounds.csv. The first line is a header, and reading stops at the end or at a blank line. An
	// IOException keeps the rows parsed so far.
	public ArrayList getBounds(String theme) {
		BinaryResource file = GameSettings.instance.openResource("bounds.csv", "drawables/hangman/" + theme, 0);
		ArrayList list = new ArrayList();
		try {
			LineReader reader = GameSettings.instance.openLineReader(file, "UTF-8");
			reader.readLine();
			String line;
			while ((line = reader.readLine()) != null && line.length() != 0) {
				String[] tokens = line.split("\t");
				ThemeBounds bounds = new ThemeBounds();
				bounds.name = tokens[0];
				bounds.x = Integer.valueOf(tokens[1]);
				bounds.y = Integer.valueOf(tokens[2]);
				bounds.width = Integer.valueOf(tokens[3]);
				bounds.height = Integer.valueOf(tokens[4]);
				if (tokens.length >= 6)
					bounds.style = ThemeBounds.parseStyle(tokens[5]);
				list.add(bounds);
			}
		} catch (IOException e) {
			System.out.println("GameStorageManager.getBounds(): Failed to read bounds file for theme " + theme);
		}
		return list;
	}

	// The header's columns from index 2 on are searched for listName, and that column gives each
	// row's count, with column 3 used when it is absent; column 0 is the id. With a header of id,
	// x, easy, hard and listName hard, counts come from column 3. Any error gives null.
	public ArrayList readChallenges(String appName, String listName) {
		BinaryResource file = GameSettings.instance.openResource(appName + "/" + "num_challenges_" + appName + ".csv", "csv", -1);
		try {
			LineReader reader = GameSettings.instance.openLineReader(file, "UTF-8");

			String[] tokens = reader.readLine().split("\t");
			int slot = -1;
			for (int i = 2; i < tokens.length; i++)
				if (tokens[i].equals(listName)) {
					slot = i;
					break;
				}
			if (slot == -1)
				slot = 3;
			ArrayList list = new ArrayList();
			String line;
			while ((line = reader.readLine()) != null) {
				tokens = line.split("\t");
				ChallengeEntry entry = new ChallengeEntry();
				list.add(entry);
				entry.id = Integer.parseInt(tokens[0]);
				entry.count = Integer.parseInt(tokens[slot]);
			}
			file.close();

			return list;
		} catch (Exception e) {
			System.out.println("GameStorageManager: Failed to read in num_challenges file for app: " + appName);
			e.printStackTrace();
			if (file != null)
				file.close();
			return null;
		}
	}

	// Keys sit in the even header columns (0, 2, ...). The second line gives a first name per key
	// with no count. Later lines give name and count pairs and skip empty name cells. Returns a
	// map from key to a list of NamedCount, or null on any error.
	public HashMap readSeriesNames(String fileType, String packName) {
		BinaryResource file = null;
		try {
			file = GameSettings.instance.openResource("SeriesNames/sn_" + packName + ".csv", "csv", -1);
			LineReader reader = GameSettings.instance.openLineReader(file, "UTF-8");
			String[] keys = reader.readLine().split("\t");
			HashMap map = new HashMap();
			for (int i = 0; i < keys.length; i += 2)
				map.put(keys[i], new ArrayList());
			String[] tokens = reader.readLine().split("\t");
			for (int i = 0; i < tokens.length; i += 2)
				((ArrayList)map.get(keys[i])).add(new NamedCount(tokens[i]));
			String line;
			while ((line = reader.readLine()) != null) {
				tokens = line.split("\t");
				for (int i = 0; i < tokens.length; i += 2) {
					if (tokens[i].length() > 0) {
						ArrayList list = (ArrayList)map.get(keys[i]);
						NamedCount entry = new NamedCount(tokens[i]);
						entry.count = Integer.parseInt(tokens[i + 1]);
						list.add(entry);
					}
				}
			}
			file.close();
			return map;
		} catch (Exception e) {
			System.out.println("GameStorageManager: Failed to read in seriesName file");
			e.printStackTrace();
			if (file != null)
				file.close();
			return null;
		}
	}

	// Clears the loaded state of every downloaded pack, then marks the packs found on disk: in the
	// resolved folder, and for special file types and AA also in the Games child folder.
	public void scanPackSizes(String fileType, String packName) {
		String dirName = resolveDir(gamesDir, null, fileType);
		ItemCatalog packList = ItemCatalog.getCatalog(packName);
		if (packList == null || packList.getItems() == null)
			return;
		for (Bonus pack: (ArrayList<Bonus>)packList.getItems()) {
			if (!pack.isBuiltIn())
				pack.resetAll();
		}
		scanPackFiles(dirName, fileType, packName);
		if (PackRules.isSpecialPack(fileType) || fileType.equals("AA")) {
			dirName = gamesDir.getChildPath("Games");
			if (dirName != null) {
				dirName += "/" + fileType;
				scanPackFiles(dirName, fileType, packName);
			}
		}
	}

	// Looks at .zip files and at names shorter than 5 characters, which are taken as pack folders.
	// A folder named by a pack id marks that pack loaded only if its first game file, id/gameId as
	// seven digits.hgf, exists. A zip name is parsed as an id from its second character up to the
	// last dot. UC ids just mark the pack loaded; other ids split into a pack id and a language.
	private void scanPackFiles(String dirName, String fileType, String packName) {
		File folder = new File(dirName);
		if (folder.exists()) {
			File[] files = folder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".zip")? true: name.length() < 5;
				}
			});
			if (files != null) {
				ItemCatalog catalog = ItemCatalog.getCatalog(packName);
				for (File file: files) {
					String name = file.getName();
					if (name.length() < 5) {
						try {
							int id = Integer.parseInt(name);
							for (Bonus pack: (ArrayList<Bonus>)catalog.getItems()) {
								if (pack.getPackId() == id) {
									String path = String.format(Locale.US, "%s/%s/%07d.hgf", dirName, name, pack.getGameId());
									if (new File(path).exists())
										pack.setLoaded(true);
									break;
								}
							}
						} catch (NumberFormatException e) {}
					}
					else {
						int dash = name.lastIndexOf('.');
						try {
							int id = Integer.parseInt(name.substring(1, dash));
							if (ItemCatalog.getCodePrefix(id).equals("UC")) {
								Bonus pack = catalog.getItemById(id);
								if (pack != null)
									pack.setLoaded(true);
								continue;
							}
							// The last two decimal digits are the language and the rest is the
							// pack, so id 123405 gives language 5 and pack 123400.
							int language = id % 100;
							Bonus pack = catalog.getItemById(id / 100 * 100);
							if (pack == null)
								continue;
							Book book = (Book)pack;
							// Size in whole kilobytes, so 153600 bytes gives 150.
							int sizeK = (int)(file.length() / 1024d);
							if (book.isTimedMode()) {
								// In timed mode the target is the entry for the file's language,
								// or the English entry for English ids. The book counts as loaded
								// only when that entry is the current one; otherwise the entry is
								// flagged. The size is stored on the target either way.
								LocaleProfile progress = book.getCurrentItem();
								LocaleProfile target = LanguageRegistry.isEnglishId(language)? book.getEntryForLanguage("en", 1): book.getEntryForLanguage(LanguageRegistry.codeForId(language), 0);
								if (progress == target)
									book.setLoaded(true);
								else
									target.flagged = true;
								target.spare = sizeK;
								System.out.printf("Pack %s is size %dK\n", name, sizeK);
							}
							else {
								// Outside timed mode, the zip always marks the book loaded and
								// records the size on its current entry.
								book.setLoaded(true);
								book.getCurrentItem().spare = sizeK;
							}
						} catch (NumberFormatException e) {}
					}
				}
			}
		}
	}
}
