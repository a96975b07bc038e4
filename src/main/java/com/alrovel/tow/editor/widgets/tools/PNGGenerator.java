/*
 * Provides a modal window that previews procedurally generated levels as a 512 by 512 image and
 * passes a chosen result to the caller. A button bar selects a stencil set, edits that set's
 * generator config, randomizes or types a two-part seed, and saves. Each seed change reruns
 * generateRandomScene, which builds a generator for the selected set's config, generates with the
 * seed and replaces the preview texture. The generator and texture fields hold the most recent
 * run; the save button reads the generator and close disposes the texture. Config edits change the
 * object returned by Stencils in place and are written to its file when the properties window
 * closes.
 */
package com.alrovel.tow.editor.widgets.tools;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapUtils;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.system.ClassCache;
import com.alrovel.game.ui.properties.ObjectPropertiesWindow;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.game.ui.widget.EditorTextField;
import com.alrovel.pulp.audio.AudioEnvironmentType;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.generator.assets.Stencils;
import com.alrovel.pulp.game.generator.generator.LevelGenerator;
import com.alrovel.pulp.game.generator.generator.LevelGeneratorConfig;
import com.alrovel.pulp.game.generator.generator.SimpleLevelGenerator;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.widgets.SceneModuleGroupsView;
import com.alrovel.tow.editor.widgets.SceneSettingsView;
import com.alrovel.tow.editor.widgets.UnitFormationsView;

import java.io.IOException;
import java.util.Arrays;

public class PNGGenerator extends VisWindow {
	private VisTable root;
	private VisTable imageView;
	private EditorTextField seedTextField;
	private VisImageButton configureGenerator;
	private LevelGenerator generator;
	private Texture texture;

	/**
	 * The source for the randomize button starts from a fixed state, so the sequence of seeds it
	 * produces is the same each time the window is opened.
	 */
	private XoRoShiRo128Plus prng = new XoRoShiRo128Plus(0,1);
	private RandomNumbers random = new RandomNumbers(prng);

	/**
	 * Refers to the Stencils array itself, so the sort in the constructor reorders that shared
	 * array too.
	 */
	private String[] setNames = Stencils.setNames;
	/**
	 * Index into setNames, kept equal to the select box index because both use the same sorted
	 * order.
	 */
	private int selectedSetIndex;

	/**
	 * Two-long seed passed to the generator. It starts from the clock in the constructor and
	 * changes through the randomize button or the seed field.
	 */
	private long[] seed = new long[]{0, 1};


	public PNGGenerator (Stage stage, Consumer<LevelGeneratorOutput> consumer) {
		super("PNG generator");

		// Sorting must come before setupUI, which fills the set select box and generates the first
		// preview from index 0.
		Arrays.sort(setNames, String::compareTo);

		addCloseButton();
		closeOnEscape();
		centerWindow();
		setModal(true);
		setResizable(true);

		setKeepWithinStage(true);

		root = new VisTable();
		add(root).expand().fill();
		// Both halves come from clock reads, with 1 added to the second, so the first preview
		// depends on when the window opens.
		seed[0] = TimeUtils.nanoTime();
		seed[1] = TimeUtils.nanoTime() + 1;

		setupUI(consumer);

		pack();
		stage.addActor(this);
	}
	@Override protected void close() {
		super.close();
		// Frees the GPU texture of the last preview; earlier ones were freed by
		// generateRandomScene as they were replaced.
		if (texture != null) texture.dispose();
	}

	private void setupUI(Consumer<LevelGeneratorOutput> consumer) {
		{
			VisTable buttonBar = new VisTable();
			buttonBar.left().padTop(2).padBottom(2);
			buttonBar.setBackground("select-box-list-bg");

			EditorImageButton saveButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.saveLevelIcon);
			saveButton.onClick(button -> {
				// Passes the output of the most recent generateLevel call, which matches the
				// preview on screen after a successful run.
				consumer.accept(generator.getLevelOutput());
			});
			buttonBar.add(saveButton).padRight(2);

			configureGenerator = new EditorImageButton(CRC32.Zero, Editor.uiStyles.generatorSettingsIcon);
			configureGenerator.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					// Uses the config object held by Stencils for the selected set. With no config
					// the button does nothing, although generateRandomScene falls back to a
					// default config in that case.
					LevelGeneratorConfig config = Stencils.getGeneratorConfig(setNames[selectedSetIndex]);
					if (config == null) return;
					ObjectPropertiesWindow window = new ObjectPropertiesWindow(config);

					Table windowTable = window.getDialog().getTable();
					{
						VisLabel tilesetLabel = new VisLabel("Tileset: ");
						tilesetLabel.setAlignment(Align.left);
						windowTable.add(tilesetLabel).padRight(2).left();
						Array<String> tilesetNames = new Array<>();
						Graphics.assets.tileSetData.forEachValue(tileset -> tilesetNames.add(tileset.getName()));
						VisSelectBox<String> tileSetDropDown = new VisSelectBox<>();
						tileSetDropDown.setItems(tilesetNames);
						// Preselects only when the config names a tileset; otherwise
						// config.tileset stays unset until the user picks one.
						if (config.tileset != null) tileSetDropDown.setSelected(config.tileset);
						tileSetDropDown.addListener(new ChangeListener() {
							@Override public void changed(ChangeEvent event, Actor actor) {
								config.tileset = tileSetDropDown.getSelected();
							}
						});
						windowTable.add(tileSetDropDown).expandX().left().row();
					}
					{
						VisLabel musicSetLabel = new VisLabel("Audio Environment Type: ");
						musicSetLabel.setAlignment(Align.left);
						windowTable.add(musicSetLabel).padRight(2).left();
						Array<String> environmentNames = new Array<>();
						for (AudioEnvironmentType e : AudioEnvironmentType.values()) {
							environmentNames.add(e.name());
						}
						VisSelectBox<String> environmentDropDown = new VisSelectBox<>();
						environmentDropDown.setItems(environmentNames);
						if (config.environmentType != null) environmentDropDown.setSelected(config.environmentType.name());
						environmentDropDown.addListener(new ChangeListener() {
							@Override public void changed(ChangeEvent event, Actor actor) {
								// The selected text is the name of an enum constant from the list
								// above, so valueOf maps it back exactly.
								config.environmentType = AudioEnvironmentType.valueOf(environmentDropDown.getSelected());
							}
						});
						windowTable.add(environmentDropDown).expandX().left().row();
					}
					// Each view sends its checkbox changes to the matching refresh method, which
					// adds or removes that checkbox's key in the config list.
					SceneModuleGroupsView groupsView = new SceneModuleGroupsView(4, SceneModuleGroupsView.Filter.None) {
						@Override public void processCheckBoxChangeEvent(VisCheckBox selector) {
							ObjectMap<String, VisCheckBox> selectors = getGroupSelectors();
							refreshModuleGroups(config, selectors, selector);
						}
					};
					groupsView.refresh(config.moduleGroups);

					windowTable.add(groupsView).padTop(5).colspan(2).left().row();

					SceneSettingsView sceneSettingsView = new SceneSettingsView(4) {
						@Override public void processCheckBoxChangeEvent(VisCheckBox selector) {
							ObjectMap<String, VisCheckBox> selectors = getSceneSettingsSelectors();
							refreshSceneSettings(config, selectors, selector);
						}
					};
					sceneSettingsView.refresh(config.sceneSettings);

					windowTable.add(sceneSettingsView).padTop(5).colspan(2).left().row();


					UnitFormationsView unitFormationsView = new UnitFormationsView(4) {
						@Override public void processCheckBoxChangeEvent(VisCheckBox selector) {
							ObjectMap<String, VisCheckBox> selectors = getUnitFormationsSelectors();
							refreshUnitFormations(config, selectors, selector);
						}
					};
					unitFormationsView.refresh(config.unitFormations);

					windowTable.add(unitFormationsView).padTop(5).colspan(2).left().row();

					window.pack();
					getStage().addActor(window);

					// Saving waits until the properties window closes, so all edits made there are
					// written in one pass.
					window.setOnCloseRunnable(() -> saveConfigOnClose(config));
				}
			});
			buttonBar.add(configureGenerator).padRight(2);

			buttonBar.addSeparator(true).padRight(2);

			final VisSelectBox<String> selectSet = new VisSelectBox<>();
			selectSet.setItems(setNames);
			// Reset to 0 together with the box selection, so both start on the first sorted set.
			selectedSetIndex = 0;
			selectSet.setSelectedIndex(0);
			selectSet.addListener(new ChangeListener() {
				@Override public void changed(ChangeEvent event, Actor actor) {
					// Only records the set; the preview is not regenerated until the seed changes
					// or randomize is clicked.
					selectedSetIndex = selectSet.getSelectedIndex();
				}
			});
			buttonBar.add(selectSet).padRight(2);

			VisImageButton randomizeButton = new VisImageButton(Editor.uiStyles.genericRefreshIcon.up,
					Editor.uiStyles.genericRefreshIcon.down, Editor.uiStyles.genericRefreshIcon.checked);
			randomizeButton.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					seed[0] = random.nextLong();
					seed[1] = random.nextLong();
					// Refreshes the seed field's text from the new values before regenerating.
					seedTextField.notifyDataSourceChanged();
					generateRandomScene();
				}
			});
			buttonBar.add(randomizeButton).padRight(2);

			// seed is edited as two comma separated longs
			seedTextField = new EditorTextField(
					() -> seed[0] + "," + seed[1],
					(s) -> {
						// For input 12, 34 the halves become 12 and 34 after trimming. Input
						// without a comma fails at seeds[1], and a non-number fails in parseLong;
						// either way generateRandomScene is not reached.
						String[] seeds = s.split(",");
						seed[0] = Long.parseLong(seeds[0].trim());
						seed[1] = Long.parseLong(seeds[1].trim());
						generateRandomScene();
					}
			);
			buttonBar.add(new VisLabel("Seed: ")).padRight(2);
			buttonBar.add(seedTextField);

			root.add(buttonBar).top().left().fillX().expandX().row();
		}

		imageView = new VisTable();
		// imageView must exist before this first call, which fills it.
		generateRandomScene();
		root.add(imageView).fill().expand().row();
	}

	private void saveConfigOnClose(LevelGeneratorConfig config) {
		try {
			// Writes the config to the file handle it carries. The callback registers subclasses
			// of LevelGeneratorConfig from the class cache whose names contain
			// generator.generator. A write failure is only printed.
			AnnotatedJson.write(config.fileHandle, config, LevelGeneratorConfig.class, (json) -> {
				AnnotatedJson.registerSubclasses(json, LevelGeneratorConfig.class, ClassCache.get(), (cls) -> cls.contains("generator.generator"));
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void refreshModuleGroups(LevelGeneratorConfig config, ObjectMap<String, VisCheckBox> selectors, VisCheckBox selected) {
		// The key is found by matching the checkbox by identity among the selectors.
		String key = selectors.findKey(selected, true);

		// A checked box whose key is absent is added, and an unchecked box whose key is present is
		// removed; other states leave the list alone, so no key is added twice. Checking forest
		// with groups [cave] gives [cave, forest].
		if (selected.isChecked() && !config.moduleGroups.contains(key, false)) {
			config.moduleGroups.add(key);
		} else if (!selected.isChecked() && config.moduleGroups.contains(key, false)) {
			config.moduleGroups.removeValue(key, false);
		}
	}

	/**
	 * Same add-or-remove rule as refreshModuleGroups, applied to the scene settings list.
	 */
	private void refreshSceneSettings(LevelGeneratorConfig config, ObjectMap<String, VisCheckBox> selectors, VisCheckBox selected) {
		String key = selectors.findKey(selected, true);

		if (selected.isChecked() && !config.sceneSettings.contains(key, false)) {
			config.sceneSettings.add(key);
		} else if (!selected.isChecked() && config.sceneSettings.contains(key, false)) {
			config.sceneSettings.removeValue(key, false);
		}
	}

	/**
	 * Same add-or-remove rule again, applied to the unit formations list.
	 */
	private void refreshUnitFormations(LevelGeneratorConfig config, ObjectMap<String, VisCheckBox> selectors, VisCheckBox selected) {
		String key = selectors.findKey(selected, true);

		if (selected.isChecked() && !config.unitFormations.contains(key, false)) {
			config.unitFormations.add(key);
		} else if (!selected.isChecked() && config.unitFormations.contains(key, false)) {
			config.unitFormations.removeValue(key, false);
		}
	}

	private void generateRandomScene() {
		// The previous texture is released once the new preview is shown, since each run uploads a
		// fresh preview.
		Texture previous = texture;
		try {
			LevelGeneratorConfig config = Stencils.getGeneratorConfig(setNames[selectedSetIndex]);
			if (config == null) {
				// With no stored config for the set, a fresh SimpleLevelGeneratorConfig is used
				// for this run only; nothing stores it back.
				config = new SimpleLevelGenerator.SimpleLevelGeneratorConfig();
			}
			// The generator is chosen from the config and then given that same config before it
			// generates with the set name and seed.
			generator = Stencils.getNewGenerator(config);
			generator.setConfig(config);
			generator.generateLevel(setNames[selectedSetIndex], seed);

			Pixmap preview = generator.getLevelOutput().pixmapPreview;
			// Flipped vertically before it is uploaded as a texture.
			PixmapUtils.flipY(preview);
			texture = new Texture(preview);
			VisImage image = new VisImage(texture);

			// The old image is removed before the new one is added, so the view holds one preview
			// at a fixed 512 by 512 size, whatever the level's pixel size.
			imageView.clearChildren();
			imageView.add(image).size(512, 512).center().row();
			// Disposed only after the new texture has replaced it in the view. If any step above
			// throws, this line is skipped and the previous texture is left as it is.
			if (previous != null) previous.dispose();
		} catch (Exception e) {
			e.printStackTrace();
			PulpHero.log.error("Error in level generation. Halting.");
		}
	}
}
