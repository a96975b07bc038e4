/*
 * Shows a single shared popup in the top-left corner of the stage, with a character's portrait and
 * a quote about a game event; the quote text is revealed over time. A call to show is dropped
 * while the last quote's duration is still running, or when the per-entity, per-type counter says
 * to skip this trigger. Otherwise setQuote fills in the portrait, text and colour, and showAction
 * adds the popup to the stage with a show, wait, hide action sequence. On each frame, act moves
 * the RevealString on while it is revealing. The counters live as long as the singleton does.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.gameplay.ui.utils.RevealString;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class CharacterQuoteActor extends Table {
    private Image characterPortrait;
    private Label characterQuoteText;

    private Action showAction;

    /**
     * Created lazily by getInstance. The constructor is private, so every caller shares this one
     * popup and its counters.
     */
    private static CharacterQuoteActor instance;

    /**
     * Time in milliseconds of the last showAction. It starts at 0, so the elapsed time is large
     * and isFinished returns true before the first quote.
     */
    private long timeStamp;

    /**
     * minWaitTime spaces out triggers. A value of 1 shows a quote on every accepted trigger. A
     * value of 3 shows one on the first trigger and then on every third trigger after it; see
     * shouldShowQuote.
     */
    public enum CharacterQuoteType {
        NeedReloading               (3),
        NeedHealing                 (3),
        CriticalStrike              (1),
        EnemySpotted                (1),
        Killshot                    (3),
        Evade                       (1),
        Idle                        (3),
        Flanked                     (3),
        NeedFuel                    (3),
        NeedAmmo                    (3),
        ItemUpgrade                 (1),
        ItemDowngrade               (1),
        Recruited                   (1),
        LevelUp                     (1);

        int minWaitTime;

        CharacterQuoteType(int minWaitTime) {
            this.minWaitTime = minWaitTime;
        }

        public int getMinWaitTime() {
            return minWaitTime;
        }

        /**
         * For entity id "hero", type Killshot and variation 0, the key is "hero_Killshot_0".
         */
        public String getLocaId(String entityId, int variation) {
            PulpHero.log.info("Quote variation: "+variation);
            return entityId + "_" + name()+ "_" + variation;
        }
    }

    /**
     * Given in milliseconds. It sets both the isFinished window and the hide delay, which is 3000
     * / 1000f = 3 seconds.
     */
    private long duration = 3000;
    private RevealString revealString;

    /**
     * Maps an entity id to a per-type count of triggers that were skipped since that type last
     * showed a quote.
     */
    private ObjectMap<String, ObjectMap<CharacterQuoteType, Integer>> quoteFrequencyCounter = new ObjectMap<>();

    private CharacterQuoteActor() {
        setupUI();
        revealString = new RevealString(I18NGroup.Quotes);
    }

    private void setupUI() {
        setTouchable(Touchable.disabled);
        setVisible(false);
        pad(7);
        setBackground(Graphics.assets.uiSkin.getDrawable("quotes_window"));

        characterPortrait = new Image(Graphics.assets.uiSkin.getDrawable("blank_portrait"), Scaling.none);

        Label.LabelStyle style = Graphics.assets.uiSkin.get("pathwayLarge", Label.LabelStyle.class);
        characterQuoteText = new Label("", style);
        characterQuoteText.setWrap(true);
        characterQuoteText.setAlignment(Align.topLeft);

        add(characterPortrait).padTop(-3);
        add(characterQuoteText).padLeft(8).padTop(5).expand().fill().top().left().minWidth(140).maxHeight(45).maxWidth(180);
    }

    private void setQuote(Entity entity, CharacterQuoteType type) {
        characterPortrait.setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait));
        // A variation index from volatileRandom is added to the key, so an entity and type can
        // have more than one quote line.
        revealString.setText(type.getLocaId(entity.getEntityId(), PulpHero.volatileRandom.nextInt(0, 1)));
        // The label starts with whatever part of the text is revealed so far; act fills in the
        // rest.
        characterQuoteText.setText(revealString.getCurrentString());
        characterQuoteText.setColor(Graphics.assets.uiSkin.getColor(entity.getDialogColor()));
        // pack sizes the table to fit its content, so the top-left anchoring in showAction uses
        // the real size.
        pack();
    }

    private void setQuote(EntityData entity, CharacterQuoteType type) {
        characterPortrait.setDrawable(Graphics.assets.uiSkin.getDrawable(entity.portrait));
        revealString.setText(type.getLocaId(entity.entityId, PulpHero.volatileRandom.nextInt(0, 1)));
        characterQuoteText.setText(revealString.getCurrentString());
        characterQuoteText.setColor(Graphics.assets.uiSkin.getColor(entity.dialogColor));
        pack();
    }

    public void show(Stage stage, Entity entity, CharacterQuoteType type) {
        // Returns before shouldShowQuote is reached, so a trigger dropped here does not move the
        // frequency counter.
        if(!isFinished())
            return;

        if(!shouldShowQuote(entity.getEntityId(), type))
            return;

        setQuote(entity, type);
        showAction(stage);
    }

    public void show(Stage stage, EntityData entity, CharacterQuoteType type) {
        if(!isFinished())
            return;

        if(!shouldShowQuote(entity.entityId, type))
            return;

        setQuote(entity, type);
        showAction(stage);
    }

    private void showAction(Stage stage) {
        // The popup stays hidden until the Actions.show step of the sequence runs. Resetting
        // timeStamp starts a new isFinished window.
        setVisible(false);
        timeStamp = TimeUtils.millis();
        // Removes any older sequence, so its pending hide cannot cut the new quote short.
        clearActions();
        showAction = Actions.sequence(Actions.show(), Actions.delay(duration / 1000f), Actions.hide());
        // Adding the popup moves it to this stage's root if it had another parent.
        stage.addActor(this);
        // Anchors the popup's top-left corner 5 units from the left and 6 units below the top of
        // the stage.
        setPosition(5, stage.getHeight()-6, Align.topLeft);
        addAction(showAction);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Updates stop once the reveal leaves the Reveal state, so a fully shown quote is not
        // reset on every frame.
        if(revealString.getState() == RevealString.RevealState.Reveal) {
            revealString.update(delta);
            characterQuoteText.setText(revealString.getCurrentString());
        }
    }

    /**
     * timeStamp is left alone, so a new quote is still blocked until the full duration has passed.
     */
    public void hide() {
        clearActions();
        setVisible(false);
    }


    public boolean isFinished() {
        return TimeUtils.timeSinceMillis(timeStamp) > duration;
    }

    private boolean shouldShowQuote(String entityId, CharacterQuoteType type) {
        ObjectMap<CharacterQuoteType, Integer> map = getQuoteCounterForId(entityId);
        int currentCount = map.get(type, type.minWaitTime);
        // Worked example for minWaitTime 3: the first call reads the default of 3, and since 4 >=
        // 3 it shows and stores 0. The next two calls store 1 and then 2. The call after that
        // gives 3 >= 3, so it shows and resets to 0.
        if(currentCount+1 >= type.minWaitTime) {
            map.put(type, 0);
            return true;
        }
        map.put(type, currentCount+1);
        return false;
    }

    private ObjectMap<CharacterQuoteType, Integer> getQuoteCounterForId(String id) {
        // Builds the map for an entity the first time its id is seen.
        ObjectMap<CharacterQuoteType, Integer> map = quoteFrequencyCounter.get(id, null);
        if(map == null) {
            map = new ObjectMap<>();
            quoteFrequencyCounter.put(id, map);
        }
        return map;
    }

    /**
     * The popup is built on the first call, and that build needs the UI skin assets to be loaded.
     */
    public static CharacterQuoteActor getInstance() {
        if(instance == null)
            instance = new CharacterQuoteActor();

        return instance;
    }
}
