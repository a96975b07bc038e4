/*
 * Sequence of commands acting on a visual entity. Its debug view forwards drawing to each child
 * that is an AnimateVisualPropertyCommand, so their animation paths show over the scene.
 */
package com.alrovel.pulp.gameplay.commands.visual;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.objects.VisualEntity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class AnimateVisualCommand extends SequenceCommand<VisualEntity> {

    public AnimateVisualCommand() {
        super(null);
        finishedSignal.add(this::cleanUp);
    }

    private void cleanUp(Signal<Command<VisualEntity>> signal, Command<VisualEntity> entityCommand) {
    }


    public void renderUIView(OrthographicCamera sceneCamera, ShapeRenderer shapes) {
        // Only property commands draw; other child commands are skipped.
        for (Command cmd : commands)
            if (cmd instanceof AnimateVisualPropertyCommand)
                ((AnimateVisualPropertyCommand) cmd).renderUIView(sceneCamera, shapes);
    }




}
