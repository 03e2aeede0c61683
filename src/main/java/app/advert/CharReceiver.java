/*
 * Callback interface that receives characters one at a time.
 */
package app.advert;

public interface CharReceiver {
    void receive(char c);
}
