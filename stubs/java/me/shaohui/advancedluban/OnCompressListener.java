// Stand-in for the unserved library me.shaohui.advancedluban (Luban), written from the app's calls.
package me.shaohui.advancedluban;

import java.io.File;

/**
 * Hears one Luban compression: onStart, then onSuccess with the new file or onError.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
