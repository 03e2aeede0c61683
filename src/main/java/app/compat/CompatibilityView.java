/*
 * Adds no members of its own and only exposes ServerBridge under the app.compat package.
 */
package app.compat;

import app.server.ServerBridge;

public class CompatibilityView extends ServerBridge
{
}
