/*
 * Callback that receives either an integer value or a text value.
 */
package app.book;

public interface ValueListener {

	public void onNumber(int value);

	public void onText(String str);
}
