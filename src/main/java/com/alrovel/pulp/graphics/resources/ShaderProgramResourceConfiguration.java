/*
 * JSON-mapped description of one shader program resource. It holds an id, a list of vertex and
 * fragment source pairs with their own define lines, the fragment output locations shared by every
 * pair, and whether reloads are accepted. Each Program entry becomes one variation in
 * ShaderProgramResource.
 */
package com.alrovel.pulp.graphics.resources;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class ShaderProgramResourceConfiguration {

    @JsonSerializable
    public static class Source {

        @JsonSerialize
        public String path;

        /**
         * Each string is emitted as its own line ahead of the shader source.
         */
        @JsonSerialize(array = @JsonArray(String.class))
        public Array<String> defines;
    }

    @JsonSerializable
    public static class FragmentDataLocation {

        @JsonSerialize
        public String name;

        @JsonSerialize
        public int location;
    }

    @JsonSerializable
    public static class Program {

        @JsonSerialize
        public Source vertexShader;

        @JsonSerialize
        public Source fragmentShader;
    }

    @JsonSerialize
    public String id;

    @JsonSerialize(array = @JsonArray(Program.class))
    public Array<Program> programs;

    /**
     * Read from the JSON key "fragDataLocations" and bound on every program of this resource.
     */
    @JsonSerialize(name = "fragDataLocations", array = @JsonArray(FragmentDataLocation.class))
    public Array<FragmentDataLocation> fragmentDataLocations;

    /**
     * Defaults to false, so reload requests for this resource are ignored unless the JSON enables
     * them.
     */
    @JsonSerialize
    public boolean allowReload = false;
}
