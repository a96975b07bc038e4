/*
 * Converts an IntVector2 to and from a JSON object with x and y keys, writing no keys at all when
 * isZero holds.
 */
package com.badlogic.gdx.math;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class IntVector2Serializer implements Json.Serializer<IntVector2> {

    @Override
    public void write( Json json, IntVector2 object, Class knownType ) {
        json.writeObjectStart();
        // When isZero holds, the object is left empty, and read then yields 0 for both components
        // through its defaults.
        if ( !object.isZero() ) {
            json.writeValue( "x", Integer.valueOf( object.x ) );
            json.writeValue( "y", Integer.valueOf( object.y ) );
        }
        json.writeObjectEnd();
    }

    @Override
    public IntVector2 read( Json json, JsonValue jsonData, Class type ) {
        int x = json.readValue( "x", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        int y = json.readValue( "y", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        return new IntVector2( x, y );
    }

}
