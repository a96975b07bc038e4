/*
 * A 296 by 84 panel that shows the character about to be recruited on the left and up to four
 * current party members to its right, and lets the player pick one of the members. setData fills
 * the slots and clears any selection. A click on a party slot goes through select, which
 * highlights only that slot and passes its entity to the registered listener.
 */
package com.alrovel.pulp.gameplay.ui.recruiting;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

public class DismissCharacterPane extends NoTransformGroup
{
    private Label partyLabel;
    private Image backgroundImage;
    private DismissCharacterActor toRecruitActor;
    private DismissCharacterActor[] partyActors;

    private Entity toRecruit;
    private Party party;

    private Consumer<Entity> entitySelectedListener;

    public DismissCharacterPane()
    {
        setupUI();
    }

    private void setupUI()
    {
        setSize(296, 84);
        // childrenOnly lets clicks reach the slots while the panel's own area ignores them; the
        // background is also set to ignore touches.
        setTouchable(Touchable.childrenOnly);

        backgroundImage = new Image(Graphics.assets.uiSkin.getDrawable("paper_internal_windows_combined"));
        backgroundImage.setTouchable(Touchable.disabled);
        addActor(backgroundImage);

        partyLabel = new GameUIStyles.GameUILabel("CharacterDismiss_PartyTitle", Graphics.assets.uiSkin.get("pathwayLargeResource", Label.LabelStyle.class), true);
        partyLabel.setPosition(246, 73);
        addActor(partyLabel);

        // The recruit slot gets no click listener, so it can never become selected.
        toRecruitActor = new DismissCharacterActor();
        toRecruitActor.setPosition(6, 7);
        addActor(toRecruitActor);

        partyActors = new DismissCharacterActor[4];

        for (int i = 0; i < partyActors.length; i++)
        {
            partyActors[i] = new DismissCharacterActor();
            // Slots sit 53 units apart starting at x 84, which places them at 84, 137, 190 and
            // 243.
            partyActors[i].setPosition(84 + i * 53, 7);

            // The listener uses this final copy, so each slot keeps its own number rather than the
            // loop counter.
            final int index = i;
            partyActors[i].addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    select(index);
                }
            });

            addActor(partyActors[i]);
        }
    }

    /**
     * Party must not be null. Members past the fourth get no slot.
     */
    public void setData(Entity toRecruit, Party party)
    {
        this.toRecruit = toRecruit;
        this.party = party;

        toRecruitActor.setEntity(toRecruit);

        for (int i = 0; i < partyActors.length; i++)
        {
            boolean used = i < party.getMembers().size;
            if (used)
            {
                partyActors[i].setEntity(party.getMembers().get(i));
            }
            // Hidden slots take no hits, so they cannot be selected.
            partyActors[i].setVisible(used);
            // Every slot is deselected, so a pick made before new data arrives never carries over.
            partyActors[i].setSelected(false);
        }

        refreshUI();
    }

    /**
     * All slots are cleared first, so at most one stays highlighted. The listener gets whatever
     * entity the slot holds at the moment of the click.
     */
    private void select(int index)
    {
        for (int i = 0; i < partyActors.length; i++)
        {
            partyActors[i].setSelected(false);
        }

        partyActors[index].setSelected(true);

        if(entitySelectedListener != null)
        {
            entitySelectedListener.accept(partyActors[index].getEntity());
        }
    }

    public void setEntitySelectedListener(Consumer<Entity> listener)
    {
        entitySelectedListener = listener;
    }

    private void refreshUI()
    {

    }
}
