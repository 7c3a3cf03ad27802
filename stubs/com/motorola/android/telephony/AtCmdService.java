// Stand-in for the telephony AT-command service's interface, which can't be had.
package com.motorola.android.telephony;

import android.os.RemoteException;

public interface AtCmdService {
    void registerCallback(int type, AtCmdCallbackListener.Callback callback) throws RemoteException;

    void unRegisterCallback(AtCmdCallbackListener.Callback callback) throws RemoteException;
}
