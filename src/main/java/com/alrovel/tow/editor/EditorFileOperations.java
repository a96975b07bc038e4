/*
 * Builds and shows the editor's file dialogs and wires the editor's open and save widgets to them.
 * One static file chooser is shared by every operation, so each show method reconfigures it (open
 * or save mode, root folder, extension filter, selection callback) before fading it in on the
 * given stage. The level, image-processor and gif-processor helpers wrap the caller's callback so
 * that the user configuration's remembered folders and paths are updated before the caller runs.
 * registerToWidgets hooks the toolbar buttons and menu items, found by their CRC32 ids, to these
 * helpers and fans each finished open or save out to the listeners added through onOpenLevelFile
 * and onSaveLevel.
 */
package com.alrovel.tow.editor;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.kotcrab.vis.ui.widget.file.FileChooser;
import com.alrovel.game.ui.listeners.ListenerTable;
import com.alrovel.game.ui.widget.EditorFileChooser;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.tow.editor.widgets.menus.EditorMenuItem;

public class EditorFileOperations {

	/**
	 * CRC32 lookup for the load file button
	 */
	public final static CRC32 IDB_OPENFILE = CRC32.calculateString("IDB_OPENFILE");

	/**
	 * CRC32 lookup for the load file menu item
	 */
	public final static CRC32 IDM_OPENFILE = CRC32.calculateString("IDM_OPENFILE");

	/**
	 * CRC32 lookup for the save file as button
	 */
	public final static CRC32 IDB_SAVEASFILE = CRC32.calculateString("IDB_SAVEASFILE");

	/**
	 * CRC32 lookup for the save file as menu item
	 */
	public final static CRC32 IDM_SAVEASFILE = CRC32.calculateString("IDM_SAVEASFILE");

	/**
	 * CRC32 lookup for the save file button
	 */
	public final static CRC32 IDB_SAVEFILE = CRC32.calculateString("IDB_SAVEFILE");

	/**
	 * CRC32 lookup for the save file menu item
	 */
	public final static CRC32 IDM_SAVEFILE = CRC32.calculateString("IDM_SAVEFILE");

	/**
	 * Level files and object-view files share the same extension, so both filters accept the same
	 * files.
	 */
	public static final String MAPFILE_EXTENSION = "json";

	public static final String OBJECTVIEW_EXTENSION = "json";

	/**
	 * Listeners live in static tables so that registerToWidgets can be called once while listeners
	 * are still added afterwards; the tables are read only when a callback fires.
	 */
	private final static ListenerTable<OnFileOpenListener> fileOpenLevelListeners = new ListenerTable<>();
	private final static ListenerTable<OnFileSaveListener> fileSaveLevelListeners = new ListenerTable<>();
	private final static ListenerTable<Consumer<FileHandle>> fileImportListeners = new ListenerTable<>();

	/**
	 * A single chooser instance serves every dialog in the editor, which means only one of these
	 * dialogs can be configured at a time; each show call overwrites the previous mode, filter and
	 * callback.
	 */
	private static EditorFileChooser fileOpenSaveDialog = EditorFileChooser.createFileChooser("com.alrovel.tow-editor");

	/**
	 * @param stage The editor stage to display the dialog on
	 * @param root The root folder to start searching from
	 * @param extensions The file extension to filter
	 * @param selectMultiple Allow for multiple selection
	 * @param selectFiles Called with the selected file
	 */
	public static void showOpenFileDialog(Stage stage, String root, String[] extensions, boolean selectMultiple, Consumer<FileHandle> selectFiles) {
		showOpenFileDialog(stage, root, null, extensions, selectMultiple, selectFiles);
	}

	/**
	 * When fileToOpen is non-null, it is applied after the open configuration and before fadeIn,
	 * so the dialog starts with that file name already selected.
	 */
	public static void showOpenFileDialog(Stage stage, String root, String fileToOpen, String[] extensions, boolean selectMultiple, Consumer<FileHandle> selectFiles) {
		fileOpenSaveDialog.forOpen()
			.withSelectionMode(FileChooser.SelectionMode.FILES)
			.openInFolder(root)
			.withFilter(extensions)
			.allowMultiSelection(selectMultiple)
			.ifSelected(selectFiles);
		if (fileToOpen != null)
			fileOpenSaveDialog.openWithFileName(fileToOpen);
		fileOpenSaveDialog.fadeIn(stage);
	}

	/**
	 * Unlike the open variant, the file name is applied after fadeIn, and there is no
	 * multi-selection option because a save target is a single file.
	 */
	public static void showSaveFileDialog(Stage stage, String root, String fileToOpen, String[] extensions, Consumer<FileHandle> selectFiles) {
		fileOpenSaveDialog.forSave()
			.withSelectionMode(FileChooser.SelectionMode.FILES)
			.openInFolder(root)
			.withFilter(extensions)
			.ifSelected(selectFiles)
			.fadeIn(stage)
			.openWithFileName(fileToOpen);
	}


	public static void showOpenFolderDialog(Stage stage, String root, Consumer<FileHandle> selectFolder) {
		fileOpenSaveDialog.forOpen()
			.withSelectionMode(FileChooser.SelectionMode.DIRECTORIES)
			.openInFolder(root)
			.ifSelected(selectFolder)
			.fadeIn(stage);
	}

	/**
	 * The level is loaded and the UI reset before any configuration is touched, so if loading
	 * throws, the last file, level folder and recent list keep their previous values and
	 * onFileOpen is not called.
	 */
	public static void showOpenLevelFileDialog(Stage stage, Consumer<FileHandle> onFileOpen) {
		EditorFileOperations.showOpenFileDialog(stage, Editor.userConfiguration.levelFolder, Editor.userConfiguration.lastLevelFile,
			new String[]{ MAPFILE_EXTENSION }, false, file -> {
				Editor.scene.load(file);
				Editor.ui.resetAll(false);
				Editor.userConfiguration.lastLevelFile = file.path();
				Editor.userConfiguration.levelFolder = file.parent().path();
				Editor.userConfiguration.addRecentOpenLevelFile(file.path());
				onFileOpen.accept(file);
			});
	}

	/**
	 * The dialog starts in the folder of the scene's current source file with that file's name
	 * prefilled, so saving again defaults to overwriting it.
	 */
	public static void showSaveLevelAsFileDialog(Stage stage, boolean saveWorldThumbnail, Consumer<FileHandle> onFileSaveAs) {
		EditorFileOperations.showSaveFileDialog(stage, Editor.scene.getSourcePath().parent().path(), Editor.scene.getSourcePath().name(),
			new String[]{ MAPFILE_EXTENSION }, file -> {
				// A name typed without an extension gets one appended, for example "levels/castle"
				// becomes "levels/castle.json", so the recent-file list and later open dialogs,
				// which filter on that extension, see the file.
				if (file.extension().isEmpty()) {
					file = new FileHandle(file.path() + "." + MAPFILE_EXTENSION);
				}
				Editor.scene.saveAs(file, saveWorldThumbnail);
				Editor.userConfiguration.levelFolder = file.parent().path();
				Editor.userConfiguration.addRecentOpenLevelFile(file.path());
				onFileSaveAs.accept(file);
			});
	}

	/**
	 * Falls back to the save-as dialog only when the scene's own save returns false; onFileSave is
	 * passed only to that dialog, so a direct save that succeeds does not invoke it.
	 */
	public static void saveLevel(Stage stage, boolean saveWorldThumbnail, Consumer<FileHandle> onFileSave) {
		if (!Editor.scene.save(saveWorldThumbnail)) {
			showSaveLevelAsFileDialog(stage, saveWorldThumbnail, onFileSave);
		}
	}

	/**
	 * The remembered image folder is replaced by the chosen file's parent, so the next open dialog
	 * starts there.
	 */
	public static void showOpenImageProcessorFileDialog(Stage stage, Consumer<FileHandle> onFileOpen) {
		EditorFileOperations.showOpenFileDialog(stage, Editor.userConfiguration.imageProcessor.recentFolder,
			new String[]{ "png" }, false, file -> {
				Editor.userConfiguration.imageProcessor.recentFolder = file.parent().path();
				onFileOpen.accept(file);
			});
	}

	public static void showOpenImageProcessorOutputFolderDialog(Stage stage, Consumer<FileHandle> onFolderOpen) {
		showOpenFolderDialog(stage, Editor.userConfiguration.imageProcessor.recentOutputFolder, folder -> {
			Editor.userConfiguration.imageProcessor.recentOutputFolder = folder.path();
			onFolderOpen.accept(folder);
		});
	}

	/**
	 * Multiple selection is enabled here, unlike the image and level dialogs; the remembered
	 * folder is taken from the parent of the file passed to the callback.
	 */
	public static void showOpenGifProcessorFileDialog(Stage stage, Consumer<FileHandle> onFileOpen) {
		EditorFileOperations.showOpenFileDialog(stage, Editor.userConfiguration.gifProcessor.recentFolder,
			new String[]{ "gif" }, true, file -> {
				Editor.userConfiguration.gifProcessor.recentFolder = file.parent().path();
				onFileOpen.accept(file);
			});
	}

	public static void showOpenGifProcessorOutputFolderDialog(Stage stage, Consumer<FileHandle> onFolderOpen) {
		showOpenFolderDialog(stage, Editor.userConfiguration.gifProcessor.recentOutputFolder, folder -> {
			Editor.userConfiguration.gifProcessor.recentOutputFolder = folder.path();
			onFolderOpen.accept(folder);
		});
	}

	public static void showOpenGifProcessorConfigFileDialog(Stage stage, Consumer<FileHandle> onFileOpen) {
		// configPath holds the root folder until a config file is chosen, then that file's full path,
		// whose parent folder is used as the dialog's root folder.
		String configPath = Editor.userConfiguration.gifProcessor.configPath;
		// A null configPath yields a null root; a directory path is used as the root directly; a
		// file path is replaced by its parent folder.
		FileHandle config = configPath == null ? null : new FileHandle(configPath);
		EditorFileOperations.showOpenFileDialog(stage, config == null || config.isDirectory() ? configPath : config.parent().path(),
			new String[]{ "json" }, false, file -> {
				Editor.userConfiguration.gifProcessor.configPath = file.path();
				onFileOpen.accept(file);
			});
	}

	/**
	 * Register to the Editor file operations buttons and menu
	 *
	 * @param stage The stage the file dialogs are shown on
	 */
	public static void registerToWidgets(Stage stage) {
		// These consumers iterate the listener tables each time they run, so listeners registered
		// after this call are still notified.
		Consumer<FileHandle> afterOpenFile = file -> fileOpenLevelListeners.forEach(l -> l.onOpen(file));
		Consumer<FileHandle> afterSaveFile = file -> fileSaveLevelListeners.forEach(l -> l.onSave(file));
		Consumer<FileHandle> afterImportFile = file -> fileImportListeners.forEach(l -> l.accept(file));
		// The open button and open menu item share the same handler, and every save route passes
		// true so a world thumbnail is always written.
		EditorImageButton.findById(IDB_OPENFILE).onClick(listener -> showOpenLevelFileDialog(stage, afterOpenFile));
		EditorMenuItem.findById(IDM_OPENFILE).onClick(listener -> showOpenLevelFileDialog(stage, afterOpenFile));
		EditorMenuItem.findById(IDM_SAVEASFILE).onClick(listener -> showSaveLevelAsFileDialog(stage, true, afterSaveFile));
		EditorMenuItem.findById(IDM_SAVEFILE).onClick(listener -> saveLevel(stage, true, afterSaveFile));
		EditorImageButton.findById(IDB_SAVEFILE).onClick(listener -> saveLevel(stage, true, afterSaveFile));
	}

	public static void onOpenLevelFile(OnFileOpenListener listener) {
		fileOpenLevelListeners.add(listener);
	}

	public static void onSaveLevel(OnFileSaveListener listener) {
		fileSaveLevelListeners.add(listener);
	}

	public static void onImportLevelFile(Consumer<FileHandle> listener) {
		fileImportListeners.add(listener);
	}

	public interface OnFileOpenListener {

		/**
		 * Called once the file has been opened
		 *
		 * @param file The opened file handle
		 */
		void onOpen(FileHandle file);
	}

	/**
	 * Receives the file after a level save handled through the save-as dialog.
	 */
	public interface OnFileSaveListener {
		void onSave(FileHandle file);
	}
}
