// Stand-in for Minecraft's client (intermediary class_310): the instance, its options and the
// frame rate the stand-in renderer reports.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    /** The frame rate the stand-in renderer reports. */
    public int fps;

    public class_310(int fps) {
        this.fps = fps;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public int method_47599() {
        return fps;
    }
}
