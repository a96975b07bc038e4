/*
 * A scene2d group bound to one item slot. It subscribes to that slot's changes, refreshes itself,
 * and then passes the change on to its own listeners, which is how containers hear about it.
 * setSlot moves the subscription to a new slot. A static helper looks up icons and falls back to a
 * default.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.graphics.Graphics;

public abstract class ItemSlotActor extends NoTransformGroup {
    protected ItemSlot slot;

    public ItemSlotActor(ItemSlot slot) {
        this.slot = slot;
        setTouchable(Touchable.enabled);

        // A null slot is allowed; no subscription is made until setSlot.
        if(slot != null)
            slot.addChangeListener(slotListener);
    }
    public abstract void setup();
    public abstract void refresh();
    public abstract void onDropOk();
    public abstract void onDropIllegal();
    public abstract void onDropExit();

    private Array<Consumer<ItemSlotActor>> changeListeners = new Array<>();
    /**
     * One stored reference is used for both adding and removing, because a fresh method reference
     * is a new object and might not match on removal.
     */
    private final Consumer<ItemSlot> slotListener = this::slotHasChanged;

    private void slotHasChanged(ItemSlot slot) {
        // The actor refreshes before notifying its listeners, so they see its updated state.
        refresh();
        for(Consumer<ItemSlotActor> listener : changeListeners)
            listener.accept(this);
    }

    public void addChangeListener(Consumer<ItemSlotActor> changeListener) {
        changeListeners.add(changeListener);
    }
    public void removeChangeListener(Consumer<ItemSlotActor> changeListener) {
        changeListeners.removeValue(changeListener, false);
    }

    public ItemSlot getSlot() {
        return slot;
    }
    public void setSlot(ItemSlot slot) {
        // Detaches from the old slot so it stops refreshing this actor; the new slot must not be
        // null.
        if(this.slot != null)
            this.slot.removeChangeListener(slotListener);

        this.slot = slot;
        slot.addChangeListener(slotListener);
        refresh();
    }

    public void setShowEquipQuotes(boolean showEquipQuotes) {
        if(slot != null) slot.setShowEquipQuotes(showEquipQuotes);
    }

    public static Drawable getIconDrawable(String name, String defaultName) {
        Drawable drawable = null;

        // A missing icon makes the skin throw; the error is logged and the default name is used,
        // and that default must exist.
        try {
            drawable = Graphics.assets.uiSkin.getDrawable(name);
        } catch(Exception e) {
            PulpHero.log.error("No item icon with name {} found.", name);
        }
        if(drawable == null) drawable = Graphics.assets.uiSkin.getDrawable(defaultName);

        return drawable;
    }
}
