/*
 * Starts ChatHeadService after the device boots, and only when
 * ChatHeadService.HeadControl.isOffsetPositive() returns true; other broadcasts are ignored.
 */
package ru.pelraro.amigo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartChatHeadServiceReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (ChatHeadService.HeadControl.isOffsetPositive())
        {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            {
                context.startService(new Intent(context, ChatHeadService.class));
            }
        }
    }

}
