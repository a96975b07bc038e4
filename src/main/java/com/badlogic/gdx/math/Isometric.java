package com.badlogic.gdx.math;

import com.badlogic.gdx.graphics.Camera;

/**
 * Helper methods only for isometric games displaying
 */
public class Isometric {
    /**
     * Pitch about the X axis used for the model and shadow views.
     */
    private static final float DEFAULT_PITCH_ANGLE_DEG = -45;

    private static final float magicDefaultYawAngle = 35f;

    /**
     * Ascending from 0 to 325: 0, 35, 55, 90, 125, 145, then the same offsets plus 180.
     * getClosestDefaultYawAngleIndex depends on this order.
     */
    public static final float[] defaultYawAngle = { 0f, magicDefaultYawAngle, magicDefaultYawAngle + 20f, magicDefaultYawAngle + 55f, magicDefaultYawAngle + 90f,
            magicDefaultYawAngle + 110f, 180f, 180 + magicDefaultYawAngle, 180 + magicDefaultYawAngle + 20f, 180 + magicDefaultYawAngle + 55f, 180 + magicDefaultYawAngle
                    + 90f, 180 + magicDefaultYawAngle + 110f };

    /**
     * From scene units to screen units
     */
    public static final Matrix4 modelView;

    /**
     * Shadows view
     */
    public static final Matrix4 shadowView;

    /**
     * From screen units to scene units
     */
    public static final Matrix4 modelViewInverse;

    /**
     * Compensate the wrongly scaled z axis
     */
    public static final float invZScale;

    /**
     * cos(-45°) ≈ 0.7071 on y and z. x is unscaled.
     */
    public static final Vector3 shadowWorldScale = new Vector3( 1f, MathUtils.cosDeg( DEFAULT_PITCH_ANGLE_DEG ), MathUtils.cosDeg( DEFAULT_PITCH_ANGLE_DEG ) );

    /**
     * Must be declared after shadowWorldScale, since static initializers run in textual order.
     * Gives ≈ 1.4142 on y and z.
     */
    public static final Vector3 shadowWorldInvScale = new Vector3( 1f / shadowWorldScale.x, 1f / shadowWorldScale.y, 1f / shadowWorldScale.z );

    static {
        modelView = new Matrix4();
        modelView.setToRotation( Vector3.X, DEFAULT_PITCH_ANGLE_DEG );
        // M22 of a rotation about X is its cosine, ≈ 0.7071 here, so invZScale ≈ 1.4142.
        invZScale = 1f / modelView.val[Matrix4.M22];

        // Shadow view
        shadowView = new Matrix4();
        shadowView.setToRotation( Vector3.X, DEFAULT_PITCH_ANGLE_DEG );

        // Inverse of model view
        modelViewInverse = new Matrix4( modelView );
        // Inverted on a copy because inv() works in place and modelView must stay unchanged.
        modelViewInverse.inv();
    }

    /**
     * Convert a position in an axis-aligned coordinate system into an isometric one, in pixels (using world position of a {@link SpriteGeometry})
     * 
     * @param out new coordinates
     * @param position position to convert
     * @return {@code out}
     */
    public static IntVector3 convertToGeometryWorldPosition( IntVector3 out, IntVector3 position ) {
        // Folds depth into y: (2,3,4) becomes (2,7,4). convertFromGeometryWorldPosition undoes
        // this.
        out.set( position.x, position.y + position.z, position.z );
        return out;
    }

    /**
     * Convert a position in an axis-aligned coordinate system into an isometric one, in pixels (using world position of a {@link SpriteGeometry})
     * 
     * @param out new coordinates
     * @param position position to convert
     * @return {@code out}
     */
    public static Vector3 convertToGeometryWorldPosition( Vector3 out, Vector3 position ) {
        out.set( position.x, position.y + position.z, position.z );
        return out;
    }

    /**
     * Convert a position in an isometric coordinate system with perpendicular y and z into an axis-aligned one, in pixels (using world position of a
     * {@link SpriteGeometry})
     * 
     * @param out new coordinates
     * @param position position to convert
     * @return {@code out}
     */
    public static IntVector3 convertFromGeometryWorldPosition( IntVector3 out, IntVector3 position ) {
        out.x = position.x;
        // Reverses the fold: (2,7,4) becomes (2,3,4).
        out.y = position.y - position.z;
        out.z = position.z;
        return out;
    }

    /**
     * Convert a position into shadow world coordinates by scaling it with {@link #shadowWorldInvScale}
     * 
     * @param out new coordinates
     * @param position position to convert
     * @return {@code out}
     */
    public static Vector3 convertToShadowWorldPosition( Vector3 out, IntVector3 position ) {
        // y and z grow by about 1.4142, e.g. 10 becomes ≈ 14.14.
        out.set( (float) position.x, (float) position.y, (float) position.z ).scl( shadowWorldInvScale );
        return out;
    }

    /**
     * Convert a position into shadow world coordinates by scaling it with {@link #shadowWorldInvScale}
     * 
     * @param out new coordinates
     * @param position position to convert
     * @return {@code out}
     */
    public static Vector3 convertToShadowWorldPosition( Vector3 out, Vector3 position ) {
        out.set( position ).scl( shadowWorldInvScale );
        return out;
    }

    /**
     * Convert a position into shadow world coordinates by scaling it with {@link #shadowWorldInvScale}, rounding y and z away from zero
     * 
     * @param out new coordinates
     * @param position position to convert
     * @return {@code out}
     */
    public static IntVector3 convertToShadowWorldPosition( IntVector3 out, IntVector3 position ) {
        out.x = position.x;
        float y = (float) position.y * shadowWorldInvScale.y;
        // Rounds away from zero, so 10 gives 14.14 and then 15, while -10 gives -15. Zero stays 0.
        out.y = y >= 0f ? MathUtils.ceil( y ) : MathUtils.floor( y );
        float z = (float) position.z * shadowWorldInvScale.z;
        out.z = z >= 0f ? MathUtils.ceil( z ) : MathUtils.floor( z );
        return out;
    }

    /**
     * Project a 3d point from the scene to the viewport
     * 
     * @param out
     * @param x
     * @param y
     * @param z
     * @param sceneCamera
     * @param viewportCamera
     * @return {@code out}
     */
    public static Vector3 project( Vector3 out, int x, int y, int z, Camera sceneCamera, Camera viewportCamera ) {
        out.x = x;
        // Depth is folded into y as in convertToGeometryWorldPosition, and the projected z starts
        // at 0. The scene camera's matrices are used with the viewport camera's size.
        out.y = y + z;
        out.z = 0f;
        sceneCamera.project( out, 0f, 0f, viewportCamera.viewportWidth, viewportCamera.viewportHeight );
        return out;
    }

    /**
     * Search closest value in {@link #defaultYawAngle}, then return the index
     * 
     * @param angle for search
     * @return the index of the closest angle
     */
    public static int getClosestDefaultYawAngleIndex( float angle ) {
        // Linear scan for the first entry at or above angle, then compared with the entry before
        // it. Ties go to the higher entry. Example: 40 finds 55 at index 2, and 35 is nearer, so
        // it returns 1. Angles are not wrapped: below 0 returns 0, and above 325 (or NaN) returns
        // the last index.
        for ( int i = 0; i < Isometric.defaultYawAngle.length; i++ ) {
            if ( Isometric.defaultYawAngle[i] >= angle ) {
                if ( i == 0 )
                    return i;
                final float diffDown = Math.abs( Isometric.defaultYawAngle[i - 1] - angle );
                final float diffUp = Math.abs( Isometric.defaultYawAngle[i] - angle );
                if ( diffDown < diffUp )
                    return i - 1;
                else
                    return i;
            }
        }
        return Isometric.defaultYawAngle.length - 1;
    }
}
