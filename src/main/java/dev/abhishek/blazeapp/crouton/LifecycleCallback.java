package dev.abhishek.blazeapp.crouton;

/**
 * Interface that can be used to receive updates about the state of a Crouton.
 */
public interface LifecycleCallback {

	/**
	 * Called when the Crouton has been displayed on screen.
	 */
	void onDisplayed();

	/**
	 * Called after the Crouton has been removed from display.
	 */
	void onRemoved();
}
