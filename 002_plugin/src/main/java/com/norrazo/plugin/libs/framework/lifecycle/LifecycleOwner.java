/*
 * Anything that exposes a Lifecycle; ReportFragment's dispatch reads it.
 */
package com.norrazo.plugin.libs.framework.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
