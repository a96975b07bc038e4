/*
 * Picks one option per thinking pass. Each option scores itself against a job context and an
 * agent, and options whose modified score is zero are dropped. The rest are narrowed to the
 * highest rank number, then to the top modified score, and one of the remaining ties is chosen at
 * random. Options with no considerations get the default set before scoring. The option being
 * scored sits in current during the loop, so findConsiderationInCurrentContext can search it;
 * current is null again once the loop ends.
 */
package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.objects.Entity;

import java.util.Comparator;

public class AIReasoner<T> {

    /**
     * Both shared comparators sort in descending order, so first() after a sort holds the largest
     * value.
     */
    public static AIOptionScoreComparator aiOptionScoreComparator = new AIOptionScoreComparator();
    public static AIOptionRankComparator aiOptionRankComparator = new AIOptionRankComparator();

    private Array<AIOption> options;
    private Array<AIOption> currentCycle;

    private AIOption selected;
    private AIOption current;

    private Entity agent;


    private Array<AIConsideration<T>> defaultSet;

    public AIReasoner() {
        options = new Array<AIOption>();
        currentCycle = new Array<AIOption>();
    }

    /**
     * With the no-argument constructor defaultSet stays null, and options without considerations
     * are then scored with none.
     */
    public AIReasoner(Array defaultSet) {
        options = new Array<AIOption>();
        currentCycle = new Array<AIOption>();

        this.defaultSet = defaultSet;
    }

    public void addOption(AIOption<T> option) {
        options.add(option);
    }

    public void setOptions(Array<AIOption<T>> op) {
        options.clear();
        options.addAll(op);
    }

    /**
     * Replaces every existing option with one new option per target, all using the same ranking
     * mode.
     */
    public void setOptionFromTargets(Array<T> targets, AIOption.RankingMode modeRank) {
        options.clear();
        for(T target : targets) {
            AIOption<T> op = new AIOption<T>(target);
            op.setRankingMode(modeRank);
            options.add(op);
        }
    }

    public void think(AIJob aiContext, Entity agent) {
        currentCycle.clear();
        this.agent = agent;

        for(AIOption option : options) {
            current = option;
            // Only empty options are filled; an option that already has considerations keeps its
            // own.
            if(option.getConsiderations().size == 0 && defaultSet != null) {
                option.setConsiderationsCloned(defaultSet);
            }
            option.think(aiContext, agent);
            // A zero modified score keeps the option out of selection entirely.
            if(option.getModifiedScore() != 0) {
                currentCycle.add(option);
            }
        }

        current = null;

        if(currentCycle.size == 0) {
            selected = null;
            return;
        }

        //Iterate through the options, and keep only those with the top rank
        currentCycle.sort(aiOptionRankComparator);
        // After the descending rank sort, first() has the highest rank number; for ranks 3, 3, 1
        // only the two rank-3 options stay. The i-- compensates for removeIndex shifting the next
        // element into slot i.
        int maxRank = currentCycle.first().getRank();
        for(int i = 0; i < currentCycle.size; i++) {
            AIOption option = currentCycle.get(i);
            if(option.getRank() != maxRank) {
                currentCycle.removeIndex(i);
                i--;
            }
        }

        //Iterate through the options from top to bottom, and remove those worse than the best option
        currentCycle.sort(aiOptionScoreComparator);
        AIOption topPick = currentCycle.first();
        // Starts at 1 because index 0 is the top pick itself; for scores 0.8, 0.8, 0.5 the 0.5 is
        // removed and the two 0.8 options tie.
        for(int i = 1; i < currentCycle.size; i++) {
            AIOption option = currentCycle.get(i);
            if(option.getModifiedScore() < topPick.getModifiedScore()) {
                currentCycle.removeIndex(i);
                i--;
            }
        }

        //Choose randomly between remaining options
        selected = currentCycle.get(MathUtils.random(0, currentCycle.size-1));
    }

    /**
     * Matches the exact class only, not subclasses, and returns the first match in consideration
     * order; it returns null outside think unless setCurrent was called.
     */
    public AIConsideration findConsiderationInCurrentContext(Class type) {
        if(current == null) { return null; }
        for(int i = 0; i < current.considerations.size; i++) {
            AIConsideration con = (AIConsideration) current.considerations.get(i);
            if(con.getClass().equals(type)) {
                return con;
            }
        }
        return null;
    }



    public AIOption<T> getSelected() {
        return selected;
    }

    public Array<AIOption> getOptions() {
        return options;
    }

    public Entity getAgent() {
        return agent;
    }

    public Array<AIConsideration<T>> getDefaultSet() {
        return defaultSet;
    }

    public void setCurrent(AIOption current) {
        this.current = current;
    }

    public AIOption getCurrent() {
        return current;
    }

    /**
     * Appends clones to this reasoner's options without clearing them, so the index remapping of
     * selected and current lines up with the source only when this list starts empty. Both lookups
     * use identity indexOf.
     */
    public void cloneSet(AIReasoner aiReasoner) {
        if(aiReasoner.defaultSet != null) {
            defaultSet = new Array<AIConsideration<T>>();
            for(int i = 0; i < aiReasoner.defaultSet.size; i++) {
                AIConsideration con = (AIConsideration) aiReasoner.defaultSet.get(i);
                defaultSet.add(con.getClone());
            }
        }
        //clone options
        if(aiReasoner.options.size > 0) {
            for(int i = 0; i < aiReasoner.options.size; i++) {
                AIOption option = (AIOption) aiReasoner.options.get(i);
                options.add(option.getClone());
            }
        }
        if(aiReasoner.selected != null) {
            int selectedIndex = aiReasoner.options.indexOf(aiReasoner.selected, true);
            if(selectedIndex != -1) {
                selected = options.get(selectedIndex);
            }
        }
        if(aiReasoner.current != null) {
            int currentIndex = aiReasoner.options.indexOf(aiReasoner.current, true);
            if(currentIndex != -1) {
                current = options.get(currentIndex);
            }
        }

        //Set the same agent
        agent = aiReasoner.agent;
    }

    /**
     * Equal scores return 0, so their relative order is left to the sort.
     */
    public static class AIOptionScoreComparator implements Comparator<AIOption> {
        @Override
        public int compare(AIOption o1, AIOption o2) {
            float a = o1.getModifiedScore();
            float b = o2.getModifiedScore();
            if(a == b) { return 0; }
            if(a > b) { return -1; }
            return 1;
        }
    }

    public static class AIOptionRankComparator implements Comparator<AIOption> {
        @Override
        public int compare(AIOption o1, AIOption o2) {
            //note that this compares with the respect to the
            //Rank NUMBER, not the rank
            float a = o1.getRank();
            float b = o2.getRank();
            if(a == b) { return 0; }
            if(a > b) { return -1; }
            return 1;
        }
    }
}
