/*
 * Shows a short-lived popup over a target entity for one attack or effect result. The type selects
 * the background image and the label style, and setDamageText sizes the label to that background.
 * show then adds the window to the stage and runs timed actions: the background appears and fades,
 * the label floats up and fades, and the target's vitals window is hidden for a while. The label's
 * last action removes the whole window. Call setDamageText before show, because show appends the
 * crit marker to whatever text the label holds at that moment.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import static com.alrovel.pulp.gameplay.ui.scene.AttackResultWindow.DamageWindowType.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel.ShadowLabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedImage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;

public class AttackResultWindow extends NoTransformGroup {

    private Label damageLabel;
    private AnimatedImage backgroundImage;
    private boolean crit;

    private Entity target;

    /**
     * Each constant carries the horizontal offset that setDamageText applies to the label's x
     * position.
     */
    public enum DamageWindowType {
        Body(-1),
        BodyAndArmor(-5),
        Armor(-5),

        CritBody(-1),
        CritArmor(-5),
        CritBodyAndArmor(-5),


        Miss(-1),
        Evade(-1),
        Reload(-1),

        Heal(-2),
        Repair(-4),
        Bravery(-2);

        /**
         * Only the three plain damage kinds have crit forms. Any other type comes back unchanged,
         * so Miss returns Miss.
         */
        public static DamageWindowType getCritVersion(DamageWindowType type) {
            if (type == Body) {
                return CritBody;
            } else if (type == BodyAndArmor) {
                return CritBodyAndArmor;
            } else if (type == Armor) {
                return CritArmor;
            } else {
                return type;
            }
        }

        private int xOffset;
        DamageWindowType(int xOffset) {
            this.xOffset = xOffset;
        }

        public int getxOffset() {
            return xOffset;
        }
    }

    private DamageWindowType type;

    public AttackResultWindow(Entity target, DamageWindowType type, boolean crit) {
        this.type = type;
        this.crit = crit;
        this.target = target;

        // With touch disabled, the popup and its children receive no input, so clicks reach the
        // actors beneath it.
        setTouchable(Touchable.disabled);
        setupUI();
    }

    private void setupUI() {
        // This drawable is only a placeholder. setType below replaces it with the one for the
        // actual type.
        backgroundImage = new AnimatedImage(Graphics.assets.uiSkin.getDrawable("bodyDamage"), Scaling.none);
        addActor(backgroundImage);
        // Heal and Repair use the shadowed label styles. Every other type uses the outlined plain
        // style.
        if (type == Heal)
            damageLabel = new ShadowLabel("DMG", Graphics.assets.uiSkin.get("healthShadowLarge", ShadowLabelStyle.class));
        else if (type == Repair)
            damageLabel = new ShadowLabel("DMG", Graphics.assets.uiSkin.get("armorShadowLarge", ShadowLabelStyle.class));
        else
            damageLabel = new Label("DMG", Graphics.assets.uiSkin.get("pathwayLargeOutline", Label.LabelStyle.class));
        damageLabel.setColor(Color.WHITE);
        damageLabel.setAlignment(Align.center);
        addActor(damageLabel);

        // setType runs only after both actors exist, because it writes into backgroundImage.
        setType(type);
    }

    /**
     * Every enum constant has a branch here, so background is never left null for any of the
     * twelve types.
     */
    private void setType(DamageWindowType type) {
        this.type = type;
        Drawable background=null;
        if (type == Body)
            background = Graphics.assets.uiSkin.getDrawable("bodyDamage");
        else if (type == Armor)
            background = Graphics.assets.uiSkin.getDrawable("armorDamage");
        else if (type == BodyAndArmor)
            background = Graphics.assets.uiSkin.getDrawable("bodyArmorDamage");
        else if (type == CritArmor)
            background = Graphics.assets.uiSkin.getDrawable("critArmorDamage");
        else if (type == CritBody)
            background = Graphics.assets.uiSkin.getDrawable("critBodyDamage");
        else if (type == CritBodyAndArmor)
            background = Graphics.assets.uiSkin.getDrawable("critBodyArmorDamage");
        else if (type == Miss)
            background = Graphics.assets.uiSkin.getDrawable("missAttack");
        else if (type == Evade)
            background = Graphics.assets.uiSkin.getDrawable("evadeAttack");
        else if (type == Reload)
            background = Graphics.assets.uiSkin.getDrawable("reloadEffect");
        else if (type == Repair)
            background = Graphics.assets.uiSkin.getDrawable("repairEffect");
        else if (type == Heal)
            background = Graphics.assets.uiSkin.getDrawable("healEffect");
        else if (type == Bravery)
            background = Graphics.assets.uiSkin.getDrawable("braveryEffect");

        backgroundImage.setDrawable(background);
        // A centred origin makes any scaling or rotation of the image pivot around its middle.
        backgroundImage.setOrigin(Align.center);
    }

    /**
     * The label box is set to the background region's size, offset by the type's xOffset and 14 px
     * down. For example, Armor shifts the label 5 px left, while Body shifts it 1 px left. The
     * cast requires the skin drawable to be a TextureRegionDrawable.
     */
    public void setDamageText(String text) {
        TextureRegionDrawable drawable = (TextureRegionDrawable) backgroundImage.getDrawable();
        damageLabel.setText(text);
        damageLabel.setBounds(type.getxOffset(), -14, drawable.getRegion().getRegionWidth(), drawable.getRegion().getRegionHeight());
        damageLabel.layout();
    }

    public void show(Stage stage) {
        stage.addActor(this);

        backgroundImage.resetAnimation();
        // Both actors start hidden, and their action sequences reveal them.
        backgroundImage.setVisible(false);
        damageLabel.setVisible(false);

        // The background appears at once, holds for 0.6 s, then fades over 1 s, so it is gone at
        // 1.6 s.
        Action bgAction = Actions.sequence(Actions.show(), Actions.delay(0.6f), Actions.fadeOut(1));
        backgroundImage.addAction(bgAction);

        VitalsWindow targetVitals = Queries.graphics.getVitalsWindowForEntity(this.target);

        // The label fades in over 0.1 s and waits 0.5 s. It then rises 20 px over 2 s while fading
        // over 2.5 s, and finally removes this whole window, at about 3.1 s.
        Action labelAction = Actions.sequence(Actions.alpha(0),
                Actions.show(), Actions.fadeIn(0.1f),
                Actions.delay(0.5f), Actions.parallel(Actions.moveBy(0, 20, 2), Actions.fadeOut(2.5f)),
                Actions.removeActor(this));
        // The target's vitals stay invisible for 1.6 s, which is exactly when the background
        // finishes fading, and then snap back to full opacity.
        Action vitalsAction = Actions.sequence(Actions.alpha(0),
                Actions.delay(1.6f), Actions.alpha(1));

        damageLabel.addAction(labelAction);
        targetVitals.addAction(vitalsAction);

        // This action runs alongside labelAction. It adds an instant 6 px jump and another 6 px
        // with a bounce over 0.5 s, so the label ends 32 px above its start.
        Action shakeAction = Actions.sequence(Actions.moveBy(0, 6, 0), Actions.moveBy(0, 6, 0.5f, Interpolation.bounceOut));
        damageLabel.addAction(shakeAction);

        // The suffix goes onto the current text. Calling show a second time would append it again.
        if (crit)
            damageLabel.setText(damageLabel.getText()+" !");
    }
}
