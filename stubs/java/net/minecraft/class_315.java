// Stand-in for Minecraft's game options (intermediary class_315): the view distance option only.
package net.minecraft;

public class class_315 {
    private final class_7172<Integer> viewDistance = new class_7172<>(12);

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }
}
