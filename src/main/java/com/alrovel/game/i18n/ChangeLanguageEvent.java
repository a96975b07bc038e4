/*
 * Event whose only payload is a public Language field, set after the no-argument constructor has
 * run.
 */
package com.alrovel.game.i18n;

import com.alrovel.game.event.Event;

public class ChangeLanguageEvent extends Event<ChangeLanguageEvent> {

    public Language language;

    public ChangeLanguageEvent() {
        super(ChangeLanguageEvent.class);
    }
}
