package com.codedisaster.rt.build;

/**
 * All checks are off by default, so a file that exists and was seen before is treated as
 * UNCHANGED.
 */
public abstract class FileValidator {

	/**
	 * Mark file as modified in file table regardless of state of modifications check.
	 */
	public boolean checkFailAlways() { return false; }

	/**
	 * Check XXHash value, compare content hash to previous state stored in file table.
	 */
	public boolean checkContentHash() { return false; }

	/**
	 * Check last modification timestamp.
	 */
	public boolean checkLastModified() { return false; }

	/**
	 * File validator with default configuration (XXHash only).
	 */
	public static final FileValidator DEFAULT = new FileValidator() {
		@Override
		public boolean checkContentHash() { return true; }
	};

	/**
	 * File validator for targets (existence only, no hash or timestamp check).
	 */
	static final FileValidator TARGET = new FileValidator() {};

}
