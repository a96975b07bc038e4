/*
 * Shows a hover tooltip for an exploration map node. setNode stores the node and calls refresh,
 * which builds the title and body text from the node's visit state, its map icon type and its
 * revisit flag. refresh then packs the table and re-anchors two free-floating symbols to the new
 * size. show adds the window to a stage, places it beside the node within the camera view and
 * fades it in, while hide fades it out and removes it. A non-null node must be set before show,
 * since positioning reads the node's position and the packed preferred size.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.ExplorationUIRenderer;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

/**
 * Table window for displaying event/event tree location information on hover
 *
 */
public class ExplorationTooltipWindow extends Table {

    /**
     * Both symbols are added with addActor rather than as cells, so the table layout ignores them
     * and refresh positions them by hand against the packed size.
     */
    private Image statusSymbol;
    private Image indicatorSymbol;
    private Label eventNameLabel;
    private Label tooltipLabel;

    private ExplorationNode node;

    public ExplorationTooltipWindow() {
        setupUI();
        align(Align.center);
    }

    private void setupUI() {
        Skin skin = Graphics.assets.uiSkin;

        pad(4);

        indicatorSymbol = new Image(skin.getDrawable("info_corner_icon"));
        statusSymbol = new Image(skin.getDrawable("event_check_mark"));
        statusSymbol.setVisible(false);

        // These placeholder texts are replaced on the first refresh that has a node.
        eventNameLabel = new VisLabel("Unvisited Location", skin.get("pathwayLarge", Label.LabelStyle.class));
        eventNameLabel.setWrap(true);
        eventNameLabel.setWidth(150f);

        tooltipLabel = new Label("Just a little test text for a little test window.", skin.get("pathwaySmall", Label.LabelStyle.class));
        tooltipLabel.setWrap(true);

        setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));

        // Provisional positions; refresh overwrites both once the real size is known.
        indicatorSymbol.setPosition(-3, 11);
        statusSymbol.setAlign(Align.right);
        statusSymbol.setPosition(132, 9);

        addActor(indicatorSymbol);
        addActor(statusSymbol);

        add(eventNameLabel).width(150f).left().pad(3).expandX().fillX().row();
        add(new Image(Graphics.assets.uiSkin.getDrawable("dividing_double_bar"))).fillX().expandX().height(3).padTop(2).padBottom(3).row();
        add(tooltipLabel).left().pad(3).expandX().fillX();

    }

    /**
     * Without a node the labels keep whatever text they had before.
     */
    public void refresh() {
        if (node == null)
            return;

        String titleText = node.getEventTitle();
        String tooltipText = "";

        // The comparison is by reference. The current node takes precedence over the visited flag,
        // and both cases show the check mark.
        if (Queries.exploration.getCurrentExplorationNode() == node) {
            tooltipText += I18NGroup.GameUI.localize("EventTooltip_CurrentLocation");
            statusSymbol.setVisible(true);
        }
        else if (node.isVisited()) {
            tooltipText += I18NGroup.GameUI.localize("EventTooltip_VisitedLocation");
            statusSymbol.setVisible(true);
        }
        else {
            tooltipText += I18NGroup.GameUI.localize("EventTooltip_UnvisitedLocation");
            // An unvisited node's real title is hidden behind a generic localized title.
            titleText = I18NGroup.GameUI.localize("EventTooltip_UnvisitedLocationTitle");
            statusSymbol.setVisible(false);

        }

        // Each recognized icon type appends its own paragraph after a blank line; any other type
        // adds nothing.
        ExplorationUIRenderer.NodeTypeIconType iconType = PulpHero.context.explorationScene.explorationUI.getNodeTypeIcon(node);

        if (iconType == ExplorationUIRenderer.NodeTypeIconType.RestingPlace) {
            tooltipText += "\n\n";
            tooltipText += I18NGroup.GameUI.localize("EventTooltip_RestingPlaceLocation");
        }
        else if (iconType == ExplorationUIRenderer.NodeTypeIconType.Trader) {
            tooltipText += "\n\n";
            tooltipText += I18NGroup.GameUI.localize("EventTooltip_TraderLocation");
        }
        else if (iconType == ExplorationUIRenderer.NodeTypeIconType.Recruiter) {
            tooltipText += "\n\n";
            tooltipText += I18NGroup.GameUI.localize("EventTooltip_RecruiterLocation");
        }
        else if (iconType == ExplorationUIRenderer.NodeTypeIconType.PointOfInterest) {
            tooltipText += "\n\n";
            tooltipText += I18NGroup.GameUI.localize("EventTooltip_POILocation");
        }
        else if (iconType == ExplorationUIRenderer.NodeTypeIconType.EndPoint) {
            tooltipText += "\n\n";
            tooltipText += I18NGroup.GameUI.localize("EventTooltip_EndPointLocation");
        }

        if (node.canBeRevisited()) {
            tooltipText += "\n\n";
            tooltipText += I18NGroup.GameUI.localize("EventTooltip_CanBeRevisited");
        }

        eventNameLabel.setText(titleText);
        tooltipLabel.setText(tooltipText);

        // Layout and pack come first so that getPrefWidth and getPrefHeight below reflect the new
        // text. With the new size, the check mark sits 8 px left of the right edge and 6 px below
        // the bottom.
        layout();
        pack();

        statusSymbol.setPosition((getPrefWidth() - 8), -6);
        indicatorSymbol.setPosition(-3, getPrefHeight() - 4);
    }

    public void setNode(ExplorationNode node) {
        this.node = node;
        refresh();
    }

    public void show(Stage stage) {
        // Clearing actions cancels a pending hide sequence, whose final step would otherwise
        // remove the window right after it is shown again.
        clearActions();
        setVisible(false);
        stage.addActor(this);
        setPreferredPosition(stage);
        // Alpha is forced to 0 before the show step so the window does not appear at full opacity
        // before the 0.1 s fade.
        addAction(Actions.sequence(Actions.alpha(0f),
                Actions.show(),
                Actions.fadeIn(0.1f)));
    }

    public void hide() {
        clearActions();
        // Removal runs only after the fade and hide finish, so a show call during the fade can
        // still reclaim the window.
        addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.hide(), Actions.run(() -> { remove(); })));
    }

    // Helper functions
    private void setPreferredPosition(Stage stage) {
        // Places the window 25 px right of the node and vertically centred on it. For example,
        // node (300, 200) with height 80 gives (325, 160). The node position is compared directly
        // with the stage camera's visible rectangle.
        IntVector2 position = node.getPosition();

        int distanceToNode = 25;

        int w = (int) (getPrefWidth());
        int h = (int) (getPrefHeight());
        int x = position.x + distanceToNode;
        int y = position.y - h/2 ;

        Camera camera = stage.getCamera();
        int cx = (int) camera.position.x;
        int cy = (int) camera.position.y;
        int halfCW = (int) (camera.viewportWidth / 2f);
        int halfCH = (int) (camera.viewportHeight / 2f);
        // Flip to the left side of the node when the right edge would pass the camera's right
        // edge.
        if (x + w > cx + halfCW )
            x = position.x - w - distanceToNode;

        // Keep 20 px below the top edge. With cy 360, halfCH 360, h 100 and y 650, the check 770 >
        // 720 holds, so y becomes 600.
        if (y + h + 20 > cy + halfCH) {
            y = cy + halfCH - h - 20;
        }

        // Keep 40 px above the bottom edge. This check runs last, so its margin wins when the
        // window is too tall for both.
        if (y - 40 < cy - halfCH) {
            y = cy - halfCH + 40;
        }

        setPosition(x, y);
    }
}
