// Stand-in for Minecraft's world renderer (intermediary class_761): holds the client, ticks, and
// counts the chunk updates it ran.
package net.minecraft;

public class class_761 {
    private class_310 field_4088;
    public int chunkUpdates;

    public class_761(class_310 client) {
        this.field_4088 = client;
    }

    public void method_3252() {
    }

    public void method_3269() {
        chunkUpdates++;
    }
}
