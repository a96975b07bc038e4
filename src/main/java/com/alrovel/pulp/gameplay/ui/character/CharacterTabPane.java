/*
 * Shows up to four party members as a column of CharacterTab slots that fills its parent. setParty
 * and refresh fill the slots in member order and empty the rest. They then restore or pick a
 * single selection, tinted red with the other tabs white, and pass the selected entity to the
 * click consumer. A click selects a tab only when a consumer is set and the tab holds an entity.
 * Clicks cancelled by a tab's level-up icon are ignored.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;

public class CharacterTabPane extends Table {
    private Party party;

    /**
     * The number of slots is fixed, so party members past the fourth get no tab.
     */
    private CharacterTab[] entries = new CharacterTab[4];
    private Consumer<Entity> clickConsumer;
    private CharacterTab selectedEntry;

    public CharacterTabPane() {
        setupUI();
        setFillParent(true);
    }

    private void setupUI() {

        row().padTop(10);
        for(int i=0; i<entries.length; i++) {
            entries[i] = new CharacterTab();
            final CharacterTab thisEntry = entries[i];
            entries[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The level-up icon cancels its own click, so that click must not also select
                    // the tab.
                    if(event.isCancelled())
                        return;

                    if(clickConsumer != null && thisEntry.getEntity() != null) {
                        resetSelection();
                        select(thisEntry);
                    }
                }
            });
            add(entries[i]).left().padTop(5).row();
        }

        // party is always null during construction, so the first fill happens in setParty.
        if(party != null)
            refresh();
    }

    public void setClickConsumer(Consumer<Entity> consumer) {
        clickConsumer = consumer;
    }

    public void setDismissConsumer(Consumer<CharacterTab> consumer) {
        for(int i=0; i<entries.length; i++) {
            entries[i].setDismissConsumer(consumer);
        }
    }

    public void setLevelUpConsumer(Consumer<CharacterTab> consumer) {
        for(int i=0; i<entries.length; i++) {
            entries[i].setLevelUpConsumer(consumer);
        }
    }

    public void setParty(Party party) {
        this.party = party;
        refresh();
    }

    public void refresh() {
        for(int i=0; i<entries.length; i++) {
            // The same as i < size: with two members, slots 0 and 1 get entities and slots 2 and 3
            // are emptied.
            if(i <= party.getMembers().size-1) {
                Entity entity = party.getMembers().get(i);
                entries[i].setEntity(entity);
                entries[i].setVisible(true);
            }
            else {
                entries[i].setEmpty();
            }
        }
        // The selection belongs to the tab object, not to the entity. If the members are
        // reordered, the same slot stays selected and the consumer gets whoever is now in it. With
        // no members, the selection is left as it was. refresh needs a non-null party.
        if(party.getMembers().size > 0) {
            if(selectedEntry != null && selectedEntry.getEntity() != null) {
                select(selectedEntry);
            }
            else {
                selectDefault();
            }
        }
    }

    public void resetSelection() {
        for(CharacterTab entry: entries) {
            entry.setColor(Color.WHITE);
        }
        selectedEntry = null;
    }

    /**
     * Empty tabs cannot be selected. Every successful select, including the re-select during
     * refresh, calls clickConsumer directly, so a consumer must be set before a party with members
     * is shown.
     */
    public void select(CharacterTab entry) {
        if(entry.getEntity() == null)
            return;

        resetSelection();
        entry.setColor(Color.RED);
        clickConsumer.accept(entry.getEntity());
        selectedEntry = entry;
    }

    /**
     * Always picks the first slot; select then ignores it if that slot is empty.
     */
    public void selectDefault() {
        resetSelection();
        select(entries[0]);
    }

}
