/*
 * Fills placeholders in achievement titles and descriptions. The localize helpers fetch the
 * processor registered for the Achievements I18N group, point it at the achievement, then localize
 * the text, which calls back into apply with each placeholder's arguments. The achievement is
 * state shared on that one registered processor, so it must be set before each localize call.
 */
package com.alrovel.pulp.gameplay.ui.achievements;

import com.badlogic.gdx.utils.StringBuilder;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.AchievementCondition;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.i18n.I18NProcessor;

public class AchievementsTextProcessor implements I18NProcessor {
    private Achievement achievement;

    @Override
    public void reset(StringBuilder builder) {

    }

    @Override
    public void apply(StringBuilder builder, String[] arguments) {
        // For arguments "amount","1" this appends the required amount of condition 1; "amount"
        // with no index or a non-numeric one uses condition 0, and an index past the last
        // condition appends nothing.
        for (int i = 0; i < arguments.length; i++) {
            String arg0 = arguments[i];

            if (arg0.equals("amount")) {
                int idx = 0;
                if (i + 1 < arguments.length) {
                    String arg1 = arguments[i + 1];
                    try {
                        idx = Integer.parseInt(arg1);
                    } catch (NumberFormatException ignored) {
                        idx = 0;
                    }
                }

                if (idx < achievement.conditions.length) {
                    AchievementCondition condition = achievement.conditions[idx];
                    builder.append(condition.getRequiredAmount());
                }
            }
        }
    }

    /**
     * Throws IllegalStateException when the Achievements group's processor is of some other type.
     */
    private static AchievementsTextProcessor get() {
        I18NProcessor processor = I18NGroup.Achievements.getProcessor();
        if (processor instanceof AchievementsTextProcessor) {
            return (AchievementsTextProcessor) processor;
        }

        throw new IllegalStateException();
    }

    public static String localizeTitle(Achievement achievement) {
        AchievementsTextProcessor processor = get();
        processor.achievement = achievement;
        return I18NGroup.Achievements.localize(achievement.title, processor);
    }

    public static String localizeDescription(Achievement achievement) {
        AchievementsTextProcessor processor = get();
        processor.achievement = achievement;
        return I18NGroup.Achievements.localize(achievement.description, processor);
    }
}
