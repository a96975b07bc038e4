/*
 * One persisted file record. Date and hash are kept as unsigned hex strings, e.g. setDate(255)
 * stores ff and getDate reads 255 back, with null read as 0.
 */
package com.codedisaster.rt.build;

public class FileTableEntry {

	public String path;
	public String date;
	public String hash;

	public transient FileTableState state = FileTableState.LAST_SEEN;

	long getDate() {
		return (date != null) ? Long.parseUnsignedLong(date, 16) : 0L;
	}

	void setDate(long date) {
		this.date = Long.toHexString(date);
	}

	long getHash() {
		return (hash != null) ? Long.parseUnsignedLong(hash, 16) : 0L;
	}

	void setHash(long hash) {
		this.hash = Long.toHexString(hash);
	}

}
