// Stand-in for the AT-command framework's handler life-cycle interface, which can't be had.
package com.motorola.atcmd.base;

public interface AtCommandHandlerExtApi {
    /** Called whenever a service in the ModemBase comes or goes. */
    void handlerDepsChanged();

    /** Called when the framework lets the handler go. */
    void cleanUp();
}
