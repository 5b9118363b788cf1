// Stand-in for Minecraft's client network handler (intermediary class_634): game join and tick.
package net.minecraft;

public class class_634 {
    public void method_11120() {
    }

    public void method_18784() {
    }
}
