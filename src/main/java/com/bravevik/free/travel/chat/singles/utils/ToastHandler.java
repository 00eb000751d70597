/*
 * Shows toasts from any thread by posting them to the Handler created with the instance, so they
 * run on the thread that built it.
 */
package com.bravevik.free.travel.chat.singles.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHandler {
    private Context mContext;
    private Handler mHandler;

    public ToastHandler(Context _context) {
        mContext = _context;
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one, such as the main thread, or it throws.
        mHandler = new Handler();
    }

    // Posts the runnable to the handler's thread from a separate thread.
    private void runRunnable(Runnable _runnable) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                mHandler.post(_runnable);
            }
        };
        thread.start();
        thread.interrupt();
    }

    public void showToast(final int _resID, final int _duration) {
        runRunnable(new Runnable() {
            @Override
            public void run() {
                // The string is looked up when the runnable runs, on the handler's thread.
                CharSequence text = mContext.getResources().getString(_resID);
                Toast.makeText(mContext, text, _duration).show();
            }
        });
    }

    public void showToast(final CharSequence _text, final int _duration) {
        runRunnable(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, _text, _duration).show();
            }
        });
    }
}
