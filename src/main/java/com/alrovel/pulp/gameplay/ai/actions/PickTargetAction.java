/*
 * Picks an enemy for the agent and stores it in the agent's memory as the target enemy, with no
 * expiry. The candidates are either what the agent's party can see, optionally merged with its
 * historic sight without duplicates, or the whole human party. A reasoner built lazily from the
 * named consideration profile ranks them, and the winner is written through a queued memory
 * command. act reports done once that command finishes, or immediately when none was queued.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIConsiderationSet;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.commands.memory.PutIntoMemoryCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class PickTargetAction extends AIAction {

    /**
     * profile names the consideration set loaded on first select; visibleOnly picks party sight
     * over the full human party; includeHistoric only matters when visibleOnly is true.
     */
    @JsonSerialize
    private String profile;
    @JsonSerialize
    private boolean visibleOnly = true;
    @JsonSerialize
    private boolean includeHistoric = false;

    /**
     * Built once from profile and kept across reset and deselect.
     */
    private AIReasoner entityReasoner;

    /**
     * Not cleared by reset; act checks whichever command the latest successful pick queued.
     */
    private PutIntoMemoryCommand memoryCommand;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        if (entityReasoner == null) {
            setupReasoner();
        }

        Array<Entity> entities = null;

        if (visibleOnly) {
            // Wrapped in a new Array so the historic entries added below go into this copy.
            entities = new Array<Entity>(Queries.simulation.getPartySight(agent.party, false));

            if (includeHistoric) {
                Array<Entity> historicSight = Queries.getTacticalSimulation().sightManager.getHistoricSight(agent.party);
                for (int i = 0; i < historicSight.size; i++) {
                    Entity other = historicSight.get(i);
                    // Identity comparison skips entities already present, so each appears once:
                    // sight [A, B] plus historic [B, C] gives [A, B, C].
                    if (!entities.contains(other, true)) {
                        entities.add(other);
                    }
                }
            }
        } else {
            entities = new Array<Entity>(Queries.simulation.getHumanParty().getMembers());
        }


        // With no candidates nothing is queued and memoryCommand keeps its previous value.
        if (entities.size != 0) {
            entityReasoner.setOptionFromTargets(entities, AIOption.RankingMode.AbsMinMax);
            entityReasoner.think(aiContext, agent);

            AIOption<Entity> selected = entityReasoner.getSelected();
            // The reasoner may produce no selection, in which case memory is left untouched.
            if (selected != null) {
                memoryCommand = new PutIntoMemoryCommand(agent.memory, Memory.MemoryIdentifiers.TargetEnemy, selected.getTarget(), Memory.MemoryExpiry.Never);
                Queries.getTacticalSimulation().enqueueCommand(memoryCommand);
            }
        }

    }

    private void setupReasoner() {
        AIConsiderationSet set = Queries.getTacticalSimulation().getGameScene().ai.getConsiderationSet(profile);
        entityReasoner = new AIReasoner<Entity>(set.considerations);
    }

    @Override
    public void deselect(AIJob aiContext) {
        super.deselect(aiContext);

        reset();
    }

    @Override
    public void reset() {
        done = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // A null command means no target was stored, and the action completes instead of waiting.
        if (memoryCommand == null || memoryCommand.isFinished()) {
            done = true;
        }
    }

    @Override
    public AIOption getClone() {
        PickTargetAction action = new PickTargetAction();
        action.cloneSet(this);
        // The serialized settings are copied by hand; the reasoner is not, so the clone builds its
        // own on first select.
        action.profile = profile;
        action.includeHistoric = includeHistoric;
        action.visibleOnly = visibleOnly;
        return action;
    }

}
