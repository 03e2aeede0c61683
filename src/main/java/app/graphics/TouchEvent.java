/*
 * Tracks one pointer gesture from press to release, or a single pinch. The press constructor
 * records the start point. moveTo and releaseAt copy the current point into prev before
 * overwriting it, and the tap and drag checks classify the gesture only once its type is RELEASE.
 * Net displacement compares start with current, per-step deltas compare prev with current, and
 * totalDx and totalDy hold the summed path.
 */
package app.graphics;

import app.advert.AppHost;

public class TouchEvent {
    private TouchEventType type = TouchEventType.PRESS;
    private PointerEvent target;
    private boolean pinchDirection;
    private int pinchDistance;
    private int startX, startY;
    private int currentX, currentY;
    private int prevX, prevY;
    /**
     * Sums the absolute per-axis steps across every moveTo, so a move out and back counts both
     * ways, unlike getDeltaX.
     */
    private int totalDx, totalDy;
    private long eventTime;
    /**
     * Tap radius in display-scaled pixels; the pinch constructor leaves it at 0.
     */
    private int tapThreshold;
    private boolean handled;
    private boolean dispatched;
    private boolean released;

    public TouchEvent(int x, int y) {
        super();
        this.currentX = x;
        this.currentY = y;
        this.startX = x;
        this.startY = y;
        this.tapThreshold = AppHost.instance.getDisplay().scale(25);
        this.released = false;
    }

    /**
     * Pinch events start already dispatched and released; the start point stays at 0,0, so
     * distance and midpoint are measured from the origin.
     */
    public TouchEvent(boolean pinchDirection, int pinchDistance, int x, int y) {
        super();
        type = TouchEventType.PINCH;
        this.pinchDirection = pinchDirection;
        this.pinchDistance = pinchDistance;
        this.dispatched = true;
        this.currentX = x;
        this.currentY = y;
        this.released = true;
    }

    public boolean isReleaseEvent() {
        return type == TouchEventType.RELEASE;
    }

    public boolean isQuickTap() {
        // Uses integer division, so with a threshold of 48 a quick tap must stay under 16 pixels
        // from the start.
        return isReleaseEvent() && getDistance() < tapThreshold / 3;
    }

    public final void setTarget(PointerEvent target) {
        this.target = target;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public void moveTo(int x, int y) {
        type = TouchEventType.MOVE;
        this.prevX = currentX;
        this.prevY = currentY;
        this.currentX = x;
        this.currentY = y;
        // Example: moving from (10,10) to (13,6) adds 3 to totalDx and 4 to totalDy.
        this.totalDx += Math.abs(prevX - currentX);
        this.totalDy += Math.abs(prevY - currentY);
        this.released = false;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Unlike moveTo, this does not add the final segment to totalDx and totalDy, so isSmallDrag
     * sees only the movement before release.
     */
    public void releaseAt(int x, int y) {
        type = TouchEventType.RELEASE;
        this.prevX = currentX;
        this.prevY = currentY;
        this.currentX = x;
        this.currentY = y;
        this.released = true;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setDispatched(boolean dispatched) {
        this.dispatched = dispatched;
    }

    // Distance between the start point and the current point
    public double getDistance() {
        // Example: start (10,10) and current (13,14) give 9 plus 16, so the distance is 5.
        double dx = (currentX - startX) * (currentX - startX);
        double dy = (currentY - startY) * (currentY - startY);
        return Math.sqrt(dx + dy);
    }

    public int getDeltaX() {
        return Math.abs(startX - currentX);
    }

    public int getDeltaY() {
        return Math.abs(startY - currentY);
    }

    public final PointerEvent getTarget() {
        return this.target;
    }

    public long getEventTime() {
        return eventTime;
    }

    public int getPrevX() {
        return this.prevX;
    }

    public int getPrevY() {
        return this.prevY;
    }

    public int getMidX() {
        // Integer average of the start and current points, rounded toward zero.
        return (currentX + startX) / 2;
    }

    public int getMidY() {
        return (currentY + startY) / 2;
    }

    public int getPointerCount() {
        // Reports two pointers whenever a target has been set, and one otherwise.
        return (target != null ? 2 : 1);

    }

    public final int getPinchDistance() {
        return pinchDistance;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public TouchEventType getType() {
        return type;
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getDx() {
        // Signed change since the previous moveTo or releaseAt; on a fresh press prev is 0, so the
        // result equals currentX.
        return (currentX - prevX);

    }

    public int getCurrentY() {
        return currentY;
    }

    public int getDy() {
        return (currentY - prevY);
    }

    public boolean isTap() {
        return isReleaseEvent() && getDistance() < tapThreshold;
    }

    /**
     * Works like isTap, but with a radius supplied by the caller in place of the scaled field.
     */
    public boolean isShortTap(int tapThreshold) {
        return isReleaseEvent() && getDistance() < tapThreshold;
    }

    public boolean isSmallDrag(int maxDx, int maxDy) {
        // Checks the accumulated path rather than net displacement, so a wiggle that returns to
        // the start can still fail.
        return isReleaseEvent() && totalDx <= maxDx && totalDy <= maxDy;
    }

    @Override
    public String toString() {
        switch (type) {
            case PRESS:
                return "Press (" + currentX + "," + currentY + ")";
            case MOVE:
                return "Move " + "(" + startX + "," + startY + ")" + " (" + prevX + "," + prevY + ") to (" + currentX + "," + currentY + ")";

            case RELEASE:
                return "Release " + "(" + startX + "," + startY + ") " + " (" + prevX + "," + prevY + ") to (" + currentX + "," + currentY + ")";
            case PINCH:
                return "Pinch (" + pinchDirection + "," + pinchDistance + ")";
        }
        return "Non Event";
    }

    public boolean isHandled() {
        return handled;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isMove() {
        return type == TouchEventType.MOVE;
    }

    public boolean isDispatched() {
        return dispatched;
    }

    public final boolean getPinchDirection() {
        return this.pinchDirection;
    }

    public boolean isPress() {
        return type == TouchEventType.PRESS;
    }
}
