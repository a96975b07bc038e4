/*
 * Shuts the application down on its first update: the editor proxy, graphics, controls and game
 * subsystems are shut down in that order before libGDX is asked to exit.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.alrovel.game.screens.GameScreenImpl;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;

public class GameExitScreen
    extends GameScreenImpl
{
    
    @Override
    public void update() {
        super.update();
        
        EditorProxy.editor.shutdown();
        Graphics.shutdown();
        Controls.shutdown();
        PulpHero.shutdown();
        Gdx.app.exit();
    }
    
}
