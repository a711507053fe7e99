// Stand-in for Minecraft's DamageType (class_8110): a kind of damage, as read from data/<ns>/damage_type/<id>.json.
package net.minecraft;

public record class_8110(String messageId, String scaling, float exhaustion) {
}
