/*
 * Runs every module in list order against one shared FileTable and gathers the full paths of
 * targets they rebuilt. Dependency links are resolved before any module runs. A failing module's
 * IOException is logged and rethrown, and the table is saved in the finally block even after a
 * failure.
 */
package com.codedisaster.rt.build;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Project {

	String name;
	Path root;

	FileTable fileTable;
	Path fileTablePath;
	int fileTableVersion;

	List<Module> modules = new ArrayList<>();

	private Set<Path> modifiedTargets = new HashSet<>();

	private static final Logger log = LoggerFactory.getLogger("rt-build");

	Project() {
	}

	public void run() throws IOException {

		try {

			log.info("building project '{}' in {} ...", name, root);

			List<Module> sortedModules = modules
					.stream()
					.collect(Collectors.toList());

			sortedModules.forEach((module) -> module.collectDependencies(modules));

			for (Module module : sortedModules) {
				try {
					module.run(root, fileTable);
					// Targets are added only after a module runs without an exception, taken from
					// its modified target list.
					module.collectModifiedTargets(root, modifiedTargets);
				} catch (IOException e) {
					log.error("module {} failed!", module.name);
					throw e;
				}
			}

		} finally {
			// the file table is optional, only persist it when a path was configured
			if (fileTablePath != null) {
				fileTable.write(fileTablePath, fileTableVersion);
			}
		}

	}

	public Set<Path> getModifiedTargets() {
		return modifiedTargets;
	}

}
