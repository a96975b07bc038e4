/*
 * Room layer with a serialized, editable time-of-day tag that also limits merging.
 */
package com.alrovel.pulp.graphics.scene;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.game.scene.RoomLayerData;

public class TimeOfDayLayerData extends RoomLayerData {

    @JsonSerialize
    @ObjectProperty(label = "Time of Day", sortIndex = 1)                                                           public TimeOfDay timeOfDay = TimeOfDay.Always;

    /**
     * Requires the same visibility and an identical tag, so Always does not merge with Day; other
     * must be a TimeOfDayLayerData once the first checks pass.
     */
    @Override
    public boolean canMergeWith(final RoomLayerData other) {
        return super.canMergeWith(other) &&
                this.visible == other.visible &&
                this.timeOfDay == ((TimeOfDayLayerData) other).timeOfDay
                ;
    }
}
