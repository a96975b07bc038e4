/*
 * An AI action that, when selected, turns its agent to face one entity chosen by a reasoner and
 * queues a camera-locked command sequence that shows the turn. Candidates are either the agent
 * party's current sight, optionally merged with its remembered sight, or every member of the human
 * party. select builds and enqueues the sequence, act reports done once it finishes, and deselect
 * clears that state through reset.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIConsiderationSet;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.AIReasoner;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.LockCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.ReleaseCameraLockCommand;
import com.alrovel.pulp.gameplay.commands.entity.AddActionCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeDirectionCommand;
import com.alrovel.pulp.gameplay.commands.entity.ChangeUnitAnimationCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ReorientAction extends AIAction {

    /**
     * Names the consideration set the reasoner is built from; it is read only on the first select,
     * so changing it afterwards has no effect on this instance.
     */
    @JsonSerialize
    private String profile;
    @JsonSerialize
    private boolean visibleOnly = true;
    @JsonSerialize
    private boolean includeHistoric = false;

    /**
     * Created lazily on the first select and not copied by getClone, so each clone builds its own.
     */
    private AIReasoner entityReasoner;
    private SequenceCommand reorientCommand;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        if (entityReasoner == null) {
            setupReasoner();
        }

        Array<Entity> targets = null;

        if (visibleOnly) {
            // Copied into a new array so that appending remembered entries below does not alter
            // the list the sight query returned.
            targets = new Array<>(Queries.simulation.getPartySight(agent.party, false));

            if (includeHistoric) {
                Array<Entity> historic = Queries.getTacticalSimulation().sightManager.getHistoricSight(agent.party);
                for (int i = 0; i < historic.size; i++) {
                    Entity e = historic.get(i);
                    // Identity comparison keeps an entity that appears in both current and
                    // remembered sight from being added twice.
                    if (!targets.contains(e, true)) {
                        targets.add(e);
                    }
                }
            }

        } else {
            targets = new Array<>(Queries.simulation.getHumanParty().getMembers());
        }

        // With no candidates nothing is queued and reorientCommand stays null, so the next act
        // call marks the action done.
        if (targets.size == 0) {
            return;
        }

        entityReasoner.setOptionFromTargets(targets, AIOption.RankingMode.AbsMinMax);
        entityReasoner.think(aiContext, agent);

        AIOption<Entity> selectedTarget = entityReasoner.getSelected();

        if (selectedTarget != null) {
            reorientCommand = new SequenceCommand<>(null);

            // The facing is derived from the agent's tile and the chosen target's tile.
            int newDirection = Queries.tiles.getTileDirection(agent.tileX, agent.tileY, selectedTarget.getTarget().tileX, selectedTarget.getTarget().tileY);

            // Prepended so the camera lock runs before the delay, turn, animation change and
            // release that follow.
            reorientCommand.prependCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent));
            reorientCommand.addCommand(new DelayCommand(0.5f));
            reorientCommand.addCommand(new ChangeDirectionCommand(agent, newDirection));

            reorientCommand.addCommand(new ChangeUnitAnimationCommand(agent,
                    agent.getUnitAnimation().getCurrentAnimationName(), UnitAnimationView.byOrdinal(newDirection),
                    false, false));

            reorientCommand.addCommand(new AddActionCommand(agent, Entity.ActionType.Move));

            reorientCommand.addCommand(new DelayCommand(1.2f));
            reorientCommand.addCommand(new ReleaseCameraLockCommand(Queries.graphics.getCameraPanner()));

            Queries.getTacticalSimulation().enqueueCommand(reorientCommand);
        }
    }

    private void setupReasoner() {
        AIConsiderationSet considerationSet = Queries.getTacticalSimulation().getGameScene().ai.getConsiderationSet(profile);
        entityReasoner = new AIReasoner(considerationSet.considerations);
    }

    @Override
    public void deselect(AIJob aiContext) {
        super.deselect(aiContext);
        reset();
    }

    @Override
    public void reset() {
        done = false;
        reorientCommand = null;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // A null command covers both an empty candidate list and a reasoner that selected nothing.
        if (reorientCommand == null || reorientCommand.isFinished()) {
            done = true;
        }
    }

    @Override
    public AIOption getClone() {
        // Only the serialized settings are copied; the reasoner and any pending command start
        // empty in the clone.
        ReorientAction ra = new ReorientAction();
        ra.cloneSet(this);
        ra.profile = profile;
        ra.includeHistoric = includeHistoric;
        ra.visibleOnly = visibleOnly;
        return ra;
    }
}
