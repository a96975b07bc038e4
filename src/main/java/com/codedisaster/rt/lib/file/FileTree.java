/*
 * Walks a directory tree and forwards each walk event to a caller's visitor, with every path made
 * relative to the root. Files reach the visitor only when their relative path matches the given
 * pattern in PathMatcher syntax (such as a glob or regex prefix); unmatched files are skipped with
 * CONTINUE. Directory entry, directory exit and failure events are always forwarded, and the
 * visitor's result steers the walk, which has no depth limit.
 */
package com.codedisaster.rt.lib.file;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.Set;

public class FileTree {

	private final Path path;
	private final Set<FileVisitOption> options;

	public FileTree(Path path) {
		this(path, EnumSet.noneOf(FileVisitOption.class));
	}

	public FileTree(Path path, Set<FileVisitOption> options) {
		// Going through a URI makes the root absolute, so relativize works on the absolute paths
		// the walk reports.
		this.path = Paths.get(path.toUri());
		this.options = EnumSet.copyOf(options);
	}

	public void visit(String syntaxAndPattern, FileVisitor<Path> visitor) throws IOException {

		PathMatcher matcher = path.getFileSystem().getPathMatcher(syntaxAndPattern);

		Files.walkFileTree(path, options, Integer.MAX_VALUE, new FileVisitor<Path>() {

			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {

				// The root directory itself relativizes to an empty path.
				Path relative = path.relativize(dir);
				return visitor.preVisitDirectory(relative, attrs);
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {

				Path relative = path.relativize(file);
				if (matcher.matches(relative)) {
					return visitor.visitFile(relative, attrs);
				}

				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {

				Path relative = path.relativize(file);
				return visitor.visitFileFailed(relative, exc);
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {

				Path relative = path.relativize(dir);
				return visitor.postVisitDirectory(relative, exc);
			}
		});
	}
}
