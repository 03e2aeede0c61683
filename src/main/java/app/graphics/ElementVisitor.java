/*
 * Callback taking a TouchEvent; Screen.accept receives one.
 */
package app.graphics;

public interface ElementVisitor {
    public void visit(TouchEvent touchEvent);
}
