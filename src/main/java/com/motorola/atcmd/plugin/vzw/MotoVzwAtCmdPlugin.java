/*
 * Bound Android service whose binder reports which handler classes serve each AT command name.
 * Class names are built from the package prefix in MOTO_DIR, and onBind returns the same binder
 * for every intent.
 */
package com.motorola.atcmd.plugin.vzw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.motorola.atcmd.pluginMgr.IAtPlugin;

import java.util.HashMap;
import java.util.Map;

public class MotoVzwAtCmdPlugin extends Service {
    private static final String MOTO_DIR =
        "com.motorola.atcmd.plugin.vzw.Mot.";

    private IBinder mBinder =  new IAtPlugin.Stub() {
        // Builds a new map on each call, covering the 3 commands.
        public Map getCommandHandlerMap() {

            Map<String, String> AtHandlers = new HashMap<String, String>();

            AtHandlers.put("+VZWAPNE", MOTO_DIR + "AtVZWAPNE");
            AtHandlers.put("+VZWMRUE", MOTO_DIR + "AtVZWMRUE");
            AtHandlers.put("+VZWMRUC", MOTO_DIR + "AtVZWMRUC");

            return AtHandlers;
        }
    };

    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }
}
