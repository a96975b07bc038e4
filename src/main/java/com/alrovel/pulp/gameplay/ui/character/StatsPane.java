/*
 * Lists seven stats, each as a StatActor row tied to one Entity.EntityAttribute: vitality to
 * Health, willpower to Bravery, dexterity to Aim, agility to Agility, intelligence to
 * Intelligence, reflexes to Evade and endurance to Endurance. Tooltips are built once during setup
 * from the attribute alone. refresh fills the numbers from the entity's normalized attributes.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTip;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTipManager;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;

/**
 * Shows the stats to the left on the character panel
 */
public class StatsPane extends Table {

    private StatActor dexterity;
    private StatActor intelligence;
    private StatActor agility;
    private StatActor vitality;
    private StatActor endurance;
    private StatActor willpower;
    private StatActor reflexes;

    private Entity entity;

    /**
     * Until setEntity is called, every row shows the StatActor default "0".
     */
    public StatsPane() {
        setupUI();
    }

    private void setupUI() {
        dexterity = new StatActor("dexterity_icon", "CharacterStatsShort_Dexterity");
        addTooltip(dexterity, Entity.EntityAttribute.Aim);
        agility = new StatActor("agility_icon", "CharacterStatsShort_Agility");
        addTooltip(agility, Entity.EntityAttribute.Agility);
        intelligence = new StatActor("intelligence_icon", "CharacterStatsShort_Intelligence");
        addTooltip(intelligence, Entity.EntityAttribute.Intelligence);
        reflexes = new StatActor("reflex_icon", "CharacterStatsShort_Reflex");
        addTooltip(reflexes, Entity.EntityAttribute.Evade);
        willpower = new StatActor("willpower_icon", "CharacterStatsShort_Willpower");
        addTooltip(willpower, Entity.EntityAttribute.Bravery);
        endurance = new StatActor("endurance_icon", "CharacterStatsShort_Endurance");
        addTooltip(endurance, Entity.EntityAttribute.Endurance);
        vitality = new StatActor("vitality_icon", "CharacterStatsShort_Vitality");
        addTooltip(vitality, Entity.EntityAttribute.Health);

        // defaults() affects only cells added after it, so each of the seven rows gets padTop(3).
        // The display order differs from the creation order above.
        defaults().padTop(3);
        add(vitality).expandX().fillX().row();
        add(willpower).expandX().fillX().row();
        add(dexterity).expandX().fillX().row();
        add(agility).expandX().fillX().row();
        add(intelligence).expandX().fillX().row();
        add(reflexes).expandX().fillX().row();
        add(endurance).expandX().fillX().row();
    }

    /**
     * The tooltip depends only on the attribute, not on the entity, so it is not rebuilt when the
     * entity changes.
     */
    private void addTooltip(Actor actor, Entity.EntityAttribute attribute) {
        Table toolTip = new Table();
        toolTip.pad(4);
        toolTip.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
        TooltipsHelper.fillTableWithStatsTooltip(toolTip, attribute);
        AdvancedToolTipManager manager = AdvancedToolTipManager.getInstance();
        actor.addListener(new AdvancedToolTip<Table>(toolTip, manager));
    }

    /**
     * Set the entity to show in this panel
     * @param entity the entity whose stats are shown
     */
    public void setEntity(Entity entity) {
        this.entity = entity;
        refresh();
    }

    /**
     * Refresh GUI with entity information
     */
    public void refresh() {
        // Requires a non-null entity. Each row uses the same attribute it was paired with for its
        // tooltip in setupUI.
        vitality.setStatNumber(entity.getNormalizedAttribute(Entity.EntityAttribute.Health));
        willpower.setStatNumber(entity.getNormalizedAttribute(Entity.EntityAttribute.Bravery));
        dexterity.setStatNumber(entity.getNormalizedAttribute(Entity.EntityAttribute.Aim));
        agility.setStatNumber(entity.getNormalizedAttribute(Entity.EntityAttribute.Agility));
        intelligence.setStatNumber(entity.getNormalizedAttribute(Entity.EntityAttribute.Intelligence));
        reflexes.setStatNumber(entity.getNormalizedAttribute(Entity.EntityAttribute.Evade));
        endurance.setStatNumber(entity.getNormalizedAttribute(Entity.EntityAttribute.Endurance));
    }
}
