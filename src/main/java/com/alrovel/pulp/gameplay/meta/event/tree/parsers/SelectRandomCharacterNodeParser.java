/*
 * Picks a party member at random for an event and publishes it to the tree's variable named by the
 * node, to "GENDER", and to the node, then records it as selected. Members chosen earlier in the
 * tree are skipped while others remain. A perk restriction draws from the members who have that
 * perk effect; otherwise Dogs and KO members are dropped first. The node succeeds at once with no
 * UI.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.event.tree.SelectRandomCharacterNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityGender;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SelectRandomCharacterNodeParser extends EventNodeParser<SelectRandomCharacterNode> {

    @Override
    public void onActivate(EventTreeParser treeParser) {
        selectCharacter(treeParser);
        setStatus(EventNodeParser.EventNodeParserStatus.Success);
    }

    protected void selectCharacter(EventTreeParser treeParser) {
        EventNodeParser.EventNodeParserSupplier supplier = treeParser.getParserSupplier();
        Party party = supplier.getParty();
        // A copy of the member list, so filtering never touches the party itself.
        Array<Entity> characters = new Array<>(party.getMembers());
        RandomNumbers random = supplier.random();

        Entity stolenCharacter = null;

        //Filter out previously chosen Entities
        for (Entity e : treeParser.previouslySelectedEntities) {
            // The true argument removes by identity (==), not by equals.
            characters.removeValue(e, true);
        }

        // If every member was already picked, the full party is restored so a choice can still be
        // made.
        if (characters.size == 0) {
            characters.addAll(party.getMembers());
        }

        if (node.useRestriction) {
            // Perk holders come from the whole party, not the filtered list, so a character picked
            // earlier can be chosen again here.
            Array<Entity> proficients = Queries.exploration.getEntitiesWithPerkEffect(party, node.perkRestriction);

            if (proficients.size > 0) {
                stolenCharacter = random.nextInArray(proficients);
            }

            if (stolenCharacter == null) {
                //Nobody has the perk, choose anybody
                stolenCharacter = random.nextInArray(characters);

                PulpHero.log.error("No party member with perk {} found.", node.perkRestriction);
            }
        } else {
            // The loop runs back to front so removals leave lower indices valid. It also stops
            // once one candidate is left. For [A (KO), B (Dog)], B is removed, the size drops to
            // 1, and A is picked even though it is KO.
            for (int i = characters.size - 1; characters.size > 1 && i >= 0; i--) {
                Entity e = characters.get(i);
                if (e.entityType == Entity.EntityType.Dog || e.state == Entity.EntityState.KO) {
                    characters.removeIndex(i);
                }
            }
            stolenCharacter = random.nextInArray(characters);
        }

        treeParser.setGlobalVariable(node.variableName, stolenCharacter);
        // Male is the fallback gender when no character was chosen.
        treeParser.setGlobalVariable("GENDER", stolenCharacter != null ? stolenCharacter.gender : EntityGender.Male);
        node.setSelectedEntity(stolenCharacter);
        treeParser.previouslySelectedEntities.add(stolenCharacter);
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        return null;
    }
}
