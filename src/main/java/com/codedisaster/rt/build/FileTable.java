/*
 * Tracks per-file modification state between builds, keyed by path strings relative to the project
 * root. read loads entries saved by write. check compares a file's current timestamp and XXHash
 * with its entry as a FileValidator directs and records the result. rehash refreshes an entry
 * after its file was regenerated. Loaded entries start LAST_SEEN and are compared at most once per
 * run; later checks return the stored state.
 */
package com.codedisaster.rt.build;

import com.codedisaster.rt.lib.algorithm.XXHash;
import com.codedisaster.rt.lib.file.YamlReader;
import com.codedisaster.rt.lib.file.YamlWriter;
import com.codedisaster.rt.lib.lang.RtLibRuntimeException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTable {

	private Path root;

	private Map<String, FileTableEntry> files = new ConcurrentHashMap<>();

	private static final long XXHASH_SEED = 0;

	private static final Logger log = LoggerFactory.getLogger("rt-build");

	FileTable(Path root) {
		this.root = root;
	}

	/**
	 * Read file table from file.
	 *
	 * @param yaml   - File table to read from
	 * @param version - File table version
	 * @throws IOException
	 */
	public void read(Path yaml, int version) throws IOException {

		File file = yaml.toFile();

		if (!file.exists()) {
			throw new FileNotFoundException(yaml.toString());
		}

		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {

			FileTableStorage storage = YamlReader.read(in, FileTableStorage.class);

			FileTableEntry[] array;
			// A null result or a version mismatch drops all stored entries, so every checked file
			// becomes ADDED.
			if ((storage != null) && (storage.version == version)) {
				array = storage.files;
			} else {
				array = new FileTableEntry[0];
			}

			FileTableEntry entry;
			for (int i = 0, len = array.length; i < len; i++) {
				entry = array[i];
				files.put(entry.path, entry);
			}

		}
	}

	/**
	 * Write file table to file.
	 *
	 * @param yaml   - File table to write to
	 * @param version - File table version
	 * @throws IOException
	 */
	public void write(Path yaml, int version) throws IOException {

		int size = files.size();

		FileTableEntry[] filesArray = new FileTableEntry[size];

		int i = 0;
		for (Map.Entry<String, FileTableEntry> fileEntry : files.entrySet()) {
			filesArray[i++] = fileEntry.getValue();
		}

		// Sorting by path gives the same entry order on every write, whatever the map's iteration
		// order.
		Arrays.sort(filesArray, Comparator.comparing(fileTableEntry -> fileTableEntry.path));

		try (Writer writer = new BufferedWriter(new FileWriter(yaml.toFile()))) {
			FileTableStorage storage = new FileTableStorage(version, filesArray);
			YamlWriter.write(writer, storage, FileTableStorage.class);
		}

	}

	/**
	 * Check file status against validator, return state.
	 *
	 * @param path - File to be checked
	 * @param fileValidator - File validator
	 * @return Updated file table state
	 */
	public FileTableState check(Path path, FileValidator fileValidator) {

		// The path must lie under root to give a relative key; an unseen key gets a new entry in
		// state ADDED.
		Path relativePath = root.relativize(path);
		String key = relativePath.toString();

		FileTableEntry value = files.get(key);
		if (value == null) {
			value = new FileTableEntry();
			value.path = key;
			value.state = FileTableState.ADDED;
			files.put(key, value);
		}

		check(value, fileValidator);

		return value.state;
	}

	private void check(FileTableEntry entry, FileValidator fileValidator) {

		// return immediately if file was checked before
		switch (entry.state) {
			// ADDED and LAST_SEEN fall through, so a new entry is re-read on every call while
			// other results stay fixed for the run.
			case UNCHANGED:
			case CHANGED:
			case DELETED:
				return;
			default:
				break;
		}

		Path path = root.resolve(entry.path);
		File file = path.toFile();

		if (!file.exists()) {
			entry.state = FileTableState.DELETED;
			return;
		}

		long hash = 0;
		long date = file.lastModified();

		// Forced failure marks a known file CHANGED without reading it, so hash 0 is stored; a new
		// file stays ADDED.
		if (fileValidator.checkFailAlways()) {

			if (entry.state != FileTableState.ADDED) {
				entry.state = FileTableState.CHANGED;
			}

		} else {

			if (fileValidator.checkContentHash()) {
				try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
					hash = XXHash.digest64(in, XXHASH_SEED);
				} catch (IOException e) {
					log.error("error reading {}", file.getPath());
					throw new RtLibRuntimeException(e);
				}
			}

			// A new entry has nothing to compare with, so it stays ADDED, and a disabled check
			// counts as passing. Example: with only hashing on, stored hash ab and current hash ab
			// give UNCHANGED even if the date moved.
			if (entry.state != FileTableState.ADDED) {

				boolean validDate = !fileValidator.checkLastModified() || (entry.getDate() == date);
				boolean validHash = !fileValidator.checkContentHash() || (entry.getHash() == hash);

				if (validDate && validHash) {
					entry.state = FileTableState.UNCHANGED;
				} else {
					entry.state = FileTableState.CHANGED;
				}

			}
		}

		// Whenever the file exists, its date and hash are stored, so the next run compares against
		// this run's values; hash is 0 when hashing is off.
		entry.setDate(date);
		entry.setHash(hash);
	}

	/**
	 * Get file modification timestamp.
	 * @param path - File to check
	 * @return Modification time in milliseconds, zero if file table entry was not found.
	 */
	public long getDate(Path path) {
		// Returns the date recorded at the last check or rehash, not a fresh read of the file, and
		// 0 for an unknown path, which then compares as oldest.
		Path relativePath = root.relativize(path);
		String key = relativePath.toString();
		FileTableEntry value = files.get(key);
		return (value != null) ? value.getDate() : 0L;
	}

	/**
	 * Refreshes the date and hash of an already registered file without touching its state, so a
	 * just-written target is recorded with its new content; unregistered or missing files are
	 * logged and skipped.
	 */
	public void rehash(Path path) {

		Path relativePath = root.relativize(path);
		String key = relativePath.toString();
		FileTableEntry value = files.get(key);

		if (value == null) {
			log.error("error rehashing {}, file not registered in hash table", path);
			return;
		}

		File file = path.toFile();
		if (!file.exists()) {
			log.error("error rehashing {}, file not found", path);
			return;
		}

		value.setDate(file.lastModified());

		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			long hash = XXHash.digest64(in, XXHASH_SEED);
			value.setHash(hash);
		} catch (IOException e) {
			log.error("error reading {}", file.getPath());
			throw new RtLibRuntimeException(e);
		}

	}

}
