/*
 * Animates a graphics scene through one shared TimeLine. The constructor wraps the scene's
 * directional light and each of its point lights in Light actors, adds a CameraFocus, and queues
 * every actor's script on the timeline. When the scene is not animated, the timeline starts
 * paused. Each act call handles the editor toggle, lets the lights and the camera focus check for
 * reloads, advances the area effects and then the timeline. Area effects are added from spawn data
 * and removed by their spawn position.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.AreaEffectSpawn;
import com.alrovel.pulp.gameplay.objects.CameraFocus;
import com.alrovel.pulp.gameplay.objects.Light;
import com.alrovel.pulp.graphics.effects.GraphicsSceneAreaEffect;
import com.alrovel.pulp.graphics.scene.lights.DirectionalLightData;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;

public class GraphicsSceneSimulation {
    private TimeLine timeLine;

    private boolean hotkeyWasPressed = false;
    /**
     * Starts equal to the animated flag and is flipped only by the editor hotkey.
     */
    private boolean active = false;

    private Light< DirectionalLightData > directionalLight;
    private Array< Light< PointLightData > > pointLights = new Array<>( );
    private CameraFocus cameraFocus;
    private String cameraFocusScript = "";

    private Array< GraphicsSceneAreaEffect > areaEffects = new Array<>( );

    GraphicsSceneSimulation( GraphicsScene scene, boolean animated ) {
        this.timeLine = new TimeLine( );
        this.active = animated;

        scene.forDirectionalLight( lightSource -> {
            Light< DirectionalLightData > actor = new Light<>( lightSource );
            actor.enqueueScript( this.timeLine );
            this.directionalLight = actor;
        } );

        scene.forEachPointLight( lightSource -> {
            Light< PointLightData > actor = new Light<>( lightSource );
            actor.enqueueScript( this.timeLine );
            this.pointLights.add( actor );
        } );

        // The camera focus starts with the empty script name at position 0,0; act keeps checking
        // it against cameraFocusScript.
        cameraFocus = new CameraFocus( cameraFocusScript, 0, 0 );
        cameraFocus.enqueueScript( timeLine );

        if( !animated ) { timeLine.pause( ); }
    }

    public void act( float deltaTime ) {
        if( PulpHero.isInEditorMode ) {
            // editor hotkey toggles the timeline on release
            boolean hotkeyIsPressed = Gdx.input.isKeyPressed( Input.Keys.T );
            // Toggles only when the key goes from pressed to released, so holding T flips the
            // state once. Turning the timeline off uses interrupt, not the pause used at
            // construction.
            if( !hotkeyIsPressed && hotkeyWasPressed ) {
                active = !active;
                if( active ) { timeLine.resume( ); }
                else { timeLine.interrupt( ); }
            }
            hotkeyWasPressed = hotkeyIsPressed;
        }

        // Reload checks run before the area effects and the timeline advance in the same frame.
        directionalLight.checkReload( timeLine );
        Iterables.forEach( pointLights, light -> light.checkReload( timeLine ) );
        cameraFocus.checkReload( timeLine, cameraFocusScript );

        for( GraphicsSceneAreaEffect effect : areaEffects ) {
            effect.act( deltaTime );
        }

        timeLine.act( deltaTime );
    }

    public void enqueueCommand( Command< ? > command ) {
        timeLine.enqueueCommand( command );
    }

    @Deprecated
    public String getCameraFocusScript( ) {
        return cameraFocusScript;
    }

    @Deprecated
    public void changeCameraFocusScript( String scriptName ) {
        // Stores the name first so later act calls check against the same script.
        cameraFocusScript = scriptName;
        cameraFocus.checkReload( timeLine, scriptName );
    }

    public void renderUIView( OrthographicCamera sceneCamera, ShapeRenderer shapes ) {
        this.cameraFocus.renderUIView( sceneCamera, shapes );
    }

    void addAreaEffect( AreaEffectSpawn effect ) {
        areaEffects.add( new GraphicsSceneAreaEffect( effect ) );
    }

    void removeAreaEffect( IntVector2 position ) {
        // Walks backwards so removals do not skip entries; every effect spawned at the given
        // position is removed, duplicates included.
        for( int i = areaEffects.size - 1; i >= 0; --i ) {
            GraphicsSceneAreaEffect effect = areaEffects.get( i );
            if( effect.spawnData.position.equals( position ) ) {
                areaEffects.removeIndex( i );
            }
        }
    }
}
