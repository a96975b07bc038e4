/*
 * JSON-mapped pair of graphics and editor sections, read from both the default and the user
 * configuration files; each section's version decides which copy is kept.
 */
package com.alrovel.pulp;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.editor.EditorUserConfiguration;
import com.alrovel.pulp.graphics.GraphicsUserConfiguration;

@JsonSerializable
public class PulpHeroUserConfiguration {

    @JsonSerialize
    public GraphicsUserConfiguration graphics;

    @JsonSerialize
    public EditorUserConfiguration editor;
}
