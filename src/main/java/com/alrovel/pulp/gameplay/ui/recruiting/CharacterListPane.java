/*
 * Lays out four party slots in a row and fills them from a Party. refresh walks the slots in
 * order, giving slot i the i-th member or clearing it. setTeam must come before any direct call to
 * refresh, because refresh reads the stored party. One dismiss consumer is shared by all slots.
 */
package com.alrovel.pulp.gameplay.ui.recruiting;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.logic.Party;

public class CharacterListPane extends Table
{
    private Array<CharacterListActor> characters = new Array<>();
    private Party party;

    public CharacterListPane()
    {
        setupUI();
    }

    private void setupUI()
    {
        for (int i = 0; i < 4; i++)
        {
            CharacterListActor characterActor = new CharacterListActor();
            characters.add(characterActor);
            add(characterActor).width(characterActor.getWidth()).padLeft(10f).padRight(10f);
        }
    }

    public void setTeam(Party party)
    {
        this.party = party;
        refresh();
    }

    public void refresh()
    {
        for (int i = 0; i < characters.size; i++)
        {
            // This is the same test as i < member count. With two members, slots 0 and 1 show them
            // and slots 2 and 3 are emptied; members past the fourth get no slot.
            if (i <= party.getMembers().size - 1)
            {
                characters.get(i).setEntity(party.getMembers().get(i));
            }
            else
            {
                characters.get(i).setEmpty();
            }
        }
    }

    public void setDismissConsumer(Consumer<CharacterListActor> characterListActorConsumer)
    {
        for (int i = 0; i < characters.size; i++)
        {
            characters.get(i).setDismissConsumer(characterListActorConsumer);
        }
    }
}
