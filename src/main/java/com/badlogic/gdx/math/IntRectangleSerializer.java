/*
 * Converts an IntRectangle to and from a flat JSON object, with the origin under x and y and the
 * size under w and h. Reading falls back to 0 for any absent key.
 */
package com.badlogic.gdx.math;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Json serializer for {@link IntRectangle}
 */
public class IntRectangleSerializer implements Json.Serializer<IntRectangle> {

    @Override
    public void write( Json json, IntRectangle object, Class knownType ) {
        json.writeObjectStart();
        json.writeValue( "x", Integer.valueOf( object.orig.x ) );
        json.writeValue( "y", Integer.valueOf( object.orig.y ) );
        json.writeValue( "w", Integer.valueOf( object.dims.x ) );
        json.writeValue( "h", Integer.valueOf( object.dims.y ) );
        json.writeObjectEnd();
    }

    @Override
    public IntRectangle read( Json json, JsonValue jsonData, Class type ) {
        // Each key defaults to 0, so an object holding only "w": 4 reads as origin (0,0) with size
        // 4 by 0, and an empty object gives an all-zero rectangle.
        int x = json.readValue( "x", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        int y = json.readValue( "y", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        int w = json.readValue( "w", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        int h = json.readValue( "h", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        return new IntRectangle( x, y, w, h );
    }

}
