/*
 * Has no state; the type by itself tells receivers what happened.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class StreamSettingsChanged {
}
