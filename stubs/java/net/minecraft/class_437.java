// Stand-in for Minecraft's screen (intermediary class_437).
package net.minecraft;

public class class_437 {
}
