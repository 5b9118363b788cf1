// Stand-in for Cloth Config's entry builders: default value, save consumer and tooltip.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class FieldBuilder<T> {
    private final class_2561 name;
    private final T value;
    private final Function<Object, T> widget;
    private T defaultValue;
    private Consumer<T> saveConsumer;

    public FieldBuilder(class_2561 name, T value, Function<Object, T> widget) {
        this.name = name;
        this.value = value;
        this.widget = widget;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    /** Tooltips are shown on hover only, which the stand-in does not draw. */
    public FieldBuilder<T> setTooltip(class_2561... tooltip) {
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(name, value, defaultValue, widget, saveConsumer);
    }
}
