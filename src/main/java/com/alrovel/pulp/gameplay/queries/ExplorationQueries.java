/*
 * Answers gameplay questions about the exploration map, the player's party and items by reading
 * the global game context, and applies a few state changes: awarding experience, preparing an
 * event's encounters, loot and merchants, and rolling item buffs from each item's seed. Most
 * queries reach the current exploration scene through PulpHero.context, while getPlayer falls back
 * to the exploration scene type's own context when another scene is active. Several methods return
 * one of the instance's scratch collections, which is cleared and refilled by the next call of any
 * method sharing it, so callers must copy a result they want to keep.
 */
package com.alrovel.pulp.gameplay.queries;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IdentityMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.data.EnemyFormations;
import com.alrovel.pulp.gameplay.data.ItemBuffsDistributions;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.logic.buffs.items.ItemBuff;
import com.alrovel.pulp.gameplay.logic.buffs.items.OnCreateBuffEffect;
import com.alrovel.pulp.gameplay.logic.buffs.items.effects.onCreate.AdjustWeaponAttributeBuff;
import com.alrovel.pulp.gameplay.logic.perks.Perk;
import com.alrovel.pulp.gameplay.logic.perks.PerkEffect;
import com.alrovel.pulp.gameplay.logic.perks.effects.AdjustStatsEffect;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.FormationGroup;
import com.alrovel.pulp.gameplay.meta.adventure.LootboxDropGroup;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.LootNode;
import com.alrovel.pulp.gameplay.meta.event.tree.MerchantNode;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.random.LootTable;

public class ExplorationQueries extends BaseQueries {

    /**
     * Scratch collections are reused across calls to avoid allocation. Each is cleared at the
     * start of the method that fills it, and the arrays this class returns are these same
     * instances.
     */
    private Array<Entity> tmpEntity = new Array<>();
    private Array<Perk> tmpPerks = new Array<>();
    private Array<ExplorationNode> tmpNodes = new Array<>();
    /**
     * Holds the shallowest depth at which each node has been reached during
     * getConnectedNodesOfType. Keys are compared by identity, not equals.
     */
    private IdentityMap<ExplorationNode, Integer> tmpNodeDepths = new IdentityMap<>();
    private Array<ItemBuff> tmpBuffs = new Array<>();
    private Array<ItemBuff> tmpBuffs2 = new Array<>();
    /**
     * Weighted pool for drawing buffs in setupItem. Its random source is replaced by each item's
     * seeded generator before any draw.
     */
    private LootTable<ItemBuff> tmpBuffLootable = new LootTable<>(false);
    private Array<OnCreateBuffEffect> tmpCreateBuffs = new Array<>();
    private Array<PerkEffect> tmpOnEquipBuffs = new Array<>();

    private ExplorationNode endNode;

    public ExplorationQueries() {

    }

    /**
     * Adds experience to one entity and returns true when it gained a level. Entities at MAX_LEVEL
     * are skipped and nothing is recorded for them. The gain also counts toward the save slot's
     * adventure statistics. At most one level is gained per call.
     */
    public boolean processExperienceGain(Entity entity, int experienceGain) {
        if ( entity.level == Entity.MAX_LEVEL ) {
            return false;
        }
        boolean leveledUp = false;
        PulpHero.currentSaveSlot.getAdventureStats().experienceGained += experienceGain;
        entity.experienceToLevelUp -= experienceGain;
        entity.experience += experienceGain;
        // Example: with 10 left and a gain of 15, experienceToLevelUp becomes -5. If the next
        // level needs 100, it becomes 95 and experience becomes 5, so the surplus of 5 carries
        // into the new level.
        if ( entity.experienceToLevelUp <= 0 ) {
            final int xpRequired = PulpHero.experienceProgression.getExperienceRequiredForLevel( ++entity.level );
            // A level-up adds the entity's Vitality to its Health.
            entity.adjustAttribute( Entity.EntityAttribute.Health, entity.getAttribute(Entity.EntityAttribute.Vitality) );
            if ( entity.level == Entity.MAX_LEVEL ) {
                // At the cap, experience is set to the last level's requirement and
                // experienceToLevelUp is left as it is.
                entity.experience = entity.constantExperienceToLevelUp;
                entity.levelsToUnlock.add( entity.level );
            }
            else {
                entity.experienceToLevelUp = xpRequired + entity.experienceToLevelUp;
                entity.constantExperienceToLevelUp = xpRequired;
                entity.experience = xpRequired - entity.experienceToLevelUp;
                // Each gained level is queued in levelsToUnlock, which anyLevelUpAvailable checks.
                entity.levelsToUnlock.add( entity.level );
            }
            leveledUp = true;
        }
        // During encounters the indicator is not refreshed here. Otherwise it is reached through
        // the exploration context, even when another scene is current.
        if ( PulpHero.context.sceneType != PulpHeroSceneType.Encounter ) {
            PulpHeroSceneType.Exploration.getContext().explorationScene.explorationUI.refreshLevelUpIndicator();
        }
        return leveledUp;
    }

    /**
     * Party-wide variant in which each member below MAX_LEVEL gains experience equal to its own
     * Intelligence. Unlike the single-entity overload, it does not add to the adventure
     * statistics, grant Health or special-case reaching MAX_LEVEL. It refreshes the indicator
     * through the current context's exploration scene.
     */
    public void processExperienceGain(Party party) {
        for ( int i = 0; i < party.getMembers().size; i++ ) {
            Entity entity = party.getMembers().get( i );
            if ( isEntityAtMaxLevel( entity ) ) {
                continue;
            }
            int gainExperience = entity.getAttribute( Entity.EntityAttribute.Intelligence );
            entity.experienceToLevelUp -= gainExperience;
            entity.experience += gainExperience;
            if ( entity.experienceToLevelUp <= 0 ) {
                final int xpRequired = PulpHero.experienceProgression.getExperienceRequiredForLevel( ++entity.level );
                entity.experienceToLevelUp = xpRequired + entity.experienceToLevelUp;
                entity.constantExperienceToLevelUp = xpRequired;
                entity.experience = xpRequired - entity.experienceToLevelUp;
                entity.levelsToUnlock.add( entity.level );
            }
        }
        PulpHero.context.explorationScene.explorationUI.refreshLevelUpIndicator();
    }

    /**
     * Returns node which is at current position of processing mouse
     */
    public ExplorationNode getNodeAtLastPosition() {
        return getNodeAtMouse( PulpHero.context.explorationScene.lastMouseX, PulpHero.context.explorationScene.lastMouseY );
    }

    /**
     * Returns first node found at position x, y in simulation
     */
    public ExplorationNode getNodeAtMouse( int x, int y ) {
        // The map may hold several nodes at one point, and only the first is used. An empty spot
        // yields null.
        Array<ExplorationNode> nodes = PulpHero.context.explorationScene.simulation.map.getNodeAt( x, y );
        if ( nodes.size == 0 ) {
            return null;
        }
        return nodes.first();
    }

    /**
     * Returns exploration player - note - important not to mix up with data player - playerData which is serializable from save
     */
    public ExplorationPlayer getPlayer() {
        // Outside the exploration scene the player is taken from the exploration scene type's own
        // context, so this also works while another scene is shown.
        if ( PulpHero.context.sceneType == PulpHeroSceneType.Exploration ) {
            return PulpHero.context.explorationScene.simulation.player;
        }
        return PulpHeroSceneType.Exploration.getContext().explorationScene.simulation.player;
    }

    public ExplorationPlayerSerializeData getPlayerData() {
        return PulpHero.currentPlayerData;
    }

    public ExplorationNode getCurrentExplorationNode() {
        return getPlayer().currentNode;
    }

    public ExplorationNode getTransitTargetExplorationNode() {
        return getPlayer().transitTargetNode;
    }

    /**
     * These event accessors read the current context's map and, unlike getPlayer, have no fallback
     * to the exploration context.
     */
    public ExplorationEvent getTeamDiedNode() {
        return PulpHero.context.explorationScene.simulation.map.getTeamDiedEvent();
    }

    public ExplorationEvent getOutOfFuelNode() {
        return PulpHero.context.explorationScene.simulation.map.getOutOfFuelEvent();
    }

    public ExplorationEvent getHelpNeededNode() {
        return PulpHero.context.explorationScene.simulation.map.getHelpNeededEvent();
    }

    public ExplorationEvent getHelpDiedNode() {
        return PulpHero.context.explorationScene.simulation.map.getHelpDiedEvent();
    }

    public ExplorationEvent getRescueNeededNode() {
        return PulpHero.context.explorationScene.simulation.map.getRescueNeededEvent();
    }

    public ExplorationEvent getTeamDiedDogNode() {
        return PulpHero.context.explorationScene.simulation.map.getTeamDiedDogEvent();
    }

    public void fillSequenceWithMoveToEvent( String event, SequenceCommand sequenceCommand ) {
        PulpHero.context.explorationScene.fillWithTravelToSequence( event, sequenceCommand );
    }

    public boolean doesEntityPossessPerk( Entity entity, String perkId ) {
        // A null id yields false before any perk is compared.
        if ( perkId == null ) {
            return false;
        }
        for ( Perk perk : entity.getPerks() ) {
            if ( perk.perkId.equals( perkId ) ) {
                return true;
            }
        }
        return false;
    }

    public boolean doesTeamMemberPossessPerk( String perkId ) {
        for ( Entity entity : getPlayer().party.getMembers() ) {
            for ( Perk perk : entity.getPerks() ) {
                if ( perk.perkId.equals( perkId ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A map adjustment counts only when it is strictly positive.
     */
    public boolean doesTeamMemberPossessMapPerkEffect( EntityAdjustments.MapAdjustmentType type ) {
        for ( Entity entity : getPlayer().party.getMembers() ) {
            if ( entity.adjustments.getMapAdjustment( type ) > 0 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the largest positive map adjustment in the party, or 0 when no member has one.
     */
    public int getHighestTeamMemberMapPerkEffect( EntityAdjustments.MapAdjustmentType type ) {
        int highest = 0;
        for ( Entity entity : getPlayer().party.getMembers() ) {
            if ( entity.adjustments.getMapAdjustment( type ) > highest ) {
                highest = entity.adjustments.getMapAdjustment( type );
            }
        }
        return highest;
    }

    public boolean doesTeamMemberPossessEventPerkEffect( String perkEffect ) {
        // The effect name is resolved with Enum.valueOf, which throws IllegalArgumentException for
        // a name that is not an EventAdjustmentType constant.
        return doesTeamMemberPossessEventPerkEffect( getPlayer().party, EntityAdjustments.EventAdjustmentType.valueOf( perkEffect ) );
    }

    public boolean doesTeamMemberPossessEventPerkEffect( Party party, EntityAdjustments.EventAdjustmentType type ) {
        for ( Entity entity : party.getMembers() ) {
            if ( entity.adjustments.getEventAdjustment( type ) > 0 ) {
                return true;
            }
        }
        return false;
    }

    public boolean doesTeamMemberPossessEventPerkEffect( Party party, String perkEffect ) {
        for ( Entity entity : party.getMembers() ) {
            if ( entity.adjustments.getEventAdjustment( EntityAdjustments.EventAdjustmentType.valueOf( perkEffect ) ) > 0 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shared tmpEntity array, refilled on each call. The name goes through valueOf
     * once per member, so an unknown name throws.
     */
    public Array<Entity> getEntitiesWithPerkEffect( Party party, String perkEffect ) {
        tmpEntity.clear();
        for ( Entity entity : party.getMembers() ) {
            if ( entity.adjustments.getEventAdjustment( EntityAdjustments.EventAdjustmentType.valueOf( perkEffect ) ) > 0 ) {
                tmpEntity.add( entity );
            }
        }
        return tmpEntity;
    }

    /**
     * Picks the member with the largest positive medkit Strength adjustment. On a tie the earlier
     * member is kept, and null is returned when no member is above zero. The repair kit method
     * below follows the same rules.
     */
    public Entity getEntityWithHighestMedkitBonus( Party party ) {
        Entity highest = null;
        int highestAmount = 0;
        for ( Entity entity : party.getMembers() ) {
            if ( entity.adjustments.getHealthKitAdjustment( EntityAdjustments.HealthKitAdjustmentType.Strength ) > highestAmount ) {
                highest = entity;
                highestAmount = entity.adjustments.getHealthKitAdjustment( EntityAdjustments.HealthKitAdjustmentType.Strength );
            }
        }
        return highest;
    }

    public Entity getEntityWithHighestRepairkitBonus( Party party ) {
        Entity highest = null;
        int highestAmount = 0;
        for ( Entity entity : party.getMembers() ) {
            if ( entity.adjustments.getRepairKitAdjustment( EntityAdjustments.RepairKitAdjustmentType.Strength ) > highestAmount ) {
                highest = entity;
                highestAmount = entity.adjustments.getRepairKitAdjustment( EntityAdjustments.RepairKitAdjustmentType.Strength );
            }
        }
        return highest;
    }

    /**
     * Artefacts can be equipped by anyone, and other types need a positive item skill adjustment.
     */
    public boolean canEntityEquipItemOfType( Entity entity, Item.ItemType type ) {
        if ( type == Item.ItemType.Artefact ) {
            return true;
        }
        if ( entity.adjustments.getItemSkillAdjustment( type ) > 0 ) {
            return true;
        }
        return false;
    }

    public boolean canEntityEquipWeaponOfType( Entity entity, Weapon.WeaponType type ) {
        if ( entity.adjustments.getWeaponSkillAdjustment( type ) > 0 ) {
            return true;
        }
        return false;
    }

    public boolean canEntityEquipArmorOfType( Entity entity, Armor.ArmorType type ) {
        if ( entity.adjustments.getArmorSkillAdjustment( type ) > 0 ) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches on itemType. Weapon and CloseCombat items are cast to Weapon and checked by
     * weapon type, Armor by armor type, and everything else by item type. The casts require
     * itemType to match the item's class.
     */
    public boolean canEntityEquipItem( Entity entity, Item item ) {
        if ( item.itemType == Item.ItemType.Weapon || item.itemType == Item.ItemType.CloseCombat ) {
            return canEntityEquipWeaponOfType( entity, ((Weapon)item).weaponType );
        }
        else if ( item.itemType == Item.ItemType.Armor ) {
            return canEntityEquipArmorOfType( entity, ((Armor)item).armorType );
        }
        else {
            return canEntityEquipItemOfType( entity, item.itemType );
        }
    }

    public ExplorationNode getEndNode() {
        return PulpHero.context.explorationScene.simulation.map.getEndNode();
    }

    /**
     * True while any member has levels queued in levelsToUnlock by the experience methods.
     */
    public boolean anyLevelUpAvailable() {
        for ( Entity entity : getPlayer().party.getMembers() ) {
            if ( entity.levelsToUnlock.size > 0 ) {
                return true;
            }
        }
        return false;
    }

    public void printActivityLog( String line ) {
        PulpHero.context.explorationScene.explorationUI.printLineToActivityLog( line );
    }

    /**
     * Collects nodes within depth hops of source, then keeps those whose event type matches. With
     * depth 2, neighbours are visited at depth 1 and their neighbours at depth 2. Since the walk
     * starts at 1, a depth below 1 still collects direct neighbours. The result is the shared
     * tmpNodes array, which getPOIExploraitonNodes and getNodesOfType also reuse.
     */
    public Array<ExplorationNode> getConnectedNodesOfType( ExplorationNode source, ExplorationEvent.ExplorationEventType type, int depth ) {
        tmpNodes.clear();
        tmpNodeDepths.clear();
        getConnectedNodesOfTypeRecursively( tmpNodes, source, type, 1, depth );
        for ( int i = 0; i < tmpNodes.size; i++ ) {
            ExplorationNode node = tmpNodes.get( i );
            if ( node.getExplorationEventType() != type ) {
                // Decrementing i after removal keeps the next element, which shifts into slot i,
                // from being skipped.
                tmpNodes.removeIndex( i-- );
            }
        }
        return tmpNodes;
    }

    /**
     * Fills the shared tmpNodes array with every map node whose event is flagged as a point of
     * interest.
     */
    public Array<ExplorationNode> getPOIExploraitonNodes() {
        tmpNodes.clear();
        Array<ExplorationNode> nodes = PulpHero.context.explorationScene.simulation.map.getNodes();
        for ( int i = 0; i < nodes.size; i++ ) {
            ExplorationNode node = nodes.get( i );
            if ( node.getEvent().isPointOfInterest ) {
                tmpNodes.add( node );
            }
        }
        return tmpNodes;
    }

    public Array<ExplorationNode> getNodesOfType( ExplorationEvent.ExplorationEventType type ) {
        tmpNodes.clear();
        Array<ExplorationNode> nodes = PulpHero.context.explorationScene.simulation.map.getNodes();
        for ( int i = 0; i < nodes.size; i++ ) {
            ExplorationNode node = nodes.get( i );
            if ( node.getExplorationEventType() == type ) {
                tmpNodes.add( node );
            }
        }
        return tmpNodes;
    }

    /**
     * Depth-limited walk. A node is added to nodeList only the first time it is seen, but its
     * recorded depth is lowered and its neighbours re-walked whenever a shorter path reaches it,
     * so nodes behind it are not cut off by an earlier, longer route. Source itself is never
     * recorded, so it can be reached again through a neighbour and listed.
     */
    private void getConnectedNodesOfTypeRecursively( Array<ExplorationNode> nodeList, ExplorationNode source, ExplorationEvent.ExplorationEventType type, int currentDepth, int maxDepth ) {
        Array<ExplorationNode> neighbours = source.getConnectedNodes();
        for ( int i = 0; i < neighbours.size; i++ ) {
            ExplorationNode node = neighbours.get( i );
            Integer reachedDepth = tmpNodeDepths.get( node );
            // Example with maxDepth 3: node X first reached at depth 3 is not expanded. Reached
            // later at depth 2, it is expanded, and its neighbours get depth 3.
            if ( reachedDepth == null || reachedDepth > currentDepth ) {
                if ( reachedDepth == null ) {
                    nodeList.add( node );
                }
                tmpNodeDepths.put( node, currentDepth );
                if ( currentDepth < maxDepth ) {
                    getConnectedNodesOfTypeRecursively( nodeList, node, type, currentDepth + 1, maxDepth );
                }
            }
        }
    }

    public boolean isPlayerOutOfFuel() {
        return getPlayerData().getPlayerAttribute( ExplorationPlayer.PlayerAttribute.Fuel) <= 0;
    }

    public ExplorationPlayerAnimation.TravelMode getPlayerTravelMode() {
        return getPlayerData().getTravelMode();
    }

    /**
     * Fuel counts as low at three or less, and ammo below at ten or less.
     */
    public boolean isPlayerLowOnFuel() {
        return getPlayerData().getPlayerAttribute( ExplorationPlayer.PlayerAttribute.Fuel) <= 3;
    }

    public boolean isPlayerLowOnAmmo() {
        return getPlayerData().getPlayerAttribute( ExplorationPlayer.PlayerAttribute.Ammo) <= 10;
    }

    public boolean hasAnyAliveTeamMembers() {
        // Counts the members that are not dead through the simulation queries.
        return Queries.simulation.getNumberOfNonDeadMembers( getPlayer().party ) > 0;
    }

    public boolean hasOnlyOneTeamMember() {
        return getPlayer().party.getMembers().size == 1;
    }

    public boolean hasOnlyDogTeamMember() {
        // True only for a party of exactly one member whose type is Dog.
        if ( getPlayer().party.getMembers().size != 1 ) {
            return false;
        }
        if ( getPlayer().party.getMembers().first().entityType == Entity.EntityType.Dog ) {
            return true;
        }
        return false;
    }

    public boolean hasFoundDog() {
        return getPlayerData().hasFoundDog();
    }

    public boolean isCaringForDog() {
        return getPlayerData().isCaringForDog();
    }

    public boolean isNightModeAdventure() {
        return PulpHero.currentAdventure.nightMode;
    }

    /**
     * Prepares an event before play by mutating its tree. Encounter nodes get a formation and
     * difficulty, loot nodes a lootbox or an inheritance flag, and merchant nodes a lootbox. The
     * sector and random source feed the drop groups and the formation pick, so the same random
     * sequence reproduces the same choices.
     */
    public void setupEvent( ExplorationEvent explorationEvent, int sector, RandomNumbers random, AdventureConfiguration adventure ) {
        // we need to assign particular formations for encounter nodes
        Array<EventNode> encounterNodes = explorationEvent.eventTree.findEventNodesOfType( EncounterNode.class );
        for ( int i = 0; i < encounterNodes.size; i++ ) {
            EncounterNode encounterNode = (EncounterNode)encounterNodes.get( i );
            // process if battle template is set or try to choose fitting battle template
            float difficulty = PulpHero.currentAdventure.info.difficulty + PulpHero.currentSaveSlot.getEnemyDifficultyNormalized();
            if ( encounterNode.formationId == null || encounterNode.formationId.isEmpty() ) {
                // Both a missing group name and an unknown group fall back to the "fallback"
                // group.
                String formationGroupId = encounterNode.formationGroup == null ? "fallback" : encounterNode.formationGroup;
                FormationGroup group = adventure.formationGroupsById.get( formationGroupId );
                if ( group == null ) {
                    PulpHero.log.error( "Couldn't find battle formation {}, using fallback instead.", formationGroupId );
                    group = adventure.formationGroupsById.get( "fallback" );
                }
                // Only the first difficulty group of the formation group is used.
                FormationGroup.FormationDifficultyGroup formationGroup = group.getFormationGroup( 0 );
                Array<EnemyFormations.EnemyFormation> enemyFormations = PulpHero.enemyFormations.getFormationGroup( formationGroup.formationGroupId );
                // throw out formations which are too difficult for us
                for ( int j = 0; j < enemyFormations.size; j++ ) {
                    EnemyFormations.EnemyFormation formation = enemyFormations.get( j );
                    if ( formation.minDifficulty > formationGroup.difficulty ) {
                        enemyFormations.removeIndex( j-- );
                    }
                }
                // Picks an index between 0 and size - 1 from the remaining formations. The chosen
                // formation's id and the group's loot drop group are then stored on the node.
                EnemyFormations.EnemyFormation formation = enemyFormations.get( random.nextInt( 0, enemyFormations.size - 1 ) );
                encounterNode.formationId = formation.id;
                encounterNode.lootDropGroup = formationGroup.lootDropGroup;
                encounterNode.difficulty = difficulty;
            }
            else {
                encounterNode.difficulty = difficulty;
            }
        }
        // next - we need to check loot nodes - and assign loot drop if not specified, if specified assign new group template to this node
        Array<EventNode> lootNodes = explorationEvent.eventTree.findEventNodesOfType( LootNode.class );
        for ( EventNode aNode : lootNodes ) {
            LootNode lootNode = (LootNode)aNode;
            // we already have group or loot assigned
             if ( lootNode.lootTemplate != null && !lootNode.lootTemplate.isEmpty() ) {
                 continue;
             }
             else if ( lootNode.lootGroupTemplate != null && !lootNode.lootGroupTemplate.isEmpty() ) {
                 String lootBoxGroup = lootNode.lootGroupTemplate;
                 LootboxDropGroup group = adventure.lootDropGroupsById.get( lootBoxGroup );
                 if ( group == null ) {
                     // An unknown group is only logged, and the node stays without a lootTemplate.
                     PulpHero.log.info( "LootboxDropGroup {} not found in event {}.", lootBoxGroup, explorationEvent.eventId );
                     continue;
                 }
                 lootNode.lootTemplate = group.evaluate( sector, random ).lootboxId;
             }
             else if ( explorationEvent.eventTree.containsEventNodesOfType( EncounterNode.class ) ) {
                 // this node will inherit loot from previous encounter
                 lootNode.inheritLootFromEncounter = true;
            }
        }
        // choose merchants from merchant groups
        Array<EventNode> merchantNodes = explorationEvent.eventTree.findEventNodesOfType( MerchantNode.class );
        for ( EventNode aNode : merchantNodes ) {
            MerchantNode merchantNode = (MerchantNode)aNode;
            // Merchants that already have a lootboxId are kept. Others draw from their
            // lootGroupTemplate, which defaults to "general".
            if ( merchantNode.lootboxId != null ) {
                continue;
            }
            String lootBoxGroup = merchantNode.lootGroupTemplate == null ? "general" : merchantNode.lootGroupTemplate;
            LootboxDropGroup group = adventure.merchantGroupsById.get( lootBoxGroup );
            if ( group == null ) {
                PulpHero.log.info( "Merchant LootboxDropGroup {} not found in event {}.", lootBoxGroup, explorationEvent.eventId );
                // An unknown group leaves the merchant without a lootbox.
                continue;
            }
            merchantNode.lootboxId = group.evaluate( sector, random ).lootboxId;
        }
    }

    /**
     * Adds the save slot's normalized enemy difficulty to the adventure loot level and rounds to
     * the nearest integer, with halves going down.
     */
    public int getLootLevel() {
        float lootLevel = PulpHero.currentAdventure.lootLevel + PulpHero.currentSaveSlot.getEnemyDifficultyNormalized();
        // Trace: 2.5 gives ceil(2.0)=2, which is below ceil(2.5)=3, so floor gives 2. For 2.6,
        // ceil(2.1)=3 is not below 3, so ceil gives 3. A whole 3.0 stays 3.
        lootLevel = Math.ceil(lootLevel - 0.5f) < Math.ceil(lootLevel) ? (int)Math.floor(lootLevel) : (int)Math.ceil(lootLevel);
        return (int)lootLevel;
    }

    public boolean isEntityAtMaxLevel( Entity entity ) {
       return entity.level == Entity.MAX_LEVEL;
    }

    /**
     * Rolls and applies an item's buffs. The generator is seeded from item.seed, so the same seed
     * gives the same selection and the same applied values. The draws and the applyToItem calls
     * share one generator, so reordering either changes the outcome. An item with no resolvable
     * buff ids is left untouched.
     */
    public void setupItem( Item item ) {
        tmpBuffs2.clear();
        RandomNumbers randomNumbers = new RandomNumbers( new XoRoShiRo128Plus( item.seed[0], item.seed[1] ) );
        tmpBuffLootable.setRandom( randomNumbers );
        Array<ItemBuff> buffs = getBuffListForItem( item );
        if ( buffs.size == 0 ) {
            return;
        }
        if ( item.rarity == Item.Rarity.Unique ) {
            // Unique items receive every listed buff without drawing.
            tmpBuffs2.addAll( buffs );
        }
        else {
            // Other items use the distribution for their rarity, and artefacts use the Unique one.
            // For each rarity it gives how many buffs of that rarity to draw. Example: a count of
            // 2 for one rarity and 1 for another draws twice from the item's buffs of the first
            // rarity and once from the second.
            ItemBuffsDistributions.ItemBuffsDistribution distribution = PulpHero.buffsDistributions.getBuffDistribution(item.itemType == Item.ItemType.Artefact ? Item.Rarity.Unique : item.rarity);
            for ( Item.Rarity rarity : Item.Rarity.values() ) {
                int number = distribution.buffs.get( rarity.name(), 0 );
                if ( number == 0 ) {
                    continue;
                }
                tmpBuffLootable.clear();
                for ( ItemBuff buff : buffs ) {
                    if ( buff.getRarity() == rarity ) {
                        // Each candidate has weight 1, so draws are uniform among the item's buffs
                        // of that rarity.
                        tmpBuffLootable.addDrop( buff, 1 );
                    }
                }
                for ( int i = 0; i < number; i++ ) {
                    ItemBuff buff = tmpBuffLootable.evaluate();
                    // A draw that yields null adds nothing.
                    if ( buff != null ) {
                        tmpBuffs2.add( buff );
                    }
                }
            }
        }
        for ( int i = 0; i < tmpBuffs2.size; i++ ) {
            ItemBuff buff = tmpBuffs2.get( i );
            buff.applyToItem( item, randomNumbers );
        }
    }

    /**
     * Resolves ids to buff definitions and skips ids with no definition. Returns the shared
     * tmpBuffs array, which setupItem reads while it fills tmpBuffs2.
     */
    public Array<ItemBuff> getBuffListForItem( Item item) {
        tmpBuffs.clear();
        for ( String buffId : item.itemBuffs ) {
            ItemBuff buff = PulpHero.itemBuffs.getItemBuffById( buffId );
            if ( buff != null ) {
                tmpBuffs.add( buff );
            }
        }
        return tmpBuffs;
    }

    /**
     * Returns list of buffs that should be applied during weapon creation and these buffs in compressed manner (i.e. If we have two buffs adjustment damage by 10% and 15% those two buffs will be exchanged for one by 25%)
     */
    public Array<OnCreateBuffEffect> getCompressedOnCreateBuffsFor(Weapon weapon ) {
        // Damage AdjustWeaponAttributeBuff percentages are summed into one new effect. Every other
        // effect, including adjustments to other weapon attributes, passes through in order.
        // Returns the shared tmpCreateBuffs array.
        Array<OnCreateBuffEffect> buffs = weapon.onCreateBuffs;
        tmpCreateBuffs.clear();

        AdjustWeaponAttributeBuff tmpDmgEffect = new AdjustWeaponAttributeBuff();
        tmpDmgEffect.weaponAttribute = EntityAdjustments.WeaponAdjustmentType.Damage;

        for ( OnCreateBuffEffect buff : buffs ) {
            if ( buff instanceof AdjustWeaponAttributeBuff ) {
                AdjustWeaponAttributeBuff dmgBuff = (AdjustWeaponAttributeBuff)buff;
                if ( dmgBuff.weaponAttribute == EntityAdjustments.WeaponAdjustmentType.Damage ) {
                    tmpDmgEffect.percentage += dmgBuff.percentage;
                }
                else {
                    tmpCreateBuffs.add( buff );
                }
            }
            else {
                tmpCreateBuffs.add( buff );
            }
        }
        // The merged damage effect goes first and is omitted when the sum is zero, so +10 and -10
        // cancel out entirely.
        if ( tmpDmgEffect.percentage != 0 ) {
            tmpCreateBuffs.insert( 0, tmpDmgEffect );
        }
        return tmpCreateBuffs;
    }

    public Array<PerkEffect> getCompressedOnEquipBuffs(Weapon weapon ) {
        // Sums AdjustStatsEffect amounts per attribute into new effects, so two effects of 2 and 3
        // on the same attribute become one of 5. Other effects keep their order and come first.
        // Returns the shared tmpOnEquipBuffs array.
        Array<PerkEffect> buffs = weapon.onEquipBuffs;
        tmpOnEquipBuffs.clear();

        ObjectMap<EntityAdjustments.StatsAdjustmentType,Integer> statsAdjustments = new ObjectMap<>();
        for ( PerkEffect buff : buffs ) {
            if ( buff instanceof AdjustStatsEffect ) {
                AdjustStatsEffect dmgBuff = (AdjustStatsEffect)buff;
                if ( statsAdjustments.containsKey( dmgBuff.attribute ) ) {
                    statsAdjustments.put( dmgBuff.attribute, statsAdjustments.get( dmgBuff.attribute) + dmgBuff.amount );
                }
                else {
                    statsAdjustments.put( dmgBuff.attribute, dmgBuff.amount );
                }
            }
            else {
                tmpOnEquipBuffs.add( buff );
            }
        }
        // Merged effects follow in ObjectMap iteration order, which is not the order the
        // attributes were first seen.
        for ( ObjectMap.Entry<EntityAdjustments.StatsAdjustmentType,Integer> entry : statsAdjustments ) {
            AdjustStatsEffect effect = new AdjustStatsEffect();
            effect.attribute = entry.key;
            effect.amount = entry.value;
            tmpOnEquipBuffs.add( effect );
        }

        return tmpOnEquipBuffs;
    }
}
