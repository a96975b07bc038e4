/*
 * Builds the editor's main menu bar, the entry point for file, edit, view, tool-window and debug
 * commands. The constructor calls one builder per top-level menu. Each builder creates items,
 * gives them captions, tooltips and shortcuts, and attaches click handlers. Those handlers mostly
 * call into global singletons such as Editor.scene, Editor.userConfiguration, Graphics and
 * PulpHero, so the bar holds almost no state of its own. The one piece of state it keeps is the
 * Open Recent popup. That popup is rebuilt from the configured recent-file list at startup, after
 * open and save callbacks, and after a recent entry is loaded or the list is cleared.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.util.dialog.Dialogs;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.alrovel.game.util.TimedRunnable;
import com.alrovel.pulp.editor.btree.BTreeEditorWindow;
import com.alrovel.pulp.editor.csv.CSVSyncTool;
import com.alrovel.pulp.editor.event.EventEditorWindow;
import com.alrovel.pulp.editor.meta.MetaDataEditorWindow;
import com.alrovel.pulp.editor.preview.GraphicsScenePreviewWindow;
import com.alrovel.pulp.editor.script.ScriptEditorWindow;
import com.alrovel.pulp.editor.sprite.SpriteMeshBuilderWindow;
import com.alrovel.pulp.editor.stencil.StencilEditorWindow;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.game.generator.LevelGeneratorOutput;
import com.alrovel.pulp.game.scene.SceneData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tools.graphics.TexturePackerExt;
import com.alrovel.tools.graphics.palette.PaletteSwapper;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorFileOperations;
import com.alrovel.tow.editor.EditorShortcut;
import com.alrovel.tow.editor.EditorTools;
import com.alrovel.tow.editor.EditorUndoOperations;
import com.alrovel.tow.editor.modes.EditMode;
import com.alrovel.tow.editor.modes.EditModes;
import com.alrovel.tow.editor.state.TileBrowserListener;
import com.alrovel.tow.editor.utils.EditSnapModes;
import com.alrovel.tow.editor.widgets.menus.EditorMenuItem;
import com.alrovel.tow.editor.widgets.tools.GifProcessor;
import com.alrovel.tow.editor.widgets.tools.ImageProcessor;
import com.alrovel.tow.editor.widgets.tools.Kitchensink;
import com.alrovel.tow.editor.widgets.tools.PNGGenerator;
import com.alrovel.tow.editor.widgets.tools.SceneSettingsEditor;
import com.alrovel.tow.level.TileBrush;

import java.io.File;

/**
 * Menu bar widget that also registers as a TileBrowserListener. It implements the listener's
 * callback with an empty body.
 */
public class MainMenuBar extends MenuBar implements TileBrowserListener
{
	/**
	 * Popup under File > Open Recent, which refreshFileOpenRecentItems empties and refills each
	 * time. createFileMenu assigns it before the first refresh, and it must exist before any open
	 * or save callback registered there runs.
	 */
	private PopupMenu   fileOpenRecentList;

	public MainMenuBar()
	{
		//
		// setup menu bar
		//
		Menu fileMenu = createFileMenu();
		// The order of the addMenu calls sets the left-to-right order in the bar: File, Edit,
		// View, Windows, Debug. Windows comes before Debug even though the builder methods are
		// declared in a different order.
		addMenu(fileMenu);
		Menu editMenu = createEditMenu();
		addMenu(editMenu);
		Menu viewMenu = createViewMenu();
		addMenu(viewMenu);
		Menu windowsMenu = createWindowsMenu();
		addMenu(windowsMenu);
		Menu debugMenu = createDebugMenu();
		addMenu(debugMenu);
	}

	//---------------------------------------------------------------------------------------------
	// File menu
	//---------------------------------------------------------------------------------------------

	private Menu createFileMenu()
	{
		Menu fileMenu = new Menu("File");

		// new scene

		MenuItem newItem = new MenuItem("New");
		fileMenu.addItem(newItem);
		newItem.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Loads the empty scene data paired with a file handle in the configured level
				// folder. For example, a levelFolder of "levels" gives
				// "levels/emptyNewLevel.json", using the platform separator. The UI is reset only
				// after the load call returns.
				Editor.scene.load(
						SceneData.getEmptySceneFile(),
						new FileHandle(Editor.userConfiguration.levelFolder +
								File.separator + "emptyNewLevel.json")
				);
				Editor.ui.resetAll(false);
			}
		});

		// load scene

		EditorMenuItem fileOpenItem = new EditorMenuItem(
			EditorFileOperations.IDM_OPENFILE,
			"Open...", "Load scene"
		);
		// Command+O. This item gets no click handler in this file; it carries only the open-file
		// id, caption, tooltip and shortcut.
		fileOpenItem.setShortcut(Keys.O, EditorShortcut.Modifier.Command);
		// Registers a callback so the Open Recent popup is rebuilt whenever a level file is opened
		// through EditorFileOperations. The callback's argument is ignored.
		EditorFileOperations.onOpenLevelFile(listener -> refreshFileOpenRecentItems());
		fileMenu.addItem(fileOpenItem);

		// open recent

		MenuItem fileOpenRecentItem = new MenuItem("Open Recent");
		fileMenu.addItem(fileOpenRecentItem);
		fileOpenRecentList = new PopupMenu();
		// The initial fill must come after the popup is created on the line above, because
		// refreshFileOpenRecentItems dereferences the field straight away.
		refreshFileOpenRecentItems();
		fileOpenRecentItem.setSubMenu(fileOpenRecentList);

		fileMenu.addSeparator();

		// generate

		EditorMenuItem fileGenerateItem = new EditorMenuItem(
			CRC32.Zero,
			"Generate level...",
			"Import scene from level generator"
		);
		// The generator dialog gets the stage and a callback. When the callback receives generator
		// output, that output is merged with the empty scene file and the UI is reset, mirroring
		// the New action.
		fileGenerateItem.onClick(item -> {
			PNGGenerator pngGenerator = new PNGGenerator(getTable().getStage(), (LevelGeneratorOutput generatorOutput) -> {
				Editor.scene.loadFromGeneratorOutput(SceneData.getEmptySceneFile(), generatorOutput);
				Editor.ui.resetAll(false);
			});
		});
		fileMenu.addItem(fileGenerateItem);

		fileMenu.addSeparator();

		// saving

		EditorMenuItem fileSaveItem = new EditorMenuItem(
			EditorFileOperations.IDM_SAVEFILE,
			"Save", "Save level"
		);
		// Command+S saves. Save As below uses Command+Shift+S, so the extra modifier is what tells
		// the two apart.
		fileSaveItem.setShortcut(Keys.S, EditorShortcut.Modifier.Command);
		fileMenu.addItem(fileSaveItem);

		EditorMenuItem fileSaveAsItem = new EditorMenuItem(
			EditorFileOperations.IDM_SAVEASFILE,
			"Save As...", "Save level as ..."
		);
		fileSaveAsItem.setShortcut(Keys.S, EditorShortcut.Modifier.Command, EditorShortcut.Modifier.Shift);
		// Rebuilds the recent list after a level save, so it reflects any change the save made to
		// recentLevelFiles.
		EditorFileOperations.onSaveLevel(listener -> refreshFileOpenRecentItems());
		fileMenu.addItem(fileSaveAsItem);

		return fileMenu;
	}

	/**
	 * Rebuilds the popup from scratch: it clears all children, then adds one item per configured
	 * recent path that currently exists and is not a directory. Paths that fail the check are left
	 * out of the menu but stay in the configuration. A "Clear List" item is always added last.
	 */
	private void refreshFileOpenRecentItems()
	{
		fileOpenRecentList.clearChildren();
		for (String recentPath : Editor.userConfiguration.recentLevelFiles) {
			FileHandle file = new FileHandle(recentPath);
			if (file.exists() && !file.isDirectory()) {

				// The item's label is the raw path string, and the click handler below reads it
				// back from this label.
				MenuItem fileOpenRecentSubItem = new MenuItem(recentPath);
				fileOpenRecentList.addItem(fileOpenRecentSubItem);

				fileOpenRecentSubItem.addListener(new ClickListener() {
					@Override
					public void clicked (InputEvent event, float x, float y) {
						// Builds the handle from the clicked item's text, which equals recentPath
						// because the label was created from it.
						FileHandle file = new FileHandle(fileOpenRecentSubItem.getText().toString());
						try {
							// Loading comes first. If it throws, the recent list and UI are left
							// untouched and only the stack trace is printed.
							Editor.scene.load(file);
							// After a successful load, the path is recorded again in the
							// configuration and the popup is rebuilt. That rebuild replaces the
							// very item that was just clicked.
							Editor.userConfiguration.addRecentOpenLevelFile(file.path());
							refreshFileOpenRecentItems();
							Editor.ui.resetAll(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		}

		// The separator depends on the configured count, not on how many items passed the
		// existence check above.
		if (Editor.userConfiguration.recentLevelFiles.size > 0) {
			fileOpenRecentList.addSeparator();
		}

		MenuItem clearRecentListItem = new MenuItem("Clear List");
		fileOpenRecentList.addItem(clearRecentListItem);

		clearRecentListItem.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Empties the configured list and rebuilds. Because the size is now 0, the popup
				// ends up holding only "Clear List" with no separator.
				Editor.userConfiguration.recentLevelFiles.clear();
				refreshFileOpenRecentItems();
			}
		});
	}

	//---------------------------------------------------------------------------------------------
	// Edit menu
	//---------------------------------------------------------------------------------------------

	private Menu createEditMenu()
	{
		Menu editMenu = new Menu("Edit");

		// undo & redo
		//

		EditorMenuItem undoAction = new EditorMenuItem(
			EditorUndoOperations.IDM_UNDO,
			"Undo", "Undo last action"
		);
		// Command+Z undo and Command+Y redo. Like the file items, they carry an operation id and
		// no click handler here.
		undoAction.setShortcut(Keys.Z, EditorShortcut.Modifier.Command);

		EditorMenuItem redoAction = new EditorMenuItem(
			EditorUndoOperations.IDM_REDO,
			"Redo", "Redo last action"
		);
		redoAction.setShortcut(Keys.Y, EditorShortcut.Modifier.Command);

		editMenu.addItem(undoAction);
		editMenu.addItem(redoAction);

		editMenu.addSeparator();

		// tools
		//

		MenuItem editLayerModesItem = new MenuItem("Edit modes");
		editMenu.addItem(editLayerModesItem);
		PopupMenu editModesMenu = new PopupMenu();
		editLayerModesItem.setSubMenu(editModesMenu);
		// Walks every EditModes constant and resolves it to its EditMode instance. Modes whose
		// caption is null get no menu entry.
		for (EditModes editMode : EditModes.values()) {
			EditMode mode = EditModes.getInstance(editMode);
			String caption = mode.getUiItemText();
			if (caption != null) {
				EditorMenuItem editModeItem = new EditorMenuItem(
						mode.getUiUtemId(),
						caption, mode.getUiItemTooltip()
				);
				// A negative keycode means the mode has no shortcut. For example, -1 adds the item
				// without calling setShortcut, while 0 or above is passed through.
				int shortcut = mode.getUiItemKeycode();
				if (shortcut >= 0)
					editModeItem.setShortcut(shortcut);
				editModesMenu.addItem(editModeItem);
			}
		}

		editMenu.addSeparator();

		// snap
		//

		EditorMenuItem snapYAxisItem = new EditorMenuItem(
				EditSnapModes.IDM_SNAP_Y_AXIS,
				"Snap Y-axis", "Enable snap on Y axis"
		);
		// The snap toggles use the bare keys C and V with no modifier.
		snapYAxisItem.setShortcut(Keys.C);
		editMenu.addItem(snapYAxisItem);

		EditorMenuItem snapZAxisItem = new EditorMenuItem(
				EditSnapModes.IDM_SNAP_Z_AXIS,
				"Snap Z-axis", "Enable snap on Z axis"
		);
		snapZAxisItem.setShortcut(Keys.V);
		editMenu.addItem(snapZAxisItem);

		editMenu.addSeparator();

		// recompile scene, scene settings

		EditorMenuItem recompileSceneItem = new EditorMenuItem(
			CRC32.Zero,
			"Recompile",
			"Recompile voxel scene"
		);
		recompileSceneItem.setShortcut(Keys.F5);
		// Hands the scene's recompileGraphicsScene method reference to a TimedRunnable labelled
		// "recompile scene". F5 is bound to the same item.
		recompileSceneItem.onClick(listener -> {
			TimedRunnable runnable = new TimedRunnable("recompile scene", Editor.scene::recompileGraphicsScene);
		});
		editMenu.addItem(recompileSceneItem);

		editMenu.addSeparator();

		MenuItem sceneSettingsItem = new MenuItem("Scene settings...");
		sceneSettingsItem.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Opens a settings editor for the default graphics scene, starting from the active
				// settings name. When a name is chosen, the callback reads that settings JSON with
				// readJson(name, false) and makes it active on Editor.scene.
				SceneSettingsEditor sceneSettingsEditor = new SceneSettingsEditor(
					MainMenuBar.this.getTable().getStage(),
					GraphicsScenes.Default,
					Editor.scene.getActiveSettingsName(),
					settingName -> Editor.scene.setActiveSettings(settingName, SceneSettingsData.readJson(settingName, false))
				);
			}
		});
		editMenu.addItem(sceneSettingsItem);

		return editMenu;
	}

	//---------------------------------------------------------------------------------------------
	// View menu
	//---------------------------------------------------------------------------------------------

	private Menu createViewMenu()
	{
		Menu viewMenu = new Menu("View");

		// grid & info

		viewMenu.addSeparator();

		EditorMenuItem showDebugGridItem = new EditorMenuItem(
			CRC32.Zero,
			"Toggle tile grid", "Show/hide grid overlay"
		);
		showDebugGridItem.setShortcut(Keys.G, EditorShortcut.Modifier.Command);
		viewMenu.addItem(showDebugGridItem);
		// Flips the grid flag in the user configuration. Nothing is redrawn here; the flag is the
		// only thing changed.
		showDebugGridItem.onClick(listener -> {
			Editor.userConfiguration.showGrid = !Editor.userConfiguration.showGrid;
		});

		EditorMenuItem showPointerCoordsItem = new EditorMenuItem(
			CRC32.Zero,
			"Toggle pointer X/Y", "Show/hide mouse pointer coordinates"
		);
		showPointerCoordsItem.setShortcut(Keys.P, EditorShortcut.Modifier.Command);
		viewMenu.addItem(showPointerCoordsItem);
		showPointerCoordsItem.onClick(listener -> {
			// Same toggle pattern for the pointer-coordinate readout flag.
			Editor.userConfiguration.showPointerCoords = !Editor.userConfiguration.showPointerCoords;
		});

		EditorMenuItem toggleCollisionLayerView = new EditorMenuItem(
			CRC32.Zero,
			"Toggle Collision Layer", "Show/Hide CollisionLayer info."
		);
		// Bare L with no modifier, unlike the Command-based grid and pointer toggles above.
		toggleCollisionLayerView.setShortcut(Keys.L);
		toggleCollisionLayerView.onClick(listener -> {
			Editor.ui.toggleCollisionLayerVisible();
		});
		viewMenu.addItem(toggleCollisionLayerView);

		// camera

		EditorMenuItem resetCameraItem = new EditorMenuItem(
			CRC32.Zero,
			"Reset camera",
			"Move camera to (0, 0)"
		);
		// Moves the game context's scene view to the origin (0, 0) and passes true as the third
		// argument.
		resetCameraItem.onClick(listener -> PulpHero.context.scene.view.moveTo(0, 0, true));
		viewMenu.addItem(resetCameraItem);

		viewMenu.addSeparator();

		// Editor UI & misc

		EditorMenuItem hideUIItem = new EditorMenuItem(
			CRC32.Zero,
			"Toggle editor UI", "Show/hide editor UI"
		);
		hideUIItem.setShortcut(Keys.U, EditorShortcut.Modifier.Command);
		hideUIItem.onClick(listener -> {
			// The renderer keeps the on/off state for the editor UI; this item just toggles it.
			Graphics.renderer.toggleRenderEditorUIEnabled();
		});
		viewMenu.addItem(hideUIItem);

		return viewMenu;
	}

	//---------------------------------------------------------------------------------------------
	// Debug menu
	//---------------------------------------------------------------------------------------------

	private Menu createDebugMenu()
	{
		Menu debugMenu = new Menu("Debug");

		//
		// dev tools
		//

		// kitchensink

		MenuItem kitchensinkItem = new MenuItem("Kitchensink...");
		kitchensinkItem.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Creates a new Kitchensink dialog on the menu bar's stage each time the item is
				// clicked.
				Kitchensink kitchen = new Kitchensink(
						MainMenuBar.this.getTable().getStage()
				);
			}
		});
		debugMenu.addItem(kitchensinkItem);

		// smooth scroll mode

		MenuItem cameraSmoothOptions = new MenuItem("Smooth Scrolling");
		// Three items that each set the shared scrollMode setting directly. "None" maps to
		// ScrollMode.Nearest, "Upscale" to Upscale and "Sub-pixel" to SubPixel.
		final PopupMenu cameraSmoothSubMenu = new PopupMenu();

		EditorMenuItem smoothNoneItem = new EditorMenuItem(CRC32.Zero, "None", "Disable smooth scrolling");
		smoothNoneItem.onClick(listener -> PulpHero.settings.visuals.scrollMode = PulpHeroSettings.ScrollMode.Nearest);
		cameraSmoothSubMenu.addItem(smoothNoneItem);

		EditorMenuItem smoothUpScaleItem = new EditorMenuItem(CRC32.Zero, "Upscale", "Use up-scale scrolling");
		smoothUpScaleItem.onClick(listener -> PulpHero.settings.visuals.scrollMode = PulpHeroSettings.ScrollMode.Upscale);
		cameraSmoothSubMenu.addItem(smoothUpScaleItem);

		EditorMenuItem smoothSubPixelItem = new EditorMenuItem(CRC32.Zero, "Sub-pixel", "Use sub-pixel scrolling");
		smoothSubPixelItem.onClick(listener -> PulpHero.settings.visuals.scrollMode = PulpHeroSettings.ScrollMode.SubPixel);
		cameraSmoothSubMenu.addItem(smoothSubPixelItem);

		cameraSmoothOptions.setSubMenu(cameraSmoothSubMenu);
		debugMenu.addItem(cameraSmoothOptions);

		// reload shaders

		EditorMenuItem reloadShadersItem = new EditorMenuItem(
			CRC32.Zero,
			"Reload shaders", "Reload all shaders"
		);
		reloadShadersItem.setShortcut(Keys.R, EditorShortcut.Modifier.Command);
		// Shader programs are reloaded before the weapon effects are reloaded.
		reloadShadersItem.onClick(listener -> {
			Graphics.shaderPrograms.reloadAll();
			PulpHero.reloadWeaponEffects();
		});
		debugMenu.addItem(reloadShadersItem);

		// rebuild & reload palette atlas

		EditorMenuItem reloadPalettesItem = new EditorMenuItem(
			CRC32.Zero,
			"Reload palettes", "Build & reload color palettes"
		);
		// Packs the palette textures using the internally resolved config
		// "base/.packPalettes.json", then reloads the palette atlas.
		reloadPalettesItem.onClick(listener -> {
			try {
				TexturePackerExt.process(PathResolver.resolveFileInternal("base/.packPalettes.json"));
				Graphics.assets.reloadPaletteAtlas();
			} catch (Exception e) {
				// If packing throws, the atlas reload is skipped and only the exception text is
				// logged; the error is not rethrown.
				Editor.log.error("Error processing palette atlas: {}", e.toString());
			}
		});
		debugMenu.addItem(reloadPalettesItem);

		// reload stencils

		EditorMenuItem reloadStencilsItem = new EditorMenuItem(
			CRC32.Zero,
			"Reload stencils", "Reload all stencils"
		);
		reloadStencilsItem.onClick(listener -> {
			// Delegates to the asset manager, which both checks and rebuilds the stencil assets.
			Graphics.assets.checkAndRebuildStencilAssets();
		});
		debugMenu.addItem(reloadStencilsItem);

		// debug view

		EditorMenuItem showDebugBuffersItem = new EditorMenuItem(
			CRC32.Zero,
			"Debug view",
			"Show/hide debug view"
		);
		showDebugBuffersItem.setShortcut(Keys.D, EditorShortcut.Modifier.Command);
		showDebugBuffersItem.onClick(listener -> {
			Graphics.toggleDebugWindow();
		});
		debugMenu.addItem(showDebugBuffersItem);

		// allow bake static sprites

		EditorMenuItem subsampleColors = new EditorMenuItem(CRC32.Zero, "Allow baking of static sprites", "Do Not Keep!");
		// Command+A flips the global static flag GraphicsScene.ALLOW_BAKE_STATIC_SPRITES_IN_EDITOR
		// and logs its new value as "yes" or "no". The variable name subsampleColors does not
		// match what the handler does.
		subsampleColors.setShortcut(Keys.A, EditorShortcut.Modifier.Command);
		subsampleColors.onClick(listener -> {
			GraphicsScene.ALLOW_BAKE_STATIC_SPRITES_IN_EDITOR = !GraphicsScene.ALLOW_BAKE_STATIC_SPRITES_IN_EDITOR;
			Editor.log.info("bake static sprites: {}", GraphicsScene.ALLOW_BAKE_STATIC_SPRITES_IN_EDITOR ? "yes" : "no");
		});
		debugMenu.addItem(subsampleColors);

		EditorMenuItem writeDebugSceneItem = new EditorMenuItem(
			CRC32.Zero,
			"Write scene", "Save scene geometry on disk"
		);
		writeDebugSceneItem.onClick(listener -> {
			// Applies GraphicsScene.writeDebug to the default graphics scene through
			// GraphicsScenes.forScene.
			GraphicsScenes.forScene(GraphicsScenes.Default, GraphicsScene::writeDebug);
		});
		debugMenu.addItem(writeDebugSceneItem);

		return debugMenu;
	}

	//---------------------------------------------------------------------------------------------
	// Windows menu
	//---------------------------------------------------------------------------------------------

	private Menu createWindowsMenu()
	{
		Menu windowsMenu = new Menu("Windows");

		// preview window

		EditorMenuItem showPreviewSceneItem = new EditorMenuItem(
			CRC32.Zero,
			"Scene preview...",
			"Show/hide preview scene view"
		);
		// Create-or-toggle pattern for managed windows. An id of 0 means no window is registered
		// under the name, so one is created with the saved configuration looked up by the same
		// name. Otherwise each click alternates between hide and show. The name string must match
		// in both getIdForWindow and findWindow. For example, the first click creates the
		// "graphicsScenePreview" window, and later clicks hide it, then show it.
		showPreviewSceneItem.onClick(listener -> {
			int id = Graphics.windows.getIdForWindow("graphicsScenePreview");
			if (id == 0)
				Graphics.windows.create(new GraphicsScenePreviewWindow(), Graphics.userConfiguration.findWindow("graphicsScenePreview"));
			else {
				if (Graphics.windows.isVisible(id))
					Graphics.windows.hide(id);
				else
					Graphics.windows.show(id);
			}
		});
		windowsMenu.addItem(showPreviewSceneItem);


		// scene module browser

		EditorMenuItem sceneModuleBrowserItem = new EditorMenuItem(
			CRC32.Zero,
			"Module browser...",
			"Show/hide scene module browser..."
		);
		// Same create-or-toggle pattern, keyed on "sceneModuleBrowser".
		sceneModuleBrowserItem.onClick(listener -> {
			int id = Graphics.windows.getIdForWindow("sceneModuleBrowser");
			if (id == 0)
				Graphics.windows.create(new SceneModuleBrowserWindow(), Graphics.userConfiguration.findWindow("sceneModuleBrowser"));
			else {
				if (Graphics.windows.isVisible(id))
					Graphics.windows.hide(id);
				else
					Graphics.windows.show(id);
			}
		});
		windowsMenu.addItem(sceneModuleBrowserItem);

		// object views

		MenuItem editOjectViewItem = new MenuItem(
			"Object views..."
		);
		windowsMenu.addItem(editOjectViewItem);
		editOjectViewItem.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Unlike the managed windows, this item creates a new ObjectViewsEditor on every
				// click, with no visibility toggle.
				ObjectViewsEditor objectViewsEditor = new ObjectViewsEditor(
					MainMenuBar.this.getTable().getStage()
				);
			}
		});

		// sprite mesh builder

		EditorMenuItem openSpriteMeshBuilderItem = new EditorMenuItem(
			CRC32.Zero,
			"Sprite Mesh Builder...",
			"Launch Sprite Mesh Builder"
		);
		windowsMenu.addItem(openSpriteMeshBuilderItem);
		// Same create-or-toggle pattern, keyed on "spriteMeshBuilder".
		openSpriteMeshBuilderItem.onClick(listener -> {
			int id = Graphics.windows.getIdForWindow("spriteMeshBuilder");
			if (id == 0)
				Graphics.windows.create(new SpriteMeshBuilderWindow(), Graphics.userConfiguration.findWindow("spriteMeshBuilder"));
			else {
				if (Graphics.windows.isVisible(id))
					Graphics.windows.hide(id);
				else
					Graphics.windows.show(id);
			}
		});

		// image processor

		EditorMenuItem openImageProcessorItem = new EditorMenuItem(
			EditorTools.IDM_OPENIMAGEPROCESSOR,
			"Image Processor...",
			"Launch image processor tool"
		);
		windowsMenu.addItem(openImageProcessorItem);
		// Creates a new ImageProcessor on each click. This item has both an operation id and its
		// own click handler.
		openImageProcessorItem.onClick(listener -> {
			ImageProcessor imageProcessor = new ImageProcessor(
					getTable().getStage()
			);
		});

		// BTree editor

		EditorMenuItem openBTreeEditorItem = new EditorMenuItem(
		CRC32.Zero,
			"BTree Editor...",
			"Launch BTree Editor"
		);
		windowsMenu.addItem(openBTreeEditorItem);
		// Same create-or-toggle pattern, keyed on "btreeEditor".
		openBTreeEditorItem.onClick(listener -> {
			int id = Graphics.windows.getIdForWindow("btreeEditor");
			if (id == 0)
				Graphics.windows.create(new BTreeEditorWindow(), Graphics.userConfiguration.findWindow("btreeEditor"));
			else {
				if (Graphics.windows.isVisible(id))
					Graphics.windows.hide(id);
				else
					Graphics.windows.show(id);
			}
		});

		// PaletteSwapTool

		EditorMenuItem openPaletteSwapToolItem = new EditorMenuItem(
		CRC32.Zero,
			"Palette Swapper...",
			"Launch PaletteSwapper"
		);
		windowsMenu.addItem(openPaletteSwapToolItem);
		openPaletteSwapToolItem.onClick(listener -> {
			// Opens a file dialog starting at ".", filtered to "json" files. The chosen file goes
			// straight to a new PaletteSwapper, and process() runs right away inside the dialog
			// callback.
			EditorFileOperations.showOpenFileDialog(getTable().getStage(), ".", new String[] {"json"}, false, file -> {
					PaletteSwapper paletteSwapper = new PaletteSwapper(file);
					paletteSwapper.process();
			});
		});

		// MetaData editor

		EditorMenuItem openMetaDataEditor = new EditorMenuItem(
		CRC32.Zero,
			"MetaData Editor...",
			"Launch MetaData Editor"
		);
		windowsMenu.addItem(openMetaDataEditor);
		// Same create-or-toggle pattern, keyed on "metaDataEditor".
		openMetaDataEditor.onClick(listener -> {
			int id = Graphics.windows.getIdForWindow("metaDataEditor");
			if (id == 0)
				Graphics.windows.create(new MetaDataEditorWindow(), Graphics.userConfiguration.findWindow("metaDataEditor"));
			else {
				if (Graphics.windows.isVisible(id))
					Graphics.windows.hide(id);
				else
					Graphics.windows.show(id);
			}
		});

		// Stencil Editor

		EditorMenuItem openStencilEditor = new EditorMenuItem(
		CRC32.Zero,
			"Stencil Editor...",
			"Launch Stencil Editor"
		);
		windowsMenu.addItem(openStencilEditor);
		// Same create-or-toggle pattern, keyed on "stencilEditor".
		openStencilEditor.onClick(listener -> {
			int id = Graphics.windows.getIdForWindow("stencilEditor");
			if (id == 0)
				Graphics.windows.create(new StencilEditorWindow(), Graphics.userConfiguration.findWindow("stencilEditor"));
			else {
				if (Graphics.windows.isVisible(id))
					Graphics.windows.hide(id);
				else
					Graphics.windows.show(id);
			}
		});

		// ScriptEditor

		EditorMenuItem openScriptEditor = new EditorMenuItem(
		CRC32.Zero,
			"Script Editor...",
			"Launch Script Editor"
		);
		windowsMenu.addItem(openScriptEditor);
		// Same create-or-toggle pattern, keyed on "scriptEditor".
		openScriptEditor.onClick(listener -> {
			int id = Graphics.windows.getIdForWindow("scriptEditor");
			if (id == 0)
				Graphics.windows.create(new ScriptEditorWindow(), Graphics.userConfiguration.findWindow("scriptEditor"));
			else {
				if (Graphics.windows.isVisible(id))
					Graphics.windows.hide(id);
				else
					Graphics.windows.show(id);
			}
		});

		// EventTree editor

		EditorMenuItem openEventTreeEditorItem = new EditorMenuItem(
		CRC32.Zero,
			"Event Editor...",
			"Launch Event Editor"
		);
		windowsMenu.addItem(openEventTreeEditorItem);
		// Same create-or-toggle pattern, keyed on "eventTreeEditor".
		openEventTreeEditorItem.onClick(listener -> {
			int id = Graphics.windows.getIdForWindow("eventTreeEditor");
			if (id == 0)
				Graphics.windows.create(new EventEditorWindow(), Graphics.userConfiguration.findWindow("eventTreeEditor"));
			else {
				if (Graphics.windows.isVisible(id))
					Graphics.windows.hide(id);
				else
					Graphics.windows.show(id);
			}
		});

		//
		// GIF processor
		//

		MenuItem gifProcessorItem = new MenuItem("GIF processor");
		windowsMenu.addItem(gifProcessorItem);
		PopupMenu gifProcessorSubMenu = new PopupMenu();
		gifProcessorItem.setSubMenu(gifProcessorSubMenu);

		EditorMenuItem batchGifProcessorItem = new EditorMenuItem(CRC32.Zero, "Process batch...", "Batch process GIF files");
		batchGifProcessorItem.onClick(listener -> {
			// Creates a new GifProcessor with the flag false on each click.
			GifProcessor gifProcessor = new GifProcessor(getTable().getStage(), false);
		});
		gifProcessorSubMenu.addItem(batchGifProcessorItem);

		gifProcessorSubMenu.addSeparator();

		// output path

		EditorMenuItem gifProcessorOutputFolderItem = new EditorMenuItem(
			null, "Output folder...", "Change GIF processor output folder"
		);
		// The item's shortcut slot is used to show the current output folder path, or "[not set]"
		// when none is configured.
		refreshShortcutText(gifProcessorOutputFolderItem, Editor.userConfiguration.gifProcessor.recentOutputFolder);
		gifProcessorOutputFolderItem.onClick(listener -> {
			// The callback ignores its file argument and re-reads recentOutputFolder from the
			// configuration, so the label follows whatever the dialog stored there.
			EditorFileOperations.showOpenGifProcessorOutputFolderDialog(
				getTable().getStage(),
				(FileHandle file) -> refreshShortcutText(gifProcessorOutputFolderItem, Editor.userConfiguration.gifProcessor.recentOutputFolder)
			);
		});
		gifProcessorSubMenu.addItem(gifProcessorOutputFolderItem);

		// config file

		EditorMenuItem gifProcessorConfigItem = new EditorMenuItem(
			null, "Set configuration...", "Change GIF processor settings"
		);
		// Same approach for the configuration file path: it is shown in the shortcut slot and
		// re-read from configPath after the dialog's callback fires.
		refreshShortcutText(gifProcessorConfigItem, Editor.userConfiguration.gifProcessor.configPath);
		gifProcessorConfigItem.onClick(listener -> {
			EditorFileOperations.showOpenGifProcessorConfigFileDialog(
				getTable().getStage(),
				(FileHandle file) -> refreshShortcutText(gifProcessorConfigItem, Editor.userConfiguration.gifProcessor.configPath)
			);
		});
		gifProcessorSubMenu.addItem(gifProcessorConfigItem);

		//
		// CSV tool
		//

		MenuItem csvSyncMenu = new MenuItem("CSV import/export");
		windowsMenu.addItem(csvSyncMenu);
		PopupMenu csvSyncSubMenu = new PopupMenu();
		csvSyncMenu.setSubMenu(csvSyncSubMenu);

		MenuItem importCSV = new MenuItem("Import");
		csvSyncSubMenu.addItem(importCSV);
		final PopupMenu importSubMenu = new PopupMenu();
		importCSV.setSubMenu(importSubMenu);

		MenuItem exportCSV = new MenuItem("Export");
		csvSyncSubMenu.addItem(exportCSV);
		final PopupMenu exportSubMenu = new PopupMenu();
		exportCSV.setSubMenu(exportSubMenu);


		// Seeds lastGroup with the first constant's group, so no separator appears before the
		// first file group. values()[0] requires CSVFilesToSync to have at least one constant.
		CSVSyncTool.CSVFileGroup lastGroup = CSVSyncTool.CSVFilesToSync.values()[0].fileGroup;

		MenuItem importAll = new MenuItem("Import All");
		importSubMenu.addItem(importAll);
		importAll.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Imports every file in enum order, then shows a single OK dialog once the whole
				// loop has finished.
				for (CSVSyncTool.CSVFilesToSync file : CSVSyncTool.CSVFilesToSync.values()) {
					CSVSyncTool.executeSync(CSVSyncTool.CSVSyncFunction.Import, file);
				}
				Dialogs.showOKDialog(getTable().getStage(), "CSV Sync", "Finished import ALL");
			}
		});
		importSubMenu.addSeparator();

		for (CSVSyncTool.CSVFilesToSync file : CSVSyncTool.CSVFilesToSync.values()) {
			// A separator is inserted each time the group changes from the previous entry. For
			// example, groups A, A, B, C produce separators before B and before C only.
			if (file.fileGroup != lastGroup) {
				importSubMenu.addSeparator();
				lastGroup = file.fileGroup;
			}
			MenuItem fileToSync = new MenuItem(file.name());
			importSubMenu.addItem(fileToSync);

			fileToSync.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					// The loop variable is captured by the listener, so each item imports only its
					// own file and reports that file's filePath.
					CSVSyncTool.executeSync(CSVSyncTool.CSVSyncFunction.Import, file);
					Dialogs.showOKDialog(getTable().getStage(), "CSV Sync", "Finished import of " + file.filePath);
				}
			});
		}

		MenuItem exportAll = new MenuItem("Export All");
		exportSubMenu.addItem(exportAll);
		exportAll.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Exports every file in enum order, then shows one dialog, mirroring Import All.
				for (CSVSyncTool.CSVFilesToSync file : CSVSyncTool.CSVFilesToSync.values()) {
					CSVSyncTool.executeSync(CSVSyncTool.CSVSyncFunction.Export, file);
				}
				Dialogs.showOKDialog(getTable().getStage(), "CSV Sync", "Finished export ALL");
			}
		});
		exportSubMenu.addSeparator();

		// Resets lastGroup, which the import loop left at the last constant's group. Without the
		// reset, the first export entry would get a leading separator whenever the first and last
		// groups differ.
		lastGroup = CSVSyncTool.CSVFilesToSync.values()[0].fileGroup;
		for (CSVSyncTool.CSVFilesToSync file : CSVSyncTool.CSVFilesToSync.values()) {
			if (file.fileGroup != lastGroup) {
				exportSubMenu.addSeparator();
				lastGroup = file.fileGroup;
			}
			MenuItem fileToSync = new MenuItem(file.name());
			exportSubMenu.addItem(fileToSync);

			fileToSync.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					// Each export item syncs only its captured file and then reports that file's
					// path.
					CSVSyncTool.executeSync(CSVSyncTool.CSVSyncFunction.Export, file);
					Dialogs.showOKDialog(getTable().getStage(), "CSV Sync", "Finished export of " + file.filePath);
				}
			});
		}

		return windowsMenu;
	}


	/**
	 * Writes a value into a menu item's shortcut text. Null is shown as "[not set]", and any other
	 * string is shown unchanged.
	 */
	private void refreshShortcutText(MenuItem menuItem, String shortcut)
	{
		menuItem.setShortcut(shortcut != null ? shortcut : "[not set]");
	}

	//
	// interface: TileBrowserListener
	//

	@Override
	public void onTileBrushSelected(TileBrush brush)
	{
	}
}
