/*
 * Handles the +VZWMRUE AT command: the set form edits an MRU entry, the read form queries the
 * table, and the test form lists the accepted ranges. Requests are handed to the modem's network
 * service, and set and read return 100. The callback listener later sends the final result 0 or 4,
 * and for a query it first emits one URC line per non-empty 20-character record.
 * handlerDepsChanged registers the listener and the parser entry together, and cleanUp removes
 * only the listener.
 */
package com.motorola.atcmd.plugin.vzw.Mot;

import android.os.RemoteException;

import com.motorola.android.telephony.AtCmdCallbackListener;
import com.motorola.atcmd.base.AtCommandHandler;
import com.motorola.atcmd.base.AtCommandHandlerExtApi;
import com.motorola.atcmd.base.AtCommandLogUtil;
import com.motorola.atcmd.base.AtCommandResult;
import com.motorola.atcmd.base.ModemBase;

public class AtVZWMRUE
    extends AtCommandHandler  implements AtCommandHandlerExtApi 
{
    private static final String mName = "+VZWMRUE";
    private boolean mRegisterStatus = false;
    private boolean mRegistered = false;
    private final static String TAG = "ATCMD";

    public AtVZWMRUE(ModemBase mb)
    {
        super(mb);
        mArgRegularExpr = null;
    }

    /**
     * Completion listener for the edit and query requests; it sends their deferred final result.
     */
    private AtCmdCallbackListener mMRUEQListener = new AtCmdCallbackListener()
    {

        public void onComplete(int what, int operation, int result) {
            AtCommandLogUtil.logd(TAG,"enter +VZWMRUE onComplete()!");
            
            switch (what)
            {
                case 720:
                // Plain completions for codes 710 and 720 always send failure 4; successful
                // replies arrive through onMRUEQComplete.
                case 710:
                    AtCommandLogUtil.logd(TAG,"what = " + what);
                    AtCommandLogUtil.logd(TAG,"result = " + result);
                    modembase.sendAtCommandResult(new AtCommandResult(4));
                    break;
                default:
                    AtCommandLogUtil.logd(TAG,"what = " + what);
                    break;
            }
        }
        
        public void onMRUEQComplete(int what, int operation, String[] rawdata)
        {

            AtCommandLogUtil.logd(TAG,"enter onMRUEQComplete()!");
            
		// A null array or either null element sends failure 4 before the payload in element 1 is
		// examined.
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
                    case 720:
                        // "ERROR" anywhere in the payload fails the request; otherwise records are
                        // emitted as URCs before success 0 is sent.
                        if (rawdata[1].contains("ERROR"))
                        {
                            AtCommandLogUtil.logd(TAG,"+VZWMRUE: " + rawdata[1]);
                            modembase.sendAtCommandResult(new AtCommandResult(4));
                        }
                        else
                        {
                            ParseAndOutput(rawdata[1]);
                            modembase.sendAtCommandResult(new AtCommandResult(0));
                        }
                        break;
                    case 710:
                        // Code 710 carries no records and succeeds only when the payload contains
                        // "OK".
                        if (rawdata[1].contains("OK"))
                        {
                            modembase.sendAtCommandResult(new AtCommandResult(0));
                            AtCommandLogUtil.logd(TAG,"+VZWMRUE: " + rawdata[1]);
                        }
                        else
                        {
                            AtCommandLogUtil.logd(TAG,"+VZWMRUE: " + rawdata[1]);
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
     * Cuts the payload into fixed 20-character records and ignores any remainder, so a
     * 45-character payload gives 2 records. Only characters 0 to 7 of each record are used.
     */
    private void ParseAndOutput(String resp)
    {
        AtCommandLogUtil.logd(TAG,"enter ParseAndOutput()!");
        if (resp != null )
        {
            AtCommandLogUtil.logd(TAG,"Pure response: " + resp );
            AtCommandLogUtil.logd(TAG,"Pure response length: " + resp.length());
            
            // Each MRU record is 20 characters long
            for ( int n = 0; n < resp.length()/20; n++ )
            {
                StringBuilder parsed_output = new StringBuilder();
                parsed_output.append("+VZWMRUE: ");     // keep this space. 
                
                AtCommandLogUtil.logd(TAG,"No. " + n);
                // The emitted entry number is the record's position, counted from 0, so skipped
                // empty records leave gaps in the numbering.
                parsed_output.append(n);
                parsed_output.append(",");
                
                String tmp = resp.substring(n*20, n*20+20); 
                AtCommandLogUtil.logd(TAG,"tmp: " + tmp);
                
                AtCommandLogUtil.logd(TAG,"tmp[0-1]: " + tmp.substring(0, 2));
                // A record starting with "00" produces no URC at all.
                if (tmp.substring(0, 2).equals("00"))
                {
                    AtCommandLogUtil.logd(TAG,"Empty record!");
                }
                else
                {
                    // Only the prefixes "02" and "04" are written as the mode field. Any other
                    // prefix is omitted entirely, so that line has one field fewer.
                    if (tmp.substring(0, 2).equals("02"))
                    {
                        parsed_output.append(tmp.substring(0, 2));
                        parsed_output.append(",");            // Mode
                    }
                    else if (tmp.substring(0, 2).equals("04"))
                    {
                        parsed_output.append(tmp.substring(0, 2));
                        parsed_output.append(",");           // Mode
                    }
                    
                    AtCommandLogUtil.logd(TAG,"tmp[2-3]: " + tmp.substring(2, 4));
                    parsed_output.append(tmp.substring(2, 4));
                    parsed_output.append(",");                // Band
                    
                    AtCommandLogUtil.logd(TAG,"tmp[4-7]: " + tmp.substring(4, 8));
                    // Writes characters 6-7 before 4-5, swapping the two halves. Record
                    // "0205341200..." at position 0 thus yields "+VZWMRUE: 0,02,05,1234".
                    parsed_output.append(tmp.substring(6, 8));
                    parsed_output.append(tmp.substring(4, 6));  // Channel
                    
                    AtCommandLogUtil.logd(TAG,"seprated response: " + parsed_output);
                    modembase.sendURC("\r\n" + parsed_output.toString());
                }
            }
        }
    }


    /**
     * Registers the callback before the parser entry, and a RemoteException leaves mRegisterStatus
     * false for a retry. Losing the service removes only the parser entry.
     */
    public void handlerDepsChanged() {

        if (modembase.telephonyAtCmdService != null && !mRegisterStatus)
        {
            try {
                modembase.telephonyAtCmdService.registerCallback(
                    0, mMRUEQListener.callback);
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
     * Needs exactly 4 arguments, with positions 0, 2 and 3 as Integer and position 1 non-null.
     * Position 1 is converted with toString, so any type is accepted there. The values pass
     * through unchanged; the ranges appear only in the test response.
     */
    public AtCommandResult handleSetCommand(Object[] args)
    {
        AtCommandLogUtil.logd(TAG,"Enter handleSetCommand() for VZWMRUE");

        if (args.length != 4 || !(args[0] instanceof Integer) || !(args[2] instanceof Integer) ||
            !(args[3] instanceof Integer) || (args[1] == null))
        {
            AtCommandLogUtil.loge(TAG,"Invalid parameters");
            return new AtCommandResult(4);
        }

        AtCommandLogUtil.logd(TAG,"args[0]="+args[0]);
        AtCommandLogUtil.logd(TAG,"args[1]="+args[1]);
        AtCommandLogUtil.logd(TAG,"args[2]="+args[2]);
        AtCommandLogUtil.logd(TAG,"args[3]="+args[3]);
        
        int entry = (Integer) args[0];
	 String rat = args[1].toString();
        int band = (Integer) args[2];
        int chann = (Integer) args[3];
        
        // Returns 4 only if the hand-off throws; after 100, the listener sends the final result.
        try {
            modembase.networkService.AtcEditMRU(entry, rat, band, chann);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new AtCommandResult(4);
        }

        return new AtCommandResult(100);
    }

    /**
     * Starts the table query and returns 100; the records and the final result arrive through the
     * code 720 path of the listener.
     */
    public AtCommandResult handleReadCommand()
    {
        AtCommandLogUtil.logd(TAG,"Enter handleReadCommand() for VZWMRUE");
        
        try { 
            modembase.networkService.AtcQueryMRU();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new AtCommandResult(4);
        }
        
        return new AtCommandResult(100);
    }


    /**
     * Builds "+VZWMRUE: (0-12),(2/4),(0-255),(0-0xFFFF)", one range per argument that
     * handleSetCommand reads.
     */
    public AtCommandResult handleTestCommand()
    {
        AtCommandLogUtil.logd(TAG,"Enter handleTestCommand() for VZWMRUE");

        StringBuilder resp = new StringBuilder();
        resp.append("+VZWMRUE: ");     /* keep this space */
        resp.append("(0-12),");       
        resp.append("(2/4),");            
        resp.append("(0-255),");          
        resp.append("(0-0xFFFF)");           
       
        return new AtCommandResult(resp.toString());
    }

    /**
     * Unregisters only a callback that was registered while the service still exists. The flag is
     * cleared even on RemoteException, and parser registration is untouched.
     */
    public void cleanUp()
    {
        if (mRegistered && modembase.telephonyAtCmdService != null)
        {
            try {
                modembase.telephonyAtCmdService.unRegisterCallback(
                    mMRUEQListener.callback);
            }
            catch (RemoteException re) {
                re.printStackTrace();
            }
            mRegistered = false;
        }
    }
}
