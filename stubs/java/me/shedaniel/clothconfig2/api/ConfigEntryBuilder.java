// Stand-in for Cloth Config's entry builder. Each widget decides what a player can set: a toggle a
// boolean, an enum selector one of its constants, an int field any int, a slider an int kept
// within its min and max; a text description holds no value.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.class_2561;

public class ConfigEntryBuilder {
    public FieldBuilder<Boolean> startBooleanToggle(class_2561 name, boolean value) {
        return new FieldBuilder<>(name, value, Boolean.class::cast);
    }

    public FieldBuilder<Void> startTextDescription(class_2561 text) {
        return new FieldBuilder<>(text, null, typed -> {
            throw new UnsupportedOperationException("A text description holds no value");
        });
    }

    public <T extends Enum<?>> FieldBuilder<T> startEnumSelector(class_2561 name, Class<T> type, T value) {
        return new FieldBuilder<>(name, value, type::cast);
    }

    public FieldBuilder<Integer> startIntField(class_2561 name, int value) {
        return new FieldBuilder<>(name, value, Integer.class::cast);
    }

    public FieldBuilder<Integer> startIntSlider(class_2561 name, int value, int min, int max) {
        return new FieldBuilder<>(name, value, typed -> Math.max(min, Math.min(max, (Integer) typed)));
    }
}
