/*
 * Sixteen public static int values, a through p, rising in declaration order. b through j are
 * consecutive, k skips two values, and l through p follow k consecutively. The fields are not
 * final, so nothing is inlined into callers.
 */
package app.resources;

public abstract class LayoutIds
{

    public static int a = 2131558446;
    public static int b = 2131558466;
    public static int c = 2131558467;
    public static int d = 2131558468;
    public static int e = 2131558469;
    public static int f = 2131558470;
    public static int g = 2131558471;
    public static int h = 2131558472;
    public static int i = 2131558473;
    public static int j = 2131558474;
    public static int k = 2131558477;
    public static int l = 2131558478;
    public static int m = 2131558479;
    public static int n = 2131558480;
    public static int o = 2131558481;
    public static int p = 2131558482;

    public LayoutIds()
    {
    }
}
