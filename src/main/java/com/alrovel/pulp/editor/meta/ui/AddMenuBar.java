/*
 * A menu bar for the metadata editor with an "[+] Add" menu and three clipboard buttons, all
 * forwarding to the static MetaDataEditor.ui and MetaDataEditorModes. Preset entries come in two
 * kinds. Some create and fill an entry at once, then rebuild the view. Others switch the editor
 * into a point or line placing mode and name what will be placed. The "Custom Meta Data" submenu
 * adds bare String or Integer entries with no name or value set here, or enters the same placing
 * modes with no name given.
 */
package com.alrovel.pulp.editor.meta.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.Menu;
import com.kotcrab.vis.ui.widget.MenuBar;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.alrovel.game.assets.meta.MetaDataEnum;
import com.alrovel.game.assets.meta.MetaDataInteger;
import com.alrovel.game.assets.meta.MetaDataString;
import com.alrovel.game.graphics.voxel.VoxelSprite2DShadowData;
import com.alrovel.pulp.editor.meta.MetaDataEditor;
import com.alrovel.pulp.editor.meta.modes.AddLineMode;
import com.alrovel.pulp.editor.meta.modes.AddPointMode;
import com.alrovel.pulp.editor.meta.modes.MetaDataEditorModes;

/**
 * MenuBar is not an actor itself, so the owner puts getTable() into its layout.
 */
public class AddMenuBar extends MenuBar {
    /**
     * Held as a field so the submenu object outlives createAddMenu; it is attached to the "Custom
     * Meta Data" item at the end of that method.
     */
    private PopupMenu customMetaPopup;

    /**
     * Extra buttons go straight into the bar's table after the menu, so they appear to its right
     * in the order Copy, Paste, Paste All Frames.
     */
    public AddMenuBar() {
        Menu metaMenu = createAddMenu();
        addMenu(metaMenu);

        VisTextButton copyMetaData = new VisTextButton("[Copy]");
        copyMetaData.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MetaDataEditor.ui.copyMetaData();
            }
        });
        getTable().add(copyMetaData);

        VisTextButton pasteMetaData = new VisTextButton("[Paste]");
        pasteMetaData.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MetaDataEditor.ui.pasteMetaData();
            }
        });
        getTable().add(pasteMetaData);

        VisTextButton pasteAllFrames = new VisTextButton("[Paste All Frames]");
        pasteAllFrames.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MetaDataEditor.ui.pasteToAllFrames();
            }
        });
        getTable().add(pasteAllFrames);
    }

    /**
     * Each listener acts only through static editor state, so none of the items keep a reference
     * to the view or map they change.
     */
    private Menu createAddMenu() {
        Menu metaMenu = new Menu("[+] Add");

        MenuItem createBaseLine = new MenuItem("BaseLine");
        metaMenu.addItem(createBaseLine);
        createBaseLine.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The mode is switched first, then the shared instance for AddLine is fetched and
                // named. The cast holds only while getInstance(AddLine) returns an AddLineMode,
                // and throws ClassCastException otherwise.
                MetaDataEditorModes.switchTo(MetaDataEditorModes.AddLine);
                AddLineMode mode = (AddLineMode)MetaDataEditorModes.getInstance(MetaDataEditorModes.AddLine);
                mode.setLineName("BaseLine");
            }
        });

        MenuItem createExtrude = new MenuItem("Extrude");
        metaMenu.addItem(createExtrude);
        createExtrude.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Order matters: the entry is created, renamed to "Extrude", given
                // ExtrudeMode.Default, and only then rebuilt, so the rebuilt row shows the final
                // name and value.
                MetaDataEnum anEnum = MetaDataEditor.ui.addNewMetaData(MetaDataEnum.class);
                MetaDataEditor.ui.changeMetaDataName(anEnum, "Extrude");
                anEnum.anEnum = VoxelSprite2DShadowData.ExtrudeMode.Default;
                MetaDataEditor.ui.rebuildMetaData();
            }
        });


        MenuItem createDepthScale = new MenuItem("DepthScale");
        metaMenu.addItem(createDepthScale);
        createDepthScale.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same create, rename, set value, rebuild sequence as Extrude, with the integer
                // set to 8.
                MetaDataInteger integer = MetaDataEditor.ui.addNewMetaData(MetaDataInteger.class);
                MetaDataEditor.ui.changeMetaDataName(integer, "DepthScale");
                integer.integer = 8;
                MetaDataEditor.ui.rebuildMetaData();
            }
        });

        MenuItem createAnchorPoint = new MenuItem("AnchorPoint");
        metaMenu.addItem(createAnchorPoint);
        createAnchorPoint.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Mirrors BaseLine but for points: switch to AddPoint, cast its instance to
                // AddPointMode and set the name the placed point will use.
                MetaDataEditorModes.switchTo(MetaDataEditorModes.AddPoint);
                AddPointMode mode = (AddPointMode)MetaDataEditorModes.getInstance(MetaDataEditorModes.AddPoint);
                mode.setPointName("AnchorPoint");
            }
        });

        MenuItem customMetaData = new MenuItem("Custom Meta Data");
        metaMenu.addItem(customMetaData);

        customMetaPopup = new PopupMenu();
        MenuItem newString = new MenuItem("String");
        customMetaPopup.addItem(newString);
        newString.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // No name or value is set here, so the entry keeps whatever addNewMetaData gives
                // it.
                MetaDataEditor.ui.addNewMetaData(MetaDataString.class);
                MetaDataEditor.ui.rebuildMetaData();
            }
        });

        MenuItem newInt = new MenuItem("Integer");
        customMetaPopup.addItem(newInt);
        newInt.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MetaDataEditor.ui.addNewMetaData(MetaDataInteger.class);
                MetaDataEditor.ui.rebuildMetaData();
            }
        });

        MenuItem newPoint = new MenuItem("Point");
        customMetaPopup.addItem(newPoint);
        newPoint.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Unlike AnchorPoint, no point name is set, so the mode keeps the name it already
                // holds.
                MetaDataEditorModes.switchTo(MetaDataEditorModes.AddPoint);
            }
        });

        MenuItem newLine = new MenuItem("Line");
        customMetaPopup.addItem(newLine);
        newLine.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Likewise no line name is set before entering AddLine.
                MetaDataEditorModes.switchTo(MetaDataEditorModes.AddLine);
            }
        });

        // Hovering or clicking "Custom Meta Data" opens this popup as its submenu.
        customMetaData.setSubMenu(customMetaPopup);

        return metaMenu;
    }
}
