/*
 * Sorts active effect sprites into one list per layer on each pass. vis advances every sprite,
 * skips the inactive ones and files each one that passes the filter under the layer that layerFunc
 * gives it. The accept methods then hand the stored sprites to a consumer, either for all layers
 * or for one.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.function.BiPredicate;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

public class EffectSprite2DVisSet {
    final IntMap<Array<EffectSprite2DInstance>> sprites = new IntMap<>();


    public boolean isEmpty(int layer) {
        var s = sprites.get(layer);
        return s == null || s.size == 0;
    }

    public <T extends EffectSprite2DInstance<?>, C> void vis(float timeDelta, Array<T> effectSprites, C context, Function<T, Integer> layerFunc, BiPredicate<T, C> filter) {
        // The lists are emptied but stay in the map so their storage is reused, and a layer with
        // no sprites this pass keeps an empty list, which isEmpty reports as empty.
        sprites.values().forEach(Array::clear);

        for (var s : effectSprites) {
            // The update runs before the active check and the filter, so sprites that are filtered
            // out still advance by timeDelta.
            s.update(timeDelta);

            if (!s.isActive())
                continue;

            int layer = layerFunc.apply(s);
            if (filter.test(s, context)) {
                if (!sprites.containsKey(layer))
                    sprites.put(layer, new Array<>());

                sprites.get(layer).add(s);
            }
        }
    }

    public void accept(Consumer<EffectSprite2DInstance> consumer) {
        IntMap.Keys keys = sprites.keys();
        while (keys.hasNext) {
            var v = sprites.get(keys.next());
            for (var s : v)
                consumer.accept(s);
        }
    }

    public void accept(int k, Consumer<EffectSprite2DInstance> consumer) {
        var v = sprites.get(k);
        for (var s : v)
            consumer.accept(s);

    }
}
