/*
 * Builds one attack by an entity as a sequence of child commands, assembled only when the command
 * starts. At start, prepare resolves targets from tiles if needed and records one attack status
 * per target, either rolled by the simulation or taken from an override. It then branches on the
 * attack type to a prepare method that appends facing, action point, ammo, animation, shot and
 * damage steps. After that it adds a shared tail: cancelling Vanish, checking for the spore bearer
 * ending, returning to idle and recording multi-kills. addDamageEvalForTarget rolls damage and
 * predicts kills while the steps are being built, and it appends the commands that apply the
 * outcome. The parallel targets and attackStatus arrays, the killedUnit flag and killCount are
 * shared by all of these methods.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.AdventureStats;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.ai.Memory;
import com.alrovel.pulp.gameplay.animation.UnitAnimationCategory;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandContainer;
import com.alrovel.pulp.gameplay.commands.LazyEvaluateSequence;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.commands.objects.DetonateExplosiveCommand;
import com.alrovel.pulp.gameplay.commands.simulation.InvalidateAmbushesCommand;
import com.alrovel.pulp.gameplay.commands.teo.CancelBuffCommand;
import com.alrovel.pulp.gameplay.commands.teo.InitialiseTEOCommand;
import com.alrovel.pulp.gameplay.data.BraveryGainBalancing;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.logic.buffs.Buff;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.BleedEffect;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.CripplingEffect;
import com.alrovel.pulp.gameplay.logic.buffs.effects.entity.HealingShotEffect;
import com.alrovel.pulp.gameplay.map.layer.pathfinding.CollisionNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.objects.damage.DamageType;
import com.alrovel.pulp.gameplay.objects.damage.DamageTypes;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.AttackRoll;
import com.alrovel.pulp.gameplay.signal.Signal;
import com.alrovel.pulp.gameplay.ui.EncounterUI;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;
import com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow;
import com.alrovel.pulp.graphics.Graphics;

/**
 * Sequence command whose children are not known at construction; prepare is registered on the
 * start signal and fills the sequence from the simulation state at that moment, so target lookups,
 * attack rolls and damage rolls reflect positions and attributes when the attack begins.
 */
public class AttackCommand extends SequenceCommand<Entity> {

    /**
     * Chooses which prepare method builds the steps and which damage modifiers, statistics and
     * side effects addDamageEvalForTarget applies; several values share one path, e.g. Ambush,
     * ReactionShot, Headshot and WarningShot use the default shot steps, and Knife, Bleed and
     * Parry use the knife steps.
     */
    public enum AttackCommandType{
        Knife,
        Bleed,
        Strike,
        Ambush,
        WarningShot,
        Default,
        Object,
        Blast,
        DoubleShot,
        EnergyLance,
        HealingShot,
        Burst,
        ShreddingShot,
        CripplingShot,
        QuantumLeech,
        ReactionShot,
        Parry,
        Punch,
        Headshot,
        SuckerPunch
    }

    /**
     * Entities under attack, kept index-aligned with attackStatus: entry i of attackStatus is the
     * outcome for entry i here. Filled by the entity constructors or, for tile attacks, by
     * prepare; SuckerPunch may append a second entity that the target is pushed into.
     */
    public Array<Entity> targets = new Array<>();
    /**
     * Null when the command was built from entities. Blast, EnergyLance, Burst, DoubleShot and
     * Object read it without a null check, so those types need one of the tile-based constructors.
     */
    public IntVector2[] targetTiles;
    /**
     * When false, the prepare methods skip draining action points and recording the Attack action,
     * but ammo is still consumed, so free reaction attacks still use rounds.
     */
    public boolean consumeAP = true;
    /**
     * One outcome per entry in targets, in the same order; prepare fills it before any steps are
     * built, so the prepare methods can read statuses at build time, as CripplingShot and Bleed
     * do.
     */
    public Array<AttackRoll.AttackStatus> attackStatus = new Array<>();

    /**
     * Weapon whose attributes feed every damage roll; the temporary weapon swaps for HealingShot
     * and QuantumLeech change the actor's slot but not this field.
     */
    public Weapon weapon;
    public AttackCommandType type;

    /**
     * Set only through the constructors; zeroes projected damage in addDamageEvalForTarget and
     * returns the actor to the weapon idle animation rather than the general idle command.
     */
    private boolean testMode = false;
    /**
     * Set by several prepare methods from addDamageEvalForTarget results; SuckerPunch reads it to
     * skip wall damage after a predicted kill, and DoubleShot reads and writes it from lazily
     * evaluated steps at run time.
     */
    private boolean killedUnit = false;
    /**
     * Incremented once per predicted kill by an actor whose type is 0, while damage steps are
     * built or lazily evaluated.
     */
    private int killCount = 0;

    /**
     * Single-tile form; wraps the tile in a one-element array so prepare resolves the entity on it
     * when the command starts.
     */
    public AttackCommand(Entity actor, IntVector2 targetTile, Weapon weapon, boolean consumeAP, AttackCommandType type) {
        this(actor, new IntVector2[]{targetTile}, weapon, consumeAP, type);
    }

    /**
     * Single-entity form; wraps the entity in a one-element array and leaves testMode false.
     */
    public AttackCommand(Entity actor, Entity targetEntity, Weapon weapon, boolean consumeAP, AttackCommandType type) {
        this(actor, new Entity[]{targetEntity}, weapon, consumeAP, type);
    }

    public AttackCommand(Entity actor, Entity targetEntity, Weapon weapon, boolean consumeAP, AttackCommandType type, boolean testMode) {
        this(actor, new Entity[]{targetEntity}, weapon, consumeAP, type, testMode);
    }

    public AttackCommand(Entity actor, Entity[] targetEntities, Weapon weapon, boolean consumeAP, AttackCommandType type) {
        this(actor, targetEntities, weapon, consumeAP, type, false);
    }

    /**
     * Entity-based constructor: copies the given entities into targets and leaves targetTiles
     * null, so prepare rolls one status per given entity instead of looking up tiles. Registering
     * prepare on startedSignal delays all step building until the command starts.
     */
    public AttackCommand(Entity actor, Entity[] targetEntities, Weapon weapon, boolean consumeAP, AttackCommandType type, boolean testMode) {
        super(actor);

        this.consumeAP = consumeAP;
        this.testMode = testMode;

        targets.addAll(targetEntities);
        this.weapon = weapon;
        this.type = type;
        setActor(actor);

        startedSignal.add(this::prepare);
    }

    public AttackCommand(Entity actor, IntVector2[] targetTiles, Weapon weapon, boolean consumeAP, AttackCommandType type){
        this(actor, targetTiles, weapon, consumeAP, type, false);
    }

    /**
     * Tile-based constructor: targets stays empty until prepare fills it from the entities
     * standing on these tiles at start time.
     */
    public AttackCommand(Entity actor, IntVector2[] targetTiles, Weapon weapon, boolean consumeAP, AttackCommandType type, boolean testMode){
        super(actor);

        this.consumeAP = consumeAP;
        this.targetTiles = targetTiles;
        this.weapon = weapon;
        this.type = type;
        this.testMode = testMode;
        setActor(actor);

        startedSignal.add(this::prepare);
    }

    /**
     * Runs once when the command starts. It fills targets and attackStatus, dispatches on type and
     * weapon type to the matching prepare method, and then appends the shared tail steps. Because
     * addCommand appends, the tail always runs after the type-specific steps.
     */
    private void prepare(Signal<Command<Entity>> commandSignal, Command<Entity> entityCommand) {
        // Tiles without an entity add nothing, so targets can be shorter than targetTiles and
        // indices do not line up. For example, tiles [empty, enemy] give targets = [enemy] and one
        // status, so tile index 1 maps to target index 0; Burst and DoubleShot therefore look
        // entities up by identity.
        if(targetTiles != null){
            for(int i=0; i<targetTiles.length; i++){
                IntVector2 tile = targetTiles[i];
                Entity entity = Queries.simulation.getEntityAtTile(tile.x, tile.y);
                if(entity != null) {
                    targets.add(entity);
                    // A set override replaces the roll for every target, so all entries in
                    // attackStatus are equal.
                    if(attackStatusOverride != null){
                        attackStatus.add(attackStatusOverride);
                    }
                    else attackStatus.add(Queries.simulation.determineAttackSuccess(actor, entity));
                }
            }
        }
        else{
            for(int i=0; i<targets.size; i++) {
                Entity entity = targets.get(i);
                if(attackStatusOverride != null){
                    attackStatus.add(attackStatusOverride);
                }
                else attackStatus.add(Queries.simulation.determineAttackSuccess(actor, entity));
            }
        }

        // For these types only pistols and the four long-gun weapon types add shot steps; with any
        // other weapon type only the shared tail below is added.
        if(type == AttackCommandType.Default || type == AttackCommandType.Ambush || type == AttackCommandType.ReactionShot || type == AttackCommandType.Headshot
           || type == AttackCommandType.WarningShot){
            if(weapon.weaponType == Weapon.WeaponType.Pistol){
                prepareDefaultShot(UnitAnimationName.PistolDraw, UnitAnimationName.PistolShoot);
            }
            else if(weapon.weaponType == Weapon.WeaponType.AssaultRifle || weapon.weaponType == Weapon.WeaponType.SniperRifle
                    || weapon.weaponType == Weapon.WeaponType.Shotgun || weapon.weaponType == Weapon.WeaponType.Disintegrator){
                prepareDefaultShot(UnitAnimationName.RifleDraw, UnitAnimationName.RifleShoot);
            }
        }
        else if(type == AttackCommandType.Knife || type == AttackCommandType.Bleed || type == AttackCommandType.Parry){
            prepareKnife();
        }
        else if(type == AttackCommandType.Strike){
            prepareStrike();
        }
        else if(type == AttackCommandType.Punch){
            preparePunch();
        }
        else if(type == AttackCommandType.SuckerPunch){
            prepareSuckerPunch();
        }
        else if(type == AttackCommandType.Blast){
            prepareBlast();
        }
        else if(type == AttackCommandType.Burst){
            prepareBurst();
        }
        else if(type == AttackCommandType.DoubleShot){
            prepareDoubleShot();
        }else if(type == AttackCommandType.EnergyLance){
            prepareEnergyLance();
        }
        else if(type == AttackCommandType.Object){
            //Target is an item or furniture
            if(weapon.weaponType == Weapon.WeaponType.Pistol){
                prepareObjectShot(false, UnitAnimationName.PistolDraw, UnitAnimationName.PistolShoot);
            }
            else if(weapon.weaponType == Weapon.WeaponType.AssaultRifle || weapon.weaponType == Weapon.WeaponType.SniperRifle
                    || weapon.weaponType == Weapon.WeaponType.Shotgun
                    || weapon.weaponType == Weapon.WeaponType.Disintegrator){
                prepareObjectShot(false, UnitAnimationName.RifleDraw, UnitAnimationName.RifleShoot);
            }
            else if(weapon == PulpHero.weapons.getTheFist()){
                prepareObjectShot(true, null, UnitAnimationName.Punch);
            }
            else if (weapon.weaponType == Weapon.WeaponType.CloseCombat){
                prepareObjectShot(true, UnitAnimationName.KnifeDraw, UnitAnimationName.KnifeSlash);
            }
        }
        else if(type == AttackCommandType.HealingShot){
            if(weapon.weaponType == Weapon.WeaponType.Pistol){
                prepareHealingShot(UnitAnimationName.PistolDraw, UnitAnimationName.PistolShoot);
            }
            else{
                prepareHealingShot(UnitAnimationName.RifleDraw, UnitAnimationName.RifleShoot);
            }
        }
        else if(type == AttackCommandType.ShreddingShot){
            if(weapon.weaponType == Weapon.WeaponType.Pistol){
                prepareShreddingShot(UnitAnimationName.PistolDraw, UnitAnimationName.PistolShoot);
            }
            else{
                prepareShreddingShot(UnitAnimationName.RifleDraw, UnitAnimationName.RifleShoot);
            }
        }
        else if(type == AttackCommandType.CripplingShot){
            if(weapon.weaponType == Weapon.WeaponType.Pistol){
                prepareCripplingShot(UnitAnimationName.PistolDraw, UnitAnimationName.PistolShoot);
            }
            else{
                prepareCripplingShot(UnitAnimationName.RifleDraw, UnitAnimationName.RifleShoot);
            }
        }
        else if(type == AttackCommandType.QuantumLeech){
            if(weapon.weaponType == Weapon.WeaponType.Pistol){
                prepareQuantumLeech(UnitAnimationName.PistolDraw, UnitAnimationName.PistolShoot);
            }
            else{
                prepareQuantumLeech(UnitAnimationName.RifleDraw, UnitAnimationName.RifleShoot);
            }
        }


        //Get rid of cloak after doing anything
        addCommand(new CancelBuffCommand(actor, Buff.GameplayBuffs.Vanish));

        //Check for end of game if there's spore bearer sequence incoming
        addCommand(new RunnableCommand(() -> {
            if(Queries.simulation.onlySporeBearersLive(Queries.simulation.getAIParty())){
                SequenceCommand sequenceCommand = new SequenceCommand(null);
                Queries.command.addSporeBearerDieSequence(sequenceCommand);
                Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
            }
        }));

        // In test mode the actor goes to the idle pose for the weapon it is holding instead of the
        // general idle command.
        if(testMode) {
            addCommand(new ChangeUnitAnimationCommand(actor, Queries.animations.getWeaponIdleName(actor, weapon), true, false));
        }
        else addCommand(Queries.animations.getIdleAnimationCommand(actor));

        // KillCount is filled while the attack steps are built or run, so it is read when this
        // command runs, after the dispatch. For example, three predicted kills record only ThreeKillsInOne.
        addCommand(new RunnableCommand(() -> {
            if(killCount == 2){
                Queries.getTacticalSimulation().enqueueCommand(new AdjustGameStatCommand(GameStatsType.TwoKillsInOne, 1));
            }
            else if(killCount == 3){
                Queries.getTacticalSimulation().enqueueCommand(new AdjustGameStatCommand(GameStatsType.ThreeKillsInOne, 1));
            }
            else if(killCount >= 4){
                Queries.getTacticalSimulation().enqueueCommand(new AdjustGameStatCommand(GameStatsType.FourKillsInOne, 1));
            }
        }));


        setTimeLine(getTimeLine());
    }

    /**
     * Fires one shot at the first target only. Facing, action point drain, the Attack action, one
     * round of ammo and the draw animation run together in one parallel step, followed by the
     * shoot animation running alongside the shot and damage steps.
     */
    private void prepareDefaultShot(UnitAnimationName drawWnimationName, UnitAnimationName shootAnimationName) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = targets.first();

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        // The attack cost is the actor's whole current pool, so consuming AP always drains it to
        // zero; for example, 3 current points become an adjustment of -3.
        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        ParallelCommand syncedAttack = new ParallelCommand();

        syncedAttack.addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            syncedAttack.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            syncedAttack.addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }

        // Disintegrators fire without using ammo on this path, as they do for shredding, crippling
        // and leech shots.
        if(weapon.weaponType != Weapon.WeaponType.Disintegrator)
            syncedAttack.addCommand(new ConsumeAmmoCommand(actor, 1));

        // The draw animation is skipped when the actor's current animation is already in the
        // WeaponIdle category, so a unit that is already aiming does not redraw.
        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle)
            syncedAttack.addCommand(new SyncAnimationCommand(actor, drawWnimationName));

        addCommand(syncedAttack);

        //Add command to handle damage

        SequenceCommand shootSequence = new SequenceCommand(null);

        // The shot step comes first in the sequence, so damage reaction and result windows follow
        // the projectile step.
        shootSequence.addCommand(new ShootWeaponCommand(actor, target, attackStatus, type));

        // A WarningShot adds no damage evaluation at all, so even a Hit status causes no damage,
        // statistics or ambush loss.
        if(type != AttackCommandType.WarningShot)
            addDamageEvalForTarget(0, shootSequence);

        addCommand(new ParallelCommand(null, new SyncAnimationCommand(actor, shootAnimationName), shootSequence));

        // The attacker is recorded in the target's memory while the steps are being built, not
        // when the shot plays, and the entry expires at end of turn.
        target.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
    }


    /**
     * Melee attack on the first target for the Knife, Bleed and Parry types: no ammo is used, and
     * a 0.35 second pause after a fresh draw lets the draw animation finish before the slash sound
     * and strike.
     */
    private void prepareKnife() {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = targets.first();

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }


        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle){
            addCommand(new SyncAnimationCommand(actor, UnitAnimationName.KnifeDraw));
            addCommand(new DelayCommand(0.35f));
        }

        // Bleed uses the weapon's SpecialAttack sound; Knife and Parry use the Attack sound.
        if(type == AttackCommandType.Bleed) {
            addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(weapon.soundSetId, "SpecialAttack")));
        }
        else
            addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(weapon.soundSetId, "Attack")));

        //Add command to handle slash and damage
        SequenceCommand slashSequence = new SequenceCommand(null);

        // Damage is rolled now, so killedUnit reflects the predicted outcome and gates the bleed
        // below.
        killedUnit = addDamageEvalForTarget(0, slashSequence);

        // The delay is prepended after the damage steps were added, so it comes first and the
        // damage lands hitDelay seconds into the slash animation.
        if(weapon.hitDelay > 0){
            slashSequence.prependCommand(new DelayCommand(weapon.hitDelay));
        }



        addCommand(new ParallelCommand(null, new SyncAnimationCommand(actor, UnitAnimationName.KnifeSlash), slashSequence));


        // Status index 0 matches targets.first(), the only entity this path attacks.
        AttackRoll.AttackStatus status = attackStatus.get(0);

        // Bleed is applied only on a Hit that is not predicted to kill, so a dead target never
        // receives a bleed effect.
        if(type == AttackCommandType.Bleed && status == AttackRoll.AttackStatus.Hit && !killedUnit){

            // Bleed damage is a percentage of the weapon damage range, truncated by the int casts;
            // for example, 25 percent of min 10 and max 18 gives 2 and 4, because 2.5 and 4.5 are
            // cut down.
            float percentage = actor.getWeaponAttribute(Weapon.WeaponAttribute.BleedPercentage, weapon) / 100.0f;

            BleedEffect bleedEffect = new BleedEffect(target, target.party.player.turn,
                    actor.getWeaponAttribute(Weapon.WeaponAttribute.BleedDuration, weapon),
                    (int)(actor.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage, weapon)*percentage),
                    (int)(actor.getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage, weapon)*percentage));

            InitialiseTEOCommand initBuff = new InitialiseTEOCommand(bleedEffect, Queries.getTacticalSimulation().buffManager);

            addCommand(initBuff);

        }
        target.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
    }

    /**
     * Melee sweep that evaluates damage for every target in one parallel group, so all hits land
     * together after the optional hit delay while a single slash animation plays.
     */
    private void prepareStrike() {

        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = targets.first();

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }


        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle){
            addCommand(new SyncAnimationCommand(actor, UnitAnimationName.KnifeDraw));
            addCommand(new DelayCommand(0.35f));
        }

        if(type == AttackCommandType.Bleed) {
            addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(weapon.soundSetId, "SpecialAttack")));
        }
        else
            addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(weapon.soundSetId, "Attack")));

        //Add command to handle slash and damage
        SequenceCommand strikeSequence = new SequenceCommand(null);

        // Prepending into the still empty sequence puts the delay before the reaction group added
        // just below, the same order the knife path gets by prepending after.
        if(weapon.hitDelay > 0){
            strikeSequence.prependCommand(new DelayCommand(weapon.hitDelay));
        }

        ParallelCommand strikeReaction = new ParallelCommand();

        // killedUnit becomes true if any one target is predicted to die, and every target, hit or
        // not, records the actor as an attacker.
        for(int i=0; i<targets.size; i++){
            Entity aTarget = targets.get(i);

            if(addDamageEvalForTarget(i, strikeReaction))
                killedUnit = true;
            aTarget.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
        }

        strikeSequence.addCommand(strikeReaction);

        addCommand(new ParallelCommand(null, new SyncAnimationCommand(actor, UnitAnimationName.KnifeSlash), strikeSequence));
    }

    /**
     * Unarmed hit on the first target with no draw animation and no ammo. The punch sound is tied
     * to the hit delay and is added only when the weapon has a positive hitDelay.
     */
    private void preparePunch(){
        Entity target = targets.first();

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }

        SequenceCommand slashSequence = new SequenceCommand(null);

        killedUnit = addDamageEvalForTarget(0, slashSequence);

        if(weapon.hitDelay > 0){
            // Two prepends in this order give delay, then sound, then damage, so the sound plays
            // at the moment of impact.
            slashSequence.prependCommand(new PlaySoundCommand(PulpHero.sounds.getSound(weapon.soundSetId, "Attack")));
            slashSequence.prependCommand(new DelayCommand(weapon.hitDelay));
        }

        addCommand(new ParallelCommand(null, new SyncAnimationCommand(actor, UnitAnimationName.Punch), slashSequence));

        target.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
    }

    /**
     * Punch that also knocks the target back. It uses the skill's balancing: effectAmountOne
     * raises damage in addDamageEvalForTarget and effectAmountTwo is the push distance in tiles.
     * Collision with an entity, an explosive or blocking terrain adds extra effects.
     */
    private void prepareSuckerPunch(){
        Entity target = targets.first();

        MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.SuckerPunch);

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            // This path charges the skill's own cost through the shared cost helper, instead of
            // draining all action points like the plain attacks.
            Queries.command.addMiscSkillCostCommands(this, actor, MiscSkillBalancing.SkillType.SuckerPunch);
        }

        SequenceCommand slashSequence = new SequenceCommand(null);

        killedUnit = addDamageEvalForTarget(0, slashSequence);

        if(weapon.hitDelay > 0){
            slashSequence.prependCommand(new PlaySoundCommand(PulpHero.sounds.getSound(weapon.soundSetId, "SpecialAttack")));
            slashSequence.prependCommand(new DelayCommand(weapon.hitDelay));
        }

        SequenceCommand pushSequence = new SequenceCommand(null);

        // The push direction is the same direction the actor turned to face, so the target is
        // driven straight away from the attacker.
        Array<IntVector2> tiles = Queries.tiles.getTilesInDirection(target.tileX, target.tileY, newDirection,
                balancing.effectAmountTwo);

        IntVector2 stoppedBy = null;
        //Check if tiles are free
        for(int i=0; i<tiles.size; i++){
            IntVector2 tile = tiles.get(i);
            if(!Queries.tiles.isTileFree(tile.x, tile.y)){
                stoppedBy = tile;
                break;
            }
        }

        IntVector2 stoppedAt = null;
        // If nothing blocks, the target ends on the last tile of the path; otherwise it stops one
        // step before the blocker. For example, with a path t1, t2, t3 and t2 occupied, stoppedBy
        // is t2 and stoppedAt is t1; if t1 is blocked, stoppedAt is the target's own tile and no
        // move is added.
        if(stoppedBy == null){
            stoppedAt = tiles.peek();
        }
        else{
            stoppedAt = Queries.tiles.getTileInDirection(stoppedBy.x, stoppedBy.y,
                    Queries.tiles.getOppositeDirection(newDirection));
        }

        // The move is a relative offset from the target's current tile, e.g. from (4,4) to (6,4)
        // gives deltaX 2 and deltaY 0.
        int deltaX = stoppedAt.x - target.tileX;
        int deltaY = stoppedAt.y - target.tileY;

        if(deltaX != 0 || deltaY != 0)
            pushSequence.addCommand(new MoveByTileCommand(target, deltaX, deltaY, 0.15f, MoveByTileCommand.EaseMode.EaseOut));


        if(stoppedBy != null){

            //If it's an explosive, detonate

            InteractiveGameObject object = Queries.simulation.getInteractiveGameObjectAtTile(stoppedBy.x, stoppedBy.y);

            Entity secondTarget = Queries.simulation.getEntityAtTile(stoppedBy.x, stoppedBy.y);

            int tileType = Queries.tiles.getTileType(stoppedBy.x, stoppedBy.y);

            // The checks run in order: an entity in the way is preferred over an explosive, which
            // is preferred over terrain, so only one collision effect is ever added.
            if (secondTarget != null) {

               // The struck entity is appended as target index 1 with a forced Hit, which assumes
               // targets held exactly one entity before; it then takes armor-piercing damage.
               targets.add(secondTarget);
               attackStatus.add(AttackRoll.AttackStatus.Hit);

               addDamageEvalForTarget(1, pushSequence, DamageTypes.ArmorPiercing.get());

            }
            else
            if(object != null && object.getContainer().containsActiveAttribute(ExplosiveAttribute.class)){
               // The explosion sequence is built lazily, when the push reaches this step, instead
               // of at build time.
               pushSequence.addCommand(new LazyEvaluateSequence<>(null, sequence -> {
                  sequence.addCommand(DetonateExplosiveCommand.createExplosionSequence(actor, object));
               }));
            }
            else if(!killedUnit && (tileType == CollisionNode.BLOCKED || tileType == CollisionNode.HALF_COVER || tileType == CollisionNode.VOID)){
               //Add damage to slamming into wall
                addDamageEvalForTarget(0, pushSequence, DamageTypes.ArmorPiercing.get());
            }
        }


        // The punch animation, the push movement with its collision effects, and the hit damage
        // all start together.
        addCommand(new ParallelCommand(null, new SyncAnimationCommand(actor, UnitAnimationName.Punch), pushSequence, slashSequence));

        target.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
    }

    /**
     * Area shot: faces and fires at the first target's tile, or at the scene's last tile when no
     * entity was found on the target tiles. It damages every target at a reduced modifier and
     * detonates explosives on every target tile.
     */
    private void prepareBlast(){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = targets.size > 0 ? targets.first() : null;

        int targetX = target != null ? target.tileX : scene.lastTileX;
        int targetY = target != null ? target.tileY : scene.lastTileY;

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, targetX, targetY);

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }
        // Uses up to two rounds but never more than the magazine holds, e.g. a magazine with 1
        // round costs 1.
        int ammoCost = Math.min(2, actor.getWeaponAttribute(Weapon.WeaponAttribute.CurrentMag));
        addCommand(new ConsumeAmmoCommand(actor, ammoCost));

        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle){
            addCommand(new SyncAnimationCommand(actor, UnitAnimationName.RifleDraw));
            addCommand(new DelayCommand(0.35f));
        }

        // Pans the camera to the aimed tile only if it lies outside the dead zone, just before the
        // shot.
        addCommand(new RunnableCommand(()-> {
            scene.panner.moveToTileIfOutsideDeadzone(targetX, targetY, 0);
        }));


        //Add command to handle dmg
        SequenceCommand blastSequence = new SequenceCommand(null);

        blastSequence.addCommand(new ShootWeaponCommand(actor, targetX, targetY, attackStatus, type));

        ParallelCommand blastReaction = new ParallelCommand();

        // All target damage and explosions share one parallel group, so they resolve together
        // after the shot step.
        for(int i=0; i<targets.size; i++){
            Entity aTarget = targets.get(i);
            if(addDamageEvalForTarget(i, blastReaction)) {
                killedUnit = true;
            }
            aTarget.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
        }

        // Explosives are gathered from every target tile, including tiles with no entity.
        for(int i=0; i<targetTiles.length; i++){
            IntVector2 targetTile = targetTiles[i];
            Array<InteractiveGameObject> explosives = Queries.simulation.getInteractiveGameObjectsWithClassAtTile(targetTile.x,
                    targetTile.y, ExplosiveAttribute.class);

            if (explosives != null && explosives.size > 0) {
                blastReaction.addCommand(DetonateExplosiveCommand.createExplosionSequence(actor, explosives));
            }
        }

        blastSequence.addCommand(blastReaction);

        addCommand(new ParallelCommand(null, blastSequence, new SyncAnimationCommand(actor, UnitAnimationName.RifleShoot)));

    }

    /**
     * Fires one shot per target tile in parallel, staggered by 0.1 seconds per index, e.g. the
     * third tile fires at 0.2 s. Each shot turns the actor toward its own tile, so no facing is
     * set up front.
     */
    private void prepareBurst(){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        if(consumeAP) {
            addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }

        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle){
            addCommand(new SyncAnimationCommand(actor, UnitAnimationName.RifleDraw));
            addCommand(new DelayCommand(0.35f));
        }

        ParallelCommand parallelCommand = new ParallelCommand();

        int targetCount = 0;

        for(int i=0; i<targetTiles.length;i++) {

            IntVector2 targetTile = targetTiles[i];

            // The entity is looked up again per tile and mapped to its status by identity with
            // indexOf, because prepare skipped empty tiles and target indices do not match tile
            // indices.
            Entity aTarget = Queries.simulation.getEntityAtTile(targetTile.x, targetTile.y);

            Array<InteractiveGameObject> explosives = Queries.simulation.getInteractiveGameObjectsWithClassAtTile(targetTile.x,
                    targetTile.y, ExplosiveAttribute.class);

            int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY,
                    targetTile.x, targetTile.y);


            SequenceCommand shotSequence = new SequenceCommand(null);

            shotSequence.addCommand(new DelayCommand(i*0.1f));

            shotSequence.addCommand(new ChangeDirectionCommand(actor, newDirection));


            SequenceCommand damageSequence = new SequenceCommand(null);

            damageSequence.addCommand(new ShootWeaponCommand(actor, targetTile.x, targetTile.y, attackStatus, type));

            // An entity takes priority over explosives on the same tile; explosives there are only
            // detonated when no entity stands on it.
            if (aTarget != null) {
                if (addDamageEvalForTarget(targets.indexOf(aTarget, true), damageSequence)) {
                    killedUnit = true;
                }
                aTarget.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
                // Only tiles with an entity or explosive count toward ammo; empty tiles still play
                // a shot animation but cost nothing.
                targetCount++;
            }
            else if (explosives != null && explosives.size > 0) {
                damageSequence.addCommand(DetonateExplosiveCommand.createExplosionSequence(actor, explosives));
                targetCount++;
            }


            shotSequence.addCommand(new ParallelCommand(null, damageSequence,
                    new SyncAnimationCommand(actor, UnitAnimationName.RifleShoot)));

            parallelCommand.addCommand(shotSequence);
        }

        // Ammo is the number of occupied tiles capped by the magazine, e.g. 5 tiles with 3
        // occupied and 2 rounds left uses 2. It is charged before the parallel shots start.
        int ammoUsage = Math.min(targetCount, weapon.getItemAttribute(Weapon.WeaponAttribute.CurrentMag));

        addCommand(new ConsumeAmmoCommand(actor, ammoUsage));

        addCommand(parallelCommand);
    }

    /**
     * Pistol attack firing one shot per target tile, 0.3 seconds apart, always costing two rounds.
     * Damage for entity tiles is evaluated lazily, so each shot sees the kill prediction left by
     * the shot before it.
     */
    private void prepareDoubleShot(){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        if(consumeAP) {
            addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }

        addCommand(new ConsumeAmmoCommand(actor, 2));

        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle){
            addCommand(new SyncAnimationCommand(actor, UnitAnimationName.PistolDraw));
            addCommand(new DelayCommand(0.35f));
        }

        ParallelCommand parallelCommand = new ParallelCommand();

        // The first two targets are captured before the loop; they are equal when both tiles
        // resolved to the same entity, which tells the lazy damage steps that both shots hit one
        // unit.
        Entity entityA = targets.size > 0 ? targets.get(0) : null;
        Entity entityB = targets.size > 1 ? targets.get(1) : null;

        for(int i=0; i<targetTiles.length;i++) {

            IntVector2 targetTile = targetTiles[i];

            Entity aTarget = Queries.simulation.getEntityAtTile(targetTile.x, targetTile.y);

            Array<InteractiveGameObject> explosives = Queries.simulation.getInteractiveGameObjectsWithClassAtTile(targetTile.x,
                    targetTile.y, ExplosiveAttribute.class);

            int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY,
                    targetTile.x, targetTile.y);


            SequenceCommand shotSequence = new SequenceCommand(null);

            shotSequence.addCommand(new DelayCommand(i*0.3f));

            shotSequence.addCommand(new ChangeDirectionCommand(actor, newDirection));


            // The index is computed here, outside the lambda, so the lambda captures a fixed
            // value; it is -1 for an empty tile but is only used when an entity is present.
            int currentTarget = targets.indexOf(aTarget, true);

            if (aTarget != null) {
                LazyEvaluateSequence damageSequence = new LazyEvaluateSequence<>(null, (sequenceCommand -> {
                    sequenceCommand.addCommand(new ShootWeaponCommand(actor, targetTile.x, targetTile.y, attackStatus, type));
                   // When both shots hit the same entity, the second shot evaluates damage only if
                   // the first did not predict a kill; killedUnit is already set by then because
                   // the earlier lazy step ran 0.3 seconds sooner.
                   if(entityA == entityB){
                       if(!killedUnit)
                           killedUnit = addDamageEvalForTarget(currentTarget, sequenceCommand);
                   }
                   else killedUnit = addDamageEvalForTarget(currentTarget, sequenceCommand);
                }));

                shotSequence.addCommand(new ParallelCommand(null, damageSequence,
                        new SyncAnimationCommand(actor, UnitAnimationName.PistolShoot)));

            }
            else if (explosives != null && explosives.size > 0) {
                // For an explosive tile the shot and detonation run in sequence, with the shoot
                // animation playing in parallel.
                shotSequence.addCommand(new ParallelCommand(null,
                        new SequenceCommand(null,
                                new ShootWeaponCommand(actor, targetTile.x, targetTile.y, attackStatus, type),
                        DetonateExplosiveCommand.createExplosionSequence(actor, explosives)),
                        new SyncAnimationCommand(actor, UnitAnimationName.PistolShoot)));
            }

            parallelCommand.addCommand(shotSequence);

            // A tile with neither entity nor explosive gets only the delay and turn, with no shot
            // animation.
            if (aTarget != null) {
                aTarget.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
            }
        }

        addCommand(parallelCommand);
    }


    //Target tiles needs to be set
    private void prepareObjectShot(boolean closeCombat, UnitAnimationName drawWnimationName, UnitAnimationName shootAnimationName){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        IntVector2 target = targetTiles[0];

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.x, target.y);

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        ParallelCommand syncedAttack = new ParallelCommand();

        syncedAttack.addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            syncedAttack.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            syncedAttack.addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }

        if(!closeCombat && weapon.weaponType != Weapon.WeaponType.Disintegrator)
            syncedAttack.addCommand(new ConsumeAmmoCommand(actor, 1));

        // A null draw animation, as passed for the fist, skips the draw step even when the actor
        // is not in a weapon idle pose.
        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle && drawWnimationName != null)
            syncedAttack.addCommand(new SyncAnimationCommand(actor, drawWnimationName));

        addCommand(syncedAttack);

        //Add command to handle the attack animation and firing

        if(closeCombat){
            addCommand(new SyncAnimationCommand(actor, shootAnimationName));
        }
        else {
            addCommand(new ParallelCommand(null, new SyncAnimationCommand(actor, shootAnimationName),
                    new ShootWeaponCommand(actor, target.x, target.y, attackStatus, type)));
        }
    }

    /**
     * Piercing shot handled like Blast but with no ammo use and no camera pan.
     * addDamageEvalForTarget forces a critical chance of 100 and cuts damage by 0.6 for each
     * earlier target index.
     */
    private void prepareEnergyLance(){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = targets.size > 0 ? targets.first() : null;

        int targetX = target != null ? target.tileX : scene.lastTileX;
        int targetY = target != null ? target.tileY : scene.lastTileY;

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, targetX, targetY);

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }

        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle){
            addCommand(new SyncAnimationCommand(actor, UnitAnimationName.RifleDraw));
            addCommand(new DelayCommand(0.35f));
        }

        //Add command to handle dmg
        SequenceCommand lanceSequence = new SequenceCommand(null);

        lanceSequence.addCommand(new ShootWeaponCommand(actor, targetX, targetY, attackStatus, type));

        ParallelCommand lanceReaction = new ParallelCommand();

        for(int i=0; i<targets.size; i++){
            Entity aTarget = targets.get(i);
            if(addDamageEvalForTarget(i, lanceReaction)) {
                killedUnit = true;
            }
            aTarget.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
        }

        for(int i=0; i<targetTiles.length; i++){
            IntVector2 targetTile = targetTiles[i];
            Array<InteractiveGameObject> explosives = Queries.simulation.getInteractiveGameObjectsWithClassAtTile(targetTile.x,
                    targetTile.y, ExplosiveAttribute.class);

            if (explosives != null && explosives.size > 0) {
                lanceReaction.addCommand(DetonateExplosiveCommand.createExplosionSequence(actor, explosives));
            }
        }

        lanceSequence.addCommand(lanceReaction);

        addCommand(new ParallelCommand(null, lanceSequence, new SyncAnimationCommand(actor, UnitAnimationName.RifleShoot)));
    }

    /**
     * Shot that applies a healing effect to the first target, with no action point cost, ammo use,
     * damage roll or attacker memory entry. The actor's slot is swapped to the healing shot rifle
     * for the shot and restored afterwards.
     */
    private void prepareHealingShot(UnitAnimationName drawWnimationName, UnitAnimationName shootAnimationName){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = targets.first();

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        ParallelCommand syncedAttack = new ParallelCommand();

        syncedAttack.addCommand(new ChangeDirectionCommand(actor, newDirection));

        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle)
            syncedAttack.addCommand(new SyncAnimationCommand(actor, drawWnimationName));

        addCommand(syncedAttack);

        //Reassign actor's rifle with healing shot rifle

        pushTempWeapon(PulpHero.weapons.getHealingShotRifle());

        //Add command to handle firing

        SequenceCommand shootSequence = new SequenceCommand(null);

        shootSequence.addCommand(new ShootWeaponCommand(actor, target, attackStatus, type));

        MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.HealingShot);

        // The balancing percentage is converted to a fraction, e.g. 40 becomes 0.4, and passed to
        // the effect along with effectAmountTwo.
        float percentage = balancing.effectAmountOne / 100.0f;

        HealingShotEffect healingEffect = new HealingShotEffect(target, target.party.player.turn,
                 balancing.effectAmountTwo, percentage);


        //Trigger healing effect
        shootSequence.addCommand(new RunnableCommand(() -> {
            healingEffect.trigger();
        }));

        InitialiseTEOCommand initBuff = new InitialiseTEOCommand(healingEffect, Queries.getTacticalSimulation().buffManager);

        shootSequence.addCommand(initBuff);


        addCommand(new ParallelCommand(null,
                 new SyncAnimationCommand(actor, shootAnimationName), shootSequence));

        //Restore actor's rifle
        popTempWeapon();
    }

    /**
     * Slot item saved by pushTempWeapon at build time and put back by the step added in
     * popTempWeapon; one saved item means each push must be paired with a pop before the next
     * push.
     */
    private Item itemBackup = null;

    /**
     * The backup is read while the steps are built, but the swap happens only when the added step
     * runs. Listener notification is turned off before setItem, so the swap does not notify the
     * slot's listeners; popTempWeapon turns it back on after restoring.
     */
    private void pushTempWeapon(Weapon weapon){
        itemBackup = actor.slotOne.getItem();
        addCommand(new RunnableCommand(() -> {
            actor.slotOne.setNotifyListeners(false);
            actor.slotOne.setItem(weapon, 1);
        }));
    }

    /**
     * Restores the saved item before turning notification back on, so the restore itself is also
     * made without notifying listeners.
     */
    private void popTempWeapon(){
        addCommand(new RunnableCommand(() -> {
            actor.slotOne.setItem(itemBackup, 1);
            actor.slotOne.setNotifyListeners(true);
        }));
    }

    /**
     * Same steps as the default shot; the shredding effect comes only from addDamageEvalForTarget,
     * which multiplies the weapon's Shredding attribute by the skill balancing value.
     */
    private void prepareShreddingShot(UnitAnimationName drawWnimationName, UnitAnimationName shootAnimationName){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = targets.first();

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        ParallelCommand syncedAttack = new ParallelCommand();

        syncedAttack.addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            syncedAttack.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            syncedAttack.addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }

        if(weapon.weaponType != Weapon.WeaponType.Disintegrator)
            syncedAttack.addCommand(new ConsumeAmmoCommand(actor, 1));

        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle)
            syncedAttack.addCommand(new SyncAnimationCommand(actor, drawWnimationName));

        addCommand(syncedAttack);

        //Add command to handle damage

        SequenceCommand shootSequence = new SequenceCommand(null);

        shootSequence.addCommand(new ShootWeaponCommand(actor, target, attackStatus, type));

        addDamageEvalForTarget(0, shootSequence);

        addCommand(new ParallelCommand(null, new SyncAnimationCommand(actor, shootAnimationName), shootSequence));

        target.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
    }

    /**
     * Default-style single shot on the first target, followed by the crippling effect built from
     * the skill balancing values.
     */
    private void prepareCripplingShot(UnitAnimationName drawWnimationName, UnitAnimationName shootAnimationName){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = targets.first();

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        ParallelCommand syncedAttack = new ParallelCommand();

        syncedAttack.addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            syncedAttack.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            syncedAttack.addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }

        if(weapon.weaponType != Weapon.WeaponType.Disintegrator)
            syncedAttack.addCommand(new ConsumeAmmoCommand(actor, 1));

        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle)
            syncedAttack.addCommand(new SyncAnimationCommand(actor, drawWnimationName));

        addCommand(syncedAttack);

        //Add command to handle damage

        SequenceCommand shootSequence = new SequenceCommand(null);

        shootSequence.addCommand(new ShootWeaponCommand(actor, target, attackStatus, type));

        addDamageEvalForTarget(0, shootSequence);

        addCommand(new ParallelCommand(null, new SyncAnimationCommand(actor, shootAnimationName), shootSequence));

        //Apply crippled buff
        MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.CripplingShot);

        // The crippling effect is initialised after the shot sequence, only on a hit.
        CripplingEffect cripplingEffect = new CripplingEffect(target, target.party.player.turn,
                balancing.effectAmountOne, balancing.effectAmountTwo);

        InitialiseTEOCommand initBuff = new InitialiseTEOCommand(cripplingEffect, Queries.getTacticalSimulation().buffManager);

        if(attackStatus.get(0) == AttackRoll.AttackStatus.Hit)
            addCommand(initBuff);

        target.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
    }

    /**
     * Single shot on the first target that heals the actor by part of the health damage dealt; the
     * heal is added in addDamageEvalForTarget. The weapon swap is pushed before the parallel
     * preparation step, so the leech rifle is in the slot before the draw and shot.
     */
    private void prepareQuantumLeech(UnitAnimationName drawWnimationName, UnitAnimationName shootAnimationName){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity target = targets.first();

        int newDirection = Queries.tiles.getTileDirection(actor.tileX, actor.tileY, target.tileX, target.tileY);

        int attackCost = actor.getAttribute(Entity.EntityAttribute.CurrentActionPoints);

        ParallelCommand syncedAttack = new ParallelCommand();

        pushTempWeapon(PulpHero.weapons.getQuantumLeechRifle());

        syncedAttack.addCommand(new ChangeDirectionCommand(actor, newDirection));

        if(consumeAP) {
            syncedAttack.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, -attackCost));
            syncedAttack.addCommand(new AddActionCommand(actor, Entity.ActionType.Attack));
        }

        if(weapon.weaponType != Weapon.WeaponType.Disintegrator)
            syncedAttack.addCommand(new ConsumeAmmoCommand(actor, 1));

        if (actor.getUnitAnimation().getCurrentAnimationName().getCategory() != UnitAnimationCategory.WeaponIdle)
            syncedAttack.addCommand(new SyncAnimationCommand(actor, drawWnimationName));

        addCommand(syncedAttack);

        //Add command to handle shooting and damage

        SequenceCommand shootSequence = new SequenceCommand(null);

        // Damage is still rolled from the weapon field passed at construction, not from the
        // swapped slot item.
        shootSequence.addCommand(new ShootWeaponCommand(actor, target, attackStatus, type));

        addDamageEvalForTarget(0, shootSequence);


        addCommand(new ParallelCommand(null, new SyncAnimationCommand(actor, shootAnimationName), shootSequence));

        // The effect sound is appended after the shot and damage step finishes, then the original
        // weapon is restored.
        addCommand(new PlaySoundCommand(PulpHero.sounds.getSound("special", "QuantumLeechEffect")));


        popTempWeapon();

        target.memory.putIntoArray(Memory.MemoryIdentifiers.Attackers, actor, Memory.MemoryExpiry.EndOfTurn);
    }

    //Returns true if enemy was killed using resulting commands
    private boolean addDamageEvalForTarget(int index, CommandContainer container, DamageType forceDamageType){
        Entity target = targets.get(index);

        //Sanity check for secondary targets
        if(target.state != Entity.EntityState.Alive)
            return false;

        AttackRoll.AttackStatus status = attackStatus.get(index);

        // The modifier depends on the attack type. Blast scales damage by 0.8. EnergyLance scales
        // it by 0.6 per earlier index, e.g. index 2 gives 0.36. Strike subtracts effectAmountOne
        // percent, e.g. 25 gives 0.75. SuckerPunch adds it, e.g. 50 gives 1.5.
        float rawModifier = 1;

        int critChance = actor.getWeaponAttribute(Weapon.WeaponAttribute.CritChance, weapon);

        if(type == AttackCommandType.Blast){
            rawModifier = 0.8f;
        }
        else if(type == AttackCommandType.EnergyLance){
            for(int i=0; i<index; i++)
                rawModifier *= 0.6f;

            critChance = 100;
        }
        else if(type == AttackCommandType.Strike){
            MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.Strike);
            rawModifier = 1 - (balancing.effectAmountOne/100.0f);
        }
        else if(type == AttackCommandType.SuckerPunch){
            MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.SuckerPunch);
            rawModifier = 1 + (balancing.effectAmountOne/100.0f);
        }

        float shreddingModifier = 1;

        // For ShreddingShot the balancing value is a plain multiplier on the Shredding attribute,
        // rounded below, e.g. 3 times 1.5 gives 4.5, which rounds to 5.
        if(type == AttackCommandType.ShreddingShot){
            MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.ShreddingShot);

            shreddingModifier = balancing.effectAmountOne;
        }

        //Roll damage
        DamageType damageType = forceDamageType != null ? forceDamageType : weapon.getCurrentDamageTypes().get();

        // calculateDamage stores its result in the damage type object, which is then read through
        // the getters below and inside the deferred step.
        damageType.calculateDamage(
                actor.getWeaponAttribute(Weapon.WeaponAttribute.MinDamage, weapon),
                actor.getWeaponAttribute(Weapon.WeaponAttribute.MaxDamage, weapon),
                actor.getWeaponAttribute(Weapon.WeaponAttribute.MinCritDamage, weapon),
                Math.round(actor.getWeaponAttribute(Weapon.WeaponAttribute.Shredding, weapon) * shreddingModifier),
                critChance,
                target, actor, rawModifier
        );

        int projectedHealthDamage = damageType.getHealthDamage();
        int projectedArmorDamage = damageType.getArmorDamage();

        //Add other modifiers if any - damage needs to be calculated and added in calculateDamage()
        //before this point
        if(type == AttackCommandType.Headshot){
            projectedArmorDamage = 0;
            projectedHealthDamage = target.getAttribute(Entity.EntityAttribute.CurrentHealth);
        }


        // Test mode zeroes damage after the Headshot override, so it takes precedence.
        if(testMode){
            projectedHealthDamage = 0;
            projectedArmorDamage = 0;
        }

        // Shot counters are increased at build time for every evaluation by an actor of type 0
        // except Knife and Punch, whatever the status, so misses and evades count as shots.
        if(actor.type == 0 && type != AttackCommandType.Knife && type != AttackCommandType.Punch) {
            Queries.getTacticalSimulation().stats.shots++;
            PulpHero.currentSaveSlot.getAdventureStats().shotsFired++;
        }

        boolean killsUnit;

        if(status == AttackRoll.AttackStatus.Hit){

            AdventureStats adventureStats = PulpHero.currentSaveSlot.getAdventureStats();


            // The kill prediction compares health damage only, with armor damage ignored; e.g. 8
            // current health and 10 projected health damage predicts a kill, while 0 projected
            // health damage never does.
            if(target.getAttribute(Entity.EntityAttribute.CurrentHealth) - projectedHealthDamage <= 0){
                killsUnit = true;
            }
            else killsUnit = false;

            if(actor.type == 0){

                // Damage totals and the per-entity kill counter are updated now, at build time,
                // not when the damage step runs.
                Queries.getTacticalSimulation().stats.damageDealt += (projectedHealthDamage + projectedArmorDamage);

                adventureStats.totalDamageDealt += (projectedHealthDamage + projectedArmorDamage);

                if(killsUnit && target.type == 1) {
                    // Counts kills per entity id, starting a new key at 1 and incrementing an
                    // existing one.
                    if(adventureStats.enemyKillCounter.containsKey(target.getEntityId())){
                        adventureStats.enemyKillCounter.put(target.getEntityId(), adventureStats.enemyKillCounter.get(target.getEntityId()) + 1);
                    }
                    else{
                        adventureStats.enemyKillCounter.put(target.getEntityId(), 1);
                    }
                }

            }


            // Effectively final copies are needed because the projected values may be reassigned
            // above, so they cannot be captured by the lambda.
            int healthDamage = projectedHealthDamage;
            int armorDamage = projectedArmorDamage;

            // Everything in this step runs when the container reaches it: the damage reaction is
            // queued on the simulation, then the quote and crit statistics follow.
            container.addCommand(new RunnableCommand(()-> {
                TacticalSimulation simulation = Queries.getTacticalSimulation();

                simulation.enqueueCommand(Queries.command.getEntityDamageReactionCommand(actor, target,
                        weapon.damageType, healthDamage,
                        armorDamage, damageType.isCriticalHit(), true));

                //Scream or say taunt

                boolean dogFriendly = ((target.entityType == Entity.EntityType.Animal) || (target.entityType == Entity.EntityType.Dog)) && PulpHero.settings.game.dogFriendly;

                if(!dogFriendly) {
                    if(actor.type == 0 && killsUnit){
                        if(actor.type == 0){
                            CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, actor, CharacterQuoteActor.CharacterQuoteType.Killshot);
                        }
                    }
                    else if(actor.type == 0 && damageType.isCriticalHit()){
                        CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, actor, CharacterQuoteActor.CharacterQuoteType.CriticalStrike);
                    }
                }

                // Critical statistics are recorded at run time, unlike the damage totals, which
                // are recorded when the steps are built.
                if(damageType.isCriticalHit()) {
                     simulation.enqueueCommand(new AdjustGameStatCommand(GameStatsType.CriticalHits, 1));
                    simulation.stats.crits++;
                    adventureStats.totalCrits++;
                }
            }));


            // Only Default, Knife and Punch hits raise the actor's bravery, by the larger
            // HitCritical amount on a critical.
            if(type == AttackCommandType.Default || type == AttackCommandType.Knife || type == AttackCommandType.Punch){
                BraveryGainBalancing gainType = damageType.isCriticalHit() ?
                        BraveryGainBalancing.HitCritical : BraveryGainBalancing.Hit;

                container.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentBravery,
                        gainType.getAmount()));
            }

            // The heal is a percentage of the health damage, rounded, e.g. 50 percent of 13 gives
            // 6.5, which rounds to 7. In test mode the health damage is 0, so the heal is 0.
            if(type == AttackCommandType.QuantumLeech){
                MiscSkillBalancing.MiscSkillSet balancing = PulpHero.miscSkillBalancing.getMiscSkillBalancing(MiscSkillBalancing.SkillType.QuantumLeech);

                float percentage = balancing.effectAmountOne / 100.0f;

                int healthAmount = Math.round(healthDamage*percentage);

                container.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentHealth,
                        healthAmount));
                container.addCommand(new RunnableCommand(() -> {
                    ((EncounterUI)PulpHero.context.scene.gameUI).addHealOrRepairResultWindow(actor,
                            AttackResultWindow.DamageWindowType.Heal, healthAmount);
                }));
            }

            // Hit counters skip Knife and Punch, matching the shot counters above.
            if(type != AttackCommandType.Knife && type != AttackCommandType.Punch && actor.type == 0) {
                Queries.getTacticalSimulation().stats.hits++;
                adventureStats.shotsHit++;
            }

            // KillCount feeds the multi-kill statistics read at the end of the attack.
            if(killsUnit && actor.type == 0){
                killCount++;

                // Faction and type kill statistics are added as steps, so they are applied only
                // when the container runs.
                if(target.entityType == Entity.EntityType.Nazi){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.NaziKills, 1));
                }
                else if(target.entityType == Entity.EntityType.Undead || target.entityType == Entity.EntityType.Cultist
                         || target.entityType == Entity.EntityType.SporeBearer){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.UndeadKills, 1));
                }

                if(type == AttackCommandType.Bleed){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.BleedKills, 1));
                }
                else if(type == AttackCommandType.Blast){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.BlastKills, 1));
                }
                else if(type == AttackCommandType.Burst){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.BurstKills, 1));
                }
                else if(type == AttackCommandType.DoubleShot){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.DoubleShotKills, 1));
                }
                else if(type == AttackCommandType.EnergyLance){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.LanceKills, 1));
                }
                else if(type == AttackCommandType.Ambush){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.AmbushKills, 1));
                }

                if(weapon.weaponType == Weapon.WeaponType.SniperRifle){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.SniperKills, 1));
                }
                else if(weapon.weaponType == Weapon.WeaponType.AssaultRifle){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.RifleKills, 1));
                }
                else if(weapon.weaponType == Weapon.WeaponType.Pistol){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.PistolKills, 1));
                }
                else if(weapon.weaponType == Weapon.WeaponType.CloseCombat){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.KnifeKills, 1));
                }
                else if(weapon.weaponType == Weapon.WeaponType.Shotgun){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.ShotgunKills, 1));
                }
                else if(weapon.weaponType == Weapon.WeaponType.Disintegrator){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.DisintegratorKills, 1));
                }


                // Checks the entity id for the substring zombie, so any id containing it counts.
                if(target.getEntityId().contains("zombie")){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.ZombieKills, 1));
                }

                // Counts a single-shot kill when the target is at full health and full armor as
                // this step is built, i.e. before this hit's damage.
                if(target.getAttribute(Entity.EntityAttribute.CurrentHealth) == target.getAttribute(Entity.EntityAttribute.Health) &&
                      target.getAttribute(Entity.EntityAttribute.CurrentArmor) == target.getAttribute(Entity.EntityAttribute.Armor)){
                    container.addCommand(new AdjustGameStatCommand(GameStatsType.SingleShotKills, 1));
                }
            }

        }
        else if(status == AttackRoll.AttackStatus.Miss){
            killsUnit = false;
            container.addCommand(new RunnableCommand(() -> {
                ((EncounterUI) PulpHero.context.scene.gameUI).addAttackResultWindow(target, AttackResultWindow.DamageWindowType.Miss);
            }));

            if(actor.type == 0){
                container.addCommand(new AdjustGameStatCommand(GameStatsType.Misses, 1));
            }
        }
        else if(status == AttackRoll.AttackStatus.Evade){
            killsUnit = false;
            container.addCommand(new RunnableCommand(() -> {
                ((EncounterUI)PulpHero.context.scene.gameUI).addAttackResultWindow(target, AttackResultWindow.DamageWindowType.Evade);
                    if(target.type == 0){
                        CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, target,
                                CharacterQuoteActor.CharacterQuoteType.Evade);
                        Queries.getTacticalSimulation().enqueueCommand(new AdjustGameStatCommand(GameStatsType.Evades, 1));
                        Queries.getTacticalSimulation().stats.evades++;
                        PulpHero.currentSaveSlot.getAdventureStats().totalEvades++;
                    }
            }
            ));

            // A low-profile target loses that buff when it evades instead of gaining bravery, so
            // the two effects never combine.
            if(Queries.entities.isEntityLowProfile(target)) {
                container.addCommand(new CancelBuffCommand(target, Buff.GameplayBuffs.LowProfile));
            }
            else
                container.addCommand(new AdjustAttributeCommand(target, Entity.EntityAttribute.CurrentBravery,
                        BraveryGainBalancing.Evade.getAmount()));
        }
        else{
            killsUnit = false;
        }


        //A hit target loses its ambushes

        if(status == AttackRoll.AttackStatus.Hit){
            container.addCommand(new InvalidateAmbushesCommand(Queries.getTacticalSimulation(), target,
                    InvalidateAmbushesCommand.InvalidateAmbushesMode.OwnedBy));
        }

        return killsUnit;
    }

    //Returns true if enemy was killed using resulting commands
    private boolean addDamageEvalForTarget(int index, CommandContainer container){
        return addDamageEvalForTarget(index, container, null);
    }

    /**
     * Must be set before the command starts, because prepare reads it only once, while filling
     * attackStatus.
     */
    private AttackRoll.AttackStatus attackStatusOverride = null;

    //Sets the status for all targets
    public void setAttackStatusOverride(AttackRoll.AttackStatus status){
        attackStatusOverride = status;
    }

    @Override
    public String toString() {
        return "ATT-"+super.toString();
    }

    @Override
    public boolean filledAtRuntime() {
        return true;
    }
}
