/*
 * Plays a sound at a given speed by resolving it normally, then redirecting the chosen entry to
 * its stretched copy. The condition checks that TimeStretch.applies accepts the speed, that a
 * sound was resolved, that it is neither of the two class_1144 constants, and that method_4769 is
 * false. Only then is it replaced by an entry at TimeStretch.location. The replacement keeps the
 * other resolved values and sets both boolean flags to false.
 */
package cyou.rimuru.shootingstardemo.client.fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1146;
import net.minecraft.class_2960;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * A sound instance that, when its speed differs from normal, swaps the resolved
 * non-streaming sound for the time-stretched copy from {@link TimeStretch}.
 */
@Environment(EnvType.CLIENT)
public class StretchedSound extends class_1109 {

    private final float speed;

    public StretchedSound(float speed, class_2960 location, class_3419 source, float volume, float pitch,
                          class_5819 random, boolean looping, int delay, class_1113.class_1114 attenuation,
                          double x, double y, double z, boolean relative) {
        super(location, source, volume, pitch, random, looping, delay, attenuation, x, y, z, relative);
        this.speed = speed;
    }

    @Override
    public class_1146 method_4783(class_1144 manager) {
        // The parent resolution must run first because it sets field_5444, which the check below
        // reads and replaces.
        class_1146 events = super.method_4783(manager);
        if (TimeStretch.applies(speed) && field_5444 != null
                && field_5444 != class_1144.field_5592
                && field_5444 != class_1144.field_42936
                && !field_5444.method_4769()) {
            // The new name carries the speed as a rounded percent, so speed 0.5 resolves under
            // stretch/50/ followed by the original path.
            field_5444 = new class_1111(TimeStretch.location(field_5444.method_4767(), speed).toString(),
                    field_5444.method_4771(), field_5444.method_4772(), field_5444.method_4894(),
                    field_5444.method_4768(), false, false, field_5444.method_4770());
        }
        return events;
    }
}
