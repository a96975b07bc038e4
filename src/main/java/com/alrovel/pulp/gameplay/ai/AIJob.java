/*
 * Binds a list of actions to an agent and lets an AIReasoner pick among them. Callers call think
 * to choose or continue an action, then call act until it returns Finished; act relies on think
 * having set selectedAction. getClone produces an independent copy whose actions point back at the
 * new job.
 */
package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;

@JsonSerializable
public class AIJob {

    public enum ActionStatus {
        Running,
        Finished
    }

    @JsonSerialize(array = @JsonArray(AIAction.class))
    private Array<AIAction> actions = new Array<>();
    private AIReasoner reasoner;
    private Entity agent;
    private AIAction selectedAction;
    @JsonSerialize
    private String name;

    public AIJob() {
        // The reasoner receives its options later: from think when its option count differs from
        // the action count, or from getClone.
        reasoner = new AIReasoner(null);
    }

    public void think () {
        // Only the counts are compared, so replacing an action without changing the count does not
        // refresh the reasoner.
        if (reasoner.getOptions().size != actions.size) {
            reasoner.setOptions(actions);
        }

        reasoner.think(this, agent);

        // A newly chosen action is resumed if it only paused for the turn; otherwise it is reset
        // if done and then selected. When the reasoner keeps the same action, it is reset and
        // reselected if done, resumed if finished for the turn, and otherwise selected again.
        if (reasoner.getSelected() != selectedAction) {
            if (selectedAction != null) {
                selectedAction.deselect(this);
            }

            selectedAction = (AIAction)reasoner.getSelected();

            if (!selectedAction.isDone() && selectedAction.isFinishedForTurn()) {
                selectedAction.resume();

                PulpHero.log.info("AI Action resumed: " + selectedAction.getClass().getSimpleName());
            }
            else {
                if (selectedAction.isDone()) selectedAction.reset();
                selectedAction.select(this);

                PulpHero.log.info("AI Action selected: " + selectedAction.getClass().getSimpleName());
            }
        }
        else if (selectedAction.isDone()) {
            selectedAction.reset();
            selectedAction.select(this);

            PulpHero.log.info("AI Action selected: " + selectedAction.getClass().getSimpleName());
        }
        else if (selectedAction.isFinishedForTurn()) {
            selectedAction.resume();

            PulpHero.log.info("AI Action resumed: " + selectedAction.getClass().getSimpleName());
        }
        else {
            selectedAction.select(this);

            PulpHero.log.info("AI Action selected: " + selectedAction.getClass().getSimpleName());
        }
    }

    /**
     * Both a fully done action and one finished for the turn report Finished, so the caller must
     * call think again to learn whether it resumes or restarts.
     */
    public ActionStatus act(float delta) {
        selectedAction.act(delta);

        if (selectedAction.isDone()) {
            return ActionStatus.Finished;
        }
        else if (selectedAction.isFinishedForTurn()) {
            return ActionStatus.Finished;
        }
        else {
            return ActionStatus.Running;
        }
    }

    public AIConsideration findConsiderationInCurrentContext(Class type) {
        return reasoner.findConsiderationInCurrentContext(type);
    }

    public AIAction getSelectedAction() {
        return selectedAction;
    }

    public void setCurrent(AIOption option) {
        reasoner.setCurrent(option);
    }

    public AIReasoner getReasoner () {
        return reasoner;
    }

    public void addAction(AIAction action) {
        actions.add(action);
    }

    public void setAgent(Entity agent) {
        this.agent = agent;
    }

    public Entity getAgent() {
        return agent;
    }

    private void recursivelySetJob() {
        for (int i = 0; i < actions.size; ++i) {
            AIAction action = actions.get(i);
            action.setJob(this);
        }
    }

    public AIJob getClone() {
        AIJob job = new AIJob();
        job.name = name;
        job.agent = agent;

        for (AIAction action : actions) {
            job.addAction((AIAction) action.getClone());
        }

        if (selectedAction != null) {
            // Looks the action up by identity. The clone's action at the same index becomes the
            // clone's selection, since actions are cloned in order.
            int index = actions.indexOf(selectedAction, true);
            job.selectedAction = job.actions.get(index);
        }

        job.reasoner.setOptions(job.actions);
        // Must run after cloning so that each cloned action's job points at the new job rather
        // than at the template.
        job.recursivelySetJob();
        return job;
    }
}
