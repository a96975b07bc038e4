/*
 * Represents tooltip text as a pair of localization keys, which OptionsMenuTooltip.refresh
 * localizes. The Type enum lists fixed key pairs for particular options. Each constant wraps its
 * pair in a DATA instance that returns exactly the keys given to its constructor.
 */
package com.alrovel.pulp.gameplay.ui.options;

interface OptionsMenuTooltipData {
  String title();
  String content();

  enum Type {
    Language(
        "Tooltip_Language_Title",
        "Tooltip_Language_Content"
    ),
    VSync(
        "Tooltip_VSync_Title",
        "Tooltip_VSync_Content"
    ),
    SmoothScrolling(
        "Tooltip_SmoothScroll_Title",
        "Tooltip_SmoothScroll_Content"
    ),
    AudioReverb(
        "Tooltip_AudioReverb",
        "Tooltip_AudioReverb_Content"
    ),
    ConfirmMove(
        "GameOptions_Global_DoubleConfirmActions",
        "GameOptions_Global_DoubleConfirmActionsTooltip"
    ),
    DogFriendly(
        "GameOptions_Global_DogFriendly",
        "GameOptions_Global_DogFriendlyTooltip"
    ),
    ;

    /**
     * Built once for each constant in the constructor, so callers pass Type.X.DATA wherever
     * tooltip data is needed.
     */
    final OptionsMenuTooltipData DATA;

    Type(String title, String content) {
      this.DATA =
          new OptionsMenuTooltipData() {
            @Override
            public String title() {
              return title;
            }

            @Override
            public String content() {
              return content;
            }
          };
    }
  }
}
