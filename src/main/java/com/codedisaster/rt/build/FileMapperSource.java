/*
 * Holds one discovered source file as three parts: the project root, the scanned directory
 * relative to it, and the file relative to that directory, and combines them into the paths other
 * classes need.
 */
package com.codedisaster.rt.build;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FileMapperSource {

	private final Path root;
	private final Path path;
	private final Path file;

	List<Path> dependencies = new ArrayList<>();

	FileMapperSource(Path root, Path path, Path file) {
		this.root = root;
		this.path = path;
		this.file = file;
	}

	public Path root() { return root; }

	public Path relativePath() { return root.resolve(path); }

	public Path fullPath() {
		return root.resolve(path.resolve(file));
	}

	public Path sourcePath() { return path.resolve(file); }

	public Path filePath() { return file; }

	public List<Path> dependencies() {
		return Collections.unmodifiableList(dependencies);
	}

	/**
	 * Helper function for accessing common root of source map.
	 */
	public static Path getRootPath(Map<Path, FileMapperSource> sources) {
		// Needs a non-empty map, since iterator().next() throws on an empty one; it takes the root
		// of whichever entry comes first.
		return sources.values().iterator().next().root;
	}

	/**
	 * Helper function for accessing source map by full path.
	 */
	public static boolean containsFullPath(Map<Path, FileMapperSource> sources, Path path) {
		return sources.containsKey(path);
	}

}
