/*
 * Callback interface that receives a newly selected tile brush.
 */
package com.alrovel.tow.editor.state;

import com.alrovel.tow.level.TileBrush;

public interface TileBrowserListener {
    void onTileBrushSelected(TileBrush brush);
}
