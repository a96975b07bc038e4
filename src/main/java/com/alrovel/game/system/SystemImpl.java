/*
 * Wires the desktop implementations into the static hooks of GameStatics, StringFormat and
 * Threads; init must run before those are used.
 */
package com.alrovel.game.system;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.random.XoRoShiRo128Plus;
import com.alrovel.game.adapter.GameStatics;

import java.util.UUID;

public class SystemImpl {
    public static void init() {
        GameStatics.files = new Lwjgl3Files();
        StringFormat.impl = new StringFormatImpl();
        Threads.impl = new ThreadsImpl();
        // The random UUID's 128 bits seed both generator state words.
        final UUID uuid = UUID.randomUUID();
        GameStatics.volatileRandom = new RandomNumbers(new XoRoShiRo128Plus(
                uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()));
    }
}
