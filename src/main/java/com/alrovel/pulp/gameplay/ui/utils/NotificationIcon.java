/*
 * Shows a notification marker on a button. The marker has a static icon that fades in, and it can
 * add a solid copy that pulses three times, a glow around the button's border, and a darkening
 * overlay with a tooltip. The constructor builds these actors and attaches this group and the glow
 * to the button. playNotificationAnimation starts the effects. Any click on the button removes the
 * overlay and hides the icons. The overlay joins the stage only when playNotificationAnimation
 * asks for it, and it leaves again after a fade.
 */
package com.alrovel.pulp.gameplay.ui.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.AnimatedImage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.graphics.Graphics;

public class NotificationIcon extends NoTransformGroup {

    private Image notificationIcon;
    /**
     * Null unless withAnimation was set. It is added before the static icon, so it draws beneath
     * it.
     */
    private Image notificationAnimIcon;
    /**
     * Null unless withOverlay was set. It is not on any stage until playNotificationAnimation
     * inserts it.
     */
    private Image overlay;

    private Button attachTo;
    private Table tooltip;

    /**
     * Null unless withAnimation was set. It is a child of the button, not of this group.
     */
    private AnimatedImage borderGlow;


    public NotificationIcon(Button attachTo, boolean withAnimation, boolean withOverlay) {
        this.attachTo = attachTo;
        if ( withAnimation ) {
            notificationAnimIcon = new Image(Graphics.assets.uiSkin.getDrawable("generic_icon_notification_solid"));
            notificationAnimIcon.setVisible(false);
            // The origin is centred, so the 3x pulse grows around the icon's middle.
            notificationAnimIcon.setOrigin(Align.center);
            addActor(notificationAnimIcon);
        }

        notificationIcon = new Image(Graphics.assets.uiSkin.getDrawable("generic_icon_notification"));
        notificationIcon.setVisible(false);
        addActor(notificationIcon);

        // Puts the group 3 units left of and below the button's origin, because the button becomes
        // its parent.
        setPosition(-3, -3);

        if ( withAnimation ) {
            borderGlow = new AnimatedImage(Graphics.assets.uiSkin.get("genericButtonGlow", AnimatedDrawable.class));
            borderGlow.setSize(23, 23);
            borderGlow.setPosition(1, 0);
            borderGlow.setVisible(false);
            // The glow is sized 23x23 and offset by one unit so it sits over the button's border.
            attachTo.addActor(borderGlow);
        }

        attachTo.addActor(this);

        // The overlay is cleared before the icons. hide also calls hideOverlay, but the overlay is
        // already fading by then.
        attachTo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hideOverlay();
                hide();
            }
        });

        if ( withOverlay ) {
            // A black image that fills its parent, which becomes the stage root once
            // playNotificationAnimation adds it.
            overlay = new Image(Graphics.assets.uiSkin.getDrawable("white"));
            overlay.setColor(Color.BLACK);
            overlay.setFillParent(true);
            // The overlay is touchable so it catches clicks meant for the rest of the screen.
            // Clicking it only fades it out and leaves the icons as they are.
            overlay.setTouchable(Touchable.enabled);
            overlay.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    hideOverlay();
                }
            });
        }
    }


    /**
     * With showOverlay and an existing overlay, this fades the overlay in to 0.8 alpha over 0.3 s
     * and builds a tooltip on the button. Otherwise it removes any overlay still on the stage. In
     * both cases it then starts the icon and glow effects.
     */
    public void playNotificationAnimation(boolean showOverlay) {
        if ( showOverlay && overlay != null ) {
            // The button must already be on a stage, because its stage's root is used directly.
            // The overlay is placed just before the button's parent, so it draws beneath that
            // parent.
            attachTo.getStage().getRoot().addActorBefore(attachTo.getParent(), overlay);
            // This drops any pending fade-out from hideOverlay, which would otherwise remove the
            // overlay again, and starts from hidden and transparent.
            overlay.clearActions();
            overlay.setVisible(false);
            overlay.getColor().a = 0;
            overlay.addAction(Actions.sequence(
                    Actions.visible(false),
                    Actions.alpha(0.0f),
                    Actions.visible(true),
                    Actions.alpha(0.8f, 0.3f)
            ));

            // A new tooltip is built on each call, and TooltipsHelper fills its content.
            tooltip = new Table();
            tooltip.pad(4);
            tooltip.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));

            Image topArrow = new Image(Graphics.assets.uiSkin.getDrawable("generic_context_window_arrow"));
            TooltipsHelper.fillWithTutorialTooltip(tooltip);

            // pack must run first so the width and height are known. For a 200x60 tooltip the
            // position is (-175, -67), so its right edge is 25 units right of the button's origin
            // and its top edge is 7 units below it.
            tooltip.pack();
            tooltip.setPosition(-tooltip.getWidth()+25, -(tooltip.getHeight()+7));
            tooltip.addActor(topArrow);
            // This puts the arrow at the tooltip's top right. For 200x60 that is (183, 58).
            topArrow.setPosition(tooltip.getWidth()-17, tooltip.getHeight()-2);

            // The tooltip takes no input, so clicks pass through it.
            tooltip.setTouchable(Touchable.disabled);
            attachTo.addActor(tooltip);
        }
        else {
            if ( overlay != null && overlay.getStage() != null ) {
                overlay.remove();
            }
        }

        // The fade-in is only added when the icon is hidden, so a repeat call doesn't make a
        // visible icon flicker.
        if ( !notificationIcon.isVisible() ) {
            notificationIcon.addAction(Actions.sequence(
                    Actions.visible(false),
                    Actions.alpha(0.0f),
                    Actions.visible(true),
                    Actions.fadeIn(0.2f, Interpolation.fade)
            ));
        }

        if ( notificationAnimIcon != null ) {
            // Each of the three pulses fades to 0 over 0.7 s while growing to 3x over 0.5 s, then
            // snaps back to full size and alpha and waits 0.2 s. One cycle takes 0.9 s, and the
            // icon ends visible at alpha 1.
            notificationAnimIcon.addAction(Actions.sequence(
                    Actions.visible(false),
                    Actions.alpha(1.0f),
                    Actions.scaleTo(1, 1),
                    Actions.visible(true),
                    Actions.repeat(3,
                        Actions.sequence(
                            Actions.parallel(
                                    Actions.fadeOut(0.7f, Interpolation.slowFast),
                                    Actions.scaleTo(3, 3, 0.5f, Interpolation.slowFast)
                            ),
                            Actions.scaleTo(1, 1),
                            Actions.fadeIn(0.0f),
                            Actions.delay(0.2f)
                        )
                    )
            ));
        }


        if ( borderGlow != null ) {
            borderGlow.setVisible(true);
            // This restarts the glow animation three times, 0.9 s apart, to match the pulse cycle.
            // It hides the glow after 2.7 s.
            borderGlow.addAction(Actions.sequence(
                    Actions.repeat(3,
                            Actions.sequence(
                                    Actions.run(()->borderGlow.resetAnimation()),
                                    Actions.delay(0.9f)
                            )
                    ),
                    Actions.visible(false)
            ));
        }
    }



    /**
     * Does nothing when the instance was built without an overlay.
     */
    private void hideOverlay() {
        if ( overlay == null ) return;
        // Runs only while the overlay is visible on a stage. The overlay fades for 0.3 s before
        // leaving the stage, while the tooltip is removed at once.
        if ( overlay.isVisible() && overlay.getStage() != null ) {
            overlay.addAction(Actions.sequence(
                    Actions.alpha(0.0f, 0.3f),
                    Actions.visible(false),
                    Actions.removeActor()
            ));

            if ( tooltip != null ) {
                tooltip.remove();
            }
        }
    }

    /**
     * Hides the icons at once. The border glow is not changed here; it hides itself when its own
     * sequence ends.
     */
    public void hide() {
        notificationIcon.setVisible(false);
        if ( notificationAnimIcon != null ) {
            notificationAnimIcon.setVisible(false);
        }

        hideOverlay();
    }

}
