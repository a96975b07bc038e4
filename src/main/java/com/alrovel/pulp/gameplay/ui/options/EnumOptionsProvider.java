/*
 * A generic dropdown source for any enum. It lists the localized name of each constant (key =
 * prefix + constant name), leaving out constants in an optional ignore list, and passes the chosen
 * constant to a consumer. The selection is stored as display text and mapped back by localizing
 * each constant's name again.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.i18n.I18NGroup;

class EnumOptionsProvider<E extends Enum<E>> extends OptionsListProvider
{
    private final E[] enumValues; 
    private final Consumer<E> consumer;
    private final String locaPrefix;
    private final Array<OptionsListItem> values;
    private String selectedValue;

    EnumOptionsProvider (OptionsData sharedData, Class<E> enumType, E selected, 
        Consumer<E> consumer, String locaPrefix, E[] ignored)
    {
        super(sharedData);

        values = new Array<>();
        enumValues = enumType.getEnumConstants();
        this.consumer = consumer;
        this.locaPrefix = locaPrefix;

        for (var e : enumValues)
        {
            // ignored may be null, which skips nothing. Identity comparison suffices for enum
            // constants.
            if (!isIgnored(e, ignored))
            {
                var text = I18NGroup.GameUI.localize(locaPrefix + e.name());
                values.add(new OptionsListItem(text));
                if (e == selected)
                    selectedValue = text;
            }
        }
    }

    private boolean isIgnored (E e, E[] list)
    {
        if (list != null)
        {
            for (var ignored : list)
            {
                if (e == ignored)
                    return true;
            }
        }
        return false;
    }

    /**
     * The search covers all constants, ignored ones included, and returns the first whose
     * localized text matches; with no match it returns the first constant.
     */
    private E getSelectedValue ()
    {
        for (var e : enumValues)
        {
            var text = I18NGroup.GameUI.localize(locaPrefix + e.name());
            if (selectedValue.equals(text))
                return e;
        }
        return enumValues[0];
    }

    @Override
    Array<OptionsListItem> getItems()
    {
        return values;
    }

    @Override
    OptionsListItem getSelectedItem ()
    {
        for (var value : values)
        {
            // selectedValue is null when the initial selection was ignored or not among the
            // constants, so the first listed value is shown.
            if (selectedValue != null && selectedValue.equals(value.getText()))
                return value;
        }
        return values.first();
    }

    @Override
    void clicked (OptionsListItem item)
    {
        selectedValue = item.getText();
        // The consumer runs before the selection callback, so whatever that callback reads already
        // holds the new value.
        consumer.accept(getSelectedValue());
        selectionChanged();
    }
}
