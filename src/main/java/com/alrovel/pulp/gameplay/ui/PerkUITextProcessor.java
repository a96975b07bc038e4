/*
 * Fills i18n markers with the perk adjustment amount, which is held in a static field shared by
 * every instance, so setAdjustmentAmount must run before the text is processed.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.utils.StringBuilder;
import com.alrovel.pulp.i18n.I18NProcessor;

public class PerkUITextProcessor implements I18NProcessor {
    private static int adjustmentAmount = 0;
    private static final String MARKER_ADJUSTMENT = "adjustment";

    public static void setAdjustmentAmount(int amount) {
        adjustmentAmount = amount;
    }

    @Override
    public void reset(StringBuilder sb) {

    }

    @Override
    public void apply(StringBuilder sb, String[] args) {
        if (args.length == 0) return;

        switch (args[0]) {
            case MARKER_ADJUSTMENT:
                // Reads args[1], so an adjustment marker needs a second argument; unknown markers
                // and sub-arguments append nothing.
                applyForAdjustment(sb, args[1]);
                break;
        }
    }

    private void applyForAdjustment(StringBuilder sb, String arg) {
        switch (arg) {
            case "amount":
                // Zero takes a plus sign: 0 gives +0, 5 gives +5, and -3 gives -3.
                String prefix = adjustmentAmount < 0 ? "-" : "+";
                sb.append(prefix + Math.abs(adjustmentAmount));
                break;
        }
    }
}
