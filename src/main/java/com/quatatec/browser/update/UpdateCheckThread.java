/*
 * Runs one UpdateVersionChecker.check on its own thread; cancelCheck detaches the checker's
 * handler so later results are dropped, then interrupts the thread.
 */
package com.quatatec.browser.update;

import android.content.Context;
import android.os.Handler;

public class UpdateCheckThread extends Thread {
    UpdateVersionChecker checker;

    public UpdateCheckThread(Context ctx, Handler handler)
    {
        this.checker = new UpdateVersionChecker(ctx, handler);
    }

    public synchronized void cancelCheck()
    {
    	this.checker.cancel();
        interrupt();
    }

    @Override
    public void run()
    {
    	this.checker.check();
    }
}
