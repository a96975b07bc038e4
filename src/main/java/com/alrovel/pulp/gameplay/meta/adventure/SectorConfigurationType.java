/*
 * Lists ten sector configuration kinds; values keeps one shared array of them.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

public enum SectorConfigurationType {
  Start,
  StartTwo,
  End,
  EndTwo,
  Important,
  Special,
  Battle,
  StoryClue,
  Transition,
  Default;

  // Cached copy of values()
  public static final SectorConfigurationType[] values = values();
}
