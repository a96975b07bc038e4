/*
 * Stacks one XPCharacterActor per party member, top-left aligned on a paper background. It keeps a
 * map from entity to row so a caller can fetch a member's row with getActorOf and animate it. An
 * entity that was not in the party when the list was built gets null.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.graphics.Graphics;

public class XPTeamList extends Table {

    private ObjectMap<Entity, XPCharacterActor> actorByEntity = new ObjectMap<>();

    public XPTeamList(Party party) {
        setupUI(party);
    }

    private void setupUI(Party party) {
        setSize(193, 201);
        setBackground(Graphics.assets.uiSkin.getDrawable("level_up_paper_window"));

        for(Entity entity : party.getMembers()) {
            XPCharacterActor xpActor = new XPCharacterActor(entity);
            actorByEntity.put(entity, xpActor);
            // Each member gets its own 181×46 row indented 21 px, in getMembers order.
            add(xpActor).top().left().padLeft(21).width(181).height(46).row();
        }

        padTop(9);
        top().left();
    }

    public XPCharacterActor getActorOf(Entity entity) {
        return actorByEntity.get(entity);
    }
}
