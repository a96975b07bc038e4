/*
 * Holds the saved and editor-exposed settings of a directional light, covering direction, lighting
 * strength, shadow and scripting options. Fields marked for JSON are written and read by the
 * serializer, and the property annotations present them in an editor dialog ordered by sortIndex.
 * getCopy builds a fresh instance and assigns every field, duplicating the attribute container
 * through its own getCopy. Shadow-mode queries consult the global light quality setting, so
 * isCastShadowMode can answer differently from the stored mode.
 */
package com.alrovel.pulp.graphics.scene.lights;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.graphics.lights.DirectionalLightSource;

@JsonSerializable
@ObjectPropertyDialog(name="Directional Light")
public class DirectionalLightData implements LightDataProvider<DirectionalLightData> {
    // ------------ GENERAL SETTINGS -----------

    @JsonSerialize
    @ObjectProperty(label="Angle", sortIndex = 1, asFloatSpinner = @ObjectProperty.FloatSpinner(min = -359f, max = 359f, step = 1f, precision = 1))
    public float angle = 35;

    /**
     * The editor limits azimuth to 0..89 and angle to -359..359, both in steps of 1, but nothing
     * in this class clamps values set in code or read from JSON.
     */
    @JsonSerialize
    @ObjectProperty(label="Azimuth", sortIndex = 2, asFloatSpinner = @ObjectProperty.FloatSpinner(min = 0f, max = 89f, step = 1f, precision = 1))
    public float azimuth = 35;

    @JsonSerialize
    @ObjectProperty(label = "Intensity", sortIndex = 3, asFloatSpinner = @ObjectProperty.FloatSpinner())
    public float intensity = 1;

    @JsonSerialize
    @ObjectProperty(label = "Ambient", sortIndex = 4, asFloatSpinner = @ObjectProperty.FloatSpinner())
    public float ambient = 0.3f;

    @JsonSerialize
    @ObjectProperty(label="Cast shadow", sortIndex = 6)
    public boolean castShadow = true;

    @JsonSerialize
    @ObjectProperty(label="Cast shadow mode", sortIndex = 7)
    public CastShadowMode castShadowMode = CastShadowMode.Full;

    @JsonSerialize
    @ObjectProperty(label="Normals scale", sortIndex = 5, asFloatSpinner = @ObjectProperty.FloatSpinner(min=0))
    public float normalsScale = 0.5f;

    @ObjectProperty(label = "Script", sortIndex = 8)
    @JsonSerialize
    public String script;

    @ObjectProperty(sortIndex = 99)
    @JsonSerialize
    public AttributeContainer attributes = new AttributeContainer(DirectionalLightSource.class);

    @Override
    public DirectionalLightData getCopy() {
        DirectionalLightData copy = new DirectionalLightData();
        copy.angle = angle;
        copy.azimuth = azimuth;
        copy.intensity = intensity;
        copy.ambient = ambient;
        copy.castShadow = castShadow;
        copy.castShadowMode = castShadowMode;
        copy.normalsScale = normalsScale;
        copy.script = script;
        // Copied through the container's getCopy rather than assigned, unlike the other fields,
        // which are primitives, enum constants or immutable Strings.
        copy.attributes = attributes.getCopy();
        return copy;
    }

    @Override
    public float getIntensity() {
        return intensity;
    }

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public float getNormalsScale() {
        return normalsScale;
    }

    @Override
    public void setNormalsScale(float normalsScale) {
        this.normalsScale = normalsScale;
    }

    @Override
    public boolean castsShadow() {
        return castShadow;
    }

    @Override
    public void setCastsShadow(boolean castsShadow) {
        this.castShadow = castsShadow;
    }

    @Override
    public boolean isCastShadowMode(CastShadowMode mode) {
        // When the global light quality is StaticOnly, the stored mode is ignored and StaticOnly
        // is reported. For example, a stored mode of Full with that global setting makes
        // isCastShadowMode(Full) false and isCastShadowMode(StaticOnly) true.
        CastShadowMode m = castShadowMode;
        if (PulpHero.settings.visuals.lights == PulpHeroSettings.LightUpdateQuality.StaticOnly) m = CastShadowMode.StaticOnly;
        return m == mode;
    }

    @Override
    public CastShadowMode getCastShadowMode() {
        // Returns the stored mode without the global override that isCastShadowMode applies.
        return castShadowMode;
    }

    @Override
    public void setCastShadowMode(CastShadowMode mode) {
        this.castShadowMode = mode;
    }

    @Override
    public String getScriptName() {
        return script;
    }

    @Override
    public void setScriptName(String scriptName) {
        this.script = scriptName;
    }
}
