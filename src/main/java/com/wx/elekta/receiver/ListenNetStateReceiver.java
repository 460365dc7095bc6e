/*
 * Reacts to network broadcasts by starting or stopping SubmitAnswerService, based on the int that
 * CommonUtil.isNetworkAvailable returns. It also records a netbreak flag in shared preferences.
 */
package com.wx.elekta.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wx.elekta.R;
import com.wx.elekta.service.SubmitAnswerService;
import com.wx.elekta.utils.CommonUtil;
import com.wx.elekta.utils.SPUtils;
import com.wx.elekta.utils.ToastUtil;

public class ListenNetStateReceiver extends BroadcastReceiver {
    /**
     * Intent of the service this instance started, or null when this instance has none running.
     */
    Intent submitInten = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        int networkState = CommonUtil.isNetworkAvailable(context);

        // On 0 the upload service is stopped, a notice is shown for 1000 ms and netbreak is set to
        // true.
        if (networkState == 0) {
            if (submitInten != null) {
                context.stopService(submitInten);
                submitInten = null;
            }
            ToastUtil.show(context, context.getString(R.string.ek_net_State1), 1000);
            SPUtils.put(context, "netbreak", true);
        } else if (networkState == 1) {
            // On 1 the service is started, which collects and uploads pending answers, and
            // netbreak is cleared.
            submitInten = new Intent(context, SubmitAnswerService.class);
            context.startService(submitInten);
            SPUtils.put(context, "netbreak", false);

        } else {
            // Any other value stops the service and clears netbreak, but only when this instance
            // started the service.
            if (submitInten != null) {
                context.stopService(submitInten);
                submitInten = null;
                SPUtils.put(context, "netbreak", false);
            }
        }
    }
}
