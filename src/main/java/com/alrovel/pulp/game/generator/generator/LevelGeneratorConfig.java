/*
 * JSON-mapped settings shared by the generator configs; subclasses add their own sections, and the
 * generators copy the tileset, border, border wall height and three string lists into each level
 * output.
 */
package com.alrovel.pulp.game.generator.generator;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.audio.AudioEnvironmentType;

@JsonSerializable(dynamic = true)
public abstract class LevelGeneratorConfig {

    public FileHandle fileHandle = null;

    @JsonSerialize
    public String tileset;

    @JsonSerialize
    public AudioEnvironmentType environmentType = AudioEnvironmentType.DesertOutdoor;

    @JsonSerialize(array = @JsonArray(String.class), name = "module-groups")
    public Array<String> moduleGroups = new Array<>();

    @JsonSerialize(array = @JsonArray(String.class), name = "scene-settings")
    public Array<String> sceneSettings = new Array<>();

    @JsonSerialize(array = @JsonArray(String.class), name = "unit-formations")
    public Array<String> unitFormations = new Array<>();

    /**
     * Defaults to IntVector2.ZERO; the generators store a new IntVector2 built from it rather than
     * this instance.
     */
    @JsonSerialize
    public IntVector2 border = IntVector2.ZERO;

    @JsonSerialize(name = "border-walls")
    public int borderWallHeight = 3;


}
