/*
 * A portrait tile for a team-selection roster, built as a scene2d group of stacked images whose
 * visibility is driven by status flags. setToEntity fetches the character's entity and applies its
 * save data from the slot's global roster, zeroing health and armor for deceased or hospitalized
 * members. refresh then reads the unlock and hospital state from the slot, picks the portrait
 * drawable and toggles every overlay. Clicks go to the Listener; setToEntity must run before any
 * click or quote, since those paths use entity without a null check.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;

// Roster portrait; handles recruit / dismiss through the listener
class TeamRosterActor extends NoTransformGroup
{
    /**
     * Null until setToEntity runs; refresh, isCharacterId and setIsInTeam(Array) tolerate null,
     * but getCharacterId, showQuote and both click handlers do not.
     */
    private Entity entity;
    private final Skin skin;

    private Image portrait;
    private Image portraitHighlight;
    private Image portraitHover;
    private Image selectedArrow;
    private Image selectedBorder;
    private Image selectedTick;
    private Image dismiss;
    private Image lockedIcon;
    private Image redOverlay;
    private Image deadOverlay;
    private Image hospitalizedIcon;

    /**
     * Set by the owning roster; it takes effect at the next refresh and also suppresses the hover
     * frame.
     */
    boolean isHighlighted = false;
    private boolean isUnlocked = false;
    private boolean isDead = false;
    private boolean isHospitalized = false;
    /**
     * Written only in the Hospitalized case, so in other states it keeps whatever it held before.
     */
    private int hospitalizedCount = 0;
    private boolean isInTeam = false;
    /**
     * Set by the owning roster; when true the cross shows and the locked icon and selected border
     * are hidden.
     */
    boolean canDismiss = false;

    /**
     * Gates both accepting clicks on a locked portrait and showing the hover frame, so when false
     * no hover appears even on unlocked characters.
     */
    private final boolean canTouchPortraitIfLocked;
    private final boolean allowDismiss;
    private final Listener listener;

    TeamRosterActor(Skin skin, Listener listener)
    {
        this(true, true, skin, listener);
    }

    TeamRosterActor(boolean allowSelectLockedChars, boolean allowDismiss, Skin skin, Listener listener)
    {
        this.skin = skin;
        this.listener = listener;

        // The group itself takes no hits; only its children can receive input.
        setTouchable(Touchable.childrenOnly);

        this.canTouchPortraitIfLocked = allowSelectLockedChars;
        this.allowDismiss = allowDismiss;

        portrait = new Image(skin.getDrawable("locked_portrait"));
        portraitHighlight = new Image(skin.getDrawable("team_select_character_portrait_highlight"));
        portraitHover = new Image(skin.getDrawable("team_select_character_portrait_hover"));

        selectedArrow = new Image(skin.getDrawable("team_select_character_selected_arrow"));
        selectedBorder = new Image(skin.getDrawable("team_select_character_selected_border"));
        selectedTick = new Image(skin.getDrawable("team_select_checkmark_icon"));

        dismiss = new Image(skin.getDrawable("team_select_party_corner_x_button"));
        lockedIcon = new Image(skin.getDrawable("team_select_locked_icon"));

        redOverlay = new Image(skin.getDrawable("portrait_red_overlay"));
        deadOverlay = new Image(skin.getDrawable("dead_unit_x_overlay"));
        hospitalizedIcon = new Image(skin.getDrawable("hospitalized_unit_icon"));

        portrait.addListener(new SfxClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Locked characters are accepted only when the constructor allowed it; otherwise
                // the click just plays the decline sound.
                if (isUnlocked || canTouchPortraitIfLocked)
                {
                    // ClickListener counts rapid consecutive clicks, so a double click calls
                    // clicked twice, first with 1 (select) and then with 2 (recruit or dismiss);
                    // the selection therefore always happens before the action, and a third quick
                    // tap only plays the sound.
                    int taps = getTapCount();
                    confirmSfx();

                    if (taps == 1)
                    {
                        listener.select(entity.getEntityId());
                    }
                    if (taps == 2)
                    {
                        if (isInTeam)
                            listener.dismissHighlighted();
                        else
                            listener.recruitHighlighted();
                    }
                }
                else declineSfx();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
            {
                // A highlighted portrait already shows its highlight frame, so the hover frame is
                // skipped.
                if (!isHighlighted && canTouchPortraitIfLocked) portraitHover.setVisible(true);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor)
            {
                if (!isHighlighted && canTouchPortraitIfLocked) portraitHover.setVisible(false);
            }
        });

        // Children are drawn in the order added: border and hover frame behind the portrait, then
        // highlight and icons on top; the negative offsets let frames extend past the portrait
        // edges.
        selectedBorder.setPosition(-4, -3);
        addActor(selectedBorder);

        portraitHover.setPosition(-4, -4);
        portraitHover.setTouchable(Touchable.disabled);
        portraitHover.setVisible(false);
        addActor(portraitHover);

        portrait.setTouchable(Touchable.enabled);
        addActor(portrait);

        portraitHighlight.setPosition(-4, -4);
        portraitHighlight.setTouchable(Touchable.disabled);
        addActor(portraitHighlight);

        lockedIcon.setPosition(32, -2);
        addActor(lockedIcon);

        redOverlay.setPosition(4, 4);
        redOverlay.setTouchable(Touchable.disabled);
        // Half alpha so the portrait stays visible through the red tint.
        redOverlay.getColor().a = 0.5f;
        addActor(redOverlay);

        deadOverlay.setPosition(1, -3);
        deadOverlay.setTouchable(Touchable.disabled);
        addActor(deadOverlay);

        selectedArrow.setPosition(12, 35);
        addActor(selectedArrow);

        // When dismissal is disallowed the cross is never added to the group, although refresh
        // still toggles its visibility.
        if (allowDismiss)
        {
            dismiss.setTouchable(Touchable.enabled);
            dismiss.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    // Selecting first makes dismissHighlighted act on this character rather than
                    // whichever one was highlighted before.
                    listener.select(entity.getEntityId());
                    listener.dismissHighlighted();
                }
            });

            dismiss.setPosition(28, 28);
            addActor(dismiss);
        }

        selectedTick.setPosition(28, -5);
        addActor(selectedTick);

        hospitalizedIcon.setPosition(30, -4);
        addActor(hospitalizedIcon);
    }

    void setToEntity(GameSaveSlot saveSlot, String characterId)
    {
        // Without a slot there is no data, and the entity keeps the attributes it was fetched
        // with.
        ExplorationMemberSerializeData data = saveSlot != null ?
                saveSlot.getCopyOfGlobalRosterCharacter(characterId) : 
                null;

        entity = PulpHero.entities.getEntityOfType(0, characterId);

        if (data != null)
        {
            entity.setToEntityData(data, false);

            int hp = entity.getAttribute(Entity.EntityAttribute.CurrentHealth);
            int ap = entity.getAttribute(Entity.EntityAttribute.CurrentArmor);
            int br = entity.getAttribute(Entity.EntityAttribute.Bravery);

            // A deceased or hospitalized character shows zero health and armor; any other non-null
            // state clears both flags but keeps the saved current values.
            if (data.state != null)
            {
                switch (data.state)
                {
                    case Deceased:
                        isDead = true;
                        ap = 0;
                        hp = 0;
                        break;
                    case Hospitalized:
                        isHospitalized = true;
                        hospitalizedCount = data.hospitalizedCount;
                        ap = 0;
                        hp = 0;
                        break;
                    default:
                        isHospitalized = false;
                        isDead = false;
                }
            }
            else
            {
                // With no stored state, current health and armor are reset to their maximum
                // attributes.
                hp = entity.getAttribute(Entity.EntityAttribute.Health);
                ap = entity.getAttribute(Entity.EntityAttribute.Armor);
            }

            // For example a deceased member saved with CurrentHealth 12 ends here with
            // CurrentHealth 0; bravery is always reset to its base Bravery value.
            entity.setAttribute(Entity.EntityAttribute.CurrentHealth, hp);
            entity.setAttribute(Entity.EntityAttribute.CurrentArmor, ap);
            entity.setAttribute(Entity.EntityAttribute.CurrentBravery, br);
        }

        // Called whether or not save data was found.
        GameUITextProcessor.setEntity(entity);
    }

    Entity getEntity() {
        return entity;
    }

    void refresh(GameSaveSlot saveSlot)
    {
        if (saveSlot != null)
        {
            // Without a slot, isUnlocked keeps its previous value.
            isUnlocked = entity != null ? saveSlot.isCharacterUnlocked(entity.getEntityId()) : false;
            // Re-derives hospitalization from the entity's state, overriding the flag set in
            // setToEntity; isDead is not re-derived.
            if (entity != null) isHospitalized = entity.state == Entity.EntityState.Hospitalized;
        }

        // block if locked
        if (!isUnlocked && entity == null)
        {
            portrait.setDrawable(skin.getDrawable("locked_portrait"));
            isHighlighted = false;
        }
        else
        {
            String portraitImage = null;
            if (entity != null)
            {
                portraitImage = entity.portrait;
                // Locked, dead and hospitalized characters all use the drawable named with the
                // suffix "_dead" appended to their portrait name.
                if (!isUnlocked || isDead || isHospitalized) portraitImage += "_dead";
            }
            // Reached with a null entity only when isUnlocked is already true, which falls back to
            // the blank portrait.
            portrait.setDrawable(skin.getDrawable(portraitImage != null ? portraitImage : "blank_portrait"));
        }

        // The red tint, cross overlay and hospital icon appear only for unlocked characters, so a
        // locked dead character shows just the darkened portrait and lock.
        lockedIcon.setVisible(!isUnlocked && !canDismiss);
        redOverlay.setVisible(isUnlocked && isDead);
        deadOverlay.setVisible(isUnlocked && isDead);
        selectedArrow.setVisible(isHighlighted);
        selectedBorder.setVisible(isInTeam && !isHighlighted && !canDismiss);
        portraitHighlight.setVisible(isHighlighted);
        selectedTick.setVisible(isInTeam);
        dismiss.setVisible(canDismiss);
        hospitalizedIcon.setVisible(isUnlocked && isHospitalized);

        // The group takes the portrait's size, so the overlay offsets above are relative to the
        // portrait's corner.
        setSize(portrait.getWidth(), portrait.getHeight());
    }

    boolean isCharacterId(String characterId) {
        // Null-safe on entity, but characterId itself must be non-null.
        return entity != null && characterId.equals(entity.getEntityId());
    }

    String getCharacterId() {
        return entity.getEntityId();
    }

    boolean isInTeam() {
        return isInTeam;
    }

    void setIsInTeam(boolean isInTeam) {
        this.isInTeam = isInTeam;
    }

    void setIsInTeam(Array<String> formation) {
        // The false argument makes contains compare with equals rather than identity.
        isInTeam = entity != null ? formation.contains(entity.getEntityId(), false) : false;
    }

    boolean canRecruit()
    {
        // Dead or hospitalized characters stay unlocked yet cannot be recruited.
        return isUnlocked && !isDead && !isHospitalized;
    }

    boolean isUnlocked() {
        return isUnlocked;
    }

    boolean isHospitalized() {
        return isHospitalized;
    }

    int getHospitalizedCount() {
        return hospitalizedCount;
    }

    boolean isDead() {
        return isDead;
    }

    void showQuote() {
        // Needs the actor to be on a stage, since it passes getStage to the quote popup.
        CharacterQuoteActor.getInstance().show(getStage(), entity, CharacterQuoteActor.CharacterQuoteType.Recruited);
    }

    /**
     * All methods default to no-ops, so an implementer overrides only the events it handles.
     */
    interface Listener
    {
        // triggered when portrait is clicked
        default void select(String characterId) {}
        // triggered when a portrait not in the team is double clicked
        default void recruitHighlighted() {}
        // triggered when cross icon on portrait is clicked or a team portrait is double clicked
        default void dismissHighlighted() {}
    }
}
