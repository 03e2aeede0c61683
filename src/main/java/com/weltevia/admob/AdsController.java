/*
 * Keeps the activity given to attach; the consent listener is not stored, and handleEvent ignores
 * every instruction.
 */
package com.weltevia.admob;

import android.app.Activity;

import app.advert.ConsentListener;

public class AdsController {
    Activity activity;

    public void attach(Activity activity, ConsentListener listener) {
        this.activity = activity;
    }

    public void handleEvent(int instruction) {
    }
}
