/*
 * Answers the health app's broadcast requesting package information by sending back this app's
 * package name, label, type, launch action, id and icon name. The reply goes as a broadcast
 * limited to the health app's package.
 */
package com.caldato.baseapp.shealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldato.baseapp.R;

public class SHealthPackageInformationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.sec.shealth.request.package.information")) {
            String packageName   = context.getPackageName();
            String appName       = context.getString(R.string.app_name);
            int appType          = 2;
            String action        = "com.caldato.recipesearch.samsung.SHEALTH_MAIN_SCREEN";
            String appId         = "000000932809";
            String appIcon       = context.getString(R.string.shealth_app_icon_name);

            Intent sendAction = new Intent("com.sec.shealth.send.package.information");
            // setPackage restricts delivery of the reply to that one package.
            sendAction.setPackage("com.sec.android.app.shealth");
            sendAction.putExtra("package_name", packageName);
            sendAction.putExtra("app_names", appName);
            sendAction.putExtra("app_type", appType);
            sendAction.putExtra("actions", action);
            sendAction.putExtra("app_id",appId);
            sendAction.putExtra("icon_names", appIcon);
            context.sendBroadcast(sendAction);
        }
    }
}
