// Stand-in for Cloth Config's entry: a named value a player changes through its widget, resets to
// its default, and hands to its save consumer on Save.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/**
 * This class is concrete here. In Cloth Config it is abstract, with one subclass per widget.
 */
public class AbstractConfigListEntry<T> {
    private final class_2561 name;
    private final T defaultValue;
    private final Function<Object, T> widget;
    private final Consumer<T> saveConsumer;
    private T value;

    public AbstractConfigListEntry(class_2561 name, T value, T defaultValue,
                                   Function<Object, T> widget, Consumer<T> saveConsumer) {
        this.name = name;
        this.value = value;
        this.defaultValue = defaultValue;
        this.widget = widget;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 getFieldName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    /** What a player enters through the widget; the widget decides what it becomes. */
    public void setValue(Object typed) {
        value = widget.apply(typed);
    }

    public void resetToDefault() {
        value = defaultValue;
    }

    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}
