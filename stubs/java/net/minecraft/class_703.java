// Stand-in for Minecraft's particle (intermediary class_703); a subclass's name tells its kind.
package net.minecraft;

public class class_703 {
}
