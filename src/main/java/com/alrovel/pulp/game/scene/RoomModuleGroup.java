package com.alrovel.pulp.game.scene;

import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable()
public class RoomModuleGroup implements AnnotatedJsonObject {

    @JsonSerialize()
    public String name;
    @JsonSerialize()
    public RoomModuleCategory category;
    @JsonSerialize()
    public boolean immutable = false;
    @JsonSerialize()
    public int filter = 0;
    @JsonSerialize(array = @JsonArray(String.class))
    public Array<String> modules;
    /**
     * Not serialized. It holds the module list as read, before placeholder expansion.
     */
    Array<String> preservedModules;

    /**
     * An immutable group writes its preserved, unexpanded list, so entries such as "*" or "+group"
     * survive saving. RoomModuleGroups.writeJson puts the expanded list back after writing.
     */
    @Override
    public void onJsonWrite() {
        if (immutable) {
            modules = new Array<>(preservedModules);
        }
    }

    @Override
    public void onJsonRead() {
        // Runs during reading, before RoomModuleGroups expands placeholders.
        preservedModules = new Array<>(modules);
    }

}
