/*
 * Handles the +VZWMRUC action command, which asks the modem's network service to clear the MRU and
 * reports the outcome asynchronously. handleActionCommand returns 100 once the request is handed
 * off, and the final result is sent later by the callback listener. handlerDepsChanged registers
 * that listener and the parser entry together, and cleanUp removes only the listener.
 */
package com.motorola.atcmd.plugin.vzw.Mot;

import android.os.RemoteException;

import com.motorola.android.telephony.AtCmdCallbackListener;
import com.motorola.atcmd.base.AtCommandHandler;
import com.motorola.atcmd.base.AtCommandHandlerExtApi;
import com.motorola.atcmd.base.AtCommandLogUtil;
import com.motorola.atcmd.base.AtCommandResult;
import com.motorola.atcmd.base.ModemBase;

public class AtVZWMRUC
    extends AtCommandHandler implements AtCommandHandlerExtApi
{
    private static final String mName = "+VZWMRUC";
    private boolean mRegisterStatus = false;
    private boolean mRegistered = false;
    private final static String TAG = "ATCMD";

    public AtVZWMRUC(ModemBase mb)
    {
        super(mb);
        mArgRegularExpr = null;
    }

    /**
     * Completion listener for the clear request; it sends the deferred final result.
     */
    private AtCmdCallbackListener mMRUCListener = new AtCmdCallbackListener()
    {
        public void onComplete(int what, int operation, int result) {
            AtCommandLogUtil.logd(TAG,"enter onComplete()!");
            
            // For code 700 only a negative result sends failure 4. A non-negative result is just
            // logged, and the final answer is left to onMRUCComplete.
            if (what == 700)
            {
                AtCommandLogUtil.logd(TAG,"what = AtCmdConstants.OP_MRU_CLEAR");
                AtCommandLogUtil.logd(TAG,"result = " + result);

                if (result >= 0)
                {
                    AtCommandLogUtil.loge(TAG,"wrong callback called from telephony");
                }
                else
                {
                    modembase.sendAtCommandResult(new AtCommandResult(4));
                }
            }
            else
            {
                AtCommandLogUtil.logd(TAG,"what = " + what);
            }
        }
        
        // This reply carries no operation code. A null array or null element sends 4, and
        // otherwise the request succeeds only if element 1 contains "OK".
        public void onMRUCComplete(String[] rawdata)
        {
            AtCommandLogUtil.logd(TAG,"enter onMRUCComplete()!");

		if ((rawdata == null) || (rawdata[0] == null) || (rawdata[1] == null))
		{
			AtCommandLogUtil.logd(TAG,"Problem occurred in RIL. Response is null!");
                     modembase.sendAtCommandResult(new AtCommandResult(4));
		}
            else
            {
                AtCommandLogUtil.logd(TAG,"response is: " + rawdata[0] + rawdata[1] );
                
                if (rawdata[1].contains("OK"))
                {
                    modembase.sendAtCommandResult(new AtCommandResult(0));
                }
                else
                {
                    modembase.sendAtCommandResult(new AtCommandResult(4));
                }
	    }
        }

    };

    /**
     * Registers the callback first, and a RemoteException leaves mRegisterStatus false so a later
     * change retries. Losing the service removes only the parser entry.
     */
    public void handlerDepsChanged() {

        if (modembase.telephonyAtCmdService != null && !mRegisterStatus)
        {
            try {
                modembase.telephonyAtCmdService.registerCallback(
                    0, mMRUCListener.callback);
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
     * Takes no arguments. It returns 100 after handing off the clear request, or 4 if the call
     * throws, and the listener later sends 0 or 4.
     */
    public AtCommandResult handleActionCommand() {
        AtCommandLogUtil.logd(TAG,"Enter handleActionCommand() for VZWMRUC");
        try {
            modembase.networkService.AtcClearMRU();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new AtCommandResult(4);
        }
        return new AtCommandResult(100);
    }


    /**
     * Unregisters the callback only if it was registered and the service still exists. The flag is
     * cleared even when unregistering throws, and the parser entry is untouched.
     */
    public void cleanUp()
    {
        if (mRegistered && modembase.telephonyAtCmdService != null)
        {
            try {
                modembase.telephonyAtCmdService.unRegisterCallback(
                    mMRUCListener.callback);
            }
            catch (RemoteException re) {
                re.printStackTrace();
            }
            mRegistered = false;
        }
    }
}
