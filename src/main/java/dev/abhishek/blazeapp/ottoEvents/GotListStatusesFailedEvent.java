/*
 * Declares nothing, so only the class type itself carries meaning.
 */
package dev.abhishek.blazeapp.ottoEvents;

public class GotListStatusesFailedEvent
{
}
