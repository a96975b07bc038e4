/*
 * Moves the event scene camera to a focus point looked up by the node's id, then marks the node
 * successful. It queues a camera move followed by a status change on the scene simulation, so
 * success arrives only after the move command has run. If no matching focus point is found, it
 * succeeds at once. It has no UI and nothing to undo on deactivation.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.MoveCameraCommand;
import com.alrovel.pulp.gameplay.meta.event.tree.CameraFocusNode;
import com.alrovel.pulp.gameplay.objects.CameraFocusPoint;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;

public class CameraFocusNodeParser extends EventNodeParser<CameraFocusNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        // All the work runs inside the callback given to PulpHeroSceneType.forType for the Event
        // scene type, using the context it passes in.
        PulpHeroSceneType.forType(PulpHeroSceneType.Event, (context) -> {
            Array<InteractiveGameObject> gameObjects = context.scene.simulation.currentMap.getInteractiveGameObject(node.cameraFocusPointID);
            // With no object under the id, or a first object whose visual is not a
            // CameraFocusPoint, the node succeeds at once rather than staying Active.
            if (gameObjects.size == 0 || !(gameObjects.first().getVisualInstance() instanceof CameraFocusPoint)) {
                setStatus(EventNodeParserStatus.Success);
                return;
            }

            CameraFocusPoint cameraFocusPoint = (CameraFocusPoint) gameObjects.first().getVisualInstance();
            // Because Success is set by the command that follows the camera move, the status stays
            // Active until the move has been processed.
            SequenceCommand sequenceCommand = new SequenceCommand<>(null);
            // The target is the focus point's bounds origin, and the move lasts node.duration.
            sequenceCommand.addCommand(new MoveCameraCommand(context.scene.panner, cameraFocusPoint.bounds.orig.x, cameraFocusPoint.bounds.orig.y, node.duration));
            sequenceCommand.addCommand(new RunnableCommand(() -> setStatus(EventNodeParserStatus.Success)));
            context.scene.simulation.enqueueCommand(sequenceCommand);
        });
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {
    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        return null;
    }

}
