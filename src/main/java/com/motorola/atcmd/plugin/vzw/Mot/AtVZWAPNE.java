/*
 * Handles the +VZWAPNE AT command by forwarding requests to the modem's network service and
 * reporting results asynchronously. The set form passes APN edit parameters through, the read form
 * starts a query, and the test form answers straight away with the accepted parameter ranges. Set
 * and read return 100 once the request is handed off. The final result 0 or 4, plus any per-record
 * URC lines for a query, is sent later from the callback listener. The listener and the parser
 * entry are registered together in handlerDepsChanged, and cleanUp removes only the listener.
 */
package com.motorola.atcmd.plugin.vzw.Mot;

import android.os.RemoteException;

import com.motorola.android.telephony.AtCmdCallbackListener;
import com.motorola.atcmd.base.AtCommandHandler;
import com.motorola.atcmd.base.AtCommandHandlerExtApi;
import com.motorola.atcmd.base.AtCommandLogUtil;
import com.motorola.atcmd.base.AtCommandResult;
import com.motorola.atcmd.base.ModemBase;

public class AtVZWAPNE
    extends AtCommandHandler
    implements AtCommandHandlerExtApi
{
    /**
     * Key under which this handler is registered with and unregistered from the AT parser.
     */
    private static final String mName = "+VZWAPNE";
    /**
     * True only after both the telephony callback and the parser entry are registered; it is
     * cleared when the telephony service goes away, so a later call can register again.
     */
    private boolean mRegisterStatus = false;
    /**
     * Tracks only the callback registration so that cleanUp unregisters only a callback that was
     * actually added; handlerDepsChanged never clears it.
     */
    private boolean mRegistered = false;
    private final static String TAG = "ATCMD";
    
    public AtVZWAPNE(ModemBase mb)
    {
        super(mb);
        mArgRegularExpr = null;
    }

    /**
     * Receives the asynchronous completions for requests started by handleSetCommand and
     * handleReadCommand, and sends the deferred final result for them.
     */
    private AtCmdCallbackListener mAPNEQListener = new AtCmdCallbackListener()
    {
        public void onComplete(int what, int operation, int result) {
            AtCommandLogUtil.logd(TAG,"enter +VZWAPNE onComplete()!");
            
            switch (what)
            {
                case 810:
                // Plain completions for codes 800 and 810 always send failure result 4, whatever
                // the result value; successful replies arrive through onAPNEQComplete instead.
                case 800:
                    AtCommandLogUtil.logd(TAG,"what = " + what);
                    AtCommandLogUtil.logd(TAG,"result = " + result);
                    modembase.sendAtCommandResult(new AtCommandResult(4));
                    break;
                default:
                    AtCommandLogUtil.logd(TAG,"what = " + what);
                    break;
            }
        }

        public void onAPNEQComplete(int what, int operation, String[] rawdata) {

            AtCommandLogUtil.logd(TAG,"enter onAPNEQComplete()!");
		// Element 1 is the payload that gets inspected, yet both elements must be non-null; a null
		// array or either null element sends failure 4.
		if ((rawdata == null) || (rawdata[0] == null) || (rawdata[1] == null))
		{
			AtCommandLogUtil.logd(TAG,"Problem occurred in RIL. Response is null!");
                     modembase.sendAtCommandResult(new AtCommandResult(4));
		}
            else
            {
                AtCommandLogUtil.logd(TAG,"response is: " + rawdata[0] + rawdata[1] );
                
                switch (what)
                {
                    case 810:
                        // Any occurrence of "ERROR" in the payload fails the request; otherwise
                        // the records are sent as URCs first and success 0 is sent after them.
                        if (rawdata[1].contains("ERROR"))
                        {
                            AtCommandLogUtil.logd(TAG,"+VZWAPNE: " + rawdata[1]);
                            modembase.sendAtCommandResult(new AtCommandResult(4));
                        }
                        else
                        {
                            ParseAndOutput(rawdata[1]);
                            modembase.sendAtCommandResult(new AtCommandResult(0));
                        }
                        break;
                    case 800:
                        // Code 800 carries no records and succeeds only when the payload contains
                        // "OK".
                        if (rawdata[1].contains("OK"))
                        {
                            modembase.sendAtCommandResult(new AtCommandResult(0));
                            AtCommandLogUtil.logd(TAG,"+VZWAPNE: " + rawdata[1]);
                        }
                        else
                        {
                            AtCommandLogUtil.logd(TAG,"+VZWAPNE: " + rawdata[1]);
                            modembase.sendAtCommandResult(new AtCommandResult(4));
                        }
                        break;
                    default:
                        AtCommandLogUtil.logd(TAG,"Should not be handled by ATC!");
                        break;
                }
	    }
       }
    };
    
    /**
     * Splits the payload on commas and reads it as consecutive 11-field records, sending one URC
     * per record. Integer division drops a short tail: 25 fields give 2 records, and the last 3
     * fields are ignored. String.split also discards trailing empty fields, which can lower the
     * count.
     */
    private void ParseAndOutput(String resp)
    {
        AtCommandLogUtil.logd(TAG,"enter ParseAndOutput()!");
        if (resp != null )
        {
            AtCommandLogUtil.logd(TAG,"Pure response: " + resp );
            AtCommandLogUtil.logd(TAG,"Pure response length: " + resp.length());
            
            String[] data = resp.split(",");  // Split the response string by comma(,)
            
            AtCommandLogUtil.logd(TAG,"Pure response: " + data.length);
            
            for (int idx = 0; idx < data.length; idx++)
            {
                if (data[idx] != null )
                {
                    AtCommandLogUtil.logd(TAG,"No. " + idx + ": " + data[idx]);
                }
            }
            

            String Index = null;
            String ApnEnabled = null;
            String AddrType = null;
            String Visiblity = null;
            
            // Each APN record spans 11 comma-separated fields
            for ( int n = 0; n < data.length/11; n++ )
            {
                Index = data[n*11 + 1];
                ApnEnabled = data[n*11 + 3];       
                AddrType = data[n*11 + 2];
                Visiblity = data[n*11 + 4] ;          
                modembase.sendURC("\r\n" + "+VZWAPNE: " + "Unknown," + Index + "," + ApnEnabled + ",," + AddrType + "," + Visiblity);
		}
        }
    }

    /**
     * Expects exactly 7 arguments, matching the 7 positions of the test response. Arguments 1 and
     * 4 are never read, mirroring its empty slots. The call takes args[2], args[5], args[3] and
     * args[6] in that order, so the value at position 5 comes before the type at position 3.
     */
    public AtCommandResult handleSetCommand(Object[] args)
    {
        AtCommandLogUtil.logd(TAG,"Enter handleSetCommand() for VZWAPNE");
        
        if (args.length != 7 || !(args[0] instanceof Integer) || !(args[6] instanceof Integer) ||
            (args[2] == null) || (args[3] == null) || (args[5] == null))
        {
            AtCommandLogUtil.loge(TAG,"Invalid parameters");
            return new AtCommandResult(4);
        }

        AtCommandLogUtil.logd(TAG,"args[0]="+args[0]);
        AtCommandLogUtil.logd(TAG,"args[2]="+args[2]);
        AtCommandLogUtil.logd(TAG,"args[3]="+args[3]);
        AtCommandLogUtil.logd(TAG,"args[5]="+args[5]);
        AtCommandLogUtil.logd(TAG,"args[6]="+args[6]);
        
        int wapn = (Integer) args[0];
        String apnni = (String) args[2];
        String apntype = (String) args[3];
        String apned = (String) args[5];
        int apntime = (Integer) args[6];
        // Only a failure to hand off gives 4 here; returning 100 leaves the final result to the
        // listener.
        try {
            modembase.networkService.AtcEditAPN(wapn, apnni, apned, apntype, apntime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new AtCommandResult(4);
        }

        return new AtCommandResult(100);
    }

    /**
     * Registers the callback before the parser entry. If registration throws RemoteException, the
     * method returns with mRegisterStatus still false, so the next dependency change retries. When
     * the service disappears, only the parser entry is removed, and the callback flag is left
     * unchanged.
     */
    public void handlerDepsChanged()
    {
        if (modembase.telephonyAtCmdService != null && !mRegisterStatus)
        {
            try {
                modembase.telephonyAtCmdService.registerCallback(
                    0, mAPNEQListener.callback);
                mRegistered = true;
                AtCommandLogUtil.logd(TAG," registerCallback for the mAtCmdService service!");
            }
            catch (RemoteException re) {
                re.printStackTrace();
                AtCommandLogUtil.loge(TAG," RemoteException created in registerCallback for the mAtCmdService service!");
                return;
            }
            modembase.getAtParser().register(mName, this);
            AtCommandLogUtil.logd(TAG,"registered into the atcmd fw!");
            mRegisterStatus = true;
        }
        else if (modembase.telephonyAtCmdService == null && mRegisterStatus)
        {
            modembase.getAtParser().unregister(mName);
            AtCommandLogUtil.logd(TAG,"unregistered from the atcmd fw!");
            mRegisterStatus = false;
        }
    }
    
    /**
     * Starts the query and returns 100; the records and the final result come back through the
     * listener's code 810 path.
     */
    public AtCommandResult handleReadCommand()
    {
        AtCommandLogUtil.logd(TAG,"Enter handleReadCommand() for VZWAPNE");
        
        try { 
            modembase.networkService.AtcQueryAPN();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new AtCommandResult(4);
        }
        
        return new AtCommandResult(100);
    }

    /**
     * Builds "+VZWAPNE: (0-4),,(<String>),(V4/V6/V4_V6),,(TRUE/FALSE),(0-255)". Its two empty
     * slots line up with the arguments handleSetCommand ignores.
     */
    public AtCommandResult handleTestCommand()
    {
        AtCommandLogUtil.logd(TAG,"Enter handleTestCommand() for VZWAPNE");

        StringBuilder resp = new StringBuilder();
        resp.append("+VZWAPNE: ");     /* keep this space */
        resp.append("(0-4),");       
        resp.append(",");            
        resp.append("(<String>),");          
        resp.append("(V4/V6/V4_V6),");          
        resp.append(",");             
        resp.append("(TRUE/FALSE),"); 
        resp.append("(0-255)");       
        
        return new AtCommandResult(resp.toString());
    }

    /**
     * Runs only when the callback was registered and the service still exists. The flag is cleared
     * even if unregistering throws, and the parser entry and mRegisterStatus are left as they are.
     */
    public void cleanUp()
    {
        if (mRegistered && modembase.telephonyAtCmdService != null)
        {
            try {
                modembase.telephonyAtCmdService.unRegisterCallback(
                    mAPNEQListener.callback);
            }
            catch (RemoteException re) {
                re.printStackTrace();
            }
            mRegistered = false;
        }
    }
}
