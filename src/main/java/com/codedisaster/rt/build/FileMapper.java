/*
 * Maps one module's source files to output target paths and decides which targets need rebuilding.
 * A subclass fills sources from a directory walk. checkSources flags sources whose file or listed
 * dependencies changed. expandTargets derives targets from targetPattern, and checkTargets splits
 * them into modified and unmodified lists. The calls must run in that order, since checkTargets
 * reads modifiedSources and the targets list; no list is ever cleared, so repeated calls append.
 */
package com.codedisaster.rt.build;

import com.codedisaster.rt.lib.file.FileTree;
import com.codedisaster.rt.lib.file.PathTools;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

abstract class FileMapper {

	List<FileMapperSource> sources = new ArrayList<>();
	List<FileMapperSource> modifiedSources = new ArrayList<>();

	String targetPattern;
	List<FileMapperTarget> targets = new ArrayList<>();

	List<FileMapperTarget> modifiedTargets = new ArrayList<>();
	List<FileMapperTarget> unmodifiedTargets = new ArrayList<>();

	abstract void expandSources(Path root, Path path) throws IOException;

	void expandTargets() {
		String targetPattern = this.targetPattern;
		// A pattern without % yields one target fed by all sources; with %_ or %% each source gets
		// its own target. Example: extension-less path ui/main with pattern out/%_.css gives
		// out/ui_main.css, and with out/%%.css gives out/ui/main.css.
		if (targetPattern.contains("%")) {
			for (FileMapperSource source : sources) {
				String path = PathTools.removeExtension(source.filePath()).toString();
				Path targetPath;
				if (targetPattern.contains("%_")) {
					path = path.replace('/', '_');
					targetPath = Paths.get(targetPattern.replace("%_", path));
				} else {
					targetPath = Paths.get(targetPattern.replace("%%", path));
				}
				FileMapperTarget target = new FileMapperTarget(targetPath);
				target.sources.add(source);
				targets.add(target);
			}
		} else {
			FileMapperTarget target = new FileMapperTarget(Paths.get(targetPattern));
			target.sources.addAll(sources);
			targets.add(target);
		}
	}

	void checkSources(Path root, FileTable fileTable, FileValidator fileValidator) {

		FileTableState state;

		for (FileMapperSource source : sources) {

			state = fileTable.check(source.fullPath(), fileValidator);
			boolean unchanged = (state == FileTableState.UNCHANGED);

			// Every dependency is checked without stopping at the first change, so each one gets a
			// table entry and a stored date and hash.
			for (Path dependency : source.dependencies) {
				state = fileTable.check(root.resolve(dependency), fileValidator);
				unchanged &= (state == FileTableState.UNCHANGED);
			}

			if (!unchanged) {
				modifiedSources.add(source);
			}

		}

	}

	void checkTargets(Path targetPath, FileTable fileTable, FileValidator fileValidator) {

		for (FileMapperTarget target : targets) {

			FileTableState state = fileTable.check(targetPath.resolve(target.path), fileValidator);
			boolean unchanged = (state == FileTableState.UNCHANGED);

			// A target not yet in the table (ADDED) or missing (DELETED) is rebuilt. A known,
			// existing one is still rebuilt if any source was modified or is not strictly older.
			// Example: target date 1000 and source date 1000 gives a rebuild; with no sources the
			// target stays unmodified.
			if (unchanged) {

				long targetDate = fileTable.getDate(targetPath.resolve(target.path));

				for (FileMapperSource source : target.sources) {
					unchanged = !modifiedSources.contains(source);
					long sourceDate = fileTable.getDate(source.fullPath());
					unchanged &= (targetDate > sourceDate);
					if (!unchanged) {
						break;
					}
				}

			}

			if (!unchanged) {
				modifiedTargets.add(target);
			} else {
				unmodifiedTargets.add(target);
			}

		}

	}

	static class Pattern extends FileMapper {

		String pattern;
		FileMapperFilter filter;

		Pattern(String pattern, FileMapperFilter filter) {
			this.pattern = pattern;
			this.filter = filter;
		}

		@Override
		void expandSources(Path root, Path path) throws IOException {

			Path sourcePath = root.resolve(path);

			new FileTree(sourcePath).visit(pattern, new SimpleFileVisitor<Path>() {

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {

					FileMapperSource source = new FileMapperSource(root, path, file);

					// The filter gets the path relative to root plus the source's own mutable
					// dependency list, which checkSources later walks.
					if (filter.accept(root, source.sourcePath(), source.dependencies)) {
						sources.add(source);
					}

					return FileVisitResult.CONTINUE;
				}
			});

		}

	}

}
