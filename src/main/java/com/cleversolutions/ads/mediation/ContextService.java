package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Gives the networks the application and the activity in front.
 */
public interface ContextService {
    /** @throws android.content.ActivityNotFoundException when no activity is known. */
    Activity getActivity();

    Activity getActivityOrNull();

    /** @throws android.content.ActivityNotFoundException when no application is known. */
    Application getApplication();

    Context getContext();

    Context getContextOrNull();
}
