/*
 * Drives MotoVzwAtCmdPlugin through AtPortHost the way the AT-command framework would, typing AT
 * lines and reading back what lands on a byte-buffer port. The first group of tests covers each
 * command's action, read, set and test forms against the in-memory ModemStandIn. The second group
 * uses TestModem, which can fail registration on demand and lets a test push raw callback answers
 * straight to the registered listeners. ModemStandIn answers inside the request call, so any final
 * result a handler's listener writes is already on the port when type returns. Each test must call
 * start before anything touches host.
 */
package com.motorola.atcmd.plugin.vzw;

import static org.junit.Assert.assertEquals;

import android.os.RemoteException;

import com.motorola.android.telephony.AtCmdCallbackListener;
import com.motorola.android.telephony.ModemStandIn;
import com.motorola.atcmd.plugin.vzw.Mot.AtVZWAPNE;
import com.motorola.atcmd.plugin.vzw.Mot.AtVZWMRUC;
import com.motorola.atcmd.plugin.vzw.Mot.AtVZWMRUE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.Consumer;

/** The jobs of ../shared/JOBS.md, then the branches that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MotoVzwAtCmdPluginTest {
    /**
     * Receives all port output; shown reads and empties it, so each check sees only text written
     * since the previous one.
     */
    private final ByteArrayOutputStream port = new ByteArrayOutputStream();
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh TestModem; only
     * the branch tests pass it to start.
     */
    private final TestModem testModem = new TestModem();
    private AtPortHost host;

    /** The stand-in modem, with answers and failures that a test sets. */
    static class TestModem extends ModemStandIn {
        int registerFailures;

        @Override
        public void registerCallback(int type, AtCmdCallbackListener.Callback callback)
            throws RemoteException {
            // Post-decrement: with 3, the calls see 3, 2 and 1 and throw, and the fourth sees 0
            // and registers; the count then keeps falling below zero, so every later call
            // registers.
            if (registerFailures-- > 0) {
                throw new RemoteException("telephony died");
            }
            super.registerCallback(type, callback);
        }

        /**
         * Lets a test play the modem, pushing any callback answer, even one that no request
         * caused, to every callback registered so far.
         */
        void send(Consumer<AtCmdCallbackListener.Callback> call) {
            answer(call);
        }
    }

    /** Binds the plug-in as the start does, and tells the handlers that the services are there. */
    private void start(ModemStandIn modem) throws Exception {
        host = new AtPortHost(new PrintStream(port), modem);
        host.depsChanged();
    }

    /** What the port showed since the last call, one line each, blank lines left out. */
    private String shown() {
        // portText wraps each line in CRLF pairs, so "\r\n+X\r\n\r\nOK\r\n" becomes "+X\nOK" once
        // the blank lines collapse and the ends are trimmed.
        String text = port.toString().replace("\r\n", "\n").replaceAll("\n+", "\n").trim();
        port.reset();
        return text;
    }

    private String type(String... lines) {
        for (String line : lines) {
            host.type(line);
        }
        return shown();
    }

    // Jobs

    @Test
    public void bindingMapsEachCommandToAHandlerCreatedWithTheModemBase() throws Exception {
        start(new ModemStandIn());
        // TreeMap keys come back in name order, so the expected list is sorted, whatever order the
        // plug-in's map gave.
        assertEquals(Arrays.asList("+VZWAPNE", "+VZWMRUC", "+VZWMRUE"),
            Arrays.asList(host.handlers.keySet().toArray()));
        assertEquals(AtVZWAPNE.class, host.handlers.get("+VZWAPNE").getClass());
        assertEquals(AtVZWMRUC.class, host.handlers.get("+VZWMRUC").getClass());
        assertEquals(AtVZWMRUE.class, host.handlers.get("+VZWMRUE").getClass());
        assertEquals("OK", type("AT+VZWMRUC"));
    }

    @Test
    public void registrationFollowsTheServiceAndCleanUpDropsTheCallback() throws Exception {
        ModemStandIn modem = new ModemStandIn();
        start(modem);
        String[] all = {"AT+VZWAPNE?", "AT+VZWMRUE?", "AT+VZWMRUC"};
        assertEquals("OK\nOK\nOK", type(all));
        host.modemBase.telephonyAtCmdService = null;
        host.depsChanged();
        // With no AT-command service after depsChanged, every form answers ERROR; restoring it and
        // calling depsChanged again brings OK back.
        assertEquals("ERROR\nERROR\nERROR", type(all));
        host.modemBase.telephonyAtCmdService = modem;
        host.depsChanged();
        assertEquals("OK\nOK\nOK", type(all));
        host.cleanUp();
        // Empty, not ERROR: the parser still finds each handler, yet no final result reaches the
        // port once the callback is gone.
        assertEquals("", type(all));
    }

    @Test
    public void apnReadListsStoredRecordsInEntryOrder() throws Exception {
        ModemStandIn modem = new ModemStandIn();
        start(modem);
        modem.AtcEditAPN(3, "vzwapp", "FALSE", "V4", 7);
        modem.AtcEditAPN(0, "vzwims", "TRUE", "V4_V6", 255);
        // Drops what the answers to the direct edits wrote to the port, so only the read's output
        // is compared.
        shown();
        assertEquals("+VZWAPNE: Unknown,0,TRUE,,V4_V6,255\n+VZWAPNE: Unknown,3,FALSE,,V4,7\nOK",
            type("AT+VZWAPNE?"));
    }

    @Test
    public void apnEditStoresTheRecord() throws Exception {
        start(new ModemStandIn());
        // parseArgs turns this into 2, null, "vzwinternet", "V6", null, "TRUE", 30.
        assertEquals("OK", type("AT+VZWAPNE=2,,\"vzwinternet\",V6,,TRUE,30"));
        assertEquals("+VZWAPNE: Unknown,2,TRUE,,V6,30\nOK", type("AT+VZWAPNE?"));
    }

    @Test
    public void apnRanges() throws Exception {
        start(new ModemStandIn());
        assertEquals("+VZWAPNE: (0-4),,(<String>),(V4/V6/V4_V6),,(TRUE/FALSE),(0-255)\nOK",
            type("AT+VZWAPNE=?"));
    }

    @Test
    public void mruReadListsNonEmptyRecordsByPosition() throws Exception {
        ModemStandIn modem = new ModemStandIn();
        start(modem);
        modem.AtcEditMRU(12, "4", 255, 0xFFFF);
        modem.AtcEditMRU(1, "2", 4, 1);
        shown();
        // The channel is stored low byte first and shown high byte first: 0x0001 is kept as "0100"
        // and read back as 0001. Entries never edited stay all zeros and are not listed.
        assertEquals("+VZWMRUE: 1,02,04,0001\n+VZWMRUE: 12,04,FF,FFFF\nOK", type("AT+VZWMRUE?"));
    }

    @Test
    public void mruEditStoresTheRecord() throws Exception {
        start(new ModemStandIn());
        assertEquals("OK", type("AT+VZWMRUE=3,2,13,5230"));
        // 5230 is 0x146E: it is stored after band 0D as 6E then 14, and read back as 146E.
        assertEquals("+VZWMRUE: 3,02,0D,146E\nOK", type("AT+VZWMRUE?"));
    }

    @Test
    public void mruRanges() throws Exception {
        start(new ModemStandIn());
        assertEquals("+VZWMRUE: (0-12),(2/4),(0-255),(0-0xFFFF)\nOK", type("AT+VZWMRUE=?"));
    }

    @Test
    public void mruClearEmptiesTheTable() throws Exception {
        start(new ModemStandIn());
        type("AT+VZWMRUE=3,2,13,5230", "AT+VZWMRUE=4,4,2,600");
        assertEquals("OK", type("AT+VZWMRUC"));
        assertEquals("OK", type("AT+VZWMRUE?"));
    }

    // Branches

    @Test
    public void partialApnRecordsAreDropped() throws Exception {
        start(testModem);
        String apn = "a,0,V4,TRUE,1,0,0,0,0,0,0,";
        // Two full 11-field records and a three-field tail arrive in one query answer (810); only
        // the two full ones are listed.
        testModem.send(cb -> cb.onAPNEQComplete(810, 0, new String[] {"q", apn + apn + "b,1,V6"}));
        assertEquals("+VZWAPNE: Unknown,0,TRUE,,V4,1\n+VZWAPNE: Unknown,0,TRUE,,V4,1\nOK", shown());
    }

    @Test
    public void mruModePrefixesEmptyAndPartialRecords() throws Exception {
        start(testModem);
        String zeros = "000000000000";
        String records = "02" + "0D6E14" + zeros + "00" + "0D6E14" + zeros
            + "04" + "0D6E14" + zeros + "03" + "0D6E14" + zeros + "020D6E14";
        testModem.send(cb -> cb.onMRUEQComplete(720, 0, new String[] {"q", records}));
        // Five 20-character records, then an 8-character tail. Entry 1, with mode 00, is not
        // listed; entry 3, with mode 03, is listed without a mode field; the tail is dropped.
        assertEquals("+VZWMRUE: 0,02,0D,146E\n+VZWMRUE: 2,04,0D,146E\n+VZWMRUE: 3,0D,146E\nOK",
            shown());
    }

    @Test
    public void wrongSetArgumentsAnswerError() throws Exception {
        start(testModem);
        // Each of these answers ERROR: six arguments instead of seven, a non-number index, an
        // empty name and a non-number time.
        assertEquals("ERROR\nERROR\nERROR\nERROR", type(
            "AT+VZWAPNE=1,,\"a\",V4,,TRUE",
            "AT+VZWAPNE=x,,\"a\",V4,,TRUE,1",
            "AT+VZWAPNE=1,,,V4,,TRUE,1",
            "AT+VZWAPNE=1,,\"a\",V4,,TRUE,y"));
        assertEquals("ERROR\nERROR\nERROR\nERROR", type(
            "AT+VZWMRUE=3,2,13",
            "AT+VZWMRUE=3,,13,5230",
            "AT+VZWMRUE=3,2,x,5230",
            "AT+VZWMRUE=3,2,13,99999999999"));
        // A bare OK shows that none of the rejected edits left an APN in the table.
        assertEquals("OK", type("AT+VZWAPNE?"));
    }

    @Test
    public void modemAnswersWithoutOkOrWithErrorAnswerError() throws Exception {
        start(testModem);
        testModem.send(cb -> cb.onAPNEQComplete(800, 0, new String[] {"e", "NO CARRIER"}));
        testModem.send(cb -> cb.onAPNEQComplete(810, 0, new String[] {"q", "+CME ERROR: 4"}));
        testModem.send(cb -> cb.onMRUEQComplete(710, 0, new String[] {"e", "NO CARRIER"}));
        testModem.send(cb -> cb.onMRUEQComplete(720, 0, new String[] {"q", "+CME ERROR: 4"}));
        testModem.send(cb -> cb.onMRUCComplete(new String[] {"c", "NO CARRIER"}));
        assertEquals("ERROR\nERROR\nERROR\nERROR\nERROR", shown());
        testModem.send(cb -> cb.onAPNEQComplete(999, 0, new String[] {"x", "OK"}));
        testModem.send(cb -> cb.onMRUEQComplete(999, 0, new String[] {"x", "OK"}));
        // An answer under the unknown code 999 writes nothing, even when it says OK.
        assertEquals("", shown());
    }

    @Test
    public void nullRawdataAnswersError() throws Exception {
        start(testModem);
        // A null array, a null first element and a null answer each give ERROR from all three
        // callbacks.
        for (String[] rawdata : new String[][] {null, {null, "OK"}, {"x", null}}) {
            testModem.send(cb -> cb.onAPNEQComplete(800, 0, rawdata));
            testModem.send(cb -> cb.onMRUEQComplete(710, 0, rawdata));
            testModem.send(cb -> cb.onMRUCComplete(rawdata));
            assertEquals("ERROR\nERROR\nERROR", shown());
        }
    }

    @Test
    public void failedRequestsAnswerErrorOnce() throws Exception {
        start(testModem);
        assertEquals("ERROR\nERROR\nERROR", type(
            "AT+VZWAPNE=5,,\"a\",V4,,TRUE,1", "AT+VZWMRUE=13,2,13,5230", "AT+VZWMRUE=3,2,256,5230"));
        testModem.send(cb -> cb.onComplete(810, 0, -1));
        testModem.send(cb -> cb.onComplete(720, 0, -1));
        testModem.send(cb -> cb.onComplete(700, 0, -1));
        // Each failed request gives exactly one ERROR.
        assertEquals("ERROR\nERROR\nERROR", shown());
        testModem.send(cb -> cb.onComplete(700, 0, 0));
        testModem.send(cb -> cb.onComplete(600, 0, -1));
        // Result 0 and the unknown code 600 both write nothing.
        assertEquals("", shown());
    }

    @Test
    public void requestsThatThrowAnswerError() throws Exception {
        start(testModem);
        assertEquals("ERROR", type("AT+VZWMRUE=3,GSM,13,5230"));
        host.modemBase.networkService = null;
        // With the network service gone, each of the five lines answers ERROR.
        assertEquals("ERROR\nERROR\nERROR\nERROR\nERROR", type("AT+VZWAPNE?",
            "AT+VZWAPNE=1,,\"a\",V4,,TRUE,1", "AT+VZWMRUE?", "AT+VZWMRUE=3,2,13,5230", "AT+VZWMRUC"));
    }

    @Test
    public void registrationIsRetriedAfterRemoteException() throws Exception {
        // Set before start, so the registrations in start's depsChanged meet the failures.
        testModem.registerFailures = 3;
        start(testModem);
        assertEquals("ERROR\nERROR\nERROR", type("AT+VZWAPNE?", "AT+VZWMRUE?", "AT+VZWMRUC"));
        host.depsChanged();
        // The failures are used up by now, so this depsChanged registers and all three commands
        // answer OK.
        assertEquals("OK\nOK\nOK", type("AT+VZWAPNE?", "AT+VZWMRUE?", "AT+VZWMRUC"));
    }

    @Test
    public void cleanUpWithoutTheServiceKeepsTheCallback() throws Exception {
        start(testModem);
        host.modemBase.telephonyAtCmdService = null;
        host.depsChanged();
        // cleanUp runs with no AT-command service to unregister from, so the callback stays in
        // testModem's list.
        host.cleanUp();
        testModem.AtcClearMRU();
        // The clear's answer still reaches the kept callback, whose listener writes OK.
        assertEquals("OK", shown());
    }
}
