package com.renrino.photonapplock.utils;

import android.os.Handler;

/** 
	A simple timer implementation that runs on the UI thread,
	so this will still work well with the UI thread blocked
	just other timers on the same thread which do effect each
	other, it should be perfect for UI req-resp

	UITimer(Handler handler, double interval, boolean recurring, Runnable target) CTOR -
		_handler
			the android Handler that runs the UI thread.
			note that the timer won't fire if no handler is given.
		_interval
			the time interval in seconds to wait until timer raise
		_recurring
			determine if the timer is one time or recurring
		_target
			the callback the timer is going to raise
	void start() -
		start the timer
	void stop() -
		stop the timer
	bool stopped() -
		tell if the timer stopped or not
	void resetDelay(double _delay) -
		reset the delay and re calculate it so it would have started when the next iteration
		*should* match the timer not current cycle
*/
public class UITimer implements Runnable
{
    long startTime;  //start (仅仅是这一次的启动时间）
    long currentDelay; // current delay / delay between start and tick
    long additionalDelay; //additional delay / delays until next tick
    long interval;  //tick interval
    Handler handler;  //async handler （UI线程）
    Runnable target;  //executed upon each tick
    boolean stopping;  //whether the timer is stopped
    boolean recurring;  //whether a recurring timer

    /**
     *   timer to fire after the given interval time / constructor
     *
     * @param _handler the android Handler that runs the UI thread. 在那个线程的handler中runnable
     * @param _interval the time interval in seconds to wait until timer raise 时间间隔
     * @param _recurring determine if the timer is one time or recurring 重复执行
     * @param _target the callback the timer is going to raise
     */
    public UITimer(Handler _handler, double _interval, boolean _recurring, Runnable _target)
    {
        handler = _handler;
        // Seconds are converted to whole milliseconds, truncating; 0.0015 becomes 1 ms.
        interval = (long)(1000 * _interval);
        target = _target;
        recurring = _recurring;
    }

    /**
     * start the task
     */
    public void start()
    {
        // With no handler nothing is scheduled, startTime stays 0, and stop() and run() keep
        // working without posting.
        if(handler != null)
        {
            stopping = false;
            startTime = System.currentTimeMillis();
            currentDelay = interval;
            handler.postDelayed(this, interval);
        }
    }

    /**
     * stops the timer, will not abort current call,
     * removes any pending tick
     */
    public void stop()
    {
        // The flag also blocks a tick that was already dequeued before removeCallbacks; start()
        // clears it again.
        stopping = true;
        if(handler != null)
            handler.removeCallbacks(this);
    }

    /**
     * in case you would like to know if the timer stopped or not
     * @return if timer is stopped or not
     */
    public boolean stopped()
    {
        return stopping;
    }

    /**
     *   reset the timer delay, if the new delay is larger
     *   then the remaining difference between delay, only
     *   then the timer would tick, otherwise only the current (previous)
     *   delay is kept, as was set when the timer ticked.
     * @param _delay sets the delay as if the last tick was just now
     */
    public void resetDelay(double _delay)
    {
        long currentTime = System.currentTimeMillis();
        long currentPassed = currentTime - startTime;
        // Remaining wait is currentDelay - currentPassed; only the excess of the new delay over it
        // is queued. E.g. currentDelay 1000, 400 ms passed, _delay 1.0: 1000 - 600 = 400 ms extra.
        // A shorter delay leaves the pending tick unchanged.
        long additionalTimeNeeded = (long)(1000 * _delay) - (currentDelay - currentPassed);
        if(additionalTimeNeeded > 0)
            additionalDelay = additionalTimeNeeded;
    }

    /**
     * Calls the  run() method of the target object.
     * called on each tick once the current delay has passed
     */
    @Override
    public void run()
    {
    	//if not stopping
        if(!stopping)
        {
            //there's an added delay in case someone called resetDelay
            if(additionalDelay != 0)
            {
                // An extra delay consumes this tick: the target is skipped and the timer re-posts
                // itself for the stored extra time, then clears it so the following tick runs the
                // target.
                startTime = System.currentTimeMillis();
                currentDelay = additionalDelay;
                handler.postDelayed(this, additionalDelay);
                additionalDelay = 0;
            }
            else
            {
            	//if is not recurring, then stop from not ticking the next tick
                if(!recurring)
                {
                    // Set before target.run() so that stopped() already reports true inside the
                    // callback of a one-shot timer.
                    stopping = true;
                }

                target.run();

                // Re-posting after the callback means each period starts when the target returns,
                // so slow callbacks stretch the interval instead of stacking ticks.
                if(recurring)
                {
                    startTime = System.currentTimeMillis();
                    currentDelay = interval;
                    handler.postDelayed(this, interval);
                }
            }
        }
    }
}
