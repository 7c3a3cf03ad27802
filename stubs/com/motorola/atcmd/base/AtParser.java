// Stand-in for the AT-command framework's parser, which can't be had: it hands each command line
// to the handler registered under the command's name.
package com.motorola.atcmd.base;

import java.util.HashMap;
import java.util.Map;

public class AtParser {
    private final Map<String, AtCommandHandler> mHandlers = new HashMap<String, AtCommandHandler>();

    public void register(String name, AtCommandHandler handler) {
        mHandlers.put(name, handler);
    }

    public void unregister(String name) {
        mHandlers.remove(name);
    }

    /**
     * Takes one line, "AT" and a registered name, then nothing (action), "?" (read), "=?" (test)
     * or "=" and comma-separated arguments (set). Anything else answers ERROR.
     */
    public AtCommandResult process(String line) {
        int end = line.length();
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '=' || line.charAt(i) == '?') {
                end = i;
                break;
            }
        }
        AtCommandHandler handler = line.startsWith("AT") ? mHandlers.get(line.substring(2, end)) : null;
        String rest = line.substring(end);
        if (handler == null) {
            return new AtCommandResult(4);
        } else if (rest.isEmpty()) {
            return handler.handleActionCommand();
        } else if (rest.equals("?")) {
            return handler.handleReadCommand();
        } else if (rest.equals("=?")) {
            return handler.handleTestCommand();
        } else if (rest.startsWith("=")) {
            return handler.handleSetCommand(parseArgs(rest.substring(1)));
        }
        return new AtCommandResult(4);
    }

    /** A decimal number becomes an Integer, other text a String without its quotes, empty null. */
    private static Object[] parseArgs(String text) {
        String[] parts = text.split(",", -1);
        Object[] args = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.matches("\\d{1,9}")) {
                args[i] = Integer.valueOf(part);
            } else if (part.length() >= 2 && part.startsWith("\"") && part.endsWith("\"")) {
                args[i] = part.substring(1, part.length() - 1);
            } else if (!part.isEmpty()) {
                args[i] = part;
            }
        }
        return args;
    }
}
