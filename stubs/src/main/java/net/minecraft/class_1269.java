// Stand-in for Minecraft's ActionResult (class_1269): how an interaction handler ended it.
package net.minecraft;

public enum class_1269 {
    field_5814, // consumed: the interaction ends here
    field_5811  // passed: left to the next handler and the host
}
