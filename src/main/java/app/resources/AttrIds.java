/*
 * Holds one mutable public static int; the class is abstract, so it cannot be instantiated
 * directly.
 */
package app.resources;

public abstract class AttrIds
{

    public static int a = 2131952060;

    public AttrIds()
    {
    }
}
