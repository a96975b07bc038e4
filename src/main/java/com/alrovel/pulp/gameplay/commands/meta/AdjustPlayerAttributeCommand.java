/*
 * Applies a one-off change of amount to one attribute of the player's serialized data, and can
 * undo it. act does its work at most once per forward pass, guarded by completed; finish forces
 * that step, and reverse subtracts the same amount and re-arms the guard, so a later act applies
 * the change again.
 */
package com.alrovel.pulp.gameplay.commands.meta;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;

public class AdjustPlayerAttributeCommand extends Command<ExplorationPlayerSerializeData> {

    public ExplorationPlayer.PlayerAttribute attribute;
    public int amount;
    /**
     * Set by act and cleared by reverse; it also serves as the finished flag, so the command is
     * done right after its first act.
     */
    private boolean completed;

    public AdjustPlayerAttributeCommand(ExplorationPlayerSerializeData actor, ExplorationPlayer.PlayerAttribute attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount;
        setActor(actor);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        this.actor.adjustAttribute(attribute, amount);

        // The exploration bar is redrawn only when a context exists and the exploration scene is
        // active; in other scenes only the data changes.
        if(PulpHero.context != null && PulpHero.context.sceneType == PulpHeroSceneType.Exploration){
            PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // If act already ran, the guard makes this call do nothing, so finish never applies the
        // change twice.
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Negating amount undoes the earlier act, e.g. +3 then -3; clearing completed lets the
        // command run forward again.
        this.actor.adjustAttribute(attribute, -amount);
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "ADJ-PL-ATTR-" + attribute.toString();
    }
}
