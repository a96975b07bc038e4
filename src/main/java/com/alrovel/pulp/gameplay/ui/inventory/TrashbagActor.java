/*
 * Shows a trash bag as an icon whose picture steps through three fill levels set by the bag's
 * total value, with that total printed in a label at its corner. Hovering the icon opens a
 * TrashbagViewActor popup above it, and leaving closes it. In Merchant mode a right click also
 * runs the callback given to setOnRightClickListener, and the cursor switches to a sell arrow
 * while over the bag. Change listeners on the Trashbag call refresh, which recomputes the fill
 * level, swaps both drawables and retargets the value animator; act must run each frame for that
 * animator to advance.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.gameplay.objects.inventory.Trashbag;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.exploration.ResourceLabelWrapper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.resources.Cursors;
import com.alrovel.pulp.i18n.I18NGroup;

public class TrashbagActor extends NoTransformGroup {


    /**
     * Each level pairs a skin drawable name, also used with a "_border" suffix, with the minimum
     * total value at which the level applies.
     */
    public enum TrashbagFill {
        Empty("trashIcon1", 0),
        Medium("trashIcon2", 200),
        High("trashIcon3", 500);

        int number;
        String drawable;

        TrashbagFill(String drawable, int number) {
            this.number = number;
            this.drawable = drawable;
        }

    }

    public enum TrashbagMode {
        Merchant,
        Default

    }

    private TrashbagFill fill = TrashbagFill.Empty;
    private TrashbagMode trashbagMode = TrashbagMode.Default;

    private Image bagImage;
    private Image bagBorder;
    private ResourceLabelWrapper valueAnimator;
    private Label valueLabel;
    private Trashbag trashbag;

    private TrashbagViewActor viewActor;
    private Consumer<TrashbagActor> onRightClickListener;

    public TrashbagActor(Trashbag bag, TrashbagMode trashbagMode) {
        this.trashbag = bag;
        this.trashbagMode = trashbagMode;
        setupUI();

        bag.addChangeListener(t -> refresh());
    }

    private void setupUI() {
        Skin uiSkin = Graphics.assets.uiSkin;
        bagImage = new Image(uiSkin.getDrawable(fill.drawable), Scaling.none);
        bagImage.addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // show the contents popup centered above the bag
                Vector2 tmp = new Vector2(0, 0);
                bagImage.localToStageCoordinates(tmp);
                // show centers the popup on the x it is given, so the popup's center lands 3 px
                // right of the bag's middle. Its bottom edge sits 5 px below the bag's top,
                // overlapping it slightly.
                viewActor.show(getStage(), (int)(tmp.x+3+bagImage.getWidth()/2f), (int)(tmp.y + bagImage.getHeight()-5));
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                viewActor.hide();
            }
        });

        // Only merchant bags get the right-button listener; in Default mode a right click does
        // nothing here.
        if(trashbagMode == TrashbagMode.Merchant){
            bagImage.addListener(new ClickListener(Input.Buttons.RIGHT) {
                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    Cursors.set(Cursors.ARROW_SELL);
                }

                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                    Cursors.set(Cursors.ARROW);
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A right click does nothing until a listener has been set.
                    if (onRightClickListener != null)
                        onRightClickListener.accept(TrashbagActor.this);
                }
            });
        }

        viewActor = new TrashbagViewActor(trashbag);
        viewActor.setPosition(17, 30);

        // The border is not touchable, so hover and clicks reach bagImage; it is added before
        // bagImage below and so draws beneath it.
        bagBorder = new Image(uiSkin.getDrawable(fill.drawable + "_border"), Scaling.none);
        bagBorder.setTouchable(Touchable.disabled);


        // The group takes the preferred size of the initial Empty drawable and is not resized when
        // the fill level changes.
        setSize(bagImage.getPrefWidth(), bagImage.getPrefHeight());
        // Global value slot 0 is set just before the "Trashbag_Value" text is localized below, the
        // same step refresh repeats with each new total.
        GameUITextProcessor.setGlobalValue(0, trashbag.getTotalValue());
        valueLabel = new Label(I18NGroup.GameUI.localize("Trashbag_Value"), uiSkin.get("itemNumberingStyle", Label.LabelStyle.class));
        valueLabel.setWidth(30);
        valueLabel.setAlignment(Align.right);
        valueLabel.setPosition(2,-2);
        valueLabel.setTouchable(Touchable.disabled);
        valueAnimator = new ResourceLabelWrapper(valueLabel, "Trashbag_Value", 0);
        valueAnimator.setFancyAnimation(false);

        addActor(bagBorder);
        addActor(bagImage);
        addActor(valueLabel);

        // The fields start at Empty, so this brings the drawables and the label in line with the
        // bag's current contents.
        refresh();
    }

    private void refresh() {
        int totalValue = trashbag.getTotalValue();

        // The highest threshold is checked first. For example, a total of 350 fails 500, passes
        // 200 and gives Medium, while any total below 200, negatives included, gives Empty.
        if(totalValue >= TrashbagFill.High.number)
            fill = TrashbagFill.High;
        else if(totalValue >= TrashbagFill.Medium.number)
            fill = TrashbagFill.Medium;
        else
            fill = TrashbagFill.Empty;

        bagImage.setDrawable(Graphics.assets.uiSkin.getDrawable(fill.drawable));
        bagBorder.setDrawable(Graphics.assets.uiSkin.getDrawable(fill.drawable + "_border"));
        GameUITextProcessor.setGlobalValue(0, totalValue);
        valueAnimator.setTargetAmount(totalValue, false);
    }

    public void setOnRightClickListener(Consumer<TrashbagActor> listener) {
        this.onRightClickListener = listener;
    }

    public Trashbag getTrashbag() {
        return trashbag;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The animator is not added as a child here, so it only advances through this call.
        valueAnimator.act(delta);
    }

    /**
     * Points both this actor and its popup at the new bag, registers refresh on it, and refreshes
     * at once so the icon and label show the new total.
     */
    public void setTrashbag(Trashbag trashbag) {
        this.trashbag = trashbag;
        viewActor.setTrashbag(trashbag);
        trashbag.addChangeListener(t -> refresh());
        refresh();
    }
}
