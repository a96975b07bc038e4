/*
 * Common contract for light settings objects, so callers can copy them and read or change
 * intensity, normals scale, shadow casting and script name without knowing the light kind.
 */
package com.alrovel.pulp.graphics.scene.lights;

import com.badlogic.gdx.math.IntVector3;

public interface LightDataProvider<T extends LightDataProvider> {
    enum CastShadowMode {
        StaticOnly, DynamicOnly, Full
    }

    public T getCopy();

    /**
     * Returns the zero vector for light types that do not override it.
     */
    default IntVector3 getPosition() {return IntVector3.ZERO;};

    float getIntensity();

    void setIntensity(float intensity);

    float getNormalsScale();

    void setNormalsScale(float normalsScale);

    boolean castsShadow();

    void setCastsShadow(boolean castsShadow);

    boolean isCastShadowMode(CastShadowMode mode);

    CastShadowMode getCastShadowMode();

    void setCastShadowMode(CastShadowMode mode);

    String getScriptName();

    void setScriptName(String scriptName);
}
