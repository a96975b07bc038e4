/*
 * Callback that receives the room and layer when a layer is selected.
 */
package com.alrovel.pulp.editor;

import com.alrovel.tow.level.Room;
import com.alrovel.tow.level.RoomLayer;

public interface LayerViewListener {
    void onLayerSelected(Room room, RoomLayer layer);
}
