// Stand-in for Minecraft's ServerLightingProvider (class_3227). The stand-in computes no light, so the section
// reports and relight requests the mod makes change nothing.
package net.minecraft;

public class class_3227 {
    public void method_15551(class_4076 section, boolean empty) {
    }

    public void method_51471(class_1923 chunk) {
    }
}
