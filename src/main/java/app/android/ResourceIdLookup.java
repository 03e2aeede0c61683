/*
 * Maps a resource name to its Android raw resource id.
 */
package app.android;

public interface ResourceIdLookup
{
    int getResourceId(String resourceName);
}
