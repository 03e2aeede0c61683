/*
 * Eleven mutable public static int values, a through k, increasing in declaration order; b and c
 * are consecutive, as are g, h and i.
 */
package app.resources;

public abstract class StyleIds
{

    public static int a = 2131886164;
    public static int b = 2131886197;
    public static int c = 2131886198;
    public static int d = 2131886233;
    public static int e = 2131886250;
    public static int f = 2131886253;
    public static int g = 2131886256;
    public static int h = 2131886257;
    public static int i = 2131886258;
    public static int j = 2131886367;
    public static int k = 2131886419;

    public StyleIds()
    {
    }
}
