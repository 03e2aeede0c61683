package app.res;

import app.activity.R;

/**
 * View ids the ad code looks up in the activity.
 */
public class ResIds {
    /**
     * The LinearLayout that banner ads are added to; the activity must hold a view with this id.
     */
    public static final int bannerContainer = R.id.bannerContainer;
}
