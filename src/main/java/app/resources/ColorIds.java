/*
 * Four public static int values under colour names; they are not final, so readers see any
 * reassignment at run time.
 */
package app.resources;

public abstract class ColorIds
{

    public static int colorPrimary             = 2131099730;
    public static int colorAccent              = 2131099733;
    public static int colorBackground          = 2131100459;
    public static int colorText                = 2131100460;

    public ColorIds()
    {
    }
}
