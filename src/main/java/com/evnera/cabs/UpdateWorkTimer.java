/*
 * Runs registered tasks on a fixed tick, each no more often than its own limit. A java.util.Timer
 * fires every periodMinutes on its own thread, and MainTimerTask posts a message so the tasks
 * actually run on the looper thread that created this object. Each Task decides through interval
 * whether enough uptime has passed since it last ran.
 */
package com.evnera.cabs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateWorkTimer {
    private long mPeriods;
    private List<Task> mWaitWorks;
    private MainTimerTask mMainTimertask;
    private Timer mTimer;
    private Handler mMainHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("dddd", "big loop");
            Iterator<Task> it = mWaitWorks.iterator();
            while (it.hasNext()) {
                Task task = it.next();
                if (task.interval()) {
                    task.run();
                }
            }
        }
    };

    public UpdateWorkTimer(int periodMinutes) {
        // For example, 1 gives a 60,000 ms tick, and the first tick comes at once because start
        // schedules it with zero delay.
        mPeriods = periodMinutes * 60 * 1000;
        mTimer = new Timer();
        mWaitWorks = new ArrayList<Task>();

    }

    public void start() {
        if (mMainTimertask == null) {
            mMainTimertask = new MainTimerTask();
            mTimer.schedule(mMainTimertask, 0, mPeriods);
        }

    }

    public void stop() {
        if (mMainTimertask != null) {
            mMainTimertask.cancel();
            mMainTimertask = null;
        }
    }

    public void add(Task task) {
        if (!mWaitWorks.contains(task))
            mWaitWorks.add(task);
    }

    public void remove(Task task) {
        mWaitWorks.remove(task);
    }

    public abstract static class Task implements Runnable {
        private long lastUpClock = 0;
        private int limit = 60 * 1000;

        public Task(int limitMinits) {
            limit = limitMinits * 60 * 1000;
        }

        /**
         * A true result also marks the task as run. With a 300,000 ms limit and a 60,000 ms tick,
         * a tick exactly 300,000 ms after the last run fails the strict test, so the next run
         * waits for a later tick.
         */
        public boolean interval() {
            long time = SystemClock.uptimeMillis();
            if (time - lastUpClock > limit) {
                lastUpClock = time;
                return true;
            } else {
                return false;
            }
        }
    }

    class MainTimerTask extends TimerTask {

        @Override
        public void run() {
            if (!mWaitWorks.isEmpty()) {
                Message msg = mMainHandler.obtainMessage();
                mMainHandler.sendMessage(msg);
            }
        }

    }
}
