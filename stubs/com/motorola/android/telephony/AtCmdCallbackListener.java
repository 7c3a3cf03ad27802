// Stand-in for the telephony service's AT-command callback listener, which can't be had.
package com.motorola.android.telephony;

/**
 * A handler overrides the answers that it waits for; the others do nothing. The AT-command service
 * registers the listener's callback and reaches these methods through it.
 */
public class AtCmdCallbackListener {
    public final Callback callback = new Callback();

    /** What the AT-command service holds and calls. */
    public class Callback {
        public void onComplete(int what, int operation, int result) {
            AtCmdCallbackListener.this.onComplete(what, operation, result);
        }

        public void onAPNEQComplete(int what, int operation, String[] rawdata) {
            AtCmdCallbackListener.this.onAPNEQComplete(what, operation, rawdata);
        }

        public void onMRUEQComplete(int what, int operation, String[] rawdata) {
            AtCmdCallbackListener.this.onMRUEQComplete(what, operation, rawdata);
        }

        public void onMRUCComplete(String[] rawdata) {
            AtCmdCallbackListener.this.onMRUCComplete(rawdata);
        }
    }

    /** A request that failed, or whose answer holds no data. */
    public void onComplete(int what, int operation, int result) {
    }

    public void onAPNEQComplete(int what, int operation, String[] rawdata) {
    }

    public void onMRUEQComplete(int what, int operation, String[] rawdata) {
    }

    public void onMRUCComplete(String[] rawdata) {
    }
}
