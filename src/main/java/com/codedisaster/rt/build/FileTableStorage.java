/*
 * Saved table layout: a format version plus the entry array; the no-argument form gives version 0
 * and null entries.
 */
package com.codedisaster.rt.build;

public class FileTableStorage {

	public int version;
	public FileTableEntry[] files;

	public FileTableStorage() {
		this(0, null);
	}

	public FileTableStorage(int version, FileTableEntry[] files) {
		this.version = version;
		this.files = files;
	}

}
