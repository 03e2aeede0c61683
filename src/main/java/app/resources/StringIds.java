/*
 * Three mutable public static int values; b and c are consecutive.
 */
package app.resources;

public abstract class StringIds
{

    public static int a = 2131820547;
    public static int b = 2131820576;
    public static int c = 2131820577;

    public StringIds()
    {
    }
}
