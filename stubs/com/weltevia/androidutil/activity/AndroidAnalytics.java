// Stand-in for the maker's Android utility library (com.weltevia.androidutil), which can't be had
// here: it is not published. Only the hook AndroidResourceAccessor casts the Application to.
package com.weltevia.androidutil.activity;

import app.advert.EventTracker;

/**
 * Implemented by the Application that hands the app its analytics tracker.
 */
public interface AndroidAnalytics {
    EventTracker getEventTracker();
}
