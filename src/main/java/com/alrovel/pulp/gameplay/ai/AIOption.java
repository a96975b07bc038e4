/*
 * Scores one choice for an agent and a target by running its considerations and folding their
 * outputs into a raw score, a multiplier and a rank. Callers read the results through
 * getModifiedScore, getRank and the other getters. think stores the agent and job and then
 * evaluates; select and deselect forward to each consideration. Cloning copies the scalar state
 * and deep-copies the considerations, while the target, agent and job are shared.
 */
package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIMultiplierConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIScoreConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;
import com.alrovel.pulp.gameplay.objects.Entity;

@JsonSerializable(dynamic = true)
public class AIOption<T> {
    /**
     * Chooses which extreme of the rank considerations becomes the option's rank.
     */
    public enum RankingMode {
        Min,
        Max,
        AbsMinMax
    }

    protected float score = 0f;
    protected float multiplier = 1f;
    protected int rank = 0;
    protected T target;
    protected Entity agent;
    protected AIJob job;

    @JsonSerialize(array = @JsonArray(AIConsideration.class))
    protected Array<AIConsideration<T>> considerations = new Array<>();

    @JsonSerialize
    protected String name = null;

    @JsonSerialize
    protected RankingMode rankingMode = RankingMode.Max;

    public AIOption() {
        this.target = null;
    }

    public AIOption(T target) {
        this.target = target;
    }

    public void think(AIJob aiContext, Entity agent) {
        this.agent = agent;
        this.job = aiContext;
        evaluateOption(aiContext);
    }

    public void select(AIJob aiContext) {
        for (AIConsideration consideration : considerations) {
            consideration.select(aiContext);
        }
    }

    public void deselect(AIJob aiContext) {
        for (AIConsideration consideration : considerations) {
            consideration.deselect(aiContext);
        }
    }

    /**
     * Recomputed from scratch on every call: the multiplier restarts at 1 and the rank extremes at
     * 0, so an option without rank considerations always ranks 0.
     */
    private void evaluateOption(AIJob aiContext) {
        float score = 0f;
        float numberScoreConsiderations = 0f;
        int maxRank = 0;
        int minRank = 0;
        multiplier = 1f;
        boolean firstRankConsideration = true;

        // The type checks are independent, so one consideration can contribute to score,
        // multiplier and rank at once.
        for (int i = 0; i < considerations.size; ++i) {
            AIConsideration consideration = considerations.get(i);

            consideration.think(aiContext, agent, target);

            if (consideration instanceof AIScoreConsideration) {
                score += ((AIScoreConsideration) consideration).getScore();

                // A weighted consideration adds its weight to the divisor instead of 1, while its
                // score is summed as returned. For example, a plain 0.6 plus a weighted 0.9 with
                // weight 2 gives 1.5 / 3 = 0.5.
                if (consideration instanceof AIWeightedScoreConsideration) {
                    numberScoreConsiderations += ((AIWeightedScoreConsideration) consideration).getWeight();
                }
                else {
                    numberScoreConsiderations += 1f;
                }
            }

            if (consideration instanceof AIMultiplierConsideration) {
                multiplier *= ((AIMultiplierConsideration) consideration).getMultiplier();
            }


            if (consideration instanceof AIRankConsideration) {
                int rank = ((AIRankConsideration) consideration).getRank();

                // The first rank seeds both extremes, so a single rank of 5 yields a min and max
                // of 5 rather than a min of 0.
                if (firstRankConsideration) {
                    maxRank = rank;
                    minRank = rank;
                    firstRankConsideration = false;
                }
                else {
                    maxRank = Math.max(maxRank, rank);
                    minRank = Math.min(minRank, rank);
                }
            }
        }

        // The divisor is zero when there are no score considerations (the sum is then 0) or when
        // the weights sum to zero; in that case the undivided sum is kept.
        if (numberScoreConsiderations == 0) {
            this.score = score;
        }
        else {
            this.score = score / numberScoreConsiderations;
        }

        if (rankingMode == RankingMode.Min) {
            this.rank = minRank;
        }
        else if (rankingMode == RankingMode.Max) {
            this.rank = maxRank;
        }
        else if (rankingMode == RankingMode.AbsMinMax) {
            int minAbs = Math.abs(minRank);
            int maxAbs = Math.abs(maxRank);

            if (minAbs > maxAbs) {
                this.rank = minRank;
            }
            else {
                this.rank = maxRank;
            }
        }
    }

    /**
     * The averaged score scaled by the product of the multipliers, e.g. 0.5 * 0.4 = 0.2.
     */
    public float getModifiedScore() {
        return score * multiplier;
    }

    public int getRank() {
        return rank;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public float getRawScore() {
        return score;
    }

    /**
     * Stores the given array itself, so later changes to that array show up here.
     */
    public void setConsiderations(Array<AIConsideration<T>> considerations) {
        this.considerations = considerations;
    }

    /**
     * Appends clones to the considerations already present rather than replacing them.
     */
    public void setConsiderationsCloned(Array<AIConsideration<T>> considerations) {
        for (AIConsideration consideration : considerations) {
            this.considerations.add(consideration.getClone());
        }
    }

    public Array<AIConsideration<T>> getConsiderations() {
        return considerations;
    }

    public void setRankingMode(RankingMode rankingMode) {
        this.rankingMode = rankingMode;
    }

    public void setJob(AIJob job) {
        this.job = job;
    }

    public Array<AIConsideration> getConsiderationsCloned() {
        Array<AIConsideration> considerationsClone = new Array<>();
        for (AIConsideration consideration : considerations) {
            considerationsClone.add(consideration.getClone());
        }
        return considerationsClone;
    }

    public T getTarget() {
        return target;
    }

    public Entity getAgent() {
        return agent;
    }

    public AIJob getJob() {
        return job;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the exact class only, so a subclass of type is not found; returns the first match,
     * or null if none matches.
     */
    public AIConsideration findConsideration(Class type) {
        for (int i = 0; i < considerations.size; ++i) {
            AIConsideration consideration = considerations.get(i);
            if (consideration.getClass().equals(type)) {
                return consideration;
            }
        }
        return null;
    }

    /**
     * Copies score, rank and multiplier as last evaluated, so the copy ranks the same until it
     * thinks again; its considerations are fresh clones.
     */
    public void cloneSet(AIOption other) {
        this.rankingMode = other.rankingMode;
        this.score = other.score;
        this.rank = other.rank;
        this.multiplier = other.multiplier;
        this.agent = other.agent;
        this.target = (T)other.target;
        this.name = other.name;
        this.job = other.job;
        setConsiderations(other.getConsiderationsCloned());
    }

    /**
     * Always builds a plain AIOption, so a subclass keeps its own type in a clone only by
     * overriding this method.
     */
    public AIOption getClone() {
        AIOption option = new AIOption();
        option.cloneSet(this);
        return option;
    }
}
