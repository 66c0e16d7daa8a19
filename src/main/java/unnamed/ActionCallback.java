/*
 * A single callback method with no arguments and no result, usable as a lambda.
 */
package unnamed;

public interface ActionCallback {
    void onAction();
}
