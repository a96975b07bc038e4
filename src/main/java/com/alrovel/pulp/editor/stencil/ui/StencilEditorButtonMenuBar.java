/*
 * Builds the stencil editor's toolbar: file, undo/redo and refresh buttons that call
 * StencilEditor.helper, followed by a group of tool-mode buttons and a group of brush-color
 * buttons. Each mode button gets this bar as its BiConsumer, and accept checks the matching button
 * in its group, unchecks the rest, and applies the chosen mode or brush color. A touch-down
 * listener stops presses on the bar from travelling any further.
 */
package com.alrovel.pulp.editor.stencil.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.editor.stencil.modes.StencilEditorModes;
import com.alrovel.pulp.game.generator.Stencil;
import com.alrovel.pulp.game.generator.StencilColor;
import com.alrovel.tow.editor.Editor;

public class StencilEditorButtonMenuBar extends VisTable implements BiConsumer<Object, Boolean>
{
    /**
     * Tool-mode buttons that accept keeps to a single checked button matching the active
     * StencilEditorModes value.
     */
    private Array<ModeButton> toolButtons;
    /**
     * Brush-color buttons, kept by accept to a single checked button matching the chosen
     * StencilColor.
     */
    private Array<ModeButton> colorButtons;

    public StencilEditorButtonMenuBar()
    {
        toolButtons = new Array<>();
        colorButtons = new Array<>();
        // Left-aligned, with 2 units of padding above and below.
        left().padTop(2).padBottom(2);
        setBackground("select-box-list-bg");
        setTouchable(Touchable.enabled);
        // The bar's background is touchable, so without this listener a press on a gap between
        // buttons would also reach the editor behind the toolbar.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // stop() ends propagation of this event, and returning true claims the touch for
                // this listener.
                event.stop();
                return true;
            }
        });

        EditorImageButton newRoomButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.newRoomIcon);
        this.add(newRoomButton).padRight(2);
        newRoomButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                StencilEditor.helper.newFile(Stencil.StencilType.RoomStencil);
            }
        });

        EditorImageButton newLevelButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.newLevelIcon);
        this.add(newLevelButton).padRight(2);
        newLevelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                StencilEditor.helper.newFile(Stencil.StencilType.LevelStencil);
            }
        });

        EditorImageButton openButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.loadLevelIcon);
        this.add(openButton).padRight(2);
        openButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                StencilEditor.helper.showOpenFileDialog();
            }
        });

        EditorImageButton saveButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.saveImageIcon);
        this.add(saveButton).padRight(2);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Only left Shift is tested: left Shift plus click opens the save dialog, while a
                // plain click saves through saveStencil.
                if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT))
                {
                    StencilEditor.helper.showSaveFileDialog();
                }
                else
                {
                    StencilEditor.helper.saveStencil();
                }
            }
        });

        EditorImageButton undoButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.undoIcon);
        undoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                StencilEditor.helper.undo();
            }
        });
        this.add(undoButton).padRight(2);

        EditorImageButton redoButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.redoIcon);
        redoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                StencilEditor.helper.redo();
            }
        });
        this.add(redoButton).padRight(2);

        // Vertical separators divide the bar into file actions, tools, colors and refresh.
        addSeparator(true).padRight(2);

        // The bar is passed as the BiConsumer<Object, Boolean>, the type accept implements, with
        // the enum constant the button stands for.
        ModeButton<Object> pencilButton = new ModeButton<>(StencilEditorModes.Pencil, Editor.uiStyles.pencilTool, this);
        toolButtons.add(pencilButton);
        this.add(pencilButton).padRight(2);

        ModeButton<Object> eraserButton = new ModeButton<>(StencilEditorModes.Eraser, Editor.uiStyles.eraserTool, this);
        toolButtons.add(eraserButton);
        this.add(eraserButton).padRight(2);

        ModeButton<Object> zonesButton = new ModeButton<>(StencilEditorModes.SlotsAdd, Editor.uiStyles.slotTool, this);
        toolButtons.add(zonesButton);
        this.add(zonesButton).padRight(2);

        addSeparator(true).padRight(2);

        // Each color button carries a StencilColor constant, which accept tells apart from tool
        // modes by type.
        ModeButton<Object> openColorButton = new ModeButton<>(StencilColor.Open, Editor.uiStyles.openColor, this);
        colorButtons.add(openColorButton);
        this.add(openColorButton).padRight(2);
        ModeButton<Object> voidColorButton = new ModeButton<>(StencilColor.Void, Editor.uiStyles.voidColor, this);
        colorButtons.add(voidColorButton);
        this.add(voidColorButton).padRight(2);
        ModeButton<Object> blockedColorButton = new ModeButton<>(StencilColor.Blocked, Editor.uiStyles.blockedColor, this);
        colorButtons.add(blockedColorButton);
        this.add(blockedColorButton).padRight(2);

        addSeparator(true).padRight(2);

        // Built as a plain VisImageButton from the up, down and checked drawables of the refresh
        // style, unlike the EditorImageButton instances above.
        VisImageButton refreshButton = new VisImageButton(Editor.uiStyles.genericRefreshIcon.up,
                Editor.uiStyles.genericRefreshIcon.down, Editor.uiStyles.genericRefreshIcon.checked);
        refreshButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                StencilEditor.helper.refresh();
            }
        });
        this.add(refreshButton).padRight(2);
    }


    /**
     * Picks the branch by the type of the mode object; any other type does nothing.
     */
    @Override
    public void accept(final Object mode, final Boolean enabled)
    {
        if (mode instanceof StencilEditorModes)
        {
            StencilEditorModes editMode = (StencilEditorModes)mode;
            // Enum constants are compared with ==, so exactly the button for editMode ends up
            // checked and the rest of the group is unchecked.
            Iterables.forEach(toolButtons, (button) -> button.setChecked(button.getMode() == editMode));
            // The mode changes only through switchToIfNotCurrent, given editMode for both
            // arguments.
            StencilEditorModes.switchToIfNotCurrent(editMode, editMode);
        }
        else if (mode instanceof StencilColor)
        {
            StencilColor color = (StencilColor)mode;
            Iterables.forEach(colorButtons, (button) -> button.setChecked(button.getMode() == color));
            // Copies the color value into the shared StencilEditor.brushColor instead of replacing
            // that object.
            StencilEditor.brushColor.set(color.getStencilColor());
        }
    }
}
