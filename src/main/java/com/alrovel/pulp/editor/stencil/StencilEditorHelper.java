/*
 * Carries out the stencil editor's commands on the shared static state in StencilEditor: creating,
 * opening and saving stencils, editing slot groups, undo and redo, forwarding keys to the shortcut
 * handler, and swapping input processors when the edit mode changes. Saving a stencil writes three
 * files next to each other: the JSON, a shape PNG read back from the canvas, and a preview PNG
 * with slot rectangles tinted in their group colours. Most methods read or replace
 * StencilEditor.currentStencil and currentFile, then call StencilEditor.ui to rebuild views, so
 * the UI and a current stencil must exist before these methods run.
 */
package com.alrovel.pulp.editor.stencil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.pulp.editor.stencil.modes.SlotsEditMode;
import com.alrovel.pulp.editor.stencil.modes.StencilEditorModeListener;
import com.alrovel.pulp.editor.stencil.modes.StencilEditorModes;
import com.alrovel.pulp.editor.stencil.ui.BrushesBrowser;
import com.alrovel.pulp.editor.stencil.ui.StencilBrowser;
import com.alrovel.pulp.editor.stencil.undo.ChangeSlotGroupAction;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.slot.Slot;
import com.alrovel.pulp.game.generator.slot.SlotGroup;
import com.alrovel.pulp.game.generator.slot.SlotManager;
import com.alrovel.tow.editor.EditorFileOperations;
import com.alrovel.tow.editor.undo.GroupUndoAction;

public class StencilEditorHelper extends InputAdapter implements StencilEditorModeListener{


    public StencilEditorHelper(){
        // Registering here is what lets onEditModeEntered receive every mode switch.
        StencilEditorModes.addListener(this);
    }



    public void onBrushSelected(TextureRegion brush){
        StencilEditor.brush = brush;
    }



    public void onStencilSelected(FileHandle stencil){
        openStencil(stencil);
    }



    public void resetAll(){
        StencilEditor.ui.resetView();
        // Each mode's view is reset as well as the UI, not only the active mode's.
        for(StencilEditorModes m : StencilEditorModes.values()){
            StencilEditorModes.get(m).resetView();
        }
    }




    public void refresh(){
        BrushesBrowser.buildBrushesPaths();
        StencilBrowser.buildStencilsPaths();
        StencilEditor.ui.resetView();
        StencilEditor.ui.resetBrowsers();
    }



    public void newFile(Stencil.StencilType type) {
        StencilEditor.currentStencil = new StencilCanvas(type);
        // A null file makes saveStencil open the dialog instead of overwriting, and the title
        // falls back to "Unnamed Stencil".
        StencilEditor.currentFile = null;
        updateWindowTitle();
        StencilEditor.ui.resetView();
    }




    public void newSlotGroup(){
        SlotGroup group = new SlotGroup();
        StencilEditor.currentStencil.getSlotGroupManager().addSlotGroup(group);
        StencilEditor.ui.refreshSlotBrowser();
    }



    public void selectAllOfGroup(SlotGroup group){
        Array<Slot> slots = StencilEditor.currentStencil.getSlotManager().getSlots(group.groupIndex);
        SlotsEditMode mode = (SlotsEditMode) StencilEditorModes.get(StencilEditorModes.SlotsEdit);
        // The group's slots are added to whatever is already selected rather than replacing it.
        mode.addToSelectedSlots(slots);
        StencilEditorModes.switchTo(StencilEditorModes.SlotsEdit);
    }



    public void setSelectionToGroup(SlotGroup group){
        SlotsEditMode mode = (SlotsEditMode) StencilEditorModes.get(StencilEditorModes.SlotsEdit);
        Array<Slot> selected = mode.getSelectedSlots();
        GroupUndoAction action = new GroupUndoAction();

        // Only slots outside the target group get an action, so slots already in the group are not
        // recorded in the undo step.
        for(int i = 0; i < selected.size; i++){
            Slot slot = selected.get(i);
            if(slot.groupIndex != group.groupIndex){
                ChangeSlotGroupAction changeSlotGroupAction = new ChangeSlotGroupAction(slot, group.groupIndex);
                action.addUndoAction(changeSlotGroupAction);
            }
        }
        // The grouped changes are applied first and then pushed, so the first undo reverses
        // exactly what was just applied.
        action.redo();
        StencilEditor.undoManager.pushAction(action);
    }




    public void removeCurrentSlotGroup(){
        // Groups flagged as not deletable, or no selected group, leave everything unchanged.
        if(StencilEditor.currentSlotGroup != null && StencilEditor.currentSlotGroup.deletable){
            SlotGroup sg = StencilEditor.currentSlotGroup;
            StencilEditor.currentStencil.getSlotGroupManager().removeSlotGroup(sg);
            StencilEditor.currentSlotGroup = null;
            // The local sg is used here because currentSlotGroup was already cleared; this drops
            // the slots stored under the removed group's index.
            StencilEditor.currentStencil.getSlotManager().removeSlotArray(sg.groupIndex);
            StencilEditor.ui.refreshSlotBrowser();
        }
    }





    public void saveStencil(){
        if(StencilEditor.currentFile != null){
            saveStencilAs(StencilEditor.currentFile);
        }else{
            showSaveFileDialog();
        }
    }



    public void showSaveFileDialog(){
        try{
            EditorFileOperations.showSaveFileDialog(StencilEditor.ui.getStage(),
                    "../../../assets/scenes/stencils", "stencil.json", new String[]{"json"},
                    (file)->{
                        saveStencilAs(file);
                    });
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    public void showOpenFileDialog(){
        try{
            EditorFileOperations.showOpenFileDialog(StencilEditor.ui.getStage(), "../../../assets/scenes/stencils",
                    new String[]{"json"}, false,
                    (file)->{
                        openStencil(file);
                    });
        }catch(Exception e){
            e.printStackTrace();
        }
    }





    public void saveStencilAs(FileHandle file){
        // The check uses contains, so "room" becomes "room.json" and "room.txt" becomes
        // "room.txt.json", placed in the same folder.
        if(!file.extension().contains("json"))
            file = file.parent().child(file.name() + ".json");

        StencilEditor.currentFile = file;


        // The canvas is prepared before the shape is read and serialized; postprocessFromLoading
        // with false afterwards returns it to editing, while openStencil passes true.
        StencilEditor.currentStencil.preprocessForSaving();

        Stencil stencil = StencilEditor.currentStencil.getStencil();
        stencil.setShapePixmap(createShapePixmap());

        // Even when the JSON write fails and is only printed, the two PNGs are still written.
        saveStencil(stencil, file);

        StencilEditor.currentStencil.postprocessFromLoading(stencil.getShapeRegion().getPixmap(), false);

        updateWindowTitle();
    }




    private static void saveStencil(Stencil stencil, FileHandle path){
        try{
            AnnotatedJson.write(path, stencil, Stencil.class, Stencil::setupJson);
        }catch(Exception e){
            e.printStackTrace();
        }
        // For "room.json" the siblings are "room_shape.png" and "room_preview.png".
        PixmapIO.writePNG(path.parent().child(path.nameWithoutExtension() + "_shape.png"),
                stencil.shapeRegion.getPixmap());
        exportPreview(stencil, path.parent().child(path.nameWithoutExtension() + "_preview.png"));
    }





    private static void exportPreview(Stencil stencil, FileHandle path){
        Pixmap preview = new Pixmap(stencil.getWidth(), stencil.getHeight(), Pixmap.Format.RGBA8888);
        // Only the shape region's rectangle is copied, placed at the preview's top-left corner.
        preview.drawPixmap(stencil.shapeRegion.getPixmap(),
                0, 0,
                stencil.shapeRegion.getRegionX(), stencil.shapeRegion.getRegionY(),
                stencil.shapeRegion.getRegionWidth(), stencil.shapeRegion.getRegionHeight());

        SlotManager slotManager = stencil.slots;

        for(IntMap.Entry<Array<Slot>> slots : slotManager.getSlotMap()){
            // Group colours come from the editor's current stencil rather than from the stencil
            // argument, so the argument should be that same stencil.
            SlotGroup g = StencilEditor.currentStencil.getSlotGroupManager().getSlotGroupByIndex(slots.key);
            // Each slot is tinted with its group's RGB at a fixed 0.6 alpha.
            preview.setColor(g.groupColor.r, g.groupColor.g, g.groupColor.b, 0.6f);

            for(int i = 0; i < slots.value.size; i++){
                Slot slot = slots.value.get(i);
                for(int x = slot.bounds.orig.x; x < slot.bounds.orig.x + slot.bounds.dims.x; x++){
                    for(int y = slot.bounds.orig.y; y < slot.bounds.orig.y + slot.bounds.dims.y; y++){
                        // Slot y counts from the bottom while pixmap rows count from the top; in a
                        // 64-high stencil a slot at origin y 3 with height 5 fills rows 60 down to
                        // 56.
                        preview.drawPixel(x, (stencil.getHeight() - 1) - y);
                    }
                }
            }
        }

        PixmapIO.writePNG(path, preview);
        // Pixmaps hold native memory, so the preview is disposed once written.
        preview.dispose();
    }




    private Pixmap createShapePixmap(){
        Pixmap pixmap = StencilEditor.drawing.getPixmapFromBuffer(
                StencilEditor.currentStencil.getCanvasTexture(),
                StencilEditor.currentStencil.getDrawingArea());
        // The pixels read from the canvas buffer are flipped vertically before becoming the
        // stencil's shape.
        StencilEditor.drawing.flipPixmapVertically(pixmap);
        return pixmap;
    }




    public void openStencil(FileHandle file) {
        try{
            Stencil stencil = Stencil.loadStencil(file);
            StencilEditor.currentStencil = new StencilCanvas(stencil);

            // true marks this as a load, unlike the false passed after saving.
            StencilEditor.currentStencil.postprocessFromLoading(stencil.getShapeRegion().getPixmap(), true);

            // The background is looked up two folders up from the stencil, next to the stencils
            // folder, and is optional.
            FileHandle backgroundPng = file.parent().parent().child("background.spng");
            if(backgroundPng.exists()){
                StencilEditor.currentStencil.setCanvasBackground(new Texture(backgroundPng));
            }

            // currentFile and the title change only if everything above succeeded; an exception is
            // only printed.
            StencilEditor.currentFile = file;
            updateWindowTitle();
            StencilEditor.ui.resetView();
        }catch(Exception e){
            e.printStackTrace();
        }
    }






    private void updateWindowTitle(){
        String title = StencilEditor.currentFile != null ? StencilEditor.currentFile.path() : "Unnamed Stencil";
        Gdx.graphics.setTitle("Stencil Editor - " + title);
    }



    @Override
    public void onEditModeEntered(StencilEditorModes mode, StencilEditorModes prevMode) {
        // Only one mode processor is kept in the multiplexer: the previous mode's instance is
        // removed before the new one is added.
        StencilEditor.multiplexer.removeProcessor(StencilEditorModes.getInstance(prevMode));
        StencilEditor.multiplexer.addProcessor(StencilEditorModes.getInstance(mode));
    }


    @Override
    public boolean keyDown(int keycode) {
        StencilEditor.shortcuts.onKeyDown(keycode);
        // InputAdapter returns false, so keys still reach the multiplexer's other processors after
        // the shortcuts see them.
        return super.keyDown(keycode);
    }


    @Override
    public boolean keyUp(int keycode) {
        StencilEditor.shortcuts.onKeyUp(keycode);
        return super.keyUp(keycode);
    }




    public void undo(){
        // The guard makes undo and redo do nothing when their stack is empty.
        if(StencilEditor.undoManager.canUndo()){
            StencilEditor.undoManager.undo();
        }
    }




    public void redo(){
        if(StencilEditor.undoManager.canRedo()){
            StencilEditor.undoManager.redo();
        }
    }


}
