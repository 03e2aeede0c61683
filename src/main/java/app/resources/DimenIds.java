/*
 * Two mutable public static int values, with b exactly one above a.
 */
package app.resources;

public abstract class DimenIds
{

    public static int a = 2131689474;
    public static int b = 2131689475;

    public DimenIds()
    {
    }
}
