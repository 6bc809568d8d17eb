/*
 * Lets an implementer receive an Application.ActivityLifecycleCallbacks instance through one
 * setter.
 */
package com.dorrelor.android.views.slide;

import android.app.Application;

public interface ActivityInterface {
    public void setActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks);
}
