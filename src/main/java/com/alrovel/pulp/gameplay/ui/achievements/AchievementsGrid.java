/*
 * Lays out achievements in a table: for each AchievementType in enum order, a title row with
 * dividers that spans every column, followed by that category's achievements wrapped into rows of
 * columnCount cells. An achievement is shown only if it is flagged visible or already unlocked.
 * The title table for each type is stored, so getCategoryY can report its position for scrolling.
 * refresh() rebuilds everything from scratch and needs setAchievements to have supplied the data
 * first.
 */
package com.alrovel.pulp.gameplay.ui.achievements;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.Achievements;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

public class AchievementsGrid extends Table {
    public enum AchievementsMode {
        Default,
        MainMenu
    }

    private Achievements achievements;
    private int columnCount;

    private AchievementsMode achievementsMode;

    /**
     * Holds the title table from the latest refresh for each category; put replaces the entry from
     * the previous refresh.
     */
    private ObjectMap<Achievement.AchievementType, Table> categoryActors = new ObjectMap<>();

    public AchievementsGrid(int columnCount, AchievementsMode achievementsMode) {
        this.columnCount = columnCount;
        this.achievementsMode = achievementsMode;

        setupUI();
    }

    private void setupUI() {

    }

    public void refresh() {
        // Removes the old cells and actors, so repeated refreshes do not stack copies of the grid.
        clearChildren();

        int columnCounter = 0;
        row().padTop(12);

        for (int i = 0; i < Achievement.AchievementType.values().length; i++) {
            Achievement.AchievementType type = Achievement.AchievementType.values()[i];
            Array<Achievement> array = achievements.getAchievementsByType(type);

            addNewCategoryTitle(type, i == 0);

            for (Achievement achievement : array) {
                // Achievements that are hidden and still locked get no cell and do not count
                // toward filling the row.
                if (achievement.visible || Queries.achievements.isUnlocked(achievement.id)) {
                    AchievementActor achievementActor = new AchievementActor(achievementsMode);
                    achievementActor.setAchievement(achievement);

                    // With columnCount 5, the fifth shown achievement takes padRight 5, the
                    // counter resets to 0 and a new row with padTop 14 begins.
                    columnCounter++;

                    if (columnCounter >= columnCount) {
                        add(achievementActor).padLeft(17).padRight(5).left().top();
                        columnCounter = 0;
                        row().padTop(14);
                    } else {
                        add(achievementActor).padLeft(17).left().top();
                    }
                }
            }

            // Ends the last partial row and resets the counter, so the next category's title
            // starts on its own row and its achievements start at column one.
            row();
            columnCounter = 0;
        }
    }

    private void addNewCategoryTitle(Achievement.AchievementType type, boolean first) {
        Skin uiSkin = Graphics.assets.uiSkin;
        GameUIStyles.GameUILabel label = new GameUIStyles.GameUILabel("Achievement_Type_" + type, uiSkin.get("achievementCategoryTextStyle", Label.LabelStyle.class), true);

        Table titleTable = new Table();
        titleTable.add(new Image(Graphics.assets.uiSkin.getDrawable("achievements_double_divider"))).expandX().fillX().height(3);
        titleTable.add(label).padLeft(4).padRight(4);
        titleTable.add(new Image(Graphics.assets.uiSkin.getDrawable("achievements_double_divider"))).expandX().fillX().height(3);

        // Spanning every column keeps the title on its own full-width row; the first title gets 12
        // top padding and later ones get 30 to separate categories.
        add(titleTable).colspan(columnCount).padTop(first ? 12 : 30).padBottom(12).width(357).padLeft(13).row();
        categoryActors.put(type, titleTable);
    }

    public void setAchievements(Achievements achievements) {
        this.achievements = achievements;
        refresh();
    }

    /**
     * The Y is relative to the grid and reflects the table's layout, so it is meaningful only
     * after the grid has been laid out.
     */
    public int getCategoryY(Achievement.AchievementType type) {
        return (int) categoryActors.get(type).getY();
    }
}
