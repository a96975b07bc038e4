/*
 * Holds the saved and editor-exposed settings of a point light: geometry, falloff, color and
 * strength, shadow options, script and attributes. Several fields carry explicit JSON names.
 * getCopy fills a fresh instance in two steps. copyRenderData moves the geometry and appearance
 * values into the target's own vector and color objects, and the shape name, shadow settings,
 * script and attribute copy are assigned afterwards. Shadow-mode queries use the same global
 * quality override as the directional light.
 */
package com.alrovel.pulp.graphics.scene.lights;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.graphics.lights.PointLightSource;

@JsonSerializable(encodeFP=true)
@ObjectPropertyDialog(name = "Point Light")
public class PointLightData implements LightDataProvider<PointLightData>{

    // ------------ GENERAL SETTINGS -----------
    @JsonSerialize(name = "shape-type") public String shapeTypeName = "sphere"; //Serialization

    //Geometry
    @JsonSerialize public IntVector3 position = new IntVector3();

    @ObjectProperty(label="Radius", sortIndex = 4)
    @JsonSerialize public IntVector3 radius = new IntVector3(32, 32, 32);

    @ObjectProperty(label="Height extend (Z)", sortIndex = 5)
    @JsonSerialize public int height = 0;

    //Brightness
    @ObjectProperty(label="Fall-off range (percentage)", sortIndex = 6)
    @JsonSerialize(name = "falloff-range-factor") public float falloffRangeFactor = 0.8f;

    @ObjectProperty(label="Fall-off exponent", sortIndex = 7)
    @JsonSerialize(name = "falloff-exp") public float falloffExp = 1f;

    //Rendering
    @ObjectProperty(label="Color", sortIndex = 0)
    @JsonSerialize(name = "color") public Color color = new Color(Color.WHITE);

    @ObjectProperty(label="Intensity", sortIndex = 1)
    @JsonSerialize public float intensity = 1;

    @ObjectProperty(label="Normals Scale", sortIndex = 2)
    @JsonSerialize(name = "normals-scale") public float normalsScale = 1;

    @ObjectProperty(label="Cast Shadow", sortIndex = 3)
    @JsonSerialize(name = "cast-shadow") public boolean castShadow = false;

    @ObjectProperty(label="Cast Shadow Mode", sortIndex = 4)
    @JsonSerialize(name = "cast-shadow-mode") public CastShadowMode castShadowMode = CastShadowMode.Full;

    // -------------- LOGIC --------------

    @ObjectProperty(label = "Script", sortIndex = 8)
    @JsonSerialize public String script;

    @ObjectProperty(sortIndex = 99)
    @JsonSerialize public AttributeContainer attributes = new AttributeContainer(PointLightSource.class);

    @Override
    public PointLightData getCopy() {
        PointLightData copy = new PointLightData();
        // The shape name is serialized but not editable, and getCopy carries it over while
        // copyRenderData does not.
        copy.shapeTypeName = shapeTypeName;
        copyRenderData(copy);
        copy.castShadow = castShadow;
        copy.castShadowMode = castShadowMode;
        copy.script = script;
        copy.attributes = attributes.getCopy();
        return copy;
    }

    /**
     * Writes into the target's existing position, radius and color objects with set instead of
     * replacing their references, so the two lights do not share those mutable objects. It leaves
     * the target's shape name, shadow settings, script and attributes untouched.
     */
    public void copyRenderData(PointLightData to) {
        to.position.set(position);
        to.radius.set(radius);
        to.height = height;
        to.falloffRangeFactor = falloffRangeFactor;
        to.falloffExp = falloffExp;
        // The color field starts as a separate Color built from WHITE, so this set changes only
        // the target's own instance and never the constant.
        to.color.set(this.color);
        to.intensity = intensity;
        to.normalsScale = normalsScale;
    }

    @Override
    public IntVector3 getPosition() {
        // Returns the live field, so changing the returned vector moves this light.
        return position;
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
        CastShadowMode m = castShadowMode;
        // As in the directional light, a global StaticOnly quality makes every query behave as if
        // the stored mode were StaticOnly.
        if (PulpHero.settings.visuals.lights == PulpHeroSettings.LightUpdateQuality.StaticOnly) m = CastShadowMode.StaticOnly;
        return m == mode;
    }

    @Override
    public CastShadowMode getCastShadowMode() {
        // Returns the stored mode, unaffected by the global override.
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
