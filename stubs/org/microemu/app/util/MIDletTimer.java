/*
 * Stand-in for MicroEmulator 2.0.4's own org.microemu.app.util.MIDletTimer, the class that the
 * emulator puts in place of every java.util.Timer a MIDlet creates. It stands before the
 * emulator's jar on the class path. The emulator's timer misses a task that a running task
 * schedules on its own timer: once the task returns it waits again without looking at the list,
 * so the game's power meter, aim meter and roll, each scheduled by the step before, never start.
 * This one looks at its tasks again after every task, and runs them in time order.
 */
package org.microemu.app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.log.Logger;

public class MIDletTimer extends Timer implements Runnable {

    /** The timers of each running MIDlet, ended with it. */
    private static Map midlets = new WeakHashMap();

    /** Read and locked by MIDletTimerTask.cancel. */
    List tasks = new ArrayList();

    private boolean cancelled;

    public MIDletTimer() {
        new MIDletThread(this).start();
    }

    public void schedule(TimerTask task, long delay) {
        schedule(task, delay, -1);
    }

    public void schedule(TimerTask task, long delay, long period) {
        MIDletContext context = MIDletBridge.getMIDletContext();
        if (context != null) {
            synchronized (midlets) {
                Map timers = (Map) midlets.get(context);
                if (timers == null) {
                    timers = new HashMap();
                    midlets.put(context, timers);
                }
                timers.put(this, context);
            }
        }
        MIDletTimerTask timerTask = (MIDletTimerTask) task;
        synchronized (tasks) {
            timerTask.timer = this;
            timerTask.time = System.currentTimeMillis() + delay;
            timerTask.period = period;
            tasks.add(timerTask);
            tasks.notify();
        }
    }

    public void cancel() {
        synchronized (tasks) {
            cancelled = true;
            tasks.clear();
            tasks.notify();
        }
    }

    public void run() {
        while (true) {
            MIDletTimerTask task = null;
            synchronized (tasks) {
                if (cancelled) {
                    return;
                }
                for (Iterator it = tasks.iterator(); it.hasNext();) {
                    MIDletTimerTask candidate = (MIDletTimerTask) it.next();
                    if (task == null || candidate.time < task.time) {
                        task = candidate;
                    }
                }
                long wait = task == null ? 0 : task.time - System.currentTimeMillis();
                if (task == null || wait > 0) {
                    try {
                        tasks.wait(wait);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                // A repeating task stays listed, so that cancelling it while it runs ends it.
                if (task.period > 0) {
                    task.time = System.currentTimeMillis() + task.period;
                } else {
                    tasks.remove(task);
                    task.oneTimeTaskExcecuted = true;
                }
            }
            try {
                task.run();
            } catch (Throwable t) {
                Logger.debug("MIDletTimerTask throws", t);
            }
        }
    }

    /** Called by MIDletThread when a MIDlet ends. */
    public static void contextDestroyed(MIDletContext midletContext) {
        Map timers;
        synchronized (midlets) {
            timers = (Map) midlets.remove(midletContext);
        }
        if (timers != null) {
            for (Iterator it = timers.keySet().iterator(); it.hasNext();) {
                ((MIDletTimer) it.next()).cancel();
            }
        }
    }
}
