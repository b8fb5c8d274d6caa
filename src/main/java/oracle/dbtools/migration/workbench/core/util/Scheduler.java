package oracle.dbtools.migration.workbench.core.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A scheduler utility that periodically calls back registered <code>Pollable</code> objects.
 */
public class Scheduler implements Runnable {
    /**
     * The constructor, a private constructor that will be used by the sington pattern.
     */
    private Scheduler(  ) {
        // Creating the singleton immediately starts the polling thread.
        super();
        // CHECKSTYLE:OFF
        m_thread = new Thread(this);
        // CHECKSTYLE:ON
        m_thread.start();
    }
    
    /**
     * Returns an instance of the <code>Scheduler<code> object.
     * @return an instance of the <code>Scheduler</code> object
     */
    public static Scheduler getInstance(  ) {
        if(s_migrationTimer == null)
            s_migrationTimer = new Scheduler();
        
        return s_migrationTimer;
    }
    /**
     * Retrieve the call out list.
     * @return the current set of pollable objects which will be called back.
     */
    protected Hashtable<Integer, InternalScheduledObject> getListeners(  ) {
        if (m_listeners == null)
            m_listeners = new Hashtable<Integer, InternalScheduledObject>();
        return m_listeners;
    }
    
    /**
     * Each pass subtracts the real elapsed time from every listener, fires the due ones, and
     * sleeps until the next is due. For example, with 500 and 2000 ms listeners, after 500 ms the
     * first fires and resets, the second has 1500 left, and the thread sleeps 500.
     */
    public void run() {
        long checkElapsedTime = 0;
        while (!m_quit) {
            try {
                long nextTimerTime;
                synchronized (m_syncObj) {
                    long now = System.currentTimeMillis();
                    checkElapsedTime = now - m_lastCheck;
                    m_lastCheck = now;
                    nextTimerTime = checkFireListeners(checkElapsedTime);
                }
                // With no listeners this value is Long.MAX_VALUE, so the thread sleeps until
                // addListener interrupts it.
                Thread.sleep(nextTimerTime);
            } catch (InterruptedException e) {
                // Will only happen when a listener is added.
            }
        }
    }
    /**
     * A method for forcing that the listeners of the <code>Scheduler</code> fires a poll()
     * on its registered pollable objects.
     */
public void fireListeners(  ) {
    // Ignores elapsed time. A listener fires if its remaining time is within m_shortestInterval,
    // which then becomes the smallest remaining time among the listeners that did not fire. With
    // the initial value of 0, only listeners already at or below 0 fire.
    long nextTimerTime = m_shortestInterval;
    Iterator it = getListeners().keySet().iterator();
    while (it.hasNext()) {
        InternalScheduledObject obj = getListeners().get(it.next());
        if (obj.getTimeLeft() - m_shortestInterval <= 0) {
            obj.getListener().poll();
            obj.setTimeLeft(obj.getInterval());
        }
        else {
            if (obj.getTimeLeft() < nextTimerTime) {
                nextTimerTime = obj.getTimeLeft();
                System.out.println(nextTimerTime);
            }
        }
    }
    System.out.println(nextTimerTime);

    m_shortestInterval = nextTimerTime;
}
    /**
     * A method for checking whether to fire or not the listeners if the time is up for them.
     * @param checkElapsedTime the time elapsed since the last check
     * @return the time until the next listener is due
     */
    public long checkFireListeners(long checkElapsedTime) {
        long nextTimerTime = Long.MAX_VALUE;
        synchronized (m_syncObj) {
            // Iterates a copy, so a poll() that adds or removes listeners cannot disturb the loop.
            // The containsValue check skips any listener removed in the meantime.
            Iterator<InternalScheduledObject> it = new ArrayList<InternalScheduledObject>(getListeners().values()).iterator();
            while (it.hasNext()) {
                InternalScheduledObject obj = it.next();
                if (!getListeners().containsValue(obj))
                    continue;
                obj.decrementTime(checkElapsedTime);
                // An overdue listener fires once per pass and resets to its full interval,
                // dropping the overshoot. For example, with a 1000 ms interval and 1300 ms
                // elapsed, it fires once and is next due 1000 ms later.
                if (obj.getTimeLeft() <= 0) {
                    obj.fireEvent();
                }
                if (obj.getTimeLeft() < nextTimerTime)
                    nextTimerTime = obj.getTimeLeft();
            }
        }
        return nextTimerTime;
    }
    /**
     * Adds a <code>Pollable</code> object to the list of objects to call back.
     * @param listener an instance of a <code>Pollable</code> object
     * @param interval the interval in milliseconds
     * @return an instance of the <code>SchedulerKey</code> object of safe storage
     * {@link oracle.dbtools.migration.workbench.core.util.SchedulerKey}
     */
    public SchedulerKey addListener(Pollable listener, long interval) {
        // interval must be positive. Zero makes the loop sleep 0 on every pass, and a negative
        // value makes Thread.sleep throw, which ends the run loop. Keys start at 1.
        ++m_key;
        synchronized (m_syncObj) {
            InternalScheduledObject obj = new InternalScheduledObject(listener, interval);
            // The next pass subtracts the whole span since the last check, so that span is added
            // here. For example, a 1000 ms listener added 300 ms after a check starts at 1300 and
            // fires 1000 ms after being added.
            obj.setTimeLeft(interval + (System.currentTimeMillis() - m_lastCheck));
            getListeners().put(m_key, obj);
        }
        // Notify the main loop because the nextTimerTime may change.
        m_thread.interrupt();
        return new SchedulerKey(m_key); 
    }
    /**
     * Removes a <code>Pollable</code> object from the list of objects to call back.
     * @param key is the safe storage key
     * {@link oracle.dbtools.migration.workbench.core.util.SchedulerKey}
     */
    public void removeListener(SchedulerKey key) {
        synchronized (m_syncObj) {
            // An unknown or already removed key is ignored.
            getListeners().remove(key.getKey());
        }
    }
    
    /**
     * A class representing a polling (call-back) object along with its interval.
     */
    private class InternalScheduledObject {
        /**
         * The constructor used by the <code>InternalScheduledObject</code> private class.
         * @param listener an instance of the <code>Pollable</code> object
         * @param interval the interval in milliseconds
         */
        protected InternalScheduledObject(Pollable listener, long interval) {
            m_listener = listener;
            setInterval(interval);
            setTimeLeft(interval);
        }
        
        /**
         * Gets the <code>Pollable</code> object from the list.
         * @return an instance of the <code>Pollable</code> object
         */
        protected Pollable getListener() { return m_listener; }
        /**
         * Gets the interval.
         * @return the interval as a <code>long</code>
         */
        protected long getInterval() { return m_interval;}
        /**
         * Sets the interval.
         * @param interval the interval in milliseconds
         */
        protected void setInterval(long interval) { m_interval = interval; }
        
        /**
         * Gets the interval of the time left.
         * @return the interval left
         */
        protected long getTimeLeft() { return m_timeLeft; }
        /**
         * Sets the time left.
         * @param timeLeft the time left in milliseconds
         */
        protected void setTimeLeft(long timeLeft) { m_timeLeft = timeLeft; }
        /**
         * A method for decreasing the time left.
         * @param subtracVal the amount to subtract from the time left
         */
        protected void decrementTime(long subtracVal) { m_timeLeft -= subtracVal; }
        /**
         * Fires the list of objects to call back.
         */
        protected void fireEvent() {
            getListener().poll();
            setTimeLeft(getInterval());
        }
        private Pollable m_listener = null;
        private long m_interval = 0;
        private long m_timeLeft = 0;
    }

    /**Shortest interval between firing listeners. Initial value is zero, indicating an unknown value.*/
    private long m_shortestInterval = 0;
    /**The single instance of the <code>Scheduler</code>.*/
    private static Scheduler s_migrationTimer;
    /**The last key handed out.*/
    private int m_key = 0;
    /**A Hashtable of the list of objects to call back.*/
    private Hashtable<Integer, InternalScheduledObject> m_listeners;

    /**This is the thread that does the checking.*/
    private Thread m_thread = null;
    /**A new <code>Object</code> to possess the sync.*/
    private Object m_syncObj = new Object();
    /**The time of the last check of the listeners.*/
    private long m_lastCheck = System.currentTimeMillis();

    /**A private boolean telling if polling should quit or not.*/
    private boolean m_quit = false;

}
