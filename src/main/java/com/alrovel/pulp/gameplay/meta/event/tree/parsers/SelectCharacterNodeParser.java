/*
 * Selects one fixed character by node.characterId and publishes it to the event tree. The entity
 * goes into the tree's variable named by the node and into "GENDER", is stored on the node, and is
 * added to previouslySelectedEntities. The node succeeds at once and has no UI.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectCharacterNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityGender;

public class SelectCharacterNodeParser extends EventNodeParser<SelectCharacterNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        selectCharacter(treeParser);
        setStatus(EventNodeParserStatus.Success);
    }

    protected void selectCharacter(EventTreeParser treeParser) {
        Entity entity = PulpHero.entities.getEntityOfType(0, node.characterId);
        // Recording the pick lets later random selections in the same tree skip this character.
        treeParser.previouslySelectedEntities.add(entity);
        treeParser.setGlobalVariable(node.variableName, entity);
        // A null entity still sets GENDER, falling back to Male.
        treeParser.setGlobalVariable("GENDER", entity != null ? entity.gender : EntityGender.Male);
        node.setSelectedEntity(entity);
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        return null;
    }
}
