/*
 * Turns an option's considerations into rows of name and formatted value, grouped as rank,
 * multiplier and score, for the debug renderer. Every value is read once in the constructor, so a
 * breakdown shows the state at the moment it was built. A consideration that implements several of
 * the interfaces appears in each matching group, and names are simple class names, so two
 * considerations of the same class look alike.
 */
package com.alrovel.pulp.gameplay.ai.debug;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIMultiplierConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIScoreConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;

import java.text.DecimalFormat;

public class AIOptionBreakdown {
    /**
     * One display row. score holds preformatted text such as "0.4 @ 0.5=0.7", not a number.
     */
    public static class AIConsiderationResult {
        public String name;
        public String score;

        public AIConsiderationResult(String name, String score) {
            this.name = name;
            this.score = score;
        }
    }

    public AIOption aiOption;
    public Array<AIConsiderationResult> scoreConsiderations;
    public Array<AIConsiderationResult> rankConsiderations;
    public Array<AIConsiderationResult> multiplierConsiderations;
    private DecimalFormat decimalFormat;

    public AIOptionBreakdown(AIOption option){
        // At most three decimals and no trailing zeros: 0.5 shows as "0.5", 2.0 as "2", and
        // 1.23456 as "1.235".
        decimalFormat = new DecimalFormat("#.###");
        scoreConsiderations = new Array<AIConsiderationResult>();
        rankConsiderations = new Array<AIConsiderationResult>();
        multiplierConsiderations = new Array<AIConsiderationResult>();

        aiOption = option;

        Array<AIConsideration> considerations = option.getConsiderations();
        for(AIConsideration consideration : considerations) {
            // The three checks are independent ifs rather than else-if, which lets one
            // consideration fill more than one group.
            if(consideration instanceof  AIRankConsideration) {
                AIRankConsideration rankConsideration = (AIRankConsideration) consideration;
                rankConsiderations.add(new AIConsiderationResult(consideration.getClass().getSimpleName(),Integer.toString(rankConsideration.getRank())));
            }

            if(consideration instanceof AIMultiplierConsideration) {
                // Weighted multipliers show raw, weight and result. For example, raw 0.4 at weight
                // 0.5 is listed as "0.4 @ 0.5=0.7".
                if(consideration instanceof AIWeightedMultiplierConsideration) {
                    AIWeightedMultiplierConsideration multiplierConsideration = (AIWeightedMultiplierConsideration)consideration;
                    String rawMultiplier = decimalFormat.format(multiplierConsideration.getRawMultiplier());
                    String weight = decimalFormat.format(multiplierConsideration.getWeight());
                    String result = decimalFormat.format(multiplierConsideration.getMultiplier());
                    multiplierConsiderations.add(new AIConsiderationResult(consideration.getClass().getSimpleName(), rawMultiplier + " @ " + weight + "=" + result));
                } else {
                    // Without a weighted base, only the final multiplier is known.
                    AIMultiplierConsideration multiplierConsideration = (AIMultiplierConsideration)consideration;
                    multiplierConsiderations.add(new AIConsiderationResult(consideration.getClass().getSimpleName(), decimalFormat.format(multiplierConsideration.getMultiplier())));
                }
            }

            if(consideration instanceof AIScoreConsideration) {
                // Weighted scores show raw times weight. For example, 0.5 at weight 2 is listed as
                // "0.5 * 2=1".
                if(consideration instanceof AIWeightedScoreConsideration) {
                    AIWeightedScoreConsideration weightedScoreConsideration = (AIWeightedScoreConsideration)consideration;
                    scoreConsiderations.add(new AIConsiderationResult(consideration.getClass().getSimpleName() , decimalFormat.format(weightedScoreConsideration.getRawScore()) + " * " +  decimalFormat.format(weightedScoreConsideration.getWeight())+ "=" + decimalFormat.format(weightedScoreConsideration.getScore())));
                } else {
                    // Without a weighted base, only the final score is shown.
                    AIScoreConsideration scoreConsideration = (AIScoreConsideration)consideration;
                    scoreConsiderations.add(new AIConsiderationResult(consideration.getClass().getSimpleName(), decimalFormat.format(scoreConsideration.getScore())));
                }
            }
        }
    }
}
