/*
 * Holds public references to the editor's panels: the room layer view, the per-layer browsers and
 * the resource view. It has no constructor logic, so every field starts null and must be assigned
 * elsewhere before anything reads it.
 */
package com.alrovel.tow.editor;

import com.alrovel.tow.editor.widgets.CollisionsBrowser;
import com.alrovel.tow.editor.widgets.DecalBrowser;
import com.alrovel.tow.editor.widgets.EffectSpriteBrowser;
import com.alrovel.tow.editor.widgets.LightBrowser;
import com.alrovel.tow.editor.widgets.ObjectBrowser;
import com.alrovel.tow.editor.widgets.ResourceViewTable;
import com.alrovel.tow.editor.widgets.RoomLayerView;
import com.alrovel.tow.editor.widgets.SpriteBrowser;
import com.alrovel.tow.editor.widgets.TileBrowser;
import com.alrovel.tow.editor.widgets.WallsBrowser;

public class EditorUIWidgets {
    public RoomLayerView roomLayerView;
    public ObjectBrowser objectBrowser;
    public DecalBrowser decalBrowser;
    public LightBrowser lightBrowser;

    public TileBrowser tileBrowser;
    public WallsBrowser wallsBrowser;
    public SpriteBrowser spriteBrowser;
    public EffectSpriteBrowser effectSpriteBrowser;
    public CollisionsBrowser collisionsBrowser;

    public ResourceViewTable resourceView;
}
