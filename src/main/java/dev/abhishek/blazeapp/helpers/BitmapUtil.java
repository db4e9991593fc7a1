/*
 * Declares an empty class with no members.
 */
package dev.abhishek.blazeapp.helpers;

public class BitmapUtil {
}
