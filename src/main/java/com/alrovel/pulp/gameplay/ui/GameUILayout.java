/*
 * Builds and drives the encounter HUD: a vitals window for the current unit with party portraits
 * and item slots, a command bar of action buttons grouped into attack, move and neutral
 * categories, an enemy window with one slot per AI party member, turn-transition and combat-stats
 * overlays, a cursor-following context window and an entity tooltip. setupLayout pulls the widgets
 * out of the loaded StageLayout by name and then registers this object with the simulation, while
 * setupSceneLayout creates a VitalsWindow for every party member on the scene stage. The
 * simulation callbacks onActivate and onFinished both call refreshGameUILayout, which chooses the
 * visible windows from the current game event node and turn owner. For a human unit they then call
 * refreshStatus, which rebuilds the command bar and vitals. Command bar placement is a single
 * left-to-right pass that keeps its position in the runningX and runningSlot fields, shared by
 * refreshCommandBar and assignCommandButtons.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayoutListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.RandomizedAnimatedImage;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.game.ui.SynchronizedStage;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.SimulationListener;
import com.alrovel.pulp.gameplay.TimeLineListener;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.DropZoneNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.GameEventNode;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.context.ContextWindowData;
import com.alrovel.pulp.gameplay.ui.context.ContextWindowTextData;
import com.alrovel.pulp.gameplay.ui.inventory.InventorySlotActor;
import com.alrovel.pulp.gameplay.ui.mainmenu.MainMenuLayout;
import com.alrovel.pulp.gameplay.ui.scene.CombatStatsActor;
import com.alrovel.pulp.gameplay.ui.scene.CombatStatsPortraitSlot;
import com.alrovel.pulp.gameplay.ui.scene.EnemyInfoSlot;
import com.alrovel.pulp.gameplay.ui.scene.TurnTransitionActor;
import com.alrovel.pulp.gameplay.ui.scene.VitalsWindow;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTip;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTipManager;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.gameplay.utils.CameraPanner;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.resources.Cursors;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.utils.PathResolver;

import java.io.IOException;

/**
 * Encounter HUD layout. The simulation and timeline callbacks keep the windows in step with the
 * current turn and unit. The journal panel callbacks hide the command bar, enemy window and vitals
 * while the codex or achievements are open, and restore the command bar and vitals afterwards.
 */
public class GameUILayout extends AbstractGameUILayout implements SimulationListener, TimeLineListener, JournalPanelListener {
    /**
     * How a hit chance window is shown by GameUI.addEntityHitchance; no mode is in use.
     */
    public enum HitchanceWindowMode {
    }

    /**
     * Encounter scene, assigned near the end of setupLayout. The hover, tooltip and click
     * listeners read scene.gameUI, scene.panner and the dialog state through it, so it is null
     * until setupLayout has run.
     */
    private GameScene scene;
    private final IntMap<String> commandLabelTexts = new IntMap<>();

    private GameUIEvents.Buttons lastHoverButton = GameUIEvents.Buttons.NONE;

    /**
     * Maps the item type in a unit's weapon slot to the standard attack button it unlocks: close
     * combat to melee, weapon to attack, and grenade to grenade. setupCommandBarWindow fills it
     * and refreshCommandBar reads it.
     */
    private ObjectMap<Item.ItemType, Button> itemToAttackButtonsMapping = new ObjectMap<>();
    /**
     * Maps a weapon type to its special attack button, all of which carry a bravery cost. For
     * example, a pistol unlocks double shot and a shotgun unlocks shotgun blast.
     */
    private ObjectMap<Weapon.WeaponType, Button> itemToSpecialAttackButtonsMapping = new ObjectMap<>();
    /**
     * Maps an item type to a neutral action button: a weapon gives reload, and a medkit or
     * repairkit gives the matching use button. Types not in the map, such as grenade, give no
     * neutral button.
     */
    private ObjectMap<Item.ItemType, Button> itemToNeutralButtonsMapping = new ObjectMap<>();
    /**
     * These buttons get the bravery-slot background in assignCommandButtons. The nine entries are
     * exactly the buttons created with a bravery cost above zero.
     */
    private Array<Button> braveryActions = new Array<Button>();
    /**
     * Scratch lists of the buttons to show in each category. refreshCommandBar clears and refills
     * them on every call, and the order within each list is the left-to-right order on the bar.
     */
    private Array<Button> attackActions = new Array<Button>();
    private Array<Button> moveActions = new Array<Button>();
    private Array<Button> neutralActions = new Array<Button>();
    /**
     * All seventeen command buttons. Every refreshCommandBar hides them first, so only the buttons
     * re-added to a category list become visible again.
     */
    private Array<Button> allActionButtons = new Array<Button>();
    /**
     * Slot background images CommandSlot0 to CommandSlot7. assignCommandButtons takes them in
     * order through runningSlot, one slot per shown button.
     */
    private Array<Image> commandSlots = new Array<>();
    /**
     * Layout position shared by refreshCommandBar and assignCommandButtons. runningX is the x of
     * the next button and runningSlot is the index of the next unused slot background. Both are
     * reset at the start of each command bar layout.
     */
    private int runningX, runningSlot;

    /**
     * Category label images. refreshCommandBar centres each one over its group of buttons and
     * hides it when the group is empty.
     */
    private Image attackCategoryTab;
    private Image movementCategoryTab;
    private Image neutralCategoryTab;
    /**
     * Tick images drawn 5 pixels in from the right edge of a category tab once that category's
     * action is used up this turn.
     */
    private Image attackCategoryTick;
    private Image movementCategoryTick;
    /**
     * Two ticks because the neutral category can show one or two completed actions. The second
     * tick sits 3 pixels to the right of the first.
     */
    private Image neutralCategoryTick[];
    private Button endTurnButton;
    private Group menuButtonGroup;
    /**
     * Animated border around the end turn button. It is made visible in only one place: the human
     * planning branch of refreshGameUILayout, when canPartyDoAnyActions returns false for the
     * human party.
     */
    private RandomizedAnimatedImage endTurnButtonGlow;
    /**
     * Group holding the end turn button. refreshCommandBar moves it so it sits just after the last
     * command button.
     */
    private Group endTurnButtonGroup;

    private Group vitalsGroup;
    /**
     * Two labels, UnitName0 and UnitName1. Only the first one receives the unit's name in
     * refreshVitals.
     */
    private final Label unitName[] = new Label[2];
    private Label vitalsHPText;
    private Label vitalsArmorText;
    private Label vitalsBraveryText;
    private Image vitalsHPBar;
    private Image vitalsArmorBar;
    private Image vitalsBraveryBar;
    private Image portrait;
    private Image levelBadge;
    /**
     * Four party slots, indexed by position in the current unit's party. refreshVitals hides a
     * slot when the party has no member at that index or when that member is dead.
     */
    private Group partyPortrait[];
    private Image smallPartyPortrait[];
    private Image smallPartyPortraitBG[];

    private Group commandBar;
    private Button attackButton;
    private Button meleeButton;
    private Button punchButton;
    private Button useMedkitButton;
    private Button useRepairkitButton;
    private Button grenadeButton;
    private Button reloadButton;
    private Button ambushButton;
    private Button doubleShotButton;
    private Button shotgunBlastButton;
    private Button burstFireButton;
    private Button bleedButton;
    private Button energyLanceButton;
    private Button moveButton;
    private Button sprintButton;
    private Button lowProfileButton;
    private Button hunkerDownButton;
    /**
     * Separator images. Each is placed 3 pixels left of the gap that follows the attack group or
     * the move group.
     */
    private Image attackSeparator;
    private Image moveSeparator;

    /**
     * Layout containers that centre the InventorySlotActors created in setupInventoryWindow.
     * refreshQuickSlots points the actors at the current unit's slotOne, slotTwo and armor.
     */
    private Container quickSlotOne;
    private Container quickSlotTwo;
    private Container armorSlot;
    private InventorySlotActor quickSlotOneActor;
    private InventorySlotActor quickSlotTwoActor;
    private InventorySlotActor armorSlotActor;

    Group enemyWindow;
    private Button actionTab;
    private Button enemyTab;
    /**
     * One slot per AI party member, in party order. setupEnemyWindow creates and places them once,
     * so the array length is fixed from then on.
     */
    private EnemyInfoSlot enemyInfoSlots[];
    private Label dialogText;

    /**
     * Filled in prepareInSceneUI with one VitalsWindow for each member of each party.
     * updateStatusForEntity requires the entity to be present in this map.
     */
    private ObjectMap<Entity, VitalsWindow> vitalsWindowsByEntity = new ObjectMap<Entity, VitalsWindow>();
    /**
     * showDialogUI value from the previous updateDialogText call. Comparing against it means the
     * fade-in and fade-out actions fire only when the value changes.
     */
    private boolean dialogTextActive = false;

    /**
     * Scratch vectors reused by context window, tooltip and dialog positioning. Each method fills
     * and uses them within one call.
     */
    private final IntVector2 tmpIVec2 = new IntVector2();
    private final Vector2 tmpVec2 = new Vector2();

    // Context Window Elements
    private LayoutGroup contextWindowTextGroup;
    /**
     * Context window currently shown. While it is null the text group is hidden and
     * updateContextWindow returns immediately.
     */
    private ContextWindowData currentWindowData;

    // Tooltip
    private Table tooltipWindow;

    /**
     * One actor per transition type. Each is added to the UI stage root just before
     * menuButtonGroup, so it draws underneath the menu button, and each feeds its alpha to the
     * scene desaturation stack.
     */
    private TurnTransitionActor transitionActorEnemy;
    private TurnTransitionActor transitionActorPlayer;
    private TurnTransitionActor transitionActorPlanning;

    /**
     * Victory and defeat overlays. Each is built with its own ChangeLevelEvent type,
     * ReturnFromCombat or TeamDiedInCombat, and feeds its alpha to the desaturation stack.
     */
    private CombatStatsActor combatStatsActorVictory;
    private CombatStatsActor combatStatsActorDefeat;

    private Image playerTransitionText;
    private Image enemyTransitionText;
    private Image playerTransitionBar;
    private Image enemyTransitionBar;
    private Table transitionTable;

    private JournalPanel journalPanel;

    /**
     * Passes the listener to the base class. The widget fields stay null until setupLayout runs.
     */
    GameUILayout(StageLayoutListener listener) {
        super(listener);
    }

    @Override
    protected FileHandle[] getLayoutFiles() {
        // HUD widget definitions. The setup methods look up their widgets by the names defined in
        // this file.
        return getSharedLayoutFiles("base/ui/gameuiWidgets.json");
    }

    @Override
    protected void setupLayout() throws IOException {
        // The journal panel is created before setupSharedLayout, which receives it.
        // refreshGameUILayout later reaches its journal button through getJournalButton.
        journalPanel = new JournalPanel(JournalPanel.Type.Encounter, this);
        journalPanel.setupLayout(layout, Graphics.desaturateSceneStack);
        setupSharedLayout(MainMenuLayout.Type.ENCOUNTER, journalPanel);

        // refreshCommandBar sets widths and x positions by hand, so a layout resize would leave
        // them stale. On resize the bar is therefore rebuilt for the current unit, but only while
        // it is visible and a current unit exists.
        layout.setResizeListener(l -> {
            Entity current = Queries.simulation.getCurrentUnit();
            if (commandBar.isVisible() && current != null) {
                refreshCommandBar(current);
            }
        });
        // The vitals, inventory, command bar and enemy windows must be set up before the
        // simulation listeners are registered at the end of this method, because the callbacks
        // touch their fields.
        setupVitalsWindow(layout);
        setupInventoryWindow(layout);
        setupCommandBarWindow(layout);
        setupEnemyWindow(layout);
        // Each overlay's getCombatStatsAlpha is pushed as a supplier into the desaturation stack,
        // so the scene desaturates as the overlay fades in.
        combatStatsActorVictory = new CombatStatsActor(CombatStatsActor.CombatStatsType.Victory, ChangeLevelEvent.Type.ReturnFromCombat);
        Graphics.desaturateSceneStack.addSupplier(() -> combatStatsActorVictory.getCombatStatsAlpha());
        combatStatsActorDefeat = new CombatStatsActor(CombatStatsActor.CombatStatsType.Defeat, ChangeLevelEvent.Type.TeamDiedInCombat);
        Graphics.desaturateSceneStack.addSupplier(() -> combatStatsActorDefeat.getCombatStatsAlpha());

        // Pressing the end turn button only plays the click sound and shows a tooltip here.
        // refreshGameUILayout enables, disables and hides its group.
        endTurnButtonGroup = layout.get("ButtonEndTurnGroup", LayoutGroup.class);
        endTurnButton = layout.get("ButtonEndTurn", Button.class);
        endTurnButton.addListener(new SfxClickListener());
        TooltipsHelper.addGenericTooltip(endTurnButton, "Tooltip_EndTurn");

        Button menuButton = layout.get("ButtonMenu", Button.class);

        TooltipsHelper.addGenericTooltip(menuButton, "Tooltip_Menu");
        menuButtonGroup = layout.get("ButtonMenuGroup", LayoutGroup.class);
        endTurnButtonGlow = layout.get("ButtonEndTurnBorder", RandomizedAnimatedImage.class);

        // Starts hidden. setContextWindow shows it only for Text context data.
        contextWindowTextGroup = layout.get("ContextWindowText", LayoutGroup.class);
        contextWindowTextGroup.setVisible(false);

        // The entity tooltip is built in code rather than taken from the layout. showEntityTooltip
        // adds it to the stage and hideTooltipWindow removes it again.
        tooltipWindow = new Table();
        tooltipWindow.pad(4).padBottom(3);
        tooltipWindow.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
        tooltipWindow.setVisible(false);

        // This must come after menuButtonGroup is fetched, because the transition actors are
        // inserted in front of that group in the UI stage root.
        setupTransition(layout);

        // Registration comes last so that no simulation or timeline callback reaches
        // refreshGameUILayout before the fields it uses are assigned.
        scene = PulpHeroSceneType.Encounter.getContext().scene;
        scene.simulation.addSimulationListener(this);
        scene.simulation.addTimeLineListener(this);
    }

    @Override
    protected FileHandle[] getSceneLayoutFiles() {
        return new FileHandle[] {
                PathResolver.resolveFile("base/ui/gameuiSceneWidgets.json")
        };
    }

    @Override
    protected void setupSceneLayout() throws IOException {
        // Scene-space widgets live in a separate layout, sceneLayout, drawn in the scene rather
        // than on the HUD.
        prepareInSceneUI(sceneLayout);
    }

    @Override
    protected void reloadDebugLayout() {
        // Removes this object from both listener lists, undoing the registration at the end of
        // setupLayout. A later setupLayout call then registers it once rather than twice.
        scene.simulation.removeSimulationListener(this);
        scene.simulation.removeTimeLineListener(this);
    }

    @Override
    protected void update(float timeDelta) {

    }

    /**
     * Fetches the vitals widgets and wires the four party portrait slots. Each slot reports clicks
     * to the StageLayoutListener under its own layout id, and on hover it shows a context window
     * naming the party member at that index.
     */
    private void setupVitalsWindow(StageLayout layout) {
        vitalsGroup = layout.get("VitalsWindow", LayoutGroup.class);
        Image dropShadowImage = layout.get("VitalsWindowShadow", Image.class);
        dropShadowImage.setColor(dropShadowColor);

        portrait = layout.get("EmptyPortrait", Image.class);
        levelBadge = layout.get("UnitLevelBadge", Image.class);
        levelBadge.setScaling(Scaling.none);
        smallPartyPortrait = new Image[4];
        smallPartyPortraitBG = new Image[4];
        partyPortrait = new Group[4];
        for (int i = 0; i < 4; i++) {
            partyPortrait[i] = layout.get("Character"+i, LayoutGroup.class);
            smallPartyPortrait[i] = layout.get("CharacterPortrait"+i, Image.class);
            smallPartyPortraitBG[i] = layout.get("CharacterPortraitBG"+i, Image.class);
            // Copy of the loop index for use inside the listener, which can only capture an
            // effectively final variable.
            int characterIndex = i;
            Group character = layout.get("Character"+i, LayoutGroup.class);
            character.setTouchable(Touchable.enabled);
            character.addListener(new ButtonLayout.StageLayoutClickListener(listener, layout.getLayoutByName("Character"+i).nameId){
                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    super.enter( event,  x,  y,  pointer,  fromActor);
                    // The party is read on each hover, not at setup time, so the text follows the
                    // current membership. If the slot index is beyond the party size, no context
                    // window is shown.
                    Array<Entity> partyMembers = Queries.simulation.getHumanParty().getMembers();
                    if(partyMembers.size > characterIndex) {
                        String name = I18NGroup.GameUI.localize(partyMembers.get(characterIndex).name);
                        scene.gameUI.setContextWindow(new ContextWindowTextData("select.party.member", name));
                    }
                }

                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                    super.exit(event, x, y, pointer, toActor);
                    // Leaving the slot clears the context window, which was set on enter.
                    scene.gameUI.clearContextWindow();
                }
            });
        }
        for (int i = 0; i < 2; i++) {
            unitName[i] = layout.get("UnitName"+i, Label.class);
        }
        vitalsHPBar = layout.get("VitalsHPBar", Image.class);
        vitalsHPText = layout.get("VitalsHPText", Label.class);
        vitalsArmorBar = layout.get("VitalsArmorBar", Image.class);
        vitalsArmorText = layout.get("VitalsArmorText", Label.class);
        vitalsBraveryBar = layout.get("VitalsBraveryBar", Image.class);
        vitalsBraveryText = layout.get("VitalsBraveryText", Label.class);
    }

    /**
     * The three slot actors start with a null slot and no context menu. They only show items once
     * refreshQuickSlots assigns the unit's slots.
     */
    private void setupInventoryWindow(StageLayout layout) {
        quickSlotOne = layout.get("QuickslotOne", Container.class);
        quickSlotOneActor = new InventorySlotActor(null, InventorySlotActor.ContextMenuMode.None, false, InventorySlotActor.InventorySlotActorType.Default);
        quickSlotOne.setActor(quickSlotOneActor);
        quickSlotOne.align(Align.center);

        quickSlotTwo = layout.get("QuickslotTwo", Container.class);
        quickSlotTwoActor = new InventorySlotActor(null, InventorySlotActor.ContextMenuMode.None, false, InventorySlotActor.InventorySlotActorType.Default);
        quickSlotTwo.setActor(quickSlotTwoActor);
        quickSlotTwo.align(Align.center);

        armorSlot = layout.get("ArmorSlot", Container.class);
        armorSlotActor = new InventorySlotActor(null, InventorySlotActor.ContextMenuMode.None, false, InventorySlotActor.InventorySlotActorType.Armor);
        armorSlot.setActor(armorSlotActor);
        armorSlot.align(Align.center);
    }

    /**
     * Fetches the command window widgets and creates all seventeen action buttons. It then records
     * the category lists and the item-to-button maps that refreshCommandBar uses to choose which
     * buttons a unit gets.
     */
    private void setupCommandBarWindow(StageLayout layout) {
        commandBar = layout.get("CommandWindow", LayoutGroup.class);
        enemyTab = layout.get("EnemyTab", Button.class);
        enemyTab.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                showEnemyWindow();
            }
        });
        TooltipsHelper.addGenericTooltip(enemyTab, "Tooltip_EnemyTab");

        Image dropShadowImage = layout.get("CommandWindowShadow", Image.class);
        dropShadowImage.setColor(dropShadowColor);
        // Eight slot backgrounds, CommandSlot0 to CommandSlot7, which assignCommandButtons hands
        // out in order.
        for (int i = 0; i < 8; i++) {
            commandSlots.add(layout.get("CommandSlot" + i, Image.class));
        }

        // @formatter:off
        attackButton = createCommandButton(layout, "CommandIconAttack", "Attack", Entity.ActionType.Attack, 0);
        // The final argument is the bravery cost shown in the button's tooltip. Cost 0 is used for
        // the standard attacks, item uses, reload and walk.
        meleeButton = createCommandButton(layout, "CommandIconMelee", "Melee", Entity.ActionType.Attack, 0);
        punchButton = createCommandButton(layout, "CommandIconPunch", "Punch", Entity.ActionType.Attack, 0);
        grenadeButton = createCommandButton(layout, "CommandIconGrenade", "Grenade", Entity.ActionType.Attack, 0);

        useMedkitButton = createCommandButton(layout, "CommandIconUseMedkit", "Medkit", Entity.ActionType.Neutral, 0);
        useRepairkitButton = createCommandButton(layout, "CommandIconUseRepairkit", "Repairkit", Entity.ActionType.Neutral, 0);
        reloadButton = createCommandButton(layout, "CommandIconReload", "Reload", Entity.ActionType.Neutral, 0);

        ambushButton = createCommandButton(layout, "CommandIconAmbush", "Ambush", Entity.ActionType.Attack, 1);
        doubleShotButton = createCommandButton(layout, "CommandIconDoubleShot", "DoubleShot", Entity.ActionType.Attack, 2);
        shotgunBlastButton = createCommandButton(layout, "CommandIconShotgunBlast", "Blast", Entity.ActionType.Attack, 2);
        burstFireButton = createCommandButton(layout, "CommandIconBurstFire", "Burst", Entity.ActionType.Attack, 2);
        bleedButton = createCommandButton(layout, "CommandIconBleed", "Bleed", Entity.ActionType.Attack, 2);
        energyLanceButton = createCommandButton(layout, "CommandIconEnergyLance", "EnergyLance", Entity.ActionType.Attack, 2);

        moveButton = createCommandButton(layout, "CommandIconMove", "Walk", Entity.ActionType.Move, 0);
        // Besides its GameUIEvents link, the walk button enqueues a command that switches the
        // tactical simulation to the playerOneSelected game event node.
        moveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Queries.getTacticalSimulation().enqueueCommand(new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.playerOneSelected));
            }
        });

        sprintButton = createCommandButton(layout, "CommandIconSprint", "Sprint", Entity.ActionType.Move, 2);
        lowProfileButton = createCommandButton(layout, "CommandIconLowProfile", "LowProfile", Entity.ActionType.Neutral, 1);
        hunkerDownButton = createCommandButton(layout, "CommandIconHunkerDown", "HunkerDown", Entity.ActionType.Neutral, 2);

        // @formatter:on

        allActionButtons.add(attackButton);
        // Every created button is collected here so that refreshCommandBar can hide them all
        // before showing the chosen ones.
        allActionButtons.add(meleeButton);
        allActionButtons.add(punchButton);
        allActionButtons.add(grenadeButton);

        allActionButtons.add(useMedkitButton);
        allActionButtons.add(useRepairkitButton);
        allActionButtons.add(reloadButton);

        allActionButtons.add(ambushButton);
        allActionButtons.add(doubleShotButton);
        allActionButtons.add(shotgunBlastButton);
        allActionButtons.add(burstFireButton);
        allActionButtons.add(bleedButton);
        allActionButtons.add(energyLanceButton);

        allActionButtons.add(moveButton);
        allActionButtons.add(sprintButton);

        allActionButtons.add(lowProfileButton);
        allActionButtons.add(hunkerDownButton);

        attackSeparator = layout.get("ActionSeparator", Image.class);
        moveSeparator = layout.get("MoveSeparator", Image.class);

        attackCategoryTab = layout.get("AttackTab", Image.class);
        movementCategoryTab = layout.get("MoveTab", Image.class);
        neutralCategoryTab = layout.get("NeutralTab", Image.class);
        attackCategoryTick = layout.get("AttackTick", Image.class);
        movementCategoryTick = layout.get("MoveTick", Image.class);
        neutralCategoryTick = new Image[2];
        neutralCategoryTick[0] = layout.get("NeutralTick0", Image.class);
        neutralCategoryTick[1] = layout.get("NeutralTick1", Image.class);

        // Base attack buttons keyed by item type. refreshCommandBar looks up slotOne's type, and
        // slotTwo's type when it is close combat or grenade.
        itemToAttackButtonsMapping.put(Item.ItemType.CloseCombat, meleeButton);
        itemToAttackButtonsMapping.put(Item.ItemType.Weapon, attackButton);
        itemToAttackButtonsMapping.put(Item.ItemType.Grenade, grenadeButton);

        // Special attacks keyed by weapon type, each paired with a base attack from the same slot.
        itemToSpecialAttackButtonsMapping.put(Weapon.WeaponType.CloseCombat, bleedButton);
        itemToSpecialAttackButtonsMapping.put(Weapon.WeaponType.AssaultRifle, burstFireButton);
        itemToSpecialAttackButtonsMapping.put(Weapon.WeaponType.SniperRifle, ambushButton);
        itemToSpecialAttackButtonsMapping.put(Weapon.WeaponType.Pistol, doubleShotButton);
        itemToSpecialAttackButtonsMapping.put(Weapon.WeaponType.Disintegrator, energyLanceButton);
        itemToSpecialAttackButtonsMapping.put(Weapon.WeaponType.Shotgun, shotgunBlastButton);

        // Exactly the buttons created with a nonzero bravery cost. Their slots use the bravery
        // background.
        braveryActions.addAll(bleedButton, burstFireButton, ambushButton, doubleShotButton, energyLanceButton, shotgunBlastButton, sprintButton, lowProfileButton, hunkerDownButton);

        // Neutral buttons keyed by item type. A lookup that finds nothing adds no button.
        itemToNeutralButtonsMapping.put(Item.ItemType.Weapon, reloadButton);
        itemToNeutralButtonsMapping.put(Item.ItemType.Medkit, useMedkitButton);
        itemToNeutralButtonsMapping.put(Item.ItemType.Repairkit, useRepairkitButton);
    }

    /**
     * Fetches the named button and, if it is present, adds the click sound listener. It links the
     * button to the GameUIEvents entry with the same name. It then attaches an AdvancedToolTip
     * whose table TooltipsHelper fills once from the action id, action type and bravery cost.
     */
    private Button createCommandButton(StageLayout layout, String name, String actionId, Entity.ActionType actionType, int braveryCost) {
        Button uiButton = layout.get(name, Button.class);
        if(uiButton != null) {
            uiButton.addListener(new SfxClickListener());
        }
        GameUIEvents.linkUIButton(GameUIEvents.get(name), uiButton);
        Table toolTipTable = new Table();
        toolTipTable.pad(4);
        toolTipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
        TooltipsHelper.fillTableWithActionTooltip(toolTipTable, actionId, actionType, braveryCost);
        AdvancedToolTipManager manager = AdvancedToolTipManager.getInstance();
        uiButton.addListener(new AdvancedToolTip<>(toolTipTable, manager));
        return uiButton;
    }

    /**
     * Builds one EnemyInfoSlot per AI party member and sizes the window to fit them. Each slot
     * shows an entity tooltip on hover once the enemy is uncovered, and pans the camera to the
     * enemy when clicked.
     */
    private void setupEnemyWindow(StageLayout layout) {
        EnemyInfoSlot.setupDrawables();
        CombatStatsPortraitSlot.setupDrawables();
        enemyWindow = layout.get("EnemyWindow", LayoutGroup.class);
        actionTab = layout.get("ActionsTab", Button.class);
        actionTab.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (!actionTab.isDisabled()) {
                    showActionsWindow();
                }
            }
        });
        TooltipsHelper.addGenericTooltip(actionTab, "Tooltip_ActionTab");
        Image dropShadowImage = layout.get("EnemyWindowShadow", Image.class);
        dropShadowImage.setColor(dropShadowColor);

        Party aiParty = Queries.simulation.getAIParty();
        Image enemyWindowBG = layout.get("EnemyWindowBackground", Image.class);
        // The width is 25 pixels per enemy plus 34, with a floor of 125. For example, 3 enemies
        // give 109, which is raised to 125, while 5 enemies give 159. The window takes the same
        // width and the shadow is 6 pixels narrower.
        enemyWindowBG.setWidth(Math.max((aiParty.getMembers().size * 25) + 34, 125));
        enemyWindow.setWidth(enemyWindowBG.getWidth());
        dropShadowImage.setWidth(enemyWindowBG.getWidth() - 6);

        enemyInfoSlots = new EnemyInfoSlot[aiParty.getMembers().size];
        for(int i = 0; i < aiParty.getMembers().size; i++) {
            Entity enemy = aiParty.getMembers().get(i);
            enemyInfoSlots[i] = new EnemyInfoSlot(enemy);
            // Slots start at x 23 and step 25 pixels apart, at y 10. With 5 enemies the last slot
            // sits at x 123.
            enemyInfoSlots[i].setPosition(i * 25 + 23, 11 - 1);

            enemyWindow.addActor(enemyInfoSlots[i]);

            Table tooltipTable = new Table();
            tooltipTable.pad(4);
            tooltipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));
            AdvancedToolTipManager manager = AdvancedToolTipManager.getInstance();

            // The tooltip table is rebuilt on every enter. If the enemy has not been uncovered,
            // the method returns before super.enter, so no tooltip appears for it.
            enemyInfoSlots[i].addListener(new AdvancedToolTip<Table>(tooltipTable, manager) {
                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if(!enemy.hasBeenUncovered()) {
                        return;
                    }
                    tooltipTable.clearChildren();
                    TooltipsHelper.fillTableWithEntityTooltip(null, enemy, 0, 0, TooltipsHelper.EntityTooltipAction.None, tooltipTable);

                    super.enter(event, x, y, pointer, fromActor);
                }
            });

            enemyInfoSlots[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The camera pans only during a human player's turn and only when the current
                    // party can see the enemy. Otherwise the click is ignored.
                    if((Queries.simulation.getCurrentPlayer().playerType == Player.PlayerType.Human) && (Queries.simulation.canPartySeeEntity(Queries.simulation.getCurrentParty(), enemy, false, true) == true)) {
                        scene.panner.moveToTileIfOutsideDeadzone(enemy.tileX, enemy.tileY, CameraPanner.defaultMovementFollow, 0.3f);
                    }
                }
            });
        }
    }

    /**
     * Creates the transition images and the three hidden transition actors, links their alphas to
     * the desaturation stack, and inserts them into the UI stage root in front of menuButtonGroup.
     */
    private void setupTransition(StageLayout layout) {
        playerTransitionText = new Image(Graphics.assets.uiSkin.getDrawable("player_turn"));
        enemyTransitionText = new Image(Graphics.assets.uiSkin.getDrawable("enemy_turn"));
        playerTransitionBar = new Image(Graphics.assets.uiSkin.getDrawable("pt_bar"));
        enemyTransitionBar = new Image(Graphics.assets.uiSkin.getDrawable("et_bar"));

        transitionActorEnemy = new TurnTransitionActor(TurnTransitionActor.TransitionType.Enemy);
        transitionActorPlayer = new TurnTransitionActor(TurnTransitionActor.TransitionType.Player);
        transitionActorPlanning = new TurnTransitionActor(TurnTransitionActor.TransitionType.Planning);
        transitionActorEnemy.setVisible(false);
        transitionActorPlayer.setVisible(false);
        transitionActorPlanning.setVisible(false);
        Graphics.desaturateSceneStack.addSupplier(() -> transitionActorPlanning.getAlpha());
        Graphics.desaturateSceneStack.addSupplier(() -> transitionActorPlayer.getAlpha());
        Graphics.desaturateSceneStack.addSupplier(() -> transitionActorEnemy.getAlpha());
        Graphics.assets.uiStage.getRoot().addActorBefore(menuButtonGroup, transitionActorEnemy);
        Graphics.assets.uiStage.getRoot().addActorBefore(menuButtonGroup, transitionActorPlayer);
        Graphics.assets.uiStage.getRoot().addActorBefore(menuButtonGroup, transitionActorPlanning);
    }

    /**
     * Compares slot entities by identity. The matching slot is selected and all other slots are
     * deselected, so at most one slot stays selected.
     */
    public void updateSelectedEnemy(Entity enemy) {
        for(int i = 0; i < enemyInfoSlots.length; i++) {
            EnemyInfoSlot slot = enemyInfoSlots[i];
            if(slot.getEntity() == enemy) {
                slot.select();
            } else {
                slot.deselect();
            }
        }
    }

    public void deseletAllEnemies() {
        for(int i = 0; i < enemyInfoSlots.length; i++) {
            EnemyInfoSlot slot = enemyInfoSlots[i];
            slot.deselect();
        }
    }

    /**
     * Fails if the entity has no VitalsWindow, meaning it was not in any party when
     * prepareInSceneUI ran.
     */
    public void updateStatusForEntity(Entity entity) {
        vitalsWindowsByEntity.get(entity).updateStatus();
    }

    public VitalsWindow getVitalsWindowForEntity(Entity entity) {
        return vitalsWindowsByEntity.get(entity);
    }

    /**
     * Creates a VitalsWindow for every member of every party and adds each one to the scene stage.
     * The dialog label starts at alpha 0 with dialogTextActive false, so the first showDialogUI
     * triggers a fade-in.
     */
    private void prepareInSceneUI(StageLayout layout) {
        for(int j = 0; j < Queries.simulation.getParties().size; j++) {
            Party party = Queries.simulation.getParties().get(j);
            for(int i = 0; i < party.getMembers().size; i++) {
                Entity entity = party.getMembers().get(i);
                VitalsWindow vitalsWindow = new VitalsWindow(entity);

                vitalsWindowsByEntity.put(entity, vitalsWindow);
                Graphics.assets.sceneStage.addActor(vitalsWindow);
            }
        }
        dialogText = layout.get("InSceneDialogText", Label.class);
        dialogText.addAction(Actions.alpha(0f));
        dialogTextActive = false;
    }

    @Override
    public void onMouseOver(int layoutId) {
        super.onMouseOver(layoutId);
    }

    @Override
    public void onActivate(GameEventNode gameEventNode) {
        refreshGameUILayout();
        Player.PlayerType playerType = Queries.simulation.getCurrentTurn().getOwner().playerType;
        Entity unit = Queries.simulation.getCurrentUnit();
        if(playerType == Player.PlayerType.Human && unit != null && Queries.getTacticalSimulation().getGameEventNode() != GameEventNodes.turnTransition) {
            refreshStatus(unit);
        }
    }

    @Override
    public void onFinished(Command<?> command) {
        Player.PlayerType playerType = Queries.simulation.getCurrentTurn().getOwner().playerType;
        Entity unit = Queries.simulation.getCurrentUnit();
        refreshGameUILayout();
        if(playerType == Player.PlayerType.Human && unit != null && !(Queries.getTacticalSimulation().getGameEventNode() instanceof DropZoneNode)) {
            refreshStatus(unit);
        }
    }

    @Override
    void refreshGameUILayout() {
        super.refreshGameUILayout();
        // hide all windows during turn transitions, before the initial setup is finished and once the encounter is over
        if(Queries.getTacticalSimulation().getGameEventNode() == GameEventNodes.turnTransition ||
            Queries.getTacticalSimulation().getGameScene().isInitialSetupFinished() == false ||
            Queries.getTacticalSimulation().getGameEventNode() == GameEventNodes.finishedNode
        ) {
            commandBar.setVisible(false);
            enemyWindow.setVisible(false);
            vitalsGroup.setVisible(false);
            endTurnButtonGlow.setVisible(false);
            journalPanel.getJournalButton().setDisabled(true);
            endTurnButton.setDisabled(true);

        } else if(Queries.simulation.getCurrentTurn().getOwner().playerType == Player.PlayerType.HostileAI) {
            showEnemyWindow();
            actionTab.setDisabled(true);
            vitalsGroup.setVisible(false);
            endTurnButtonGlow.setVisible(false);
            journalPanel.getJournalButton().setDisabled(true);
            endTurnButton.setDisabled(true);

        } else if(Queries.simulation.getCurrentTurn().getTurnMode() == Turn.TurnMode.RealTime) {
            commandBar.setVisible(false);
            enemyWindow.setVisible(false);
            vitalsGroup.setVisible(true);
            endTurnButtonGlow.setVisible(false);
            endTurnButtonGroup.setVisible(false);
            journalPanel.getJournalButton().setVisible(false);

        } else {
            // In the drop zone, the enemy window is shown with no enemy selected and the actions
            // tab is locked. The journal is available, but the end turn group is hidden.
            if(Queries.getTacticalSimulation().getGameEventNode() == GameEventNodes.dropZone) {
                showEnemyWindow();
                deseletAllEnemies();
                actionTab.setDisabled(true);
                vitalsGroup.setVisible(true);
                endTurnButtonGlow.setVisible(false);
                endTurnButtonGroup.setVisible(false);
                journalPanel.getJournalButton().setDisabled(false);
                journalPanel.getJournalButton().setVisible(true);

            } else {
                // In normal planning, the command bar and actions tab are enabled, and the glow
                // signals when no party member has an action left.
                showActionsWindow();
                deseletAllEnemies();
                actionTab.setDisabled(false);
                vitalsGroup.setVisible(true);
                if(Queries.simulation.canPartyDoAnyActions(Queries.simulation.getHumanParty()) == false) {
                    endTurnButtonGlow.setVisible(true);
                } else {
                    endTurnButtonGlow.setVisible(false);
                }
                endTurnButtonGroup.setVisible(true);
                journalPanel.getJournalButton().setVisible(true);
                endTurnButton.setDisabled(false);
                journalPanel.getJournalButton().setDisabled(false);
            }
        }
    }

    /**
     * The command bar and enemy window share one spot, so showing one hides the other. If the bar
     * is already visible, nothing changes.
     */
    private void showActionsWindow() {
        if(commandBar.isVisible()) {
            return;
        }
        enemyWindow.setVisible(false);
        commandBar.setVisible(true);
    }

    private void showEnemyWindow() {
        if(enemyWindow.isVisible()) {
            return;
        }
        commandBar.setVisible(false);
        enemyWindow.setVisible(true);
    }

    /**
     * Starts the actor matching the type, which runs postShowRunnable through its show method. For
     * a null or other type nothing is shown and the runnable is never run.
     */
    public void showTurnTransition(TurnTransitionActor.TransitionType transitionType, Runnable postShowRunnable) {
        if(transitionType == TurnTransitionActor.TransitionType.Player) {
            transitionActorPlayer.show(postShowRunnable);
        } else if(transitionType == TurnTransitionActor.TransitionType.Enemy) {
            transitionActorEnemy.show(postShowRunnable);
        } else if(transitionType == TurnTransitionActor.TransitionType.Planning) {
            transitionActorPlanning.show(postShowRunnable);
        }
    }

    /**
     * Any type other than Victory, including null, shows the defeat overlay.
     */
    public void showCombatStats(CombatStatsActor.CombatStatsType type) {
        if(type == CombatStatsActor.CombatStatsType.Victory) {
            combatStatsActorVictory.show(Graphics.assets.uiStage);
        } else {
            combatStatsActorDefeat.show(Graphics.assets.uiStage);
        }
    }

    /**
     * Command bar sizing runs after resizeAll so its hand-set widths and positions are applied
     * last. GameUIEvents.refreshButtons runs after the buttons for this unit have been made
     * visible.
     */
    private void refreshStatus(Entity unit) {
        layout.resizeAll();
        refreshCommandBar(unit);
        refreshUnitStatus(unit, false);
        GameUIEvents.refreshButtons();
    }

    /**
     * Public entry point for refreshing only the vitals and item slots. Pass resizeAll as true to
     * re-run layout sizing first.
     */
    public void refreshUnitStatus(Entity unit, boolean resizeAll) {
        if(resizeAll) {
            layout.resizeAll();
        }

        refreshVitals(unit);
        refreshQuickSlots(unit);
    }

    /**
     * Fills names, "current/max" values, portraits and the three bars for the unit. It marks the
     * unit's slot among the party portraits. It requires the unit to be in its own party, because
     * indexOf returns -1 otherwise.
     */
    private void refreshVitals(Entity unit) {
        unitName[0].setText(I18NGroup.GameUI.localize(unit.name).toUpperCase());
        vitalsHPText.setText(unit.getAttribute(Entity.EntityAttribute.CurrentHealth) + "/" + unit.getAttribute(Entity.EntityAttribute.Health));
        vitalsArmorText.setText(unit.getAttribute(Entity.EntityAttribute.CurrentArmor) + "/" + unit.getAttribute(Entity.EntityAttribute.Armor));
        vitalsBraveryText.setText(unit.getAttribute(Entity.EntityAttribute.CurrentBravery) + "/" + unit.getAttribute(Entity.EntityAttribute.Bravery));

        // Units in KO or AssigningKO use the skin drawable named with a "_dead" suffix. Other
        // states use the plain portrait name.
        if(unit.state == Entity.EntityState.KO || unit.state == Entity.EntityState.AssigningKO) {
            portrait.setDrawable(Graphics.assets.uiSkin.getDrawable(unit.portrait + "_dead"));
        } else {
            portrait.setDrawable(Graphics.assets.uiSkin.getDrawable(unit.portrait));
        }

        levelBadge.setDrawable(GameUIStyles.getLevelBadge(unit.level, false));
        for(int i = 0; i < smallPartyPortrait.length; i++) {
            // A slot is shown only if its party member exists and is not Dead. KO members get the
            // "_dead_small" drawable and others the "_small" drawable.
            if(i < unit.party.getMembers().size && unit.party.getMembers().get(i).state != Entity.EntityState.Dead) {
                partyPortrait[i].setVisible(true);
                Entity otherEntity = unit.party.getMembers().get(i);
                if(otherEntity.state == Entity.EntityState.KO || otherEntity.state == Entity.EntityState.AssigningKO) {
                    smallPartyPortrait[i].setDrawable(Graphics.assets.uiSkin.getDrawable(unit.party.getMembers().get(i).portrait + "_dead_small"));
                } else {
                    smallPartyPortrait[i].setDrawable(Graphics.assets.uiSkin.getDrawable(unit.party.getMembers().get(i).portrait + "_small"));
                }
            } else {
                partyPortrait[i].setVisible(false);
            }
        }

        // Each bar width is current divided by max, times the drawable's minimum width, truncated
        // to an int. For example, bravery 3 of 5 on a 40-pixel drawable gives 24. A bar is hidden
        // when its current value is 0.
        int braveryWidth = (int) vitalsBraveryBar.getDrawable().getMinWidth();
        int desiredWidth = (int) ((unit.getAttribute(Entity.EntityAttribute.CurrentBravery) / (float) unit.getAttribute(Entity.EntityAttribute.Bravery)) * braveryWidth);
        vitalsBraveryBar.setWidth(desiredWidth);
        if(unit.getAttribute(Entity.EntityAttribute.CurrentBravery) == 0) {
            vitalsBraveryBar.setVisible(false);
        } else {
            vitalsBraveryBar.setVisible(true);
        }

        int healthWidth = (int) vitalsHPBar.getDrawable().getMinWidth();
        desiredWidth = (int) ((unit.getAttribute(Entity.EntityAttribute.CurrentHealth) / (float) unit.getAttribute(Entity.EntityAttribute.Health)) * healthWidth);
        vitalsHPBar.setWidth(desiredWidth);
        if(unit.getAttribute(Entity.EntityAttribute.CurrentHealth) == 0) {
            vitalsHPBar.setVisible(false);
        } else {
            vitalsHPBar.setVisible(true);
        }

        int armorWidth = (int) vitalsArmorBar.getDrawable().getMinWidth();
        desiredWidth = (int) ((unit.getAttribute(Entity.EntityAttribute.CurrentArmor) / (float) unit.getAttribute(Entity.EntityAttribute.Armor)) * armorWidth);
        vitalsArmorBar.setWidth(desiredWidth);
        if(unit.getAttribute(Entity.EntityAttribute.CurrentArmor) == 0) {
            vitalsArmorBar.setVisible(false);
        } else {
            vitalsArmorBar.setVisible(true);
        }

        // Every background is reset to the plain drawable before the current unit's slot gets the
        // selected drawable, so the previous selection does not remain.
        for(int i = 0; i < smallPartyPortraitBG.length; i++) {
            smallPartyPortraitBG[i].setDrawable(Graphics.assets.uiSkin.getDrawable("party_portrait"));
        }
        int selectedIndex = unit.party.getMembers().indexOf(unit, true);
        // The current unit's portrait is raised 2 pixels from its present y.
        partyPortrait[selectedIndex].setY(partyPortrait[selectedIndex].getY() + 2);
        smallPartyPortraitBG[selectedIndex].setDrawable(Graphics.assets.uiSkin.getDrawable("party_portrait_selected"));
    }

    /**
     * Slot actors are repointed rather than recreated, so each refresh shows the current unit's
     * items.
     */
    private void refreshQuickSlots(Entity unit) {
        quickSlotOneActor.setSlot(unit.slotOne);
        quickSlotTwoActor.setSlot(unit.slotTwo);
        armorSlotActor.setSlot(unit.armor);
    }

    /**
     * Chooses the buttons for the entity's items and armor, sizes the bar, and places the buttons,
     * slot backgrounds, tabs, ticks and separators left to right. It finishes by moving the end
     * turn group after the last button.
     */
    private void refreshCommandBar(Entity entity) {
        attackActions.clear();
        moveActions.clear();
        neutralActions.clear();

        for (Button button : allActionButtons) {
            button.setVisible(false);
        }

        // A filled slotOne always adds a base attack and the special attack for its weapon type.
        // The item is read as a Weapon for the second lookup.
        if (!entity.slotOne.isEmpty()) {
            attackActions.add(itemToAttackButtonsMapping.get(entity.slotOne.getItem().itemType));
            attackActions.add(itemToSpecialAttackButtonsMapping.get(entity.slotOne.getItem(Weapon.class).weaponType));
        }
        // slotTwo adds attacks only for a close-combat item or a grenade. A grenade gets no
        // special attack.
        if (!entity.slotTwo.isEmpty() && (entity.slotTwo.getItem().itemType == Item.ItemType.CloseCombat || entity.slotTwo.getItem().itemType == Item.ItemType.Grenade)) {
            attackActions.add(itemToAttackButtonsMapping.get(entity.slotTwo.getItem().itemType));
            if (entity.slotTwo.getItem().itemType != Item.ItemType.Grenade) {
                attackActions.add(itemToSpecialAttackButtonsMapping.get(entity.slotTwo.getItem(Weapon.class).weaponType));
            }
        }
        // Punch is offered only when neither slot holds a close-combat item. For example, a pistol
        // and a medkit give attack, double shot and punch.
        boolean hasMeleeWeapon = (!entity.slotOne.isEmpty() && entity.slotOne.getItem().itemType == Item.ItemType.CloseCombat) || (!entity.slotTwo.isEmpty() && entity.slotTwo.getItem().itemType == Item.ItemType.CloseCombat);
        boolean providePunch = !hasMeleeWeapon;
        if (providePunch) {
            attackActions.add(punchButton);
        }

        // Walk is always present, so the move group is never empty. Light armor adds sprint.
        moveActions.add(moveButton);
        if (!entity.armor.isEmpty() && entity.armor.getItem(Armor.class).armorType == Armor.ArmorType.Light) {
            moveActions.add(sprintButton);
        }

        // slotOne adds its neutral button unless it is close combat. If the map has no entry, as
        // for a grenade, nothing is added.
        if(!entity.slotOne.isEmpty() && entity.slotOne.getItem().itemType != Item.ItemType.CloseCombat) {
            Button button = itemToNeutralButtonsMapping.get(entity.slotOne.getItem().itemType);
            if(button != null) {
                neutralActions.add(button);
            }
        }
        // slotTwo adds a neutral button only for types other than close combat and grenade, such
        // as a medkit or repairkit.
        if(!entity.slotTwo.isEmpty() && entity.slotTwo.getItem().itemType != Item.ItemType.CloseCombat && entity.slotTwo.getItem().itemType != Item.ItemType.Grenade) {
            Button button = itemToNeutralButtonsMapping.get(entity.slotTwo.getItem().itemType);
            if(button != null) {
                neutralActions.add(button);
            }
        }
        // Heavy armor gives hunker down and medium armor gives low profile. Light armor gives none
        // here, since it already added sprint.
        if(!entity.armor.isEmpty()) {
            Armor armor = entity.armor.getItem(Armor.class);
            if (armor.armorType == Armor.ArmorType.Heavy) {
                neutralActions.add(hunkerDownButton);
            } else if (armor.armorType == Armor.ArmorType.Medium) {
                neutralActions.add(lowProfileButton);
            }
        }
        // Hide bar if nothing to show
        if(attackActions.size == 0 && neutralActions.size == 0) {
            // The move group always has a button, so this hides the bar only when both the attack
            // and neutral groups are empty. The layout below still runs.
            commandBar.setVisible(false);
        }

        // Calculate various widths
        int buttonWidth = 27;
        int separatorWidth = 4;
        int magicNumber = 33;
        int turnEndButton = 31;
        // Example: a pistol, an empty slotTwo and medium armor give 3 attack, 1 move and 2 neutral
        // buttons. That is 27*3 + 4 + 27 + 4 + 54 + 33 + 31 = 234 pixels.
        int commandWidth = buttonWidth * attackActions.size + separatorWidth + moveActions.size * buttonWidth + separatorWidth + neutralActions.size * buttonWidth + magicNumber + turnEndButton;
        // Without neutral buttons, one 4-pixel separator is dropped. The previous example without
        // low profile and reload would be 27*3 + 4 + 27 + 33 + 31 = 176 pixels.
        if (neutralActions.size == 0)
            commandWidth -= separatorWidth;
        // Adjust command bar itself
        Image commandBarBackground = layout.get("CommandWindowBackground", Image.class);
        commandBarBackground.setWidth(commandWidth);
        commandBar.setWidth(commandWidth);
        commandBar.setHeight(commandBarBackground.getHeight());

        Image commandBarShadow = layout.get("CommandWindowShadow", Image.class);
        commandBarShadow.setColor(dropShadowColor);
        // The shadow is 5 pixels narrower than the background.
        commandBarShadow.setWidth(commandWidth - 5);
        commandBarShadow.setHeight(commandBarShadow.getHeight());
        // Hide all command slot backgrounds, the used ones are shown again below
        for (Image slot : commandSlots) {
            // Every slot background is hidden first. assignCommandButtons re-shows only the slots
            // it uses.
            slot.setVisible(false);
        }

        // Buttons start 23 pixels right of the background's left edge. With the background at x 0,
        // the first button is placed at x 22.
        runningX = (int) commandBarBackground.getX() + 23;
        runningSlot = 0;

        int startX = runningX;
        if (attackActions.size > 0) {
            assignCommandButtons(attackActions, buttonWidth);
            // Place attack category label and tick
            int categoryWidth = runningX - startX;
            // The tab is centred over its group. With startX 23, three buttons (categoryWidth 81,
            // halved by integer division to 40) and a 30-pixel tab, tabX is 23 + 40 - 15 = 48.
            int tabX = (int)(startX + categoryWidth / 2 - attackCategoryTab.getWidth() / 2f);
            attackCategoryTab.setVisible(true);
            attackCategoryTab.setX(tabX);
            // Check for completed action
            if (!Queries.entities.canEntityDoAttack(entity)) {
                attackCategoryTick.setVisible(true);
                attackCategoryTick.setX(tabX + attackCategoryTab.getWidth() - 5);
            } else {
                attackCategoryTick.setVisible(false);
            }

            // Draw a separator
            attackSeparator.setX(runningX - 3);
            attackSeparator.setVisible(true);
            runningX += separatorWidth;
        } else {
            attackCategoryTab.setVisible(false);
            attackCategoryTick.setVisible(false);
            attackSeparator.setVisible(false);
        }

        startX = runningX;
        if (moveActions.size > 0) {
            assignCommandButtons(moveActions, buttonWidth);
            // Place move category label and tick
            int categoryWidth = runningX - startX;
            int tabX = (int)(startX + categoryWidth / 2 - movementCategoryTab.getWidth() / 2f);
            movementCategoryTab.setVisible(true);
            movementCategoryTab.setX(tabX);
            // Check for completed action
            if (!Queries.entities.canEntityDoMove(entity)) {
                movementCategoryTick.setVisible(true);
                movementCategoryTick.setX(tabX + movementCategoryTab.getWidth() - 5);
            } else {
                movementCategoryTick.setVisible(false);
            }
            // Draw a separator
            moveSeparator.setX(runningX - 3);
            moveSeparator.setVisible(true);
            runningX += separatorWidth;
        } else {
            movementCategoryTab.setVisible(false);
            movementCategoryTick.setVisible(false);
        }
        // With no neutral group after it, the separator after the move group is hidden, although
        // runningX has already skipped its 4-pixel gap.
        if (neutralActions.size == 0 || moveActions.size == 0) {
            moveSeparator.setVisible(false);
        }

        startX = runningX;
        if (neutralActions.size > 0) {
            assignCommandButtons(neutralActions, buttonWidth);
            // Place neutral category label and tick
            int categoryWidth = runningX - startX;
            int tabX = (int)(startX + categoryWidth / 2 - neutralCategoryTab.getWidth() / 2f);
            neutralCategoryTab.setVisible(true);
            neutralCategoryTab.setX(tabX);

            // Check for completed action
            if (Queries.entities.hasEntityDoneTwoNeutralActions(entity)) {
                neutralCategoryTick[0].setX(tabX + neutralCategoryTab.getWidth() - 5);
                neutralCategoryTick[0].setVisible(true);
                neutralCategoryTick[1].setX(tabX + neutralCategoryTab.getWidth() - 2);
                neutralCategoryTick[1].setVisible(true);
            } else if (Queries.entities.hasEntityDoneOneNeutralAction(entity)) {
                neutralCategoryTick[0].setX(tabX + neutralCategoryTab.getWidth() - 5);
                neutralCategoryTick[0].setVisible(true);
                neutralCategoryTick[1].setVisible(false);
            } else {
                neutralCategoryTick[0].setVisible(false);
                neutralCategoryTick[1].setVisible(false);
            }

        } else {
            neutralCategoryTab.setVisible(false);
            neutralCategoryTick[0].setVisible(false);
            neutralCategoryTick[1].setVisible(false);
        }

        // In both cases the group lands 2 pixels into a 4-pixel gap after the last button. With
        // neutral buttons the gap is added here; without them, runningX already includes the gap
        // after the move group.
        if (neutralActions.size > 0)
            endTurnButtonGroup.setX(runningX + separatorWidth - 2);
        else
            endTurnButtonGroup.setX(runningX - 2);
    }

    /**
     * Places each button and its slot background at runningX - 1 and advances runningX by
     * buttonWidth and runningSlot by one. Bravery buttons get the bravery-slot drawable and all
     * others get the plain slot drawable.
     */
    private void assignCommandButtons(Array<Button> buttons, int buttonWidth) {
        for (Button button : buttons) {
            button.setX(runningX - 1);
            button.setVisible(true);

            Image commandSlot = commandSlots.get(runningSlot);
            commandSlot.setVisible(true);
            commandSlot.setX(runningX - 1);
            runningX += buttonWidth;

            runningSlot++;

            if (braveryActions.contains(button, true)) {
                commandSlot.setDrawable(Graphics.assets.uiSkin.getDrawable("command_window_braveryslot"));
            } else {
                commandSlot.setDrawable(Graphics.assets.uiSkin.getDrawable("command_window_slot"));
            }
        }
    }

    /**
     * If the skin lookup of the name throws, the error is logged and the drawable stays null, so
     * the default name is looked up instead. The default lookup is not wrapped.
     */
    private Drawable getIconDrawable(String name, String defaultName) {
        Drawable drawable = null;
        try {
            drawable = Graphics.assets.uiSkin.getDrawable(name);
        } catch (Exception e) {
            PulpHero.log.error("No item icon with name {} found.", name);
        }
        if (drawable == null)
            drawable = Graphics.assets.uiSkin.getDrawable(defaultName);
        return drawable;
    }

    /**
     * Stores the data and hides the window for null. For Text data, the data fills the text group
     * and makes it visible. Any data is then positioned next to the cursor.
     */
    public void setContextWindow(ContextWindowData data) {
        currentWindowData = data;
        if(data == null) {
            contextWindowTextGroup.setVisible(false);
            return;
        }
        if(data.getContextWindowType() == ContextWindowData.ContextWindowType.Text) {
            contextWindowTextGroup.setVisible(true);
            data.fillContextWindow(contextWindowTextGroup, layout);
        }
        updateContextWindow();
    }

    /**
     * Places the text window right of the cursor, 2 pixels past the cursor width and vertically
     * centred 6 pixels below the pointer. If it would cross the viewport's right edge, it moves to
     * the left of the cursor.
     */
    void updateContextWindow() {
        if(currentWindowData == null) {
            return;
        }
        SynchronizedStage stage = Graphics.assets.uiStage;
        tmpVec2.set(stage.screenToStageX(Gdx.input.getX()), stage.screenToStageY(Gdx.input.getY()));
        stage.screenToStageCoordinates(tmpVec2);
        if(currentWindowData.getContextWindowType() == ContextWindowData.ContextWindowType.Text) {
            int xPos = (int)(tmpVec2.x + Cursors.current.getCursorWidth() + 2);
            int yPos = (int)(tmpVec2.y - 6 - contextWindowTextGroup.getHeight() / 2);
            if(xPos + contextWindowTextGroup.getWidth() > Graphics.assets.uiStage.getCamera().viewportWidth) {
                // Example: cursor width 16, pointer at stage x 300, window width 80 and viewport
                // 360. xPos is 318, and 318 + 80 = 398 exceeds 360, so xPos becomes 318 - (80 + 16
                // + 5) = 217.
                xPos -= contextWindowTextGroup.getWidth() + Cursors.current.getCursorWidth() + 5;
            }
            contextWindowTextGroup.setPosition(xPos, yPos);
        }
    }

    void showEntityTooltip(Entity source, Entity target, int tileX, int tileY, TooltipsHelper.EntityTooltipAction action) {
        // While the tooltip is visible, further calls do nothing, so it keeps its first content
        // and position until hideTooltipWindow runs.
        if(tooltipWindow.isVisible()) {
            return;
        }
        tooltipWindow.clearChildren();
        int combinedWidth = TooltipsHelper.fillTableWithEntityTooltip(source, target, tileX, tileY, action, tooltipWindow);
        tooltipWindow.pack();

        SynchronizedStage stage = Graphics.assets.uiStage;
        tmpVec2.set(stage.screenToStageX(Gdx.input.getX()), stage.screenToStageY(Gdx.input.getY()));

        stage.screenToStageCoordinates(tmpVec2);

        int xPos = (int)(tmpVec2.x + Cursors.current.getCursorWidth() + 2);
        int yPos = (int)(tmpVec2.y - 6 - tooltipWindow.getHeight() / 2);

        // The overflow test uses the width returned by TooltipsHelper minus 5, while the shift
        // uses the packed table width plus the cursor width plus 15.
        if(xPos + combinedWidth - 5 > Graphics.assets.uiStage.getCamera().viewportWidth) {
            xPos -= tooltipWindow.getWidth() + Cursors.current.getCursorWidth() + 15;
        }

        tooltipWindow.setPosition(xPos, yPos);
        tooltipWindow.setVisible(true);
        // The tooltip is added to the stage on each show, and hideTooltipWindow removes it again.
        stage.addActor(tooltipWindow);
    }

    void hideTooltipWindow() {
        tooltipWindow.setVisible(false);
        tooltipWindow.remove();
    }

    /**
     * Fades the in-scene dialog label in or out only when scene.showDialogUI changes. While the
     * dialog is active, each call copies the current string and speaker colour and moves the label
     * to the dialog's position. It does nothing before setupSceneLayout has assigned dialogText.
     */
    void updateDialogText() {
        if(dialogText == null) {
            return;
        }

        boolean showDialog = scene.showDialogUI;
        DialogUI dialog = scene.dialogUI;

        if(dialogTextActive == false && showDialog) {
            dialogText.addAction(Actions.fadeIn(0.25f));
        } else if(dialogTextActive == true && showDialog == false) {
            dialogText.addAction(Actions.fadeOut(0.25f));
        }
        dialogTextActive = showDialog;
        if(dialogTextActive == true) {
            String text = dialog.getCurrentString();

            dialogText.setText(text);
            dialogText.setColor(dialog.getSpeakerColor());

            dialog.getPosition(tmpIVec2);
            Queries.graphics.convertGameplayToGraphicsPosition(tmpIVec2, tmpIVec2.x, tmpIVec2.y);
            // The label sits 150 pixels left of and 60 pixels above the dialog's position,
            // converted from gameplay coordinates to graphics coordinates.
            dialogText.setPosition(tmpIVec2.x - 150, tmpIVec2.y + 60);
        }
    }

    @Override
    void showCodexNotification(CodexType type) {
        // Forwards to the journal panel, with false as the second argument.
        journalPanel.showCodexNotification(type, false);
    }

    @Override
    void clearCodexNotification(CodexType type) {
        journalPanel.clearCodexNotification(type);
    }

    @Override
    void showMainMenuWindow() {
        super.showMainMenuWindow();
        journalPanel.fadeOutCodex();
        journalPanel.fadeOutAchievements();

        commandBar.setVisible(false);
        enemyWindow.setVisible(false);
        vitalsGroup.setVisible(false);
        endTurnButtonGlow.setVisible(false);
    }

    @Override
    void hideMainMenuWindow() {
        // Restores only the command bar and vitals. The enemy window and glow remain hidden until
        // the next refreshGameUILayout.
        super.hideMainMenuWindow();
        commandBar.setVisible(true);
        vitalsGroup.setVisible(true);
    }

    @Override
    public boolean tryShowJournal() {
        return false;
    }

    @Override
    public boolean tryShowCodex() {
        // Shows the codex view in place of the HUD windows and achievements, and reports true.
        journalPanel.fadeInCodex();
        journalPanel.fadeOutAchievements();

        commandBar.setVisible(false);
        enemyWindow.setVisible(false);
        vitalsGroup.setVisible(false);
        endTurnButtonGlow.setVisible(false);

        return true;
    }

    @Override
    public boolean tryShowAchievements() {
        // Shows the achievements view in place of the HUD windows and codex, and returns false.
        journalPanel.fadeInAchievements();
        journalPanel.fadeOutCodex();

        commandBar.setVisible(false);
        enemyWindow.setVisible(false);
        vitalsGroup.setVisible(false);
        endTurnButtonGlow.setVisible(false);
        return false;
    }

    @Override
    public boolean canShowJournal() {
        return false;
    }

    @Override
    public boolean onClickJournalButton() {
        return true;
    }

    @Override
    public void onCloseJournalPanel() {
        commandBar.setVisible(true);
        vitalsGroup.setVisible(true);
    }
}
