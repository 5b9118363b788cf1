// Stand-in for Minecraft's particle manager (intermediary class_702): keeps the particles added
// and counts its ticks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    public final List<class_703> particles = new ArrayList<>();
    public int ticks;

    public void method_3058(class_703 particle) {
        particles.add(particle);
    }

    public void method_3057() {
        ticks++;
    }
}
