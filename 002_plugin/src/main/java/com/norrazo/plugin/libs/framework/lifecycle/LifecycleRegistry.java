/*
 * Holds one mutable State that starts at INITIALIZED and that ReportFragment's dispatch updates;
 * toString prints the owner and that state.
 */
package com.norrazo.plugin.libs.framework.lifecycle;

/**
 * 根据收到的生命周期事件记录当前状态
 */
public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner mOwner;
    private State mState = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        mOwner = owner;
    }

    public void handleLifecycleEvent(Event event) {
        // Each event sets the state it leaves the owner in: ON_STOP falls back to CREATED and
        // ON_PAUSE to STARTED, so resume, pause, stop ends at CREATED. No order is checked, and
        // any event may follow any other.
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                mState = State.CREATED;
                break;
            case ON_START:
            case ON_PAUSE:
                mState = State.STARTED;
                break;
            case ON_RESUME:
                mState = State.RESUMED;
                break;
            case ON_DESTROY:
                mState = State.DESTROYED;
                break;
        }
    }

    @Override
    public State getCurrentState() {
        return mState;
    }

    @Override
    public String toString() {
        return mOwner + " " + mState;
    }
}
