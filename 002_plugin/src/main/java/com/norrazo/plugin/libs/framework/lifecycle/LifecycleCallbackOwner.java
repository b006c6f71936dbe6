/*
 * Owner that accepts the callbacks installed by ReportFragment.injectIfNeededIn.
 */
package com.norrazo.plugin.libs.framework.lifecycle;

public interface LifecycleCallbackOwner extends LifecycleOwner {
    void setLifecycleCallbacks(ReportFragment.LifecycleCallbacks lifecycleCallbacks);
}
