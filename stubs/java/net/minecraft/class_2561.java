// Stand-in for Minecraft's text (intermediary class_2561): a translatable text, shown as a string
// through the translation stand-in; formatting is accepted and not drawn.
package net.minecraft;

public class class_2561 {
    private final String key;
    private final Object[] args;

    private class_2561(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args);
    }

    public class_2561 method_27692(class_124 formatting) {
        return this;
    }

    public class_2561 method_27695(class_124... formattings) {
        return this;
    }

    public String getString() {
        return class_1074.method_4662(key, args);
    }
}
