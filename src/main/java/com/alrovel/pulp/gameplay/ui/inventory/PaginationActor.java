/*
 * Builds a fixed 78 by 34 pagination bar with a background, a left button, a centred label and a
 * right button at hand-set pixel positions. Each button click runs the inherited listener
 * handling, then the callback given to the constructor for that side. Callers change the label
 * through setPaginationText.
 */
package com.alrovel.pulp.gameplay.ui.inventory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ActorTools;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;

public class PaginationActor extends Table
{
    private Label paginationLabel;
    private Button leftPagination;
    private Button rightPagination;

    private Runnable onRightClick;
    private Runnable onLeftClick;
    private String locaId;

    public PaginationActor(String paginationLocaId, Runnable onLeftRun, Runnable onRightRun)
    {
        onLeftClick = onLeftRun;
        onRightClick = onRightRun;
        locaId = paginationLocaId;

        // The fields must be set first, because setupUI reads locaId to build the label.
        setupUI();
    }

    private void setupUI()
    {
        Skin skin = Graphics.assets.uiSkin;
        setBackground( skin.getDrawable("pagination-journal-background") );
        setSize( 78, 34 );

        leftPagination = ActorTools.createButton(skin, "paginationLeftButton" );
        leftPagination.addListener( new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // A null callback leaves the click with only the inherited listener handling.
                if(onLeftClick != null) onLeftClick.run();
            }
        });
        leftPagination.setPosition( 4, 6 );


        paginationLabel = new GameUIStyles.GameUILabel(locaId, skin.get("codexPaginationStyle", Label.LabelStyle.class));
        paginationLabel.setPosition(20, 8);
        paginationLabel.setWidth(40);
        paginationLabel.setAlignment(Align.center);
        // Touches over the label are not taken by it, so they can still reach the buttons.
        paginationLabel.setTouchable(Touchable.disabled);

        rightPagination = ActorTools.createButton(skin, "paginationRightButton" );
        rightPagination.addListener( new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if(onRightClick != null) onRightClick.run();
            }
        });
        rightPagination.setPosition( 55, 6 );

        // addActor bypasses Table cell layout, so the positions set above stay as given; add order
        // sets draw order, with the right button drawn last.
        addActor(leftPagination);
        addActor(paginationLabel);
        addActor(rightPagination);
    }

    public void setPaginationText(String text)
    {
        // Replaces the label's current text.
        paginationLabel.setText(text);
    }
}
