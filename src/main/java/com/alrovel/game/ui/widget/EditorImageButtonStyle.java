/*
 * Holds the up, down and checked drawables, looked up by name from the VisUI skin, plus tooltip
 * text, for building an EditorImageButton. The skin must be loaded before construction.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.kotcrab.vis.ui.VisUI;

public class EditorImageButtonStyle {
    public Drawable up;
    public Drawable down;
    public Drawable checked;
    public String tooltip;

    public EditorImageButtonStyle(String up, String down, String checked, String tooltip) {
        Skin skin = VisUI.getSkin();
        this.up = skin.getDrawable(up);
        this.down = skin.getDrawable(down);
        this.checked = skin.getDrawable(checked);
        this.tooltip = tooltip;
    }
}
