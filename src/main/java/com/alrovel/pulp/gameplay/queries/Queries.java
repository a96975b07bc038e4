/*
 * Static registry holding one instance of each query group, which gameplay code reaches as
 * Queries.entities, Queries.tiles and so on. The setters fan a new simulation, scene, graphics
 * scene or AI out to the groups that read it, so they must run before those groups are queried.
 * Both simulation setters reach eight groups and skip graphics and achievements. The getters read
 * back what the simulation and ai groups hold.
 */
package com.alrovel.pulp.gameplay.queries;

import com.alrovel.pulp.game.scene.AbstractScene;
import com.alrovel.pulp.gameplay.ExplorationSimulation;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.graphics.GraphicsScene;

public class Queries {

    /**
     * Public mutable statics, each created once when the class loads.
     */
    public static EntityQueries entities = new EntityQueries();
    public static SimulationQueries simulation = new SimulationQueries();
    public static TileQueries tiles = new TileQueries();
    public static CommandQueries command = new CommandQueries();
    public static SystemQueries system = new SystemQueries();
    public static AIQueries ai = new AIQueries();
    public static UnitAnimationQueries animations = new UnitAnimationQueries();
    public static GraphicsQueries graphics = new GraphicsQueries();
    public static ExplorationQueries exploration = new ExplorationQueries();
    public static AchievementQueries achievements = new AchievementQueries();

    /**
     * Returns whatever was last passed to setTacticalSimulation, or null before then.
     */
    public static TacticalSimulation getTacticalSimulation() {
        return simulation.tacticalSimulation;
    }

    public static ExplorationSimulation getExplorationSimulation() {
        return simulation.explorationSimulation;
    }

    public static void setTacticalSimulation(TacticalSimulation simulation) {
        entities.setTacticalSimulation(simulation);
        // Qualified because the parameter named simulation hides the field.
        Queries.simulation.setTacticalSimulation(simulation);
        tiles.setTacticalSimulation(simulation);
        command.setTacticalSimulation(simulation);
        system.setTacticalSimulation(simulation);
        ai.setTacticalSimulation(simulation);
        animations.setTacticalSimulation(simulation);
        exploration.setTacticalSimulation(simulation);
    }

    public static void setExplorationSimulation(ExplorationSimulation simulation) {
        entities.setExplorationSimulation(simulation);
        Queries.simulation.setExplorationSimulation(simulation);
        tiles.setExplorationSimulation(simulation);
        command.setExplorationSimulation(simulation);
        system.setExplorationSimulation(simulation);
        ai.setExplorationSimulation(simulation);
        animations.setExplorationSimulation(simulation);
        exploration.setExplorationSimulation(simulation);
    }

    /**
     * Only the tile queries receive the scene.
     */
    public static void setScene(AbstractScene scene) {
        tiles.setScene(scene);
    }

    public static void setGraphicsScene(GraphicsScene scene) {
        graphics.setGraphicsScene(scene);
    }

    public static AI getAI() {
        return ai.ai;
    }

    public static void setAI(AI ai) {
        // Qualified because the parameter named ai hides the field.
        Queries.ai.setAI(ai);
    }
}
