/*
 * Stand-in for the stark SDK, the mediation host that loads these adapters (its maker's, not
 * served). Only the members the adapters call, written from those callers.
 */
package org.galvalor.stark.core;

import android.app.Activity;
import android.content.Context;

/** An ad network adapter, created and driven by the host. */
public abstract class BaseCustomNetWork {

    public void init(Context context) {
    }

    public void initActivity(Activity activity) {
    }

    public abstract void loadAd(Context context, AdParameter parameter, AdListener listener);

    public abstract String getSourceTag();

    public abstract String getSourceParseTag();

    public abstract void destroy();

    public abstract boolean isSupport();
}
