/*
 * Starts a new game from the main menu with two chosen characters and checks that they become the
 * profile's exploration party. The profile is made while the last shipped character is left out of
 * the list, so that character has no roster entry. jackson's roster entry gets experience 42, to
 * show the roster's progress carries into the party. Renderer, render targets and input are filled
 * without a window.
 */
package com.alrovel.pulp.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.screens.GameScreenAdapter;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameData;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.gameplay.Headless;
import com.alrovel.pulp.gameplay.data.EntityList;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsSceneRenderer;
import com.alrovel.pulp.graphics.resources.RenderTargets;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static com.alrovel.pulp.gameplay.Headless.answerDefaults;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MainMenuScreenTest {

    @Test
    void theChosenTeamBecomesTheExplorationPartyOfTheNewGame(@TempDir File dir) throws Exception {
        GameData.load();
        // a character that came into the game after the profile was made has no roster entry
        Array<EntityData> characters = PulpHero.entities.getEntitiesOfList(EntityList.EntityListType.PlayerCharacters).entities;
        // The last character is removed only while createNew runs, then added back, so it exists
        // in the game data but not in the roster.
        EntityData newcomer = characters.pop();
        GameSaveSlot slot = GameSaveSlot.createNew(GameSaveSlotIndex.NONE, "Tester", "adventureTutorial");
        characters.add(newcomer);
        ExplorationMemberSerializeData jackson = slot.getCopyOfGlobalRosterCharacter("jackson");
        jackson.experience = 42;
        // The edited copy is stored back, so the roster itself holds experience 42.
        slot.storeGlobalRosterCharacter(jackson);
        PulpHero.currentSaveSlot = slot;
        // the screen's renderer, render targets and input need a window; the menu choice touches none
        Graphics.renderer = Headless.allocate(GraphicsSceneRenderer.class);
        // Render targets are only built when no earlier test made them. They come from a file with
        // an empty list in the temp folder.
        if (Graphics.renderTargets == null) {
            FileHandle none = new FileHandle(new File(dir, "renderTargets.json"));
            none.writeString("{ \"renderTargets\": [] }", false);
            Graphics.renderTargets = new RenderTargets(none, 0, 0);
        }
        Gdx.input = answerDefaults(Input.class);
        MainMenuScreen screen = new MainMenuScreen(LevelScreenTarget.LoadMainMenu);
        new GameScreenAdapter(screen);

        // The id order here is the party order asserted below.
        screen.onStartNewGame(Array.with("jackson", newcomer.entityId), "adventureTutorial");

        Array<ExplorationMemberSerializeData> party = new Array<>();
        slot.getCopyOfExplorationParty(party);
        assertEquals(2, party.size);
        assertEquals("jackson", party.get(0).entityId);
        assertEquals(42, party.get(0).experience, "the roster's progress comes along");
        assertEquals(newcomer.entityId, party.get(1).entityId);
        assertEquals("adventureTutorial", slot.getExplorationAdventureId());
    }

}
