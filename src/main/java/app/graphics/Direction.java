/*
 * The four screen directions: up, down, left and right.
 */
package app.graphics;

public enum Direction {
    UP,
    DOWN,
    LEFT,
    RIGHT;
}
