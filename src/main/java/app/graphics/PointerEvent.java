/*
 * Tracks one pointer gesture from press to release. The start point is fixed at construction. Each
 * moveTo or release shifts the current point into the last point before storing the new one, and
 * the type changes from PRESS to MOVE to RELEASE. toString describes the gesture according to the
 * current type.
 */
package app.graphics;

import app.advert.AppHost;

public class PointerEvent {

    private int x;
    private int y;
    private int startX;
    private int startY;
    private int clickTimeout;
    private int lastX;
    private int lastY;
    private int moveCount;
    private TouchEventType type = TouchEventType.PRESS;

    public PointerEvent(int x, int y) {
        super();
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
        this.clickTimeout = AppHost.instance.getDisplay().scale(10);
    }

    public final int getLastX() {
        return lastX;
    }

    public final int getLastY() {
        return lastY;
    }

    public final TouchEventType getType() {
        return type;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /**
     * lastX and lastY stay 0 until the first move or release. After a press at (5,5), moveTo(8,9)
     * then release(10,10) leaves last (8,9) and current (10,10).
     */
    public void moveTo(int x, int y) {
        type = TouchEventType.MOVE;
        moveCount++;
        lastX = this.x;
        lastY = this.y;
        this.x = x;
        this.y = y;
    }

    /**
     * Unlike moveTo, this does not add to moveCount.
     */
    public void release(int x, int y) {
        type = TouchEventType.RELEASE;
        lastX = this.x;
        lastY = this.y;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        StringBuilder builder;
        // The gesture above prints as "Release (5,5)  (8,9) to (10,10)".
        switch (type) {
            case PRESS:
                builder = new StringBuilder();
                return builder.append("Press (").append(x).append(",").append(y).append(")").toString();
            case MOVE:
                builder = new StringBuilder();
                return builder.append("Move (").append(startX).append(",").append(startY).append(") (")
                        .append(lastX).append(",").append(lastY).append(") to (").append(x).append(",").append(y).append(")").toString();
            case RELEASE:
                builder = new StringBuilder();
                return builder.append("Release (").append(startX).append(",").append(startY).append(")  (")
                        .append(lastX).append(",").append(lastY).append(") to (").append(x).append(",").append(y).append(")").toString();
            default:
                return "Non Event";
        }
    }
}
