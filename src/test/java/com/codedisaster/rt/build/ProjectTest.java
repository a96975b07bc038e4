/*
 * Runs a one-module Project against a temporary root, whose task writes each .txt source under src
 * upper-cased to a .bin target under out and logs the targets it builds, while a second callback
 * logs targets left alone. Each run makes a fresh Module and Project over the same root, so only
 * the files and table.yaml carry state from one run to the next. The lists on the test instance
 * collect across runs and are cleared by hand before a run whose builds are checked.
 */
package com.codedisaster.rt.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.codedisaster.rt.lib.LwjglPlatform;
import com.codedisaster.rt.lib.file.YamlReader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Builds "out/a.bin" from "src/a.txt" (the text in upper case), with the file table kept in
 * "table.yaml".
 */
class ProjectTest {

	@TempDir
	Path root;

	/**
	 * JUnit makes a new instance for each test, so these start empty in each one; upToDate is
	 * never cleared, which is why it holds exactly one entry after the second run.
	 */
	private final List<String> built = new ArrayList<>();
	private final List<String> upToDate = new ArrayList<>();

	@BeforeAll
	static void setup() {
		// File hashes go through LWJGL's xxHash.
		LwjglPlatform.setup();
	}

	@Test
	void buildsSkipsWhenUpToDateAndRebuildsOnChange() throws IOException {

		Path source = root.resolve("src/a.txt");
		Path target = root.resolve("out/a.bin");
		writeSource(source, "first");

		// The first run builds the target, and getModifiedTargets returns it as the path resolved
		// from root.
		Set<Path> modified = run(1);
		assertEquals(List.of("out/a.bin"), built);
		assertEquals("FIRST", Files.readString(target));
		assertEquals(Set.of(target), modified);

		// The table YamlWriter wrote reads back through YamlReader, one entry per file.
		try (InputStream in = Files.newInputStream(root.resolve("table.yaml"))) {
			FileTableStorage storage = YamlReader.read(in, FileTableStorage.class);
			assertEquals(1, storage.version);
			// Two entries, target first and source second; the source's stored date is its file
			// date in milliseconds.
			assertEquals(2, storage.files.length);
			assertEquals("out/a.bin", storage.files[0].path);
			assertEquals("src/a.txt", storage.files[1].path);
			assertEquals(Files.getLastModifiedTime(source).toMillis(), storage.files[1].getDate());
		}

		built.clear();
		assertTrue(run(1).isEmpty());
		assertEquals(List.of(), built);
		assertEquals(List.of("out/a.bin"), upToDate);

		writeSource(source, "second");

		built.clear();
		// The new source is still dated a minute back, before the target was written, so the
		// rebuild comes from it no longer matching what the table holds.
		run(1);
		assertEquals(List.of("out/a.bin"), built);
		assertEquals("SECOND", Files.readString(target));
	}

	@Test
	void tableOfAnotherVersionIsIgnored() throws IOException {

		writeSource(root.resolve("src/a.txt"), "first");

		run(1);
		built.clear();
		// With version 2 the table written as version 1 is set aside, so the unchanged target is
		// built again.
		run(2);

		assertEquals(List.of("out/a.bin"), built);
	}

	private Set<Path> run(int tableVersion) throws IOException {

		Module module = new ModuleBuilder<>(new Module())
				.name("upper")
				.source(Paths.get("src"))
				.consumes("glob:*.txt", (root, source, dependencies) -> true, FileValidator.DEFAULT)
				.target(Paths.get("out"))
				.produces("%%.bin")
				.task((targetRoot, targetPath, sources) -> {
					// Relative to root, the recorded path reads out/a.bin, as the assertions
					// expect.
					built.add(root.relativize(targetRoot.resolve(targetPath)).toString());
					Path out = targetRoot.resolve(targetPath);
					Files.createDirectories(out.getParent());
					for (Path sourcePath : sources.keySet()) {
						Files.writeString(out, Files.readString(sourcePath).toUpperCase());
					}
				})
				.ifUpToDate((targetRoot, targetPath, sources) ->
						upToDate.add(root.relativize(targetRoot.resolve(targetPath)).toString()))
				.build();

		Project project = new ProjectBuilder()
				.name("test")
				.root(root)
				.fileTable(Paths.get("table.yaml"), tableVersion)
				.modules(module)
				.build();

		project.run();
		return project.getModifiedTargets();
	}

	private static void writeSource(Path path, String text) throws IOException {
		Files.createDirectories(path.getParent());
		Files.writeString(path, text, StandardCharsets.UTF_8);
		// Dated a minute back, as an edit made before the build: a target counts as up to date
		// only when it is strictly newer than its sources.
		Files.setLastModifiedTime(path, FileTime.fromMillis(System.currentTimeMillis() - 60_000));
	}

}
