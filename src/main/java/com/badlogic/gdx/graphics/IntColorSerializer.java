package com.badlogic.gdx.graphics;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Json serializer for {@link IntColor}, as an object with the keys r, g, b and a (0 to 255 each).
 */
public class IntColorSerializer implements Json.Serializer<IntColor> {

    @Override
    public void write( Json json, IntColor object, Class knownType ) {
        json.writeObjectStart();
        json.writeValue( "r", Integer.valueOf( object.r ) );
        json.writeValue( "g", Integer.valueOf( object.g ) );
        json.writeValue( "b", Integer.valueOf( object.b ) );
        json.writeValue( "a", Integer.valueOf( object.a ) );
        json.writeObjectEnd();
    }

    @Override
    public IntColor read( Json json, JsonValue jsonData, Class type ) {
        // Missing color keys read as 0 and a missing alpha as 255, so {"r":255} is opaque red.
        int r = json.readValue( "r", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        int g = json.readValue( "g", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        int b = json.readValue( "b", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        int a = json.readValue( "a", int.class, Integer.valueOf( 255 ), jsonData ).intValue();
        return new IntColor( r, g, b, a );
    }

}
