/*
 * Callback interface that receives an integer code when a bubble is tapped.
 */
package app.ui;

public interface BubbleListener
{
    void onSelect(int i);
}
