/*
 * Builds an edit window for a single light source from PropertiesDialog fields, each of which
 * pairs a getter and setter on the light with an optional validator and the shared change
 * runnable. Each public constructor first chains to the private one, which creates the dialog, its
 * table and its window link. It then adds fields in display order: for a directional light, the
 * shared fields, then ambient, angle and azimuth, then the script. A point light gets color first,
 * then the shared fields, radius, height and fall-off, the script, and finally its attribute
 * container. dialog.addToWindow is called only after every field has been added.
 */
package com.alrovel.tow.editor.widgets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector3;
import com.kotcrab.vis.ui.util.Validators;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.ui.properties.PropertiesDialog;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.graphics.lights.DirectionalLightSource;
import com.alrovel.pulp.graphics.lights.LightSource;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.scene.lights.LightDataProvider;
import com.alrovel.pulp.utils.PathResolver;

public class LightProperties extends VisWindow {

    /**
     * Starts as a no-op. Each addField call receives the current reference, so assigning a new
     * runnable later would not reach fields that were already added.
     */
    private Runnable changeListener = () -> {};

    private PropertiesDialog dialog;

    public LightProperties(int screenX, int screenY, DirectionalLightSource light) {
        this(screenX, screenY, "Properties: directional light");

        setup(light);

        addDirectionalLightProperties(light);

        addScriptProperty(light);

        dialog.addToWindow(this);
    }

    public LightProperties(int screenX, int screenY, PointLightSource light) {
        this(screenX, screenY, "Properties: point light");

        // Added before setup so that Color is the first row for point lights. The setter copies
        // the four components into the light, and no validator is given.
        dialog.addField(Color.class,
                "Color:",
                light::getColor,
                c -> light.setColor(c.r, c.g, c.b, c.a),
                null,
                changeListener);

        setup(light);

        addPointLightProperties(light);

        addScriptProperty(light);

        // The attribute container is tagged with PointLightSource as its owner class before the
        // attributes field below is built from it.
        light.getJsonData().attributes.setOwnerClass(PointLightSource.class);

        // No setter is passed, so this field only receives the light's live container through the
        // getter.
        dialog.addField(AttributeContainer.class,
                "Attributes:",
                () -> light.getJsonData().attributes,
                null,
                null,
                changeListener);

        dialog.addToWindow(this);
    }

    /**
     * Shared base for both public constructors: it sets the title, creates the dialog with a fresh
     * table, links the dialog to this window and centers the window when it is added.
     */
    private LightProperties(int screenX, int screenY, String title) {
        super(title);
        dialog = new PropertiesDialog();
        dialog.setTable(new VisTable());
        dialog.setWindow(this);
        setCenterOnAdd(true);
    }

    /**
     * Adds the fields common to every LightSource: intensity, normals scale, the cast-shadow flag
     * and the cast-shadow mode, in that order.
     */
    private void setup(LightSource light) {
        dialog.addField(Float.class,
                "Intensity:",
                light::getIntensity,
                light::setIntensity,
                Validators.FLOATS,
                changeListener);

        dialog.addField(Float.class,
                "Normals Scale:",
                light::getNormalsScale,
                light::setNormalsScale,
                Validators.FLOATS,
                changeListener);

        dialog.addField(Boolean.class,
                "Cast Shadows",
                light::castsShadow,
                light::setCastsShadow,
                null,
                changeListener);

        dialog.addField(LightDataProvider.CastShadowMode.class,
                "Cast Shadow Mode",
                light::getCastShadowMode,
                light::setCastShadowMode,
                null,
                changeListener);
    }

    /**
     * Script name field. The validator accepts an empty name and otherwise requires the asset file
     * to exist, so "flicker" is valid only if scripts/lights/flicker.json resolves to an existing
     * file.
     */
    private void addScriptProperty(LightSource light) {
        dialog.addField(String.class,
                "Script:",
                () -> light.getScriptName(true),
                name -> light.setScriptName(name, true),
                name -> {
                    if (name.isEmpty())
                        return true;

                    FileHandle path = PathResolver.resolveAssetFile("scripts/lights/" + name + ".json");
                    return path.exists();
                },
                changeListener);
    }

    private void addDirectionalLightProperties(DirectionalLightSource light) {
        dialog.addField(Float.class,
                "Ambient:",
                light::getAmbient,
                light::setAmbient,
                Validators.FLOATS,
                changeListener);

        dialog.addField(Float.class,
                "Angle:",
                light::getAngle,
                light::setAngle,
                Validators.FLOATS,
                changeListener);

        dialog.addField(Float.class,
                "Azimuth:",
                light::getAzimuth,
                light::setAzimuth,
                Validators.FLOATS,
                changeListener);
    }

    /**
     * Exposes the three radius components as separate integer fields, plus the separate height,
     * the fall-off range factor and the fall-off exponent.
     */
    private void addPointLightProperties(PointLightSource light) {
        dialog.addField(Integer.class,
                "Radius X:",
                () -> light.getRadius().x,
                x -> {
                    // setRadius takes all three components, so the current radius is read first
                    // and only one component is replaced; with a radius of (4, 6, 2), entering 8
                    // for Y calls setRadius(4, 8, 2).
                    IntVector3 radius = light.getRadius();
                    light.setRadius(x, radius.y, radius.z);
                },
                Validators.INTEGERS,
                changeListener);

        dialog.addField(Integer.class,
                "Radius Y:",
                () -> light.getRadius().y,
                y -> {
                    IntVector3 radius = light.getRadius();
                    light.setRadius(radius.x, y, radius.z);
                },
                Validators.INTEGERS,
                changeListener);


        dialog.addField(Integer.class,
                "Height (radius Z):",
                () -> light.getRadius().z,
                z -> {
                    IntVector3 radius = light.getRadius();
                    light.setRadius(radius.x, radius.y, z);
                },
                Validators.INTEGERS,
                changeListener);


        // A separate height value on the light, distinct from the radius Z component edited just
        // above.
        dialog.addField(Integer.class,
                "Height extend (Z):",
                light::getHeight,
                light::setHeight,
                Validators.INTEGERS,
                changeListener);

        dialog.addField(Float.class,
                "Fall-off range (percentage):",
                light::getFalloffRangeFactor,
                light::setFalloffRangeFactor,
                Validators.FLOATS,
                changeListener);

        dialog.addField(Float.class,
                "Fall-off exponent:",
                light::getFalloffExp,
                light::setFalloffExp,
                Validators.FLOATS,
                changeListener
                );

    }
}
