/*
 * Converts an IntVector3 to and from a JSON object with x, y and z keys, leaving the object empty
 * when isZero holds.
 */
package com.badlogic.gdx.math;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class IntVector3Serializer implements Json.Serializer<IntVector3> {

    @Override
    public void write( Json json, IntVector3 object, Class knownType ) {
        json.writeObjectStart();
        // When isZero holds, an empty object is written instead of three keys.
        if ( !object.isZero() ) {
            json.writeValue( "x", Integer.valueOf( object.x ) );
            json.writeValue( "y", Integer.valueOf( object.y ) );
            json.writeValue( "z", Integer.valueOf( object.z ) );
        }
        json.writeObjectEnd();
    }

    @Override
    public IntVector3 read( Json json, JsonValue jsonData, Class type ) {
        // Each absent key defaults to 0, so an empty object reads as (0,0,0), and an object
        // holding only x reads with y and z as 0.
        int x = json.readValue( "x", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        int y = json.readValue( "y", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        int z = json.readValue( "z", int.class, Integer.valueOf( 0 ), jsonData ).intValue();
        return new IntVector3( x, y, z );
    }

}
