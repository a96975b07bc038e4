/*
 * Runs one build step. It gathers source files through its FileMapper, works out which targets are
 * stale against the FileTable, invokes the task runner per stale target and records the new output
 * in the table. Module names in requires become reverse requiredBy links, which isRequiredBy walks
 * transitively. Mapper lists are never reset, so each instance runs once.
 */
package com.codedisaster.rt.build;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Module implements Dependency<Module> {

	String name;

	Set<Path> sourcePaths = new HashSet<>();
	Path targetPath;

	FileMapper fileMapper;
	FileValidator fileValidator;
	TaskRunner taskRunner;
	TaskRunner taskRunnerIfUpToDate;
	Runnable runnableAfterDone = () -> {};

	Set<String> requires = new HashSet<>();
	Set<Module> requiredBy = new HashSet<>();

	private static final Logger log = LoggerFactory.getLogger("rt-build");

	void run(Path root, FileTable fileTable) throws IOException {

		if (fileMapper == null) {
			log.error("  no file mapper configured");
			return;
		}

		if (fileValidator == null) {
			log.error("  no file validator configured");
			return;
		}

		if (taskRunner == null) {
			log.error("  no task runner configured");
			return;
		}

		for (Path sourcePath : sourcePaths) {
			fileMapper.expandSources(root, sourcePath);
		}

		fileMapper.checkSources(root, fileTable, fileValidator);

		Path target = root.resolve(targetPath);

		fileMapper.expandTargets();
		fileMapper.checkTargets(target, fileTable, FileValidator.TARGET);

		// Up-to-date targets get the second runner with a null source map.
		if (taskRunnerIfUpToDate != null) {
			for (FileMapperTarget unmodifiedTarget : fileMapper.unmodifiedTargets) {
				taskRunnerIfUpToDate.run(target, unmodifiedTarget.path, null);
			}
		}

		// With nothing stale the method returns here, so runnableAfterDone does not run.
		if (fileMapper.modifiedTargets.size() == 0) {
			return;
		}

		Map<Path, FileMapperSource> modifiedSources = new HashMap<>();

		for (FileMapperTarget modifiedTarget : fileMapper.modifiedTargets) {

			// One map is reused for every target, so a runner must not keep it after returning.
			modifiedSources.clear();

			for (FileMapperSource source : modifiedTarget.sources) {
				modifiedSources.put(source.fullPath(), source);
			}

			taskRunner.run(target, modifiedTarget.path, modifiedSources);

			// Rehashing stores the output's new date, which the next run compares with source
			// dates in checkTargets.
			fileTable.rehash(target.resolve(modifiedTarget.path));
		}

		runnableAfterDone.run();

	}

	void collectDependencies(Collection<Module> modules) {

		Module m;

		for (String dep : requires) {
			m = findByName(modules, dep);
			if (m != null) {
				m.requiredBy.add(this);
			} else {
				log.warn("dependency {} not found for module {}", dep, name);
			}
		}

	}

	private static Module findByName(Collection<Module> modules, String name) {

		for (Module module : modules) {
			if (name.equals(module.name)) {
				return module;
			}
		}

		return null;
	}

	@Override
	public boolean isRequiredBy(Module dependant) {

		// Follows requiredBy links recursively, so it is true for indirect dependants too; the
		// links must not form a cycle.
		if (requiredBy.contains(dependant)) {
			return true;
		}

		for (Module m : requiredBy) {
			if (m.isRequiredBy(dependant)) {
				return true;
			}
		}

		return false;
	}

	void collectModifiedTargets(Path root, Set<Path> paths) {

		Path fullPath = root.resolve(targetPath);

		for (FileMapperTarget modifiedTarget : this.fileMapper.modifiedTargets) {
			paths.add(fullPath.resolve(modifiedTarget.path));
		}

	}

}
