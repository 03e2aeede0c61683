/*
 * Colour channels; scaleColor treats each as 0 to 255.
 */
package app.graphics;

public interface Color {
    public int green();

    public int alpha();

    public int red();

    public int blue();
}
