/*
 * Writes a Vector2 as a JSON object with float keys x and y, and reads such an object back into a
 * new Vector2.
 */
package com.badlogic.gdx.math;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Json serializer for Vector2. With {@code omitZero}, writes no keys when isZero() holds.
 */
public class Vector2Serializer implements Json.Serializer<Vector2> {

    private final boolean omitZero;

    public Vector2Serializer( boolean omitZero ) {
        this.omitZero = omitZero;
    }

    @Override
    public void write( Json json, Vector2 object, Class knownType ) {
        json.writeObjectStart();
        // Writing no keys for a zero vector loses nothing, since read() treats each missing key as
        // 0.
        if ( !omitZero || !object.isZero() ) {
            json.writeValue( "x", Float.valueOf( object.x ) );
            json.writeValue( "y", Float.valueOf( object.y ) );
        }
        json.writeObjectEnd();
    }

    @Override
    public Vector2 read( Json json, JsonValue jsonData, Class type ) {
        // Each key is read on its own, so an object holding only y still gives x = 0.
        float x = json.readValue( "x", float.class, Float.valueOf( 0f ), jsonData ).floatValue();
        float y = json.readValue( "y", float.class, Float.valueOf( 0f ), jsonData ).floatValue();
        return new Vector2( x, y );
    }

}
