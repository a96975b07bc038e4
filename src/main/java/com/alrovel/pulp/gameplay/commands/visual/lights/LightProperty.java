/*
 * Exposes each adjustable field of a Light as one float property that commands can read and write
 * by enum constant. Every constant pairs a Supplier with a Consumer. The Supplier passes the
 * persistent flag through to the Light getter. The Consumer changes one component and rebuilds the
 * full vector or color from the non-persistent state. get and set only forward to these lambdas.
 */
package com.alrovel.pulp.gameplay.commands.visual.lights;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.alrovel.pulp.gameplay.objects.Light;

public enum LightProperty {
    /**
     * None reads as 0 and ignores writes, giving a neutral choice.
     */
    None((light, persistent) -> 0.0f,
            (light, value) -> {}),

    PositionX((light, persistent) -> light.getPosition(persistent).x,
            (light, value) -> {
                // The other two components come from the current, not persistent, state and are
                // passed back unchanged, so only x moves. The float is floored, e.g. 2.7 becomes 2
                // and -0.5 becomes -1.
                IntVector3 position = light.getPosition(false);
                light.changePosition(MathUtils.floor(value), position.y, position.z);
            }),

    PositionY((light, persistent) -> light.getPosition(persistent).y,
            (light, value) -> {
                IntVector3 position = light.getPosition(false);
                light.changePosition(position.x, MathUtils.floor(value), position.z);
            }),

    PositionZ((light, persistent) -> light.getPosition(persistent).z,
            (light, value) -> {
                IntVector3 position = light.getPosition(false);
                light.changePosition(position.x, position.y, MathUtils.floor(value));
            }),

    /**
     * Scalar properties bind straight to Light's getter and changer through method references,
     * which must fit the (light, persistent) and (light, value) shapes.
     */
    Intensity(Light::getIntensity,
            Light::changeIntensity),

    Ambient(Light::getAmbient,
            Light::changeAmbient),

    Angle(Light::getAngle,
            Light::changeAngle),

    Azimuth(Light::getAzimuth,
            Light::changeAzimuth),

    RadiusX((light, persistent) -> light.getRadius(persistent).x,
            (light, value) -> {
                IntVector3 radius = light.getRadius(false);
                // Radius components are floored to integers the same way as the position
                // components.
                light.changeRadius(MathUtils.floor(value), radius.y, radius.z);
            }),

    RadiusY((light, persistent) -> light.getRadius(persistent).y,
            (light, value) -> {
                IntVector3 radius = light.getRadius(false);
                light.changeRadius(radius.x, MathUtils.floor(value), radius.z);
            }),

    RadiusZ((light, persistent) -> light.getRadius(persistent).z,
            (light, value) -> {
                IntVector3 radius = light.getRadius(false);
                light.changeRadius(radius.x, radius.y, MathUtils.floor(value));
            }),

    FalloffRange(Light::getFalloffRangeFactor,
            Light::changeFalloffRangeFactor),

    FalloffExp(Light::getFalloffExp,
            Light::changeFalloffExp),

    ColorR((light, persistent) -> light.getColor(persistent).r,
            (light, value) -> {
                // Alpha is carried over from the current color; none of the constants edits it.
                Color prevColor = light.getColor(false);
                light.changeColor(value, prevColor.g, prevColor.b, prevColor.a);
            }),
    ColorG((light, persistent) -> light.getColor(persistent).g,
            (light, value) -> {
                Color prevColor = light.getColor(false);
                light.changeColor(prevColor.r, value, prevColor.b, prevColor.a);
            }),
    ColorB((light, persistent) -> light.getColor(persistent).b,
            (light, value) -> {
                Color prevColor = light.getColor(false);
                light.changeColor(prevColor.r, prevColor.g, value, prevColor.a);
            }),
    ;

    private LightProperty.Supplier supplier;
    private LightProperty.Consumer consumer;

    LightProperty(LightProperty.Supplier supplier, LightProperty.Consumer consumer) {
        this.supplier = supplier;
        this.consumer = consumer;
    }

    /**
     * persistent selects which state of the light is read.
     */
    public float get(Light light, boolean persistent) {
        return supplier.get(light, persistent);
    }

    public void set(Light light, float value) {
        consumer.apply(light, value);
    }

    private interface Consumer {
        void apply(Light light, float value);
    }

    private interface Supplier {
        float get(Light light, boolean persistent);
    }
}
