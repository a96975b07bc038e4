/*
 * JSON record pairing a name with a path, both stored under their field names.
 */
package com.alrovel.pulp.audio;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;

@JsonSerializable
public class SoundSampleData {

    @JsonSerialize
    public String name;

    @JsonSerialize
    public String path;

}
