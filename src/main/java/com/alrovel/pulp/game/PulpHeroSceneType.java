package com.alrovel.pulp.game;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.ExplorationScene;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.GraphicsScenes;

/**
 * Provides an enum for simplified global access to registered scenes and their contexts.
 */
public enum PulpHeroSceneType
{
    /**
     * Only Exploration, Encounter and Event get a context; NONE's context stays null.
     */
    Exploration(GraphicsScenes.Default),
    Encounter(GraphicsScenes.Default),
    Event(GraphicsScenes.Event),
    /**
     * NONE must stay the last constant: forEachType skips the final entry of values, and
     * popCurrent falls back to NONE.
     */
    NONE();

    final PulpHeroSceneContext context;

    PulpHeroSceneType()
    {
        context = null;
    }

    /**
     * Static fields of an enum are set up after its constants, so constructors must not touch
     * contextStack or values.
     */
    PulpHeroSceneType(GraphicsScenes graphicsSceneType)
    {
        context = new PulpHeroSceneContext(this, graphicsSceneType);
    }

    public PulpHeroSceneContext getContext()
    {
        return context;
    }


    /**
     * Invokes <b>consumer</b> with the scene context of the given scene type as argument.
     *
     * This scene context is set as current for the duration of the consumer execution.
     *
     * @param type the scene type to switch to
     * @param consumer the consumer to invoke
     */
    public static void forType(PulpHeroSceneType type, Consumer<PulpHeroSceneContext> consumer)
    {
        // The consumer runs with this type as PulpHero.context; the previous context is restored
        // afterwards.
        type.pushCurrent();
        consumer.accept(type.context);
        popCurrent();
    }


    /**
     * Calls <b>forType</b> for each known PulpHeroSceneType except NONE.
     */
    public static void forEachType(Consumer<PulpHeroSceneContext> consumer)
    {
        // The upper bound of length - 1 leaves out NONE, the last constant.
        for(int i = 0; i < values.length - 1; i++)
            forType(values[i], consumer);
    }


    /**
     * Make this context the default context.
     * Can only be called after pushing on the default context / before adding any others.
     */
    public void makeDefault()
    {
        // Allowed only with at most one entry on the stack; the bottom slot is added or replaced,
        // never pushed on top.
        if(contextStack.size > 1)
            throw new IllegalStateException();

        if(contextStack.size == 0)
            contextStack.add(this);
        else
            contextStack.set(0, this);
    }


    private static final int contextStackSize = 4;
    private static final Array<PulpHeroSceneType> contextStack = new Array<>(contextStackSize);

    private void pushCurrent()
    {
        // The stack holds at most four contexts, counting the default at the bottom.
        if(contextStack.size >= contextStackSize)
            throw new IllegalStateException("Too many contexts on stack. What are you doing!?");

        contextStack.add(this);
        PulpHero.context = this.context;
        updateQueries();
    }


    private static void popCurrent()
    {
        if(contextStack.size < 1)
            throw new IllegalStateException();

        contextStack.removeIndex(contextStack.size - 1);

        // With the stack empty, the context becomes NONE's null, so updateQueries clears every
        // query target.
        if(contextStack.size == 0)
            PulpHero.context = PulpHeroSceneType.NONE.context;
        else
            PulpHero.context = contextStack.get(contextStack.size - 1).context;

        updateQueries();
    }


    private static void updateQueries()
    {
        if(PulpHero.context == null)
        {
            Queries.setScene(null);

            GameData.simulation = null;
            Queries.setTacticalSimulation(null);
            Queries.setExplorationSimulation(null);

            GameData.ai = null;
            Queries.setAI(null);
            return;
        }

        // If both scenes are set, the exploration block runs second and wins, leaving no tactical
        // simulation or AI.
        if(PulpHero.context.scene != null)
        {
            GameScene scene = PulpHero.context.scene;
            Queries.setScene(scene);

            GameData.simulation = scene.simulation;
            Queries.setTacticalSimulation(scene.simulation);
            Queries.setExplorationSimulation(null);

            GameData.ai = scene.ai;
            Queries.setAI(scene.ai);
        }

        if(PulpHero.context.explorationScene != null)
        {
            ExplorationScene scene = PulpHero.context.explorationScene;
            Queries.setScene(scene);

            GameData.simulation = null;
            Queries.setTacticalSimulation(null);
            Queries.setExplorationSimulation(scene.simulation);

            GameData.ai = null;
            Queries.setAI(null);
        }

        Queries.setGraphicsScene(PulpHero.context.getGraphicsScene());
    }


    private static final PulpHeroSceneType[] values = PulpHeroSceneType.values();
}
