package dev.abhishek.blazeapp.activities.util;

/**
 * Hides and shows an activity's system UI. ShowPhotoActivity holds a field of this type but
 * hides its controls itself, so nothing here is called yet.
 */
public abstract class SystemUiHider {
}
