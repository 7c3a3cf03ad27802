package com.motorola.atcmd.plugin.vzw;

import android.content.Intent;
import android.os.IBinder;

import com.motorola.android.telephony.ModemStandIn;
import com.motorola.atcmd.base.AtCommandHandler;
import com.motorola.atcmd.base.AtCommandHandlerExtApi;
import com.motorola.atcmd.base.ModemBase;
import com.motorola.atcmd.pluginMgr.IAtPlugin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * The start: does with the plug-in what the AT-command framework does, on Robolectric as Android's
 * host. It binds MotoVzwAtCmdPlugin, creates each handler that its map names with one ModemBase,
 * whose services are a stand-in modem, then feeds it AT lines from standard input and writes the
 * answers to standard output. The tests join the plug-in through it too.
 */
public class AtPortHost {
    final ModemBase modemBase;
    /** Command name to its handler, in name order. */
    final Map<String, AtCommandHandler> handlers = new TreeMap<String, AtCommandHandler>();

    AtPortHost(PrintStream port, ModemStandIn modem) throws Exception {
        modemBase = new ModemBase(port);
        modemBase.telephonyAtCmdService = modem;
        modemBase.networkService = modem;
        IBinder binder = Robolectric.buildService(MotoVzwAtCmdPlugin.class).create().get()
            .onBind(new Intent());
        Map<String, String> map = IAtPlugin.Stub.asInterface(binder).getCommandHandlerMap();
        for (Map.Entry<String, String> e : map.entrySet()) {
            handlers.put(e.getKey(), (AtCommandHandler) Class.forName(e.getValue())
                .getConstructor(ModemBase.class).newInstance(modemBase));
        }
    }

    /** Tells every handler that a service came or went. */
    void depsChanged() {
        for (AtCommandHandler handler : handlers.values()) {
            ((AtCommandHandlerExtApi) handler).handlerDepsChanged();
        }
    }

    void cleanUp() {
        for (AtCommandHandler handler : handlers.values()) {
            ((AtCommandHandlerExtApi) handler).cleanUp();
        }
    }

    /** One line typed on the AT port; its answer goes to the port. */
    void type(String line) {
        modemBase.sendAtCommandResult(modemBase.getAtParser().process(line));
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session on the port, run by main under Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            AtPortHost host = new AtPortHost(System.out, new ModemStandIn());
            host.depsChanged();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                host.type(line);
            }
            host.cleanUp();
        }
    }
}
