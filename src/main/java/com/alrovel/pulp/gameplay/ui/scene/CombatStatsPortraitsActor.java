/*
 * Draws a framed strip of up to seven portrait slots for the given entities, titled as kills on a
 * victory or as hospitalized, with an icon, on a defeat. The slots are packed into a centred row
 * inside the border image. animate() staggers the cross animations on a victory only and returns
 * how long the caller should wait before showing what comes next.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIStyles.GameUILabel;
import com.alrovel.pulp.graphics.Graphics;

public class CombatStatsPortraitsActor extends NoTransformGroup {


    private CombatStatsPortraitSlot[] slots;
    private Image border;
    private GameUILabel title;
    private Image hospitalizedSymbol;

    private CombatStatsActor.CombatStatsType type;

    public CombatStatsPortraitsActor(CombatStatsActor.CombatStatsType type, Array<Entity> entities) {
        this.type = type;
        Skin uiSkin = Graphics.assets.uiSkin;

        String borderFile = type == CombatStatsActor.CombatStatsType.Victory ? "kills_border" : "hospitalized_border";
        border = new Image(uiSkin.getDrawable(borderFile));

        addActor(border);
        setSize(border.getWidth(), border.getHeight());

        title = new GameUILabel(type == CombatStatsActor.CombatStatsType.Victory ? "CombatStats_Kills" : "CombatStats_Hospitalized",
                "combatStatsBorderTextStyle", true);
        // The title is placed 12 px from the left and 7 px below the top of the border.
        title.setPosition(12, border.getHeight() - 7);
        addActor(title);

        if (type == CombatStatsActor.CombatStatsType.Defeat) {
            hospitalizedSymbol = new Image(uiSkin.getDrawable("large_unit_hospitalized_icon"));
            hospitalizedSymbol.setPosition(5, 1);
            addActor(hospitalizedSymbol);
        }

        // Only the first seven entities get a slot; for example, nine entities give seven slots
        // and the other two are not shown.
        int maxEntities = Math.min(7, entities.size);

        slots = new CombatStatsPortraitSlot[maxEntities];

        Table portraitTable = new Table();

        for(int i = 0; i < maxEntities; i++) {
            slots[i] = new CombatStatsPortraitSlot(entities.get(i));
            // The first slot has no left padding, so the 5 px gaps fall only between slots.
            if (i == 0) {
                portraitTable.add(slots[i]);
            } else {
                portraitTable.add(slots[i]).padLeft(5);
            }
        }

        // pack() gives the table its size first, so it can be centred in the border (cut to whole
        // pixels) 7 px above the bottom.
        portraitTable.pack();
        portraitTable.setPosition((int)(border.getWidth() / 2 - portraitTable.getWidth() / 2), 7);
        addActor(portraitTable);
    }

    /**
     * On a victory, slot i starts its cross at 0.8 + 0.3 i s, and the method returns the next step
     * in that series; for example, three slots start at 0.8, 1.1 and 1.4 s and it returns 1.7.
     * With no slots it returns 0.8, and a defeat returns 1.0 without any crosses.
     */
    public float animate() {
        float time = 1.0f;
        if (type == CombatStatsActor.CombatStatsType.Victory) {
            for (int i = 0; i < slots.length; i++) {
                slots[i].animateCross(0.8f + i * 0.3f);
            }

            time = 0.8f + slots.length * 0.3f;
        }

        return time;
    }
}
