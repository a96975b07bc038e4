package com.codedisaster.rt.build;

import java.nio.file.Path;
import java.util.List;

/**
 * Decides which visited files become sources.
 */
public interface FileMapperFilter {

	/**
	 *
	 * @param root - Project root
	 * @param source - File path relative to project root
	 * @param dependencies - List of source files this file depends on
	 *
	 * @return true, if file should be added as a source
	 */
	boolean accept(Path root, Path source, List<Path> dependencies);

}
