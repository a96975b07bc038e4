/*
 * Builds, once at construction, a lookup from unit asset hash to per-unit animations, and answers
 * animation lookups with a fallback to the idle animation. The constructor indexes the parsed
 * UnitAnimationTable list by name. It then walks every entity in PulpHero.entities that has an
 * asset id and builds a Unit from the table that the entity's animationTemplate names. Each Unit
 * turns its table items into Animation objects keyed by the hash of their alias, the same hash
 * UnitAnimationName.getId produces. Each Animation resolves sprite resource ids per posture and
 * variant up front, and fetchAnimationVariant picks one of them at play time.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.graphics.Graphics;

public class UnitAnimationMap {

    /**
     * Holds one unit's animations, keyed by the alias hash so that UnitAnimationName ids can find
     * them directly.
     */
    public static class Unit {
        public final String name;
        public final IntMap<Animation> animations;

        Unit(String name, UnitAnimationTable animationData, UnitAnimationTable templates) {
            this.name = name;
            this.animations = new IntMap<>(animationData.animations.size);

            Iterables.forEach(animationData.animations, animation -> {
                // Relies on the alias being filled in, which fillAliasNames does by copying the
                // name; two items with the same alias share a key, and the later one replaces the
                // earlier.
                int key = CRC32.calculateString(animation.alias).hashCode();
                // Only the postures map comes from the template; speed, loop, transitions,
                // variants and the other settings always come from the item itself.
                UnitAnimationTable.Item template = findTemplate(animation, templates);
                animations.put(key, new Animation(this.name, animation.name, template.posturesMap, animation.transitions, animation.preTransitions, animation.variants, animation.speed, animation.loop, animation.reverse, animation.randomiseStartTime));
            });
        }

        /**
         * Returns the first template whose name equals the item's template field. When that field
         * is null or empty, or matches no template, it returns the item itself, so the item uses
         * its own postures map.
         */
        private UnitAnimationTable.Item findTemplate(UnitAnimationTable.Item animation, UnitAnimationTable templates) {
            if (animation.template != null && !animation.template.isEmpty()) {
                for (UnitAnimationTable.Item template : templates.animations) {
                    if (animation.template.equals(template.name)) {
                        return template;
                    }
                }
            }
            return animation;
        }
    }

    public static class Animation {
        public final String name;
        public final Array<UnitAnimationTable.Transition> transitions;
        public final Array<UnitAnimationTable.Transition> preTransitions;
        final Array<UnitAnimationTable.Variant> variants;
        public final boolean loop;
        public final boolean reversed;
        public final float speed;
        public final boolean randomiseStartTime;
        /**
         * Rows follow the postures-map index, which fetchAnimationVariant addresses by view
         * ordinal; column 0 is the base animation and column i+1 is variant i. A slot stays null
         * for an empty posture or a missing sprite.
         */
        private final AnimationData[][] resourceData; // [orientation][variant]

        Animation(String unitName, String animationName, Array<String> posturesMap,
                  Array<UnitAnimationTable.Transition> transitions, Array<UnitAnimationTable.Transition> preTransitions,
                  Array<UnitAnimationTable.Variant> variants, float speed, boolean loop, boolean reverse, boolean randomiseStartTime) {
            this.name = animationName;
            this.loop = loop;
            this.reversed = reverse;
            // Arrays are copied, and null inputs become empty arrays, so later code can read size
            // without null checks.
            this.transitions = transitions != null ? new Array<>(transitions) : new Array<>(0);
            this.preTransitions = preTransitions != null ? new Array<>(preTransitions) : new Array<>(0);
            this.variants = variants != null ? new Array<>(variants) : new Array<>();
            this.speed = speed;
            this.randomiseStartTime = randomiseStartTime;
            this.resourceData = new AnimationData[posturesMap.size][1 + this.variants.size];

            // Base sprites use the animation name, while each variant's sprites use the variant's
            // own name; for example, variant 0 fills column 1.
            setupAnimations(0, unitName, name, posturesMap);
            for (int i = 0; i < this.variants.size; i++) {
                UnitAnimationTable.Variant variant = this.variants.get(i);
                setupAnimations(i + 1, unitName, variant.name, posturesMap);
            }
        }

        private void setupAnimations(int index, String unitName, String animationName, Array<String> posturesMap) {
            // Unit "A", animation "Walk" and posture "!B" give the sprite name "A#Walk#B", marked
            // as mirrored.
            String spriteBaseName = unitName + "#" + animationName + "#";
            for (int bodyIndex = 0; bodyIndex < posturesMap.size; bodyIndex++) {
                String postureName = posturesMap.get(bodyIndex);
                if (!postureName.isEmpty()) {
                    boolean mirrorPosture = postureName.startsWith("!");
                    postureName = mirrorPosture ? postureName.substring(1) : postureName;
                    String spriteName = spriteBaseName + postureName;
                    int spriteResourceId = CRC32.calculateString(spriteName).hashCode();
                    // A posture is stored only when the sprite registry knows its id; otherwise a
                    // warning is logged and the slot stays null.
                    if (Graphics.assets.spriteData.get(spriteResourceId) != null) {
                        resourceData[bodyIndex][index] = new AnimationData(spriteResourceId, mirrorPosture);
                    } else {
                        PulpHero.log.warn("No sprite animation found for: {}", spriteName);
                    }
                }
            }
        }

        /**
         * Treats variant chances as consecutive bands over one random float. With chances 0.2 and
         * 0.3, r = 0.35 passes the first band, leaving 0.15, and picks column 2; r = 0.7 falls
         * past both bands and keeps the base column 0. Can return null where a slot was never
         * filled.
         */
        AnimationData fetchAnimationVariant(UnitAnimationView bodyOrientation) {
            int index = 0;
            if (variants.size == 0) {
                return resourceData[bodyOrientation.ordinal()][0];
            } else {
                float r = PulpHero.volatileRandom.nextFloat();
                for (int i = 0; i < variants.size; i++) {
                    UnitAnimationTable.Variant v = variants.get(i);
                    if (r < v.chance) {
                        index = 1 + i;
                        break;
                    } else {
                        r -= v.chance;
                    }
                }
            }
            return resourceData[bodyOrientation.ordinal()][index];
        }
    }

    static class AnimationData {
        final int resourceId;
        final boolean mirrored;

        AnimationData(int resourceId, boolean mirrored) {
            this.resourceId = resourceId;
            this.mirrored = mirrored;
        }
    }

    private static final int NumViews = UnitAnimationView.count();

    /**
     * Keyed by the hash of each entity's asset id, so getAnimation and getAnimationUnit find a
     * unit only when unitId is that hash.
     */
    private final IntMap<Unit> units;

    public UnitAnimationMap(Array<UnitAnimationTable> animationData, UnitAnimationTable templates) {
        ObjectMap<String, UnitAnimationTable> animationByTemplate = new ObjectMap<>();
        // Tables are indexed by name; when two share a name, the later one wins.
        Iterables.forEach(animationData, animation -> animationByTemplate.put(animation.name, animation));

        this.units = new IntMap<>();

        for (int i = 0; i < PulpHero.entities.getEntities().size; i++) {
            EntityData entityData = PulpHero.entities.getEntities().get(i);
            if (entityData.assetId != null) {
                createAnimationDataForEntity(entityData, animationByTemplate, templates);
            }
        }
    }

    private void createAnimationDataForEntity(EntityData entityData, ObjectMap<String, UnitAnimationTable> animationByTemplate, UnitAnimationTable templates) {
        // An entity whose template names no table is logged and gets no unit, so lookups for it
        // return null.
        UnitAnimationTable animationTable = animationByTemplate.get(entityData.animationTemplate);
        if (animationTable == null) {
            PulpHero.log.error("Unknown animation-template for {}: {}", entityData.entityId, entityData.animationTemplate);
            return;
        }

        int key = CRC32.calculateString(entityData.assetId).hashCode();
        // Entities that share an asset id overwrite one another's unit.
        units.put(key, new Unit(entityData.assetId, animationTable, templates));
    }

    /**
     * Returns null for an unknown unit. An unknown animation id falls back to StandIdle, which may
     * itself be absent and then also gives null.
     */
    public Animation getAnimation(int unitId, int animationId) {
        Unit unit = units.get(unitId);
        if (unit == null) return null;
        Animation animation = unit.animations.get(animationId);
        if (animation == null) {
            animation = unit.animations.get(UnitAnimationName.StandIdle.getId());
        }
        return animation;
    }

    public Unit getAnimationUnit(int unitId) {
        return units.get(unitId);
    }

    private boolean isEmptyPosture(AnimationData[] views) {
        for (int i = 0; i < UnitAnimationView.count(); i++) {
            if (views[i] != null) return false;
        }
        return true;
    }
}
