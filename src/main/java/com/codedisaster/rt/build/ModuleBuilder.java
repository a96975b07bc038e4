/*
 * Fluent setup for a Module: each method writes one field and returns the builder, and build hands
 * back the same instance, not a copy.
 */
package com.codedisaster.rt.build;

import com.codedisaster.rt.lib.lang.RtLibRuntimeException;

import java.nio.file.Path;
import java.util.Arrays;

public class ModuleBuilder<M extends Module> {

	private final M module;

	public ModuleBuilder(M module) {
		this.module = module;
	}

	public ModuleBuilder<M> name(String name) {
		this.module.name = name;
		return this;
	}

	public ModuleBuilder<M> dependsOn(String... moduleNames) {
		for (String moduleName : moduleNames) {
			module.requires.add(moduleName);
		}
		return this;
	}

	public ModuleBuilder<M> source(Path... paths) {
		// Paths go into a set, so a repeated path is kept once.
		module.sourcePaths.addAll(Arrays.asList(paths));
		return this;
	}

	/**
	 * Creates a fresh Pattern mapper, so calling consumes after produces loses the target pattern.
	 */
	public ModuleBuilder<M> consumes(String pattern, FileMapperFilter filter, FileValidator validator) {
		module.fileMapper = new FileMapper.Pattern(pattern, filter);
		module.fileValidator = validator;
		return this;
	}

	public ModuleBuilder<M> target(Path path) {
		module.targetPath = path;
		return this;
	}

	public ModuleBuilder<M> produces(String pattern) {
		// produces must follow consumes, because the pattern is stored on the mapper; otherwise it
		// throws.
		if (module.fileMapper == null) {
			throw new RtLibRuntimeException("");
		}
		module.fileMapper.targetPattern = pattern;
		return this;
	}

	public ModuleBuilder<M> task(TaskRunner runner) {
		module.taskRunner = runner;
		return this;
	}

	public ModuleBuilder<M> ifUpToDate(TaskRunner runner) {
		module.taskRunnerIfUpToDate = runner;
		return this;
	}

	public ModuleBuilder<M> afterDone(Runnable runnable) {
		module.runnableAfterDone = runnable;
		return this;
	}

	public M build() {
		return module;
	}

}
