package app.thinglist;

import java.util.ArrayList;

/**
 * Receives the entries a solver session loaded for a clue list.
 */
public interface ThingHost {
    void setItems(ArrayList items);
}
