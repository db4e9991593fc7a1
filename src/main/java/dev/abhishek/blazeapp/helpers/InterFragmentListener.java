package dev.abhishek.blazeapp.helpers;

/**
 * Set on TwitterFragment by its host; it declares no call yet.
 */
public interface InterFragmentListener {
}
