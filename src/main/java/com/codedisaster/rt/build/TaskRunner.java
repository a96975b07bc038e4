/*
 * Callback per target; sourcePaths maps full source paths to sources, and is null for up-to-date
 * calls.
 */
package com.codedisaster.rt.build;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

@FunctionalInterface
public interface TaskRunner {

	void run(
			Path targetRoot,
			Path targetPath,
			Map<Path, FileMapperSource> sourcePaths
	) throws IOException;

}
