/*
 * Exposes a light source to the visual script system, so commands can read and change its
 * position, intensity, directional angles, and point-light radius, falloff and colour. Every
 * getter passes its original flag through, and every setter passes false for that flag. Reading a
 * property that the wrapped source type lacks throws a GdxRuntimeException, while writing one is
 * silently skipped. checkReload keeps the light's script in step with its script name, using the
 * reload rules inherited from VisualEntity.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.graphics.lights.DirectionalLightSource;
import com.alrovel.pulp.graphics.lights.LightSource;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.scene.lights.LightDataProvider;

/**
 * A Light works basically as a wrapper around the LightSource class, but handles additional functionality like
 * scripts and changing properties.
 *
 * @param <T> Type of the LightSource that this Light wraps
 */
public class Light<T extends LightDataProvider<T>> extends VisualEntity
{
    private final LightSource<T> light;

    /**
     * Scripts are looked up under the lights folder by the source's current script name, and the
     * base constructor loads that script at once.
     */
    public Light(LightSource<T> light)
    {
        super("lights", light.getScriptName(false));
        this.light = light;
    }

    /**
     * When lights are set to StaticOnly quality, position and radius changes are dropped, while
     * intensity, colour and the other properties still change.
     */
    private boolean skipAnimate()
    {
        return PulpHero.settings.visuals.lights == PulpHeroSettings.LightUpdateQuality.StaticOnly;
    }


    @Override
    public IntVector3 getPosition(boolean original)
    {
        return light.getPosition(original);
    }

    @Override
    public void changePosition(int x, int y, int z)
    {
        if(skipAnimate()) return;
        light.setPosition(x, y, z, false);
    }

    public float getIntensity(boolean original)
    {
        return light.getIntensity(original);
    }

    public void changeIntensity(float i)
    {
        light.setIntensity(i, false);
    }

    //directional stuff
    public float getAmbient(boolean original)
    {
        // Only a DirectionalLightSource has ambient, angle and azimuth, and asking any other
        // source throws.
        if(light instanceof DirectionalLightSource)
            return ((DirectionalLightSource)light).getAmbient(original);
        else
            throw new GdxRuntimeException("Wrong light source type!");
    }

    public void changeAmbient(float i)
    {
        if(light instanceof DirectionalLightSource)
            ((DirectionalLightSource)light).setAmbient(i, false);
    }

    public float getAngle(boolean original)
    {
        if(light instanceof DirectionalLightSource)
            return ((DirectionalLightSource)light).getAngle(original);
        else
            throw new GdxRuntimeException("Wrong light source type!");
    }

    public void changeAngle(float i)
    {
        if(light instanceof DirectionalLightSource)
            ((DirectionalLightSource)light).setAngle(i, false);
    }

    public float getAzimuth(boolean original)
    {
        if(light instanceof DirectionalLightSource)
            return ((DirectionalLightSource)light).getAzimuth(original);
        else
            throw new GdxRuntimeException("Wrong light source type!");
    }

    public void changeAzimuth(float i)
    {
        if(light instanceof DirectionalLightSource)
            ((DirectionalLightSource)light).setAzimuth(i, false);
    }

    //point light stuff
    public IntVector3 getRadius(boolean original)
    {
        // Radius, falloff and colour exist only on a PointLightSource.
        if(light instanceof PointLightSource)
            return ((PointLightSource)light).getRadius(original);
        else
            throw new GdxRuntimeException("Wrong light source type!");
    }

    public void changeRadius(int x,int y, int z)
    {
        // This check comes before the type test, so under StaticOnly even a point light keeps its
        // radius.
        if(skipAnimate()) return;
        if(light instanceof PointLightSource)
            ((PointLightSource)light).setRadius(x, y, z, false);
    }

    public float getFalloffRangeFactor(boolean original)
    {
        if(light instanceof PointLightSource)
            return ((PointLightSource)light).getFalloffRangeFactor(original);
        else
            throw new GdxRuntimeException("Wrong light source type!");
    }

    public void changeFalloffRangeFactor(float i)
    {
        if(light instanceof PointLightSource)
            ((PointLightSource)light).setFalloffRangeFactor(i, false);
    }

    public float getFalloffExp(boolean original)
    {
        if(light instanceof PointLightSource)
            return ((PointLightSource)light).getFalloffExp(original);
        else
            throw new GdxRuntimeException("Wrong light source type!");
    }

    public void changeFalloffExp(float i)
    {
        if(light instanceof PointLightSource)
            ((PointLightSource)light).setFalloffExp(i, false);
    }

    public Color getColor(boolean original)
    {
        if(light instanceof PointLightSource)
            return ((PointLightSource)light).getColor(original);
        else
            throw new GdxRuntimeException("Wrong light source type!");
    }

    public void changeColor(float r, float g, float b, float a)
    {
        if(light instanceof PointLightSource)
            ((PointLightSource)light).setColor(r, g, b, a, false);
    }

    /**
     * Compares the stored script name (original flag true) with the current one and lets the base
     * class load, queue or drop scripts. A returned name is stored only when a current name was
     * already set and differs: with current "a" and stored "b", the base loads "b" as a follow-up
     * and the current name becomes "b". A null result clears the current name.
     */
    public void checkReload(TimeLine timeLine)
    {
        //either no script yet OR script name has changed
        String original = light.getScriptName(true);
        String old = light.getScriptName(false);

        String newName = checkReload(timeLine, old, original);

        if(newName != null)
        {
            if(old != null && !newName.equals(old))
                light.setScriptName(newName, false);
        }
        else
        {
            if(old != null)
                light.setScriptName(null, false);
        }
    }
}
