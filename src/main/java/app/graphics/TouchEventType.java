/*
 * Gesture stages tracked by TouchEvent, plus a standalone pinch kind.
 */
package app.graphics;

public enum TouchEventType {
    PRESS, MOVE, RELEASE, PINCH;
}
