/*
 * Callback contract of seven void methods with one argument each; onA and onI both take a Track,
 * so an implementer must handle both.
 */
package app.resources;

import app.media.Marker;
import app.media.Segment;
import app.media.Track;
import app.tcf.AdaptiveSource;
import app.tcf.Region;

public interface Listener {
    void onA(Track track);

    void onB(Segment segment);

    void onC(String text);

    void onE(Marker marker);

    void onG(Region region);

    void onH(AdaptiveSource source);

    void onI(Track track);
}
