/*
 * Provides a debug overlay for starting a test combat with a randomly built player party, so that
 * balancing can be tried without playing up to an encounter. setupUI fills one menu row with
 * select boxes and a Launch button, seeded from static fields so a new instance reopens with the
 * last launched choices. setVisible pushes the stage to the front of the shared input multiplexer
 * while shown and removes it when hidden. Launch hides the overlay and runs launchNewArena, which
 * picks heroes, scales their level, items and health, picks an event and formation, stores the
 * party and signals a deferred combat-entry event.
 */
package com.alrovel.pulp.gameplay.ui.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.progress.events.GameProgressEvent;
import com.alrovel.pulp.game.scene.CollisionLayerData;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.data.EntityList;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.perks.PerkTree;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;

public class BalancingTestUI implements Disposable {

    /**
     * Each select box is built once in setupUI; launchNewArena reads their current selections
     * directly, not the static copies.
     */
    private VisTable                                mainTable;
    private VisSelectBox<Integer>                   teamSizeBox;
    private VisSelectBox<TeamExperience>            teamExperienceBox;
    private VisSelectBox<Integer>                   difficultyBox;
    private VisSelectBox<TacticalSimulation.CombatMode> combatModeBox;
    private VisSelectBox<EventsGroupingEntry.EventFlag> factionBox;
    private VisSelectBox<TeamStatus>                teamStatusBox;
    private VisSelectBox<EventsGroupingEntry.EventFlag> arenaSizeBox;

    /**
     * launchNewArena maps each value except Starter1 to a level range and item levels; Starter1
     * leaves members as created.
     */
    public enum TeamExperience {
        Starter1,
        Early2,
        Early3,
        MidGame4,
        MidGame5,
        LateGame6,
    }

    /**
     * Scratched maybe wounds each member, while Bad always wounds every member; Healthy changes
     * nothing.
     */
    public enum TeamStatus {
        Healthy,
        Scratched,
        Bad
    }

    /**
     * Static so choices outlive this overlay: launchNewArena writes them and setupUI uses them as
     * initial selections.
     */
    private static int teamSize = 3;
    private static TeamExperience teamExperience = TeamExperience.Starter1;
    private static int difficulty = 0;
    private static TacticalSimulation.CombatMode combatMode = TacticalSimulation.CombatMode.Default;
    private static EventsGroupingEntry.EventFlag faction  = EventsGroupingEntry.EventFlag.Nazi;
    private static TeamStatus teamStatus = TeamStatus.Healthy;
    private static EventsGroupingEntry.EventFlag arenaSize = EventsGroupingEntry.EventFlag.SmallBattle;

    private SpriteBatch             batch;
    private Stage                   stage;
    private OrthographicCamera      viewCamera;

    private boolean                 visible;
    private InputMultiplexer        multiplexer;

    /**
     * The stage draws with its own sprite batch using the first program of the "editorBatch"
     * shader and a ScreenViewport; the overlay starts hidden and takes no input until
     * setVisible(true).
     */
    public BalancingTestUI(InputMultiplexer multiplexer) {
        visible = false;
        ShaderProgram batchShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        batch = new SpriteBatch(1000, batchShader);
        viewCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        viewCamera.position.x = Gdx.graphics.getWidth() / 2.0f;
        viewCamera.position.y = Gdx.graphics.getHeight() / 2.0f;
        stage = new Stage(new ScreenViewport(), batch);

        setupUI();

        this.multiplexer = multiplexer;
    }

    /**
     * The root table fills the stage; the menu bar goes in its first row and an expanding empty
     * table in the next, which keeps the bar at the top.
     */
    private void setupUI() {
        mainTable = new VisTable();
        mainTable.setFillParent(true);

        VisTable menuBar = new VisTable();
        menuBar.row().pad(5.0f);

        menuBar.setBackground("select-box-list-bg");

        teamSizeBox = new VisSelectBox<>();
        teamSizeBox.setItems(2,3,4);
        teamSizeBox.setSelected(teamSize);
        menuBar.add(new VisLabel("Team Size: "));
        menuBar.add(teamSizeBox);

        teamExperienceBox = new VisSelectBox<>();
        teamExperienceBox.setItems(TeamExperience.values());
        teamExperienceBox.setSelected(teamExperience);
        menuBar.add(new VisLabel("XP: "));
        menuBar.add(teamExperienceBox);

        teamStatusBox = new VisSelectBox<>();
        teamStatusBox.setItems(TeamStatus.Healthy, TeamStatus.Scratched, TeamStatus.Bad);
        teamStatusBox.setSelected(teamStatus);
        menuBar.add(new VisLabel("Status: "));
        menuBar.add(teamStatusBox);

        menuBar.addSeparator(true);

        difficultyBox = new VisSelectBox<>();
        difficultyBox.setItems(0,1,2,3,4,5);
        difficultyBox.setSelected(difficulty);
        menuBar.add(new VisLabel("Difficulty: "));
        menuBar.add(difficultyBox);

        menuBar.addSeparator(true);

        combatModeBox = new VisSelectBox<>();
        combatModeBox.setItems(TacticalSimulation.CombatMode.Default, TacticalSimulation.CombatMode.PlayerAmbushed, TacticalSimulation.CombatMode.EnemyAmbushed);
        combatModeBox.setSelected(combatMode);
        menuBar.add(new VisLabel("Mode: "));
        menuBar.add(combatModeBox);

        menuBar.addSeparator(true);

        factionBox = new VisSelectBox<>();
        factionBox.setItems(EventsGroupingEntry.EventFlag.Nazi, EventsGroupingEntry.EventFlag.Undead);
        factionBox.setSelected(faction);
        menuBar.add(new VisLabel("Faction: "));
        menuBar.add(factionBox);

        menuBar.addSeparator(true);

        arenaSizeBox = new VisSelectBox<>();
        arenaSizeBox.setItems(EventsGroupingEntry.EventFlag.SmallBattle, EventsGroupingEntry.EventFlag.MediumBattle, EventsGroupingEntry.EventFlag.LargeBattle);
        arenaSizeBox.setSelected(arenaSize);
        menuBar.add(new VisLabel("Arena: "));
        menuBar.add(arenaSizeBox);

        menuBar.addSeparator(true);

        // Hiding first takes the stage out of the input multiplexer before the combat is set up.
        VisTextButton launchButton = new VisTextButton("Launch");
        launchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(false);
                launchNewArena();
            }
        });
        menuBar.add(launchButton);

        // The colspan of 3 only spans the root table's columns; the bar's own cells are laid out
        // inside it.
        mainTable.add(menuBar).fillX().colspan(3);
        mainTable.row();


        mainTable.row();
        mainTable.add(new Table()).fill().expand();

        stage.addActor(mainTable);
    }

    /**
     * Advances stage actions no matter whether the overlay is visible; the caller decides when to
     * call it.
     */
    public void update(float deltaTime) {
        stage.act(deltaTime);
    }

    /**
     * Draws without checking the visible flag, so callers should test isVisible first.
     */
    public void render() {
        stage.draw();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Index 0 puts the stage ahead of every other processor, so the menu handles clicks before the
     * game does.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            multiplexer.addProcessor(0, stage);
        } else {
            multiplexer.removeProcessor(stage);
        }
    }

    /**
     * Balancing mode and the encounter state are set before anything else, then the current
     * selections are saved to the static fields so the next overlay opens with them.
     */
    private void launchNewArena() {
        PulpHero.isInBalancingMode = true;
        PulpHero.progress.setStateToEncounter();

        teamSize     = teamSizeBox.getSelected();
        teamExperience = teamExperienceBox.getSelected();
        difficulty   = difficultyBox.getSelected();
        combatMode   = combatModeBox.getSelected();
        faction      = factionBox.getSelected();
        teamStatus   = teamStatusBox.getSelected();
        arenaSize    = arenaSizeBox.getSelected();

        Party party = Party.createEmpty();

        EntityList list = PulpHero.entities.getEntitiesOfList(EntityList.EntityListType.PlayerCharacters);

        // Picks are drawn uniformly from the whole list, so the list must hold at least as many
        // eligible, distinct entries as the chosen team size or the loop never finishes.
        Array<EntityData> selected = new Array<>();
        for (int i = 0; i < teamSizeBox.getSelected(); i++) {
            EntityData data = list.entities.random();
            // redraw when the pick is a test or dog entity, or already chosen
            if (data.entityType == Entity.EntityType.Testing
             || selected.contains(data, true)
             || data.entityType == Entity.EntityType.Dog) {
                // Undoing the increment makes the same slot draw again instead of leaving it
                // empty.
                i--;
                continue;
            }

            selected.add(data);
        }

        // Each chosen entry becomes a fresh entity, so members do not share state with the entity
        // list.
        for (EntityData data : selected) {
            Entity entity = PulpHero.entities.getEntityOfType(0, data.entityId);
            party.addMember(entity);
        }

        // Events must carry both the arena-size flag and the faction flag; with no match, random()
        // returns null and reading eventId fails.
        EventsGroupingEntry eventEntry = PulpHero.eventsGrouping.getEventsWithFlags(arenaSizeBox.getSelected(), EventsGroupConfiguration.FlagsMode.And, null, factionBox.getSelected()).random();
        ExplorationEvent alternative = ExplorationEvents.findEventCloned(eventEntry.eventId);
        // The cloned event must contain at least one encounter node, because first() throws on an
        // empty array; only the first node's generator names are used.
        EncounterNode encounterNode = (EncounterNode) alternative.eventTree.findEventNodesOfType(EncounterNode.class).first();

        // The key is size then faction, for example MediumBattle with Undead gives "mediumUndead";
        // any faction other than Nazi falls to the Undead suffix.
        String formationString = "";
        if (arenaSizeBox.getSelected() == EventsGroupingEntry.EventFlag.SmallBattle) {
            formationString += "small";
        } else if (arenaSizeBox.getSelected() == EventsGroupingEntry.EventFlag.MediumBattle) {
            formationString += "medium";
        } else if (arenaSizeBox.getSelected() == EventsGroupingEntry.EventFlag.LargeBattle) {
            formationString += "large";
        }

        if (factionBox.getSelected() == EventsGroupingEntry.EventFlag.Nazi) {
            formationString += "Nazi";
        } else {
            formationString += "Undead";
        }

        String formation = PulpHero.enemyFormations.getFormationGroup(formationString).random().id;

        // Each tier sets a level range and item levels that move up by one per tier, applied to
        // weapon slots and armor alike; Starter1 matches no branch and so keeps levels and items
        // unchanged.
        TeamExperience experience = teamExperienceBox.getSelected();

        for (int i = 0; i < party.getMembers().size; i++){
            Entity entity = party.getMembers().get(i);
            if (experience == TeamExperience.Early2) {
                levelUpEntityTo(entity, PulpHero.volatileRandom.nextInt(1,2));

                upgradeItemsTo(entity.slotOne, PulpHero.volatileRandom.nextIn(0,1,1));
                upgradeItemsTo(entity.slotTwo, PulpHero.volatileRandom.nextIn(0,1,1));
                upgradeItemsTo(entity.armor,   PulpHero.volatileRandom.nextIn(0,1,1));
            } else if (experience == TeamExperience.Early3) {
                levelUpEntityTo(entity, PulpHero.volatileRandom.nextInt(2,3));

                upgradeItemsTo(entity.slotOne, PulpHero.volatileRandom.nextIn(1,1,2, 2));
                upgradeItemsTo(entity.slotTwo, PulpHero.volatileRandom.nextIn(1,1,2, 2));
                upgradeItemsTo(entity.armor,   PulpHero.volatileRandom.nextIn(1,1,2, 2));
            } else if (experience == TeamExperience.MidGame4) {
                levelUpEntityTo(entity, PulpHero.volatileRandom.nextInt(3,4));

                upgradeItemsTo(entity.slotOne, PulpHero.volatileRandom.nextIn(2,2,3, 3));
                upgradeItemsTo(entity.slotTwo, PulpHero.volatileRandom.nextIn(2,2,3, 3));
                upgradeItemsTo(entity.armor,   PulpHero.volatileRandom.nextIn(2,2,3, 3));
            } else if (experience == TeamExperience.MidGame5) {
                levelUpEntityTo(entity, PulpHero.volatileRandom.nextInt(4,5));

                upgradeItemsTo(entity.slotOne, PulpHero.volatileRandom.nextIn(3,3,4, 4));
                upgradeItemsTo(entity.slotTwo, PulpHero.volatileRandom.nextIn(3,3,4, 4));
                upgradeItemsTo(entity.armor,   PulpHero.volatileRandom.nextIn(3,3,4, 4));
            } else if (experience == TeamExperience.LateGame6) {
                levelUpEntityTo(entity, PulpHero.volatileRandom.nextInt(5,6));

                upgradeItemsTo(entity.slotOne, PulpHero.volatileRandom.nextIn(4,4,5, 5));
                upgradeItemsTo(entity.slotTwo, PulpHero.volatileRandom.nextIn(4,4,5, 5));
                upgradeItemsTo(entity.armor,   PulpHero.volatileRandom.nextIn(4,4,5, 5));
            }
        }

        // Damage takes a share of the current value and truncates toward zero: health 50 with a
        // factor of 0.33 gives -16.5, which the cast turns into -16, leaving 34.
        TeamStatus status = teamStatusBox.getSelected();

        for (int i = 0; i < party.getMembers().size; i++){
            Entity entity = party.getMembers().get(i);
            if (status == TeamStatus.Scratched) {
                // Only this roll decides whether a Scratched member is wounded; others in the
                // party stay at full values.
                if (PulpHero.volatileRandom.nextInt(0,2) == 2) {

                    int currentHealth = entity.getAttribute(Entity.EntityAttribute.CurrentHealth);
                    entity.adjustAttribute(Entity.EntityAttribute.CurrentHealth, (int)-(currentHealth * MathUtils.random(0.2f, 0.4f)));
                    int currentArmor  = entity.getAttribute(Entity.EntityAttribute.CurrentArmor);
                    entity.adjustAttribute(Entity.EntityAttribute.CurrentArmor,  (int)-(currentArmor  * MathUtils.random(0.2f, 0.4f)));

                }
            } else if (status == TeamStatus.Bad) {
                int currentHealth = entity.getAttribute(Entity.EntityAttribute.CurrentHealth);
                entity.adjustAttribute(Entity.EntityAttribute.CurrentHealth, (int)-(currentHealth * MathUtils.random(0.1f, 0.5f)));
                int currentArmor  = entity.getAttribute(Entity.EntityAttribute.CurrentArmor);
                entity.adjustAttribute(Entity.EntityAttribute.CurrentArmor,  (int)-(currentArmor  * MathUtils.random(0.2f, 0.7f)));
            }
        }

        // The party is saved to the current save slot before the event is sent, so combat setup
        // can find it there.
        PulpHero.currentSaveSlot.storeExplorationParty(party, false, false);

        PulpHero.currentAdventure = PulpHero.adventures.getAdventureById("adventureTutorial");

        // The event is filled in and sent deferred rather than dispatched at once; when the core
        // generator is off, the plain generator name serves as both names.
        PulpHero.events.signal(event -> {
            event.currentState = GameProgressState.Encounter;
            event.type = ChangeLevelEvent.Type.EnterCombat;
            event.generatorName = encounterNode.generatorName;
            event.coreGeneratorName = encounterNode.useCoreGenerator ? encounterNode.coreGeneratorName : encounterNode.generatorName;
            event.formationId = formation;
            // Two fresh random longs give each launch a different seed for the same choices.
            event.seed = new long[]{ PulpHero.volatileRandom.nextLong(), PulpHero.volatileRandom.nextLong() };
            event.dropZoneLevel = CollisionLayerData.DropZoneType.Level0;
            event.combatMode = combatModeBox.getSelected();
            event.difficulty = difficultyBox.getSelected();
        }, GameProgressEvent.class, EventHandler.SignalMode.DEFERRED);
    }

    /**
     * Unlocks run for levels 2 up to the target, each adding one random perk from that level's
     * options and raising Health by the current Vitality. A target of 1 adds nothing and only sets
     * the level, and a target of 3 applies the unlocks for levels 2 and 3. The loop does not look
     * at the current level, so calling this twice on the same entity repeats the perks and health
     * gains.
     */
    private void levelUpEntityTo(Entity entity, int level) {
        for (int i = 2; i <= level; i++) {
            // The tree is looked up again on each pass; it depends only on the entity's perk tree
            // id.
            PerkTree tree = PulpHero.perkTrees.getPerkTreeById(entity.perkTree);
            PerkTree.LevelUnlocks unlocks = tree.getUnlocksForLevel(i);

            entity.addPerk(PulpHero.perks.getPerkById(unlocks.perkIds.random()));
            entity.adjustAttribute(Entity.EntityAttribute.Health, entity.getAttribute(Entity.EntityAttribute.Vitality));
        }

        entity.level = level;
    }

    /**
     * Replaces the item with a random item of the same weapon or armor type at the target level,
     * keeping the slot's amount. An empty slot, an item already at that level, or any other item
     * type is left as it is.
     */
    private void upgradeItemsTo(ItemSlot slot, int level) {
        if (slot.isEmpty() || slot.getItem().level == level) {
            return;
        }
        if ((slot.getItem().itemType == Item.ItemType.Weapon || slot.getItem().itemType == Item.ItemType.CloseCombat)) {
            Weapon weapon = Queries.simulation.getRandomWeaponOfTypeAndLevel(slot.getItem(Weapon.class).weaponType, level);
            // A clone is taken and initialised before it goes into the slot, so the shared
            // definition is not changed.
            Item item = Queries.simulation.getItemCloneById(weapon.itemId);
            item.init();
            slot.setItem(item, slot.getAmount());
        } else if (slot.getItem().itemType == Item.ItemType.Armor) {
            Armor armor = Queries.simulation.getRandomArmorOfTypeAndLevel(slot.getItem(Armor.class).armorType, level);
            Item item = Queries.simulation.getItemCloneById(armor.itemId);
            item.init();
            slot.setItem(item, slot.getAmount());
        }
    }

    /**
     * The stage was given an external batch, so disposing the stage leaves the batch alone and it
     * is disposed here on its own.
     */
    @Override
    public void dispose() {
        stage.dispose();
        batch.dispose();
    }

}
