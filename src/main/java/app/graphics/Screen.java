/*
 * A Renderer that can be shown and hidden, accepts visitors and takes a character listener.
 */
package app.graphics;

import app.advert.CharReceiver;

public interface Screen extends Renderer {
    public void accept(ElementVisitor elementVisitor);

    public void show();

    public void setListener(CharReceiver charReceiver);

    public void hide();
}
