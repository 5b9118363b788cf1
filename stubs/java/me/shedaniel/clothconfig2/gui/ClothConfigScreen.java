// Stand-in for Cloth Config's screen: its categories and entries in order, Save, and a text view.
package me.shedaniel.clothconfig2.gui;

import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final class_2561 title;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories,
                             Runnable savingRunnable) {
        this.parent = parent;
        this.title = title;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    /** The entry shown under this name, in any category. */
    public AbstractConfigListEntry<?> entry(String shownName) {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.getFieldName().getString().equals(shownName)) return entry;
            }
        }
        throw new IllegalArgumentException("No entry named " + shownName);
    }

    /** Save: every entry hands its value to its save consumer, then the saving runnable runs. */
    public class_437 save() {
        for (ConfigCategory category : categories) {
            category.getEntries().forEach(AbstractConfigListEntry::save);
        }
        savingRunnable.run();
        return parent;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title.getString()).append('\n');
        for (ConfigCategory category : categories) {
            text.append("[").append(category.getName().getString()).append("]\n");
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                text.append("  ").append(entry.getFieldName().getString());
                if (entry.getValue() != null) text.append(": ").append(entry.getValue());
                text.append('\n');
            }
        }
        return text.toString();
    }
}
