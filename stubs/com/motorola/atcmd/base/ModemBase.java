// Stand-in for the AT-command framework's ModemBase, which can't be had: what each handler is
// created with. It holds the telephony services, the AT parser and the AT port.
package com.motorola.atcmd.base;

import com.motorola.android.telephony.AtCmdService;
import com.motorola.android.telephony.NetworkService;

import java.io.PrintStream;

public class ModemBase {
    /** Null while the service is absent. */
    public AtCmdService telephonyAtCmdService;
    /** Null while the service is absent. */
    public NetworkService networkService;

    private final AtParser mParser = new AtParser();
    private final PrintStream mPort;

    public ModemBase(PrintStream port) {
        mPort = port;
    }

    public AtParser getAtParser() {
        return mParser;
    }

    public void sendAtCommandResult(AtCommandResult result) {
        mPort.print(result.portText());
        mPort.flush();
    }

    public void sendURC(String urc) {
        mPort.print(urc);
        mPort.flush();
    }
}
