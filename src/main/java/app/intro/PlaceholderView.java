/*
 * An empty subclass of ServerBridge that adds no fields or behaviour of its own.
 */
package app.intro;

import app.server.ServerBridge;

public class PlaceholderView extends ServerBridge {

}
