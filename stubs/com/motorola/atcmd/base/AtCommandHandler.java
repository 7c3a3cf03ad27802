// Stand-in for the AT-command framework's handler base class, which can't be had.
package com.motorola.atcmd.base;

/** One AT command's handler. Each form of the command that a handler doesn't take answers ERROR. */
public abstract class AtCommandHandler {
    protected ModemBase modembase;
    protected String mArgRegularExpr;

    public AtCommandHandler(ModemBase mb) {
        modembase = mb;
    }

    /** AT+X */
    public AtCommandResult handleActionCommand() {
        return new AtCommandResult(4);
    }

    /** AT+X? */
    public AtCommandResult handleReadCommand() {
        return new AtCommandResult(4);
    }

    /** AT+X=a,b,... */
    public AtCommandResult handleSetCommand(Object[] args) {
        return new AtCommandResult(4);
    }

    /** AT+X=? */
    public AtCommandResult handleTestCommand() {
        return new AtCommandResult(4);
    }
}
