/*
 * Callback pair for the screen turning on and turning off.
 */
package unnamed;

public interface ScreenListener {
    void onScreenOn();

    void onScreenOff();
}
