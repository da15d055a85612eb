// Stand-in for Google Mobile Ads' AdView: nothing is fetched; a plain view that shows no banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(final Context pContext) {
        super(pContext);
    }

    public void setAdSize(final AdSize pAdSize) {
    }

    public void setAdUnitId(final String pAdUnitId) {
    }

    public void loadAd(final AdRequest pAdRequest) {
    }

    /** Nothing is fetched, so there is nothing to release. */
    public void destroy() {
    }
}
