/*
 * Gives a scene object a scripted animation, loaded from a JSON file under scripts/<folder>/, and
 * drives it on a TimeLine. The constructor only loads the script, and enqueueScript must be called
 * to run it. When a script finishes, it is either reversed or replaced by a queued follow-up
 * script, so a renamed script takes over without cutting the running one short. Subclasses supply
 * position access and call checkReload when their script name may have changed.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector2Serializer;
import com.badlogic.gdx.utils.Json;
import com.alrovel.game.system.ClassCache;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.TimeLine;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.commands.visual.AnimateVisualCommand;
import com.alrovel.pulp.gameplay.commands.visual.animations.Animation;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

public abstract class VisualEntity implements CommandActor
{
    private String folder;
    private AnimateVisualCommand script;
    private AnimateVisualCommand followUpScript;

    /**
     * A single reader shared by all instances, with the command, animation and Vector2 types
     * registered by setupJson.
     */
    private static final Json reader = AnnotatedJson.newReader(AIJob.class, VisualEntity::setupJson);

    protected VisualEntity(String folder, String scriptName)
    {
        this.folder = folder;
        script = loadScript(scriptName);
    }

    public void enqueueScript(TimeLine tl)
    {
        if(script != null)
        {
            tl.enqueueCommand(script);
        }
    }

    /**
     * Bound as a listener on every loaded script. Without a follow-up, the current script is
     * reversed; otherwise the follow-up becomes the script and is queued on the timeline that
     * checkReload gave it.
     */
    private void finished(Signal<Command<VisualEntity>> s, Command<VisualEntity> c)
    {
        if(followUpScript == null)
        {
            //reverse on script finish
            if(script != null) script.reverse();
        }
        else
        {
            TimeLine tl = followUpScript.getTimeLine();
            script = followUpScript;
            followUpScript = null;
            //enqueue followUp script
            enqueueScript(tl);
        }
    }

    /**
     * Returns the name that now applies: the old one when unchanged, the new one when set, and
     * null when none is given. A changed name only stages a follow-up, so the running script ends
     * first; a first name loads and queues at once; and an empty name drops both scripts. For
     * example, old "a" and new "b" load "b" as a follow-up and return "b".
     */
    protected String checkReload(TimeLine timeLine, String oldScriptName, String newScriptName)
    {
        boolean scriptDefined = newScriptName != null && !newScriptName.isEmpty();
        boolean hadScriptBefore = oldScriptName != null && !oldScriptName.isEmpty();

        if(scriptDefined)
        {
            if(hadScriptBefore)
            {
                if(!oldScriptName.equals(newScriptName))
                {
                    //if name of script is changed, load the new one as follow-up to replace the current script once it finishes
                    followUpScript = loadScript(newScriptName);
                    if(followUpScript != null)
                        followUpScript.setTimeLine(timeLine);
                }
                else return oldScriptName;
            }
            else
            {
                //no previously defined script...
                script = loadScript(newScriptName);
                enqueueScript(timeLine);
            }

            return newScriptName;
        }
        else //else, no script name given. If previously defined, drop it
        {
            if(hadScriptBefore)
            {
                script = null;
                followUpScript = null;
            }

            //return null in case it's explicitly removed
            return null;
        }
    }

    private static void setupJson(Json json)
    {
        // Only class cache entries containing gameplay.commands are registered, for both command
        // and animation subclasses.
        AnnotatedJson.registerSubclasses(json, Command.class, ClassCache.get(), s -> s.contains("gameplay.commands"));
        AnnotatedJson.registerSubclasses(json, Animation.class, ClassCache.get(), s -> s.contains("gameplay.commands"));
        AnnotatedJson.register(json, Vector2.class, new Vector2Serializer(false));
    }

    /**
     * Returns null for a null or empty name, and also, after logging, when reading the file throws
     * an IOException; other exceptions reach the caller. A loaded script gets this entity as its
     * actor and reports its end through finished.
     */
    private AnimateVisualCommand loadScript(String name)
    {
        if(name == null || name.isEmpty()) return null;

        FileHandle assetFile = PathResolver.resolveAssetFile("scripts/" +folder+ "/" + name+".json");

        try
        {
            AnimateVisualCommand avc =  AnnotatedJson.read(assetFile, AnimateVisualCommand.class, reader);
            avc.setActor(this, true);
            avc.finishedSignal.add(this::finished);
            return avc;
        }
        catch(IOException e)
        {
            PulpHero.log.error("Error loading script: {}", assetFile);
            return null;
        }


    }

    public abstract IntVector3 getPosition(boolean original);
    public abstract void changePosition(int x, int y, int z);

    /**
     * Draws only the current script's view, so a staged follow-up is not drawn until it takes
     * over.
     */
    public void renderUIView(OrthographicCamera camera, ShapeRenderer shapes)
    {
        if(script != null)
        {
            script.renderUIView(camera, shapes);
        }
    }
}
