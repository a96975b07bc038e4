/*
 * Restores an entity's current bravery to its full Bravery attribute and shows a floating
 * "MEDITATE" text. The start signal records the bravery the entity had before, so reverse can put
 * it back. The completed flag lets act apply the effect only once, so finish can call act again
 * without repeating it.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.graphics.Color;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.InfoText;

public class MeditationCommand extends Command<Entity> {

    private int oldAmount;
    /**
     * Set by the first act and cleared by reverse; while true, act does nothing and the command
     * counts as finished.
     */
    private boolean completed;

    @SuppressWarnings("unchecked")
	public MeditationCommand(Entity actor) {
        this.setActor(actor);

        this.startedSignal.add(this::prepare);
    }

    /**
     * Runs on the start signal before any act, so oldAmount holds the bravery from before
     * meditation.
     */
    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        this.oldAmount = this.actor.getAttribute(Entity.EntityAttribute.CurrentBravery);
    }

    @Override
    protected void act(float deltaTime) {
        // We set the amount here
        if (this.completed) {
            return;
        }
        this.completed = true;

        this.actor.setAttribute(Entity.EntityAttribute.CurrentBravery, this.actor.getAttribute(Entity.EntityAttribute.Bravery));

        GameData.gameUI.addInfoText(new InfoText("MEDITATE", 3.5f, this.actor.x - 15, this.actor.y + 35, Color.BLACK));
    }

    @Override
    public void finish() {
        super.finish();

        // Running act after super.finish applies the effect when the command is skipped to its
        // end; if act already ran, the flag makes this call a no-op.
        this.act(0f);
    }

    @Override
    public void reverse() {
        super.reverse();

        this.actor.setAttribute(Entity.EntityAttribute.CurrentBravery, this.oldAmount);
        this.completed = false;
    }

    @Override
    public boolean isFinished() {
        return this.completed;
    }


    public String toString() {
        return "MEDITATE";
    }
}
