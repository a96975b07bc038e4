/*
 * Assembles a Project step by step and loads its file table when build is called.
 */
package com.codedisaster.rt.build;

import java.io.IOException;
import java.nio.file.Path;

public class ProjectBuilder {

	private final Project project = new Project();

	public ProjectBuilder name(String name) {
		project.name = name;
		return this;
	}

	public ProjectBuilder root(Path root) {
		project.root = root.toAbsolutePath().normalize();
		return this;
	}

	public ProjectBuilder fileTable(Path relativePath, int version) {
		// Resolved against the project root, so root must be set before this call.
		project.fileTablePath = project.root.resolve(relativePath);
		project.fileTableVersion = version;
		return this;
	}

	public ProjectBuilder modules(Module... modules) {
		for (Module module : modules) {
			project.modules.add(module);
		}
		return this;
	}

	public Project build() {

		project.fileTable = new FileTable(project.root);

		if (project.fileTablePath != null) {
			try {
				// Any IOException, including a missing table file, is ignored and the table starts
				// empty.
				project.fileTable.read(project.fileTablePath, project.fileTableVersion);
			} catch (IOException ignore) {}
		}

		return project;
	}

}
