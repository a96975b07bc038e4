/*
 * Converts an IntBoundingBox to and from a flat JSON object of six integers: x, y and z hold the
 * origin corner, and w, h and d hold the dimensions. write and read use the same six keys, so a
 * written box reads back with the same orig and dims.
 */
package com.badlogic.gdx.math;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Json serializer for {@link IntBoundingBox}
 */
public class IntBoundingBoxSerializer implements Json.Serializer<IntBoundingBox> {

    @Override
    public void write( Json json, IntBoundingBox object, Class knownType ) {
        json.writeObjectStart();
        // Origin and size share one flat object, with no nested vector objects, so each of the six
        // values is its own key.
        json.writeValue( "x", Integer.valueOf( object.orig.x ) );
        json.writeValue( "y", Integer.valueOf( object.orig.y ) );
        json.writeValue( "z", Integer.valueOf( object.orig.z ) );
        json.writeValue( "w", Integer.valueOf( object.dims.x ) );
        json.writeValue( "h", Integer.valueOf( object.dims.y ) );
        json.writeValue( "d", Integer.valueOf( object.dims.z ) );
        json.writeObjectEnd();
    }

    @Override
    public IntBoundingBox read( Json json, JsonValue jsonData, Class type ) {
        // Each key is read with no default value, unlike the rectangle and vector serializers, so
        // all six keys written above are expected here.
        int x = json.readValue( "x", int.class, jsonData ).intValue();
        int y = json.readValue( "y", int.class, jsonData ).intValue();
        int z = json.readValue( "z", int.class, jsonData ).intValue();
        int w = json.readValue( "w", int.class, jsonData ).intValue();
        int h = json.readValue( "h", int.class, jsonData ).intValue();
        int d = json.readValue( "d", int.class, jsonData ).intValue();
        IntBoundingBox aabb = new IntBoundingBox();
        aabb.orig.set( x, y, z );
        aabb.dims.set( w, h, d );
        return aabb;
    }

}
