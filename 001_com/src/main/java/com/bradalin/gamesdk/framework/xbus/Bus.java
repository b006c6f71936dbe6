/*
 * Keeps one flat list of target, method and mode receivers, guarded by synchronizing on that list.
 * post copies the matching receivers while holding the lock, then hands each one a delivery
 * Runnable through the scheduler for its mode after leaving the lock. Each delivery checks again
 * when it runs whether its receiver is still registered, so unregistering first drops deliveries
 * that are still queued.
 */
package com.bradalin.gamesdk.framework.xbus;

import com.bradalin.gamesdk.framework.xbus.annotation.BusReceiver;
import com.bradalin.gamesdk.framework.xbus.scheduler.Scheduler;
import com.bradalin.gamesdk.framework.xbus.scheduler.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 进程内事件总线：register 收集对象上带 @BusReceiver 且只有一个参数的方法，post 把事件交给参数类型匹配的方法，
 * 按接收方法的 mode 选择线程。同一 mode 下按发送顺序投递。
 */
public class Bus {

    public enum EventMode {
        Sender, Main, Thread
    }

    private static final Bus DEFAULT = new Bus();

    private final List<Receiver> receivers = new ArrayList<>();
    /**
     * Each Bus builds its own three schedulers, one per EventMode, and passes itself to them.
     */
    private final Scheduler mainScheduler = Schedulers.main(this);
    private final Scheduler senderScheduler = Schedulers.sender(this);
    private final Scheduler threadScheduler = Schedulers.thread(this);

    public static Bus getDefault() {
        return DEFAULT;
    }

    public void register(Object target) {
        if (target == null) {
            return;
        }
        synchronized (receivers) {
            for (Receiver r : receivers) {
                // Identity check: registering the same object again is ignored, so it does not
                // receive events twice, while an equal but distinct object registers separately.
                if (r.target == target) {
                    return;
                }
            }
            // getDeclaredMethods is read class by class, so private annotated methods are
            // collected as well, and setAccessible makes them callable.
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    BusReceiver ann = m.getAnnotation(BusReceiver.class);
                    if (ann == null || m.getParameterTypes().length != 1) {
                        continue;
                    }
                    m.setAccessible(true);
                    receivers.add(new Receiver(target, m, ann.mode()));
                }
            }
        }
    }

    public void unregister(Object target) {
        synchronized (receivers) {
            // Walking backwards means that removing an entry by index does not skip the entry that
            // slides into its slot.
            for (int i = receivers.size() - 1; i >= 0; i--) {
                if (receivers.get(i).target == target) {
                    receivers.remove(i);
                }
            }
        }
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        List<Receiver> matched = new ArrayList<>();
        synchronized (receivers) {
            for (Receiver r : receivers) {
                // Matching uses isInstance, so a receiver declared for a supertype or interface
                // also gets events of its subclasses, and one event can reach several receivers.
                if (r.method.getParameterTypes()[0].isInstance(event)) {
                    matched.add(r);
                }
            }
        }
        for (final Receiver r : matched) {
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    // Receiver does not override equals, so contains compares by identity. A
                    // target that was unregistered and registered again gets new Receiver objects,
                    // and this older queued delivery is still dropped.
                    if (isRegistered(r)) {
                        r.invoke(event);
                    }
                }
            };
            if (r.mode == EventMode.Main) {
                mainScheduler.post(delivery);
            } else if (r.mode == EventMode.Thread) {
                threadScheduler.post(delivery);
            } else {
                senderScheduler.post(delivery);
            }
        }
    }

    private boolean isRegistered(Receiver receiver) {
        synchronized (receivers) {
            return receivers.contains(receiver);
        }
    }

    private static final class Receiver {
        final Object target;
        final Method method;
        final EventMode mode;

        Receiver(Object target, Method method, EventMode mode) {
            this.target = target;
            this.method = method;
            this.mode = mode;
        }

        /**
         * The receiver's own exception is unwrapped and rethrown as the cause of a
         * RuntimeException on whichever thread ran the delivery.
         */
        void invoke(Object event) {
            try {
                method.invoke(target, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
