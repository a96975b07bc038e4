/*
 * Shows a modal window for editing scene settings stored as JSON files. The left pane lists the
 * settings files and the right pane edits the selected one's four palettes, directional light and
 * time of day. Every file is read once into settingsMap when the list is built, and each widget
 * writes straight into the matching in-memory SceneSettingsData. Each edit, and each rebuild of
 * the right pane, pushes the selected settings onto the running scene of the given type through
 * onScenePropertiesChanged, if one is set. Nothing reaches disk until the save button writes every
 * entry back to its file.
 */
package com.alrovel.tow.editor.widgets.tools;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.files.FileUtils;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisList;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.game.ui.properties.PropertiesDialog;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScenes;
import com.alrovel.pulp.graphics.scene.SceneSettingsData;
import com.alrovel.pulp.utils.PathResolver;
import com.alrovel.tow.editor.Editor;

import java.util.Arrays;

public class SceneSettingsEditor extends VisWindow {

    /**
     * Which live scene receives the edits; onScenePropertiesChanged checks it on every change, so
     * editing still works when no such scene is set.
     */
    private GraphicsScenes sceneType;
    private VisTable settingsListView = new VisTable();
    private VisTable settingsPropertiesView = new VisTable();
    /**
     * In-memory settings keyed by file base name: rebuilt from disk by setupListView, edited in
     * place by the widgets and written out by saveAllSettings.
     */
    private ObjectMap<String, SceneSettingsData> settingsMap;
    /**
     * Base name of the settings shown in the right pane. It may start as a name with no matching
     * file, in which case setupListView replaces it with the first listed file.
     */
    private String selectedName;

    /**
     * The button bar is added before the root table so the save row sits above the split pane. The
     * window adds itself to the stage. selectionListener is called with the new base name each
     * time the user picks a different entry.
     */
    public SceneSettingsEditor(Stage stage, GraphicsScenes sceneType, String selectedName,
                               Consumer<String> selectionListener) {
        super("Scene Settings");
        this.sceneType = sceneType;
        this.selectedName = selectedName;

        setWidth(480);
        setHeight(600);
        setModal(true);
        addCloseButton();
        closeOnEscape();
        centerWindow();
        setResizable(true);
        setKeepWithinStage(true);


        createButtonBar();
        VisTable root = new VisTable();
        add(root).fill().expand().row();
        setupUI(root, selectionListener);

        stage.addActor(this);
    }

    private void createButtonBar() {
        VisTable buttonBar = new VisTable();
        buttonBar.left().padTop(2).padBottom(4);

        VisImageButton saveButton = new VisImageButton(Editor.uiStyles.genericSaveIcon.up,
                Editor.uiStyles.genericSaveIcon.down, Editor.uiStyles.genericSaveIcon.checked);
        buttonBar.add(saveButton).padRight(2);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                saveAllSettings();
            }
        });

        add(buttonBar).top().left().fillX().expandX().row();
    }

    /**
     * setupListView must run first: it fills settingsMap and settles selectedName, and
     * refreshProperties reads both to build the right pane.
     */
    private void setupUI(VisTable root, Consumer<String> selectionListener) {
        setupListView(selectionListener);
        refreshProperties();
        VisSplitPane splitPane = new VisSplitPane(settingsListView, settingsPropertiesView, false);
        splitPane.setSplitAmount(0.33f);
        root.add(splitPane).fill().expand().row();
    }

    /**
     * Files are sorted by base name, so the list is alphabetical and the fallback selection is the
     * alphabetically first file.
     */
    private void setupListView(Consumer<String> selectionListener) {
        settingsListView.clear();
        FileHandle folder = SceneSettingsData.getJsonPath("", false).parent();
        FileHandle[] files = FileUtils.list(folder, "json");
        Arrays.sort(files, Functions.comparing(FileHandle::nameWithoutExtension));

        settingsMap = new ObjectMap<>(files.length);
        VisList<String> settingsList = new VisList<>();

        String[] fileNames = new String[files.length];
        // Position of the requested name among the files, or -1 when no file matches.
        int selectedIndex = -1;
        for (int i = 0; i < files.length; ++i) {
            FileHandle file = files[i];
            fileNames[i] = file.nameWithoutExtension();
            SceneSettingsData data = SceneSettingsData.readJson(file);
            settingsMap.put(fileNames[i], data);
            if (fileNames[i].equals(selectedName)) {
                selectedIndex = i;
            }
        }

        settingsList.setItems(fileNames);
        // Acts only when the picked name differs from the current one. It then rebuilds the right
        // pane, which also applies the settings to the scene, and reports the name to the caller.
        settingsList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                String label = settingsList.getSelected();
                if (!selectedName.equals(label)) {
                    selectedName = label;
                    refreshProperties();
                    selectionListener.accept(selectedName);
                }
            }
        });
        // Example: a requested name "b" among files a, b and c gives index 1, while an unknown
        // name falls back to 0, the file "a".
        selectedIndex = selectedIndex == -1 ? 0 : selectedIndex;
        // selectedName is set before the list selection. If setSelectedIndex raises a change
        // event, the listener sees an equal name and neither rebuilds the pane nor calls the
        // selection listener.
        selectedName = files[selectedIndex].nameWithoutExtension();
        settingsList.setSelectedIndex(selectedIndex);

        VisScrollPane scrollPane = new VisScrollPane(settingsList);
        scrollPane.setFlickScroll(false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);
        settingsListView.add(scrollPane).fill().expand().row();

        settingsListView.addListener(new AutoScrollFocusListener(settingsList));
    }

    /**
     * Clears and rebuilds the right pane for selectedName, on startup and on every list selection.
     * The light and time sections each reapply the settings to the scene, so a rebuild also
     * previews the newly chosen settings.
     */
    private void refreshProperties() {
        settingsPropertiesView.clear();
        settingsPropertiesView.left().top();

        SceneSettingsData settingsData = settingsMap.get(selectedName);
        setupPaletteProperties(settingsData);
        setupDirectionalLightProperties(settingsData);
        setupTimeOfDayProperties(settingsData);
    }

    private void setupPaletteProperties(SceneSettingsData settingsData) {
        settingsPropertiesView.add(new VisLabel("Palettes:")).left().top().row();
        VisTable palettePropertiesTable = new VisTable();
        settingsPropertiesView.add(palettePropertiesTable).left().top().fillX().expandX().row();

        Array<String> paletteNames = listPaletteNames();

        // One row per palette field. The switch binds a getter and a setter to that row's field,
        // so a single listener body serves all four rows.
        for (int i = 0; i < 4; ++i) {
            Supplier<String> getPaletteName;
            Consumer<String> setPaletteName;
            String label;

            switch (i) {
                // default shares case 0 so the three locals are definitely assigned on every path,
                // which Java requires before the lambdas and label are used below.
                default:
                case 0:
                    getPaletteName = () -> settingsData.paletteName;
                    setPaletteName = name -> settingsData.paletteName = name;
                    label = "Color";
                    break;
                case 1:
                    getPaletteName = () -> settingsData.fowPaletteName;
                    setPaletteName = name -> settingsData.fowPaletteName = name;
                    label = "FoW";
                    break;
                case 2:
                    getPaletteName = () -> settingsData.paletteExpName;
                    setPaletteName = name -> settingsData.paletteExpName = name;
                    label = "Exposure";
                    break;
                case 3:
                    getPaletteName = () -> settingsData.fowPaletteExpName;
                    setPaletteName = name -> settingsData.fowPaletteExpName = name;
                    label = "FoW Exposure";
                    break;
            }

            int selectedIndex = findPaletteNameIndex(paletteNames, getPaletteName.get());

            VisSelectBox<String> paletteSelectBox = new VisSelectBox<>();
            paletteSelectBox.setItems(paletteNames);
            // A stored name not found among the palette files shows the first palette, but the
            // data keeps its old name until the user picks one.
            paletteSelectBox.setSelectedIndex(selectedIndex != -1 ? selectedIndex : 0);
            // The listener is attached after the initial selection, so building the box neither
            // writes into the data nor pushes to the scene.
            paletteSelectBox.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    String paletteName = paletteSelectBox.getSelected();
                    setPaletteName.accept(paletteName);
                    onScenePropertiesChanged();
                }
            });

            palettePropertiesTable.add(new VisLabel(label)).left().top();
            palettePropertiesTable.add(paletteSelectBox).pad(4).left().top().expandX().row();
        }
    }

    /**
     * Palette names are the base names of the .png files under gfx/palettes, resolved as an asset
     * path; onScenePropertiesChanged looks palettes up by these names.
     */
    private Array<String> listPaletteNames() {
        FileHandle folder = PathResolver.resolveAssetFile("gfx/palettes");
        FileHandle[] files = FileUtils.list(folder, "png");
        Array<String> paletteNames = new Array<>(files.length);
        for (FileHandle file : files) {
            String name = file.nameWithoutExtension();
            paletteNames.add(name);
        }
        return paletteNames;
    }

    /**
     * Linear search by equals; returns -1 when the name is absent.
     */
    private int findPaletteNameIndex(Array<String> paletteNames, String paletteName) {
        for (int i = 0; i < paletteNames.size; ++i) {
            if (paletteName.equals(paletteNames.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private void setupDirectionalLightProperties(SceneSettingsData settingsData) {
        settingsPropertiesView.add(new VisLabel("Directional Light:")).left().top().row();
        VisTable lightPropertiesTable = new VisTable();
        settingsPropertiesView.add(lightPropertiesTable).left().top().fillX().expandX().row();

        PropertiesDialog properties = new PropertiesDialog();
        properties.setTable(new VisTable());
        // Fields are built from the light object itself, so field edits change
        // settingsData.directionalLight directly and then call onScenePropertiesChanged.
        properties.buildFieldsFromObject(settingsData.directionalLight, this::onScenePropertiesChanged);
        properties.addToTable(lightPropertiesTable);
        lightPropertiesTable.pad(4).row();

        onScenePropertiesChanged(); // blend initial settings
    }

    private void setupTimeOfDayProperties(SceneSettingsData settingsData) {
        settingsPropertiesView.add(new VisLabel("Time:")).left().top().row();
        VisTable timeOfDayPropertiesTable = new VisTable();
        settingsPropertiesView.add(timeOfDayPropertiesTable).left().top().fillX().expandX().row();

        PropertiesDialog properties = new PropertiesDialog();
        properties.setTable(new VisTable());
        // Same pattern as the light section, over timeOfDayData, whose timeOfDay value drives the
        // palette blend.
        properties.buildFieldsFromObject(settingsData.timeOfDayData, this::onScenePropertiesChanged);
        properties.addToTable(timeOfDayPropertiesTable);
        timeOfDayPropertiesTable.pad(4).row();

        onScenePropertiesChanged(); // blend initial settings
    }

    /**
     * Returns at once when no scene of sceneType is set. Otherwise it looks up the selected
     * settings' four palettes by name into a fixed-order array, blends the scene toward them at
     * the configured time of day, and sets the directional light.
     */
    private void onScenePropertiesChanged() {
        if (!GraphicsScenes.isSet(sceneType)) return;

        SceneSettingsData settingsData = settingsMap.get(selectedName);
        GraphicsScenes.forScene(sceneType, scene -> {
            ColorRampPalette[] palettes = new ColorRampPalette[] {
                Graphics.assets.palettes.find(settingsData.paletteName), // color
                Graphics.assets.palettes.find(settingsData.fowPaletteName), // color FoW
                Graphics.assets.palettes.find(settingsData.paletteExpName), // exposure
                Graphics.assets.palettes.find(settingsData.fowPaletteExpName)  // exposure FoW
            };
            scene.blendToPalette(palettes, settingsData.timeOfDayData.timeOfDay, 0.5f);
            scene.setDirectionalLight(settingsData.directionalLight);
        });
    }

    /**
     * Writes every loaded entry, edited or not, to the JSON path built from its key, so each file
     * is overwritten in full.
     */
    private void saveAllSettings() {
        Iterables.forEach(settingsMap, entry -> {
            FileHandle path = SceneSettingsData.getJsonPath(entry.key, false);
            SceneSettingsData.writeJson(path, entry.value);
        });
    }
}
