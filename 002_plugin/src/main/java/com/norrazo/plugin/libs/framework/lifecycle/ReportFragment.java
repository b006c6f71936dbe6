/*
 * injectIfNeededIn installs one anonymous LifecycleCallbacks on an owner, and each of its six
 * methods maps to one Lifecycle.Event. dispatch then passes that event to the owner's registry.
 * Each callback acts on the owner it receives as an argument, not on the owner it was installed
 * on, so events reach whichever LifecycleOwner the caller supplies.
 */
package com.norrazo.plugin.libs.framework.lifecycle;

import android.os.Bundle;

/**
 * 给伪 Fragment 装上生命周期回调，回调转成事件交给它的 LifecycleRegistry
 */
public class ReportFragment {

    public interface LifecycleCallbacks {
        void onActivityCreated(LifecycleOwner owner, Bundle savedInstanceState);

        void onActivityStarted(LifecycleOwner owner);

        void onActivityResumed(LifecycleOwner owner);

        void onActivityPaused(LifecycleOwner owner);

        void onActivityStopped(LifecycleOwner owner);

        void onActivityDestroyed(LifecycleOwner owner);
    }

    /**
     * Each call creates a fresh callbacks object and hands it to setLifecycleCallbacks; this
     * method does not look for one already installed.
     */
    public static void injectIfNeededIn(LifecycleCallbackOwner owner) {
        owner.setLifecycleCallbacks(new LifecycleCallbacks() {
            @Override
            public void onActivityCreated(LifecycleOwner owner, Bundle savedInstanceState) {
                // savedInstanceState is not used; only the ON_CREATE event is passed on.
                dispatch(owner, Lifecycle.Event.ON_CREATE);
            }

            @Override
            public void onActivityStarted(LifecycleOwner owner) {
                dispatch(owner, Lifecycle.Event.ON_START);
            }

            @Override
            public void onActivityResumed(LifecycleOwner owner) {
                dispatch(owner, Lifecycle.Event.ON_RESUME);
            }

            @Override
            public void onActivityPaused(LifecycleOwner owner) {
                dispatch(owner, Lifecycle.Event.ON_PAUSE);
            }

            @Override
            public void onActivityStopped(LifecycleOwner owner) {
                dispatch(owner, Lifecycle.Event.ON_STOP);
            }

            @Override
            public void onActivityDestroyed(LifecycleOwner owner) {
                dispatch(owner, Lifecycle.Event.ON_DESTROY);
            }
        });
    }

    private static void dispatch(LifecycleOwner owner, Lifecycle.Event event) {
        Lifecycle lifecycle = owner.getLifecycle();
        // A Lifecycle that is not a LifecycleRegistry gets no event, since only the registry has
        // handleLifecycleEvent.
        if (lifecycle instanceof LifecycleRegistry) {
            ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
        }
    }
}
