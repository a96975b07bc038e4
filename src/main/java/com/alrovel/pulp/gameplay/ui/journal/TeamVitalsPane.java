/*
 * Shows up to four party members' vitals in a row and tracks which one is selected. setParty
 * stores the party and fills the slots. Clicking an occupied slot calls selectEntity, which
 * animates the old slot's highlight out and the new one's in, then reports the choice to the
 * onEntitySelect callback. Each slot index i owns one vitals widget plus a background, arrow and
 * connector image placed at an x step of 130 per slot. The order of the party's member list
 * therefore decides which highlight set belongs to whom, and refresh needs a party to be set
 * first.
 */
package com.alrovel.pulp.gameplay.ui.journal;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.character.CharacterVitals;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.resources.Cursors;

public class TeamVitalsPane extends Table {

    /**
     * Fixed at four slots; every per-slot array below is indexed the same way as the party's
     * member list.
     */
    private CharacterVitals[] vitals = new CharacterVitals[4];
    private Party party;
    /**
     * The currently highlighted entity; it may be null, or belong to another party, in which case
     * no highlight is drawn.
     */
    private Entity selected;
    private Image[] selectedIndicator = new Image[4];
    private Image[] selectedConnector = new Image[4];
    private Image[] selectedBackground = new Image[4];

    private TextButton levelUpButton;

    private static final Color panelColor = new Color(0.827f, 0.768f, 0.592f, 1f);
    private static final Color selectedPanelColor = new Color(0.917f, 0.890f, 0.803f, 1f);

    private Consumer<Entity> onEntitySelect;

    public TeamVitalsPane() {
        setupUI();
    }

    private void setupUI() {
        // highlight backgrounds behind each vitals slot
        for (int i = 0; i < selectedBackground.length; i++) {
            // Backgrounds are added as children before the vitals cells, so they draw underneath
            // them; slot i sits at x = -263 + i * 130, e.g. slot 2 at -3.
            selectedBackground[i] = new Image(Graphics.assets.uiSkin.getDrawable("currently_selected_character_highlight_rectangle"));
            selectedBackground[i].setPosition(-263 + i * 130, -34);
            selectedBackground[i].setVisible(false);
            addActor(selectedBackground[i]);
        }

        for (int i = 0; i < vitals.length; i++) {
            vitals[i] = new CharacterVitals(true);
            add(vitals[i]).padRight(4);
            // Copied into a final local so each listener keeps its own slot number.
            int index = i;
            vitals[i].addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A slot past the member count is empty: it plays the decline sound and
                    // selects nothing.
                    if (party.getMembers().size > index ) {
                        confirmSfx();
                        selectEntity(party.getMembers().get(index));
                    } else {
                        declineSfx();
                    }
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    super.enter(event, x, y, pointer, fromActor);
                    // The investigate cursor appears only over an occupied slot that is not
                    // already selected.
                    if (party.getMembers().size > index && selected != party.getMembers().get(index)) {
                        Cursors.set(Cursors.ARROW_INVESTIGATE);
                    }
                }

                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                    super.exit(event, x, y, pointer, toActor);
                    Cursors.set(Cursors.ARROW);
                }
            });
        }

        // Arrows and connectors are added after the vitals, so they draw on top of them; they
        // start hidden until showCurrent reveals them.
        for (int i = 0; i < selectedIndicator.length; i++) {
            selectedIndicator[i] = new Image(Graphics.assets.uiSkin.getDrawable("currently_selected_character_arrow"));
            selectedIndicator[i].setPosition(-246 + i * 130, 31);
            selectedIndicator[i].setVisible(false);
            addActor(selectedIndicator[i]);

        }

        for (int i = 0; i < selectedConnector.length; i++) {
            selectedConnector[i] = new Image(Graphics.assets.uiSkin.getDrawable("portrait_to_stats_selected_arrow"));
            selectedConnector[i].setPosition(-244 + i * 130, -41);
            selectedConnector[i].setVisible(false);
            addActor(selectedConnector[i]);

        }

    }

    public void setParty(Party party) {
        this.party = party;
        refresh();
    }



    /**
     * Selecting the entity that is already selected returns without animating or firing the
     * callback. Passing null hides the current highlight and forwards null to the callback.
     */
    public void selectEntity(Entity entity) {
        if (selected == entity) {
            return;
        }
        hideCurrent();
        selected = entity;
        showCurrent();

        if (onEntitySelect != null) {
            onEntitySelect.accept(selected);
        }

    }

    private void hideCurrent() {
        // Skipped when nothing is selected or the selection is outside this party, since there is
        // then no slot to animate.
        if (selected == null || selected.party != party) {
            return;
        }
        // Identity comparison finds the slot holding this exact entity object.
        int index = party.getMembers().indexOf(selected, true);
        // The arrow and connector slide up 8 while fading out over 0.2 s, then are hidden so they
        // stop drawing.
        selectedIndicator[index].addAction(
                Actions.sequence(
                        Actions.parallel(
                                Actions.moveBy(0, 8, 0.2f, Interpolation.exp5Out),
                                Actions.fadeOut(0.2f)

                        ),
                        Actions.hide()
                ));

        selectedConnector[index].addAction(
                Actions.sequence(
                        Actions.parallel(
                                Actions.moveBy(0, 8, 0.2f, Interpolation.exp5In),
                                Actions.fadeOut(0.2f)

                        ),
                        Actions.hide()
                ));

        selectedBackground[index].addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.hide()));
    }

    private void showCurrent() {
        if (selected == null || selected.party != party) {
            return;
        }
        int index = party.getMembers().indexOf(selected, true);
        // Alpha is zeroed before showing so the image does not flash at full opacity. The downward
        // move of 8 cancels the upward 8 in hideCurrent, so a show followed by a hide returns each
        // image to its starting position.
        selectedIndicator[index].addAction(
                Actions.sequence(
                        Actions.alpha(0),
                        Actions.show(),
                        Actions.parallel(
                                Actions.moveBy(0, -8, 0.2f, Interpolation.exp5Out),
                                Actions.fadeIn(0.2f)

                        )
                ));

        selectedConnector[index].addAction(
                Actions.sequence(
                        Actions.alpha(0),
                        Actions.show(),
                        Actions.parallel(
                                Actions.moveBy(0, -8, 0.2f, Interpolation.exp5Out),
                                Actions.fadeIn(0.2f)

                        )
                ));

        selectedBackground[index].addAction(Actions.sequence(Actions.show(), Actions.fadeIn(0.2f)));

    }

    /**
     * Assigns members to slots in list order and clears the remaining slots with null, e.g. a
     * two-member party fills slots 0 and 1 and empties 2 and 3.
     */
    public void refresh() {

        for (int i = 0; i < party.getMembers().size; i++) {
            vitals[i].setEntity(party.getMembers().get(i));
        }

        if (party.getMembers().size < 4) {
            for (int i = party.getMembers().size; i < vitals.length; i++) {
                vitals[i].setEntity(null);
            }
        }
    }

    public void setOnEntitySelect(Consumer<Entity> onEntitySelect) {
        this.onEntitySelect = onEntitySelect;
    }
}
