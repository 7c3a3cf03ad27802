// Stand-in for the telephony service and the modem behind it, which can't be had: one class that
// serves as both the AT-command service and the network service. It keeps an APN table (entries
// 0-4) and an MRU table (entries 0-12) in memory, and answers each request at once, to every
// registered callback, with rawdata {request name, answer}.
package com.motorola.android.telephony;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class ModemStandIn implements AtCmdService, NetworkService {
    private static final int MRU_EDIT = 710;
    private static final int MRU_QUERY = 720;
    private static final int APN_EDIT = 800;
    private static final int APN_QUERY = 810;
    private static final String EMPTY_MRU = "00000000000000000000";

    private final List<AtCmdCallbackListener.Callback> mCallbacks =
        new ArrayList<AtCmdCallbackListener.Callback>();
    /** 11 comma-separated fields each, or null where no APN is stored. */
    private final String[] mApns = new String[5];
    /** 20 characters each: mode, band, channel low byte first, then twelve 0s. */
    private final String[] mMrus = new String[13];

    public ModemStandIn() {
        Arrays.fill(mMrus, EMPTY_MRU);
    }

    public void registerCallback(int type, AtCmdCallbackListener.Callback callback)
        throws RemoteException {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unRegisterCallback(AtCmdCallbackListener.Callback callback) {
        mCallbacks.remove(callback);
    }

    public void AtcQueryAPN() {
        StringBuilder records = new StringBuilder();
        for (String apn : mApns) {
            if (apn != null) {
                records.append(records.length() == 0 ? "" : ",").append(apn);
            }
        }
        answer(cb -> cb.onAPNEQComplete(APN_QUERY, 0, new String[] {"AtcQueryAPN", records.toString()}));
    }

    public void AtcEditAPN(int index, String apn, String enabled, String type, int time) {
        if (index < 0 || index >= mApns.length) {
            fail(APN_EDIT);
            return;
        }
        mApns[index] = apn + "," + index + "," + type + "," + enabled + "," + time + ",0,0,0,0,0,0";
        answer(cb -> cb.onAPNEQComplete(APN_EDIT, 0, new String[] {"AtcEditAPN", "OK"}));
    }

    public void AtcQueryMRU() {
        String records = String.join("", mMrus);
        answer(cb -> cb.onMRUEQComplete(MRU_QUERY, 0, new String[] {"AtcQueryMRU", records}));
    }

    /** rat is the mode as a decimal number; a value too wide for its field fails the edit. */
    public void AtcEditMRU(int entry, String rat, int band, int channel) {
        String record = String.format("%02d%02X%02X%02X000000000000",
            Integer.parseInt(rat), band, channel & 0xFF, channel >> 8);
        if (entry < 0 || entry >= mMrus.length || record.length() != EMPTY_MRU.length()) {
            fail(MRU_EDIT);
            return;
        }
        mMrus[entry] = record;
        answer(cb -> cb.onMRUEQComplete(MRU_EDIT, 0, new String[] {"AtcEditMRU", "OK"}));
    }

    public void AtcClearMRU() {
        Arrays.fill(mMrus, EMPTY_MRU);
        answer(cb -> cb.onMRUCComplete(new String[] {"AtcClearMRU", "OK"}));
    }

    private void fail(int what) {
        answer(cb -> cb.onComplete(what, 0, -1));
    }

    /** Hands an answer to every registered callback. */
    protected void answer(Consumer<AtCmdCallbackListener.Callback> call) {
        for (AtCmdCallbackListener.Callback cb : mCallbacks) {
            call.accept(cb);
        }
    }
}
