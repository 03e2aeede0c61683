package app.popup;

/**
 * Reported through DialogCallback.onChoice when PromoCard's tap areas are hit.
 */
public enum PromoChoice {
    YES,   // main button
    NO,    // ribbon text below the buttons
    THIRD  // area next to the main button
}
