/*
 * Ties a button to one mode value and sends both direct clicks and menu item clicks to a single
 * callback. The Boolean argument is false for a button click and true when the call comes from an
 * EditorMenuItem, so the receiver can tell the two sources apart.
 */
package com.alrovel.pulp.editor.stencil.ui;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.alrovel.game.ui.widget.EditorTooltips;
import com.alrovel.tow.editor.EditorUIStyleLibrary;
import com.alrovel.tow.editor.widgets.menus.EditorMenuItem;

public class ModeButton<T> extends VisImageButton implements EditorMenuItem.OnClickListener {

    private T mode;
    private BiConsumer<T, Boolean> onClick;

    public ModeButton(T mode, EditorUIStyleLibrary.ButtonDrawables drawables, BiConsumer<T, Boolean> onClick) {
        super(drawables.up, drawables.down, drawables.checked);
        EditorTooltips.build(this, drawables.toolTip);
        this.onClick = onClick;
        this.mode = mode;
        // Uses the constructor parameters, which hold the same values as the fields.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.accept(mode,false);
            }
        });
    }

    @Override
    public void clicked(EditorMenuItem item) {
        onClick.accept(mode, true);
    }

    public T getMode() {
        return mode;
    }
}
