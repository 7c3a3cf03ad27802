// Stand-in for the AT-command framework's plug-in interface, which can't be had: the binder
// interface that the loading program reads from a plug-in service.
package com.motorola.atcmd.pluginMgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IAtPlugin extends IInterface {
    /** Maps each AT command name, '+' included, to the full name of its handler class. */
    Map getCommandHandlerMap() throws RemoteException;

    /** The plug-in's side of the binder, written by hand in the shape that AIDL gives. */
    abstract class Stub extends Binder implements IAtPlugin {
        private static final String DESCRIPTOR = "com.motorola.atcmd.pluginMgr.IAtPlugin";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The interface behind a binder of this process. */
        public static IAtPlugin asInterface(IBinder binder) {
            return (IAtPlugin) binder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
