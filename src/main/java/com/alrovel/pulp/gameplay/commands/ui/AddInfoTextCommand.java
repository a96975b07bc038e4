/*
 * Command that, on its first act step, asks the encounter UI to show a line of coloured text above
 * an entity and then reports itself finished. reverse rearms it, and finish forces that single
 * step to run.
 */
package com.alrovel.pulp.gameplay.commands.ui;

import com.badlogic.gdx.graphics.Color;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.GameUI;

public class AddInfoTextCommand extends Command<GameUI> {

    private boolean completed;
    public String text;
    public Color color;
    public Entity entity;


    public AddInfoTextCommand(GameUI actor, String text, Entity entity, Color color) {
        setActor(actor);
        this.text = text;
        this.entity = entity;
        this.color = color;
    }

    @Override
    protected void act(float deltaTime) {
        
        // The completed flag keeps the text to at most one appearance per run, however many times
        // act or finish reach this point. The cast below needs the GameUI actor to be an
        // EncounterUI, or it throws a ClassCastException.
        if (completed) return;
        completed = true;

        ((EncounterUI)actor).addInfoTextAboveEntity(entity, text, color);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
    }

    @Override
    public void finish() {
        super.finish();
        act(0f);
    }

    @Override
    public String toString() {
        return "ADD-INFOTXT";
    }

}
