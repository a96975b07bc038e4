/*
 * One output path, relative to the module's target directory, with the sources that feed it.
 */
package com.codedisaster.rt.build;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class FileMapperTarget {

	Path path;
	List<FileMapperSource> sources = new ArrayList<>();

	FileMapperTarget(Path path) {
		this.path = path;
	}

}
