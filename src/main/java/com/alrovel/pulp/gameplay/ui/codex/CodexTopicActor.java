/*
 * Builds one row of the codex topic list. A null entry gives an empty row that holds only the grid
 * line. Otherwise the row shows the localized topic name. A locked topic shows "???" instead, with
 * a lock icon and a tooltip. Clicking an unlocked row reports it to the owner, and if the topic is
 * unread, hides its notification and marks it read in the current save slot. The owner shows or
 * hides the highlight and arrow through setSelected.
 */
package com.alrovel.pulp.gameplay.ui.codex;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexData;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.utils.NotificationIcon;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

class CodexTopicActor extends NoTransformGroup {

    final int index;
    final CodexData.Entry entry;

    private Image highlight;
    private Image arrow;
    private NotificationIcon notification;

    private final Consumer<CodexTopicActor> onSelected;

    CodexTopicActor(int index, int page, CodexData.Entry entry, Consumer<CodexTopicActor> onSelected) {
        this.index = index;
        this.entry = entry;
        this.onSelected = onSelected;

        Skin skin = Graphics.assets.uiSkin;
        // With a null entry, highlight, arrow and notification stay null; setSelected checks entry
        // before it touches them.
        if (entry != null) {
            boolean locked = this.isLocked();
            // Locked topics never count as unread, so no notification icon is made for them.
            boolean unread = !locked && this.isUnread();

            highlight = new Image(skin.getDrawable("codex-topic-selected-highlight"));
            highlight.setSize(107, 19);
            highlight.setPosition(1, 2);
            highlight.setVisible(false);
            addActor(highlight);

            if (locked) {
                Image lockImage = new Image(skin.getDrawable("codex-topic-locked-icon"));
                lockImage.setPosition(99, 11);
                addActor(lockImage);
            }

            TextButton button = new TopicButton(locked ? "???" : entry.id, entry.indent, skin);
            button.setSize(107, 19);

            // Lays the label out at the button width with ellipsis on, then reads the laid-out
            // glyphs. If they contain "...", the name was cut, so the full uppercase name goes
            // into a tooltip.
            button.getLabel().setEllipsis(true);
            button.getLabel().setWrap(true);
            button.getLabel().setWidth(107);
            button.getLabel().layout();
            String labelString = button.getLabel().getGlyphLayout().toString();

            if (locked) {
                TooltipsHelper.addGenericTooltip(button, I18NGroup.GameUI.localize("CodexTopic_LockedInfo"));
            } else if (labelString.contains("...")) {
                TooltipsHelper.addGenericTooltip(button, I18NGroup.Codex.localize(entry.id).toUpperCase());
            }

            if (!locked) {
                button.addListener(new SfxClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        select();
                    }
                });
            }

            addActor(button);

            arrow = new Image(skin.getDrawable("codex-topic-selected-arrow"));
            arrow.setPosition(-7, 4);
            arrow.setVisible(false);
            addActor(arrow);

            // notification is set only here, and only when the topic was unread at construction.
            if (unread) {
                notification = new NotificationIcon(button, false, false);
                notification.setPosition(105, 6);
                notification.playNotificationAnimation(false);
            }
        }

        Image image = new Image(skin.getDrawable("codex-topic-grid-line"));
        addActor(image);
    }

    /**
     * The callback runs before the read check, so the owner learns of the selection even when the
     * topic was already read.
     */
    private void select() {
        if (isLocked())
            return;

        onSelected.accept(this);
        if (isUnread()) {
            this.notification.hide();
            PulpHero.currentSaveSlot.markCodexTopicAsRead(entry.type);
        }
    }

    void setSelected(boolean selected) {
        if (entry == null)
            return;

        highlight.setVisible(selected);
        arrow.setVisible(selected);
    }

    private boolean isUnread() {
        return entry != null && entry.type != CodexType.Unknown &&
                PulpHero.currentSaveSlot.isCodexTopicUnread(this.entry.type);
    }

    private boolean isLocked() {
        // Dereferences entry without a null check. The constructor calls it only inside its entry
        // check, and select is reached only through the listener added there.
        return entry.type.isUnlockable() && !PulpHero.currentSaveSlot.isCodexTopicNotificationEnabled(this.entry.type);
    }

    private static class TopicButton extends TextButton {

        /**
         * Shared by every button. getText clears it first and copies the result out with toString,
         * so each call starts from an empty buffer.
         */
        private static com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();

        TopicButton(String locaId, int indent, Skin skin) {
            super(getText(locaId, indent), getStyle(skin, indent));
            getLabel().setAlignment(Align.left);
            if (indent == 1)
                padLeft(5);
        }

        private static String getText(String locaId, int indent) {
            builder.setLength(0);
            // Prefixes indent + 1 spaces: indent 0 gives one space and indent 1 gives two. Indent
            // 1 also gets 5 px of left padding from the constructor.
            for (int i = 0; i <= indent; i++)
                builder.append(' ');
            builder.append(I18NGroup.Codex.localize(locaId).toUpperCase());
            return builder.toString();
        }

        private static TextButtonStyle getStyle(Skin skin, int indent) {
            // The style name carries the indent; for example, indent 1 picks "codexTopicSlot1".
            return skin.get("codexTopicSlot" + indent, TextButtonStyle.class);
        }

    }

}
