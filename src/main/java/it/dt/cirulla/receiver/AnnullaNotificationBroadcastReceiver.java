/*
 * Declines a game invite from a broadcast. It reads the game id and notification id from the
 * intent, declines the match through GoogleGameManager, cancels the notification if there is one,
 * clears the stored received notification, and closes the invite dialog when a main activity is
 * registered. Any exception is printed, so the receiver never lets it escape.
 */
package it.dt.cirulla.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.dt.cirulla.ui.CustomApplication;
import unnamed.AppLog;
import unnamed.GoogleGameManager;
import unnamed.NotificheDiGiocoRicevuteManager;

/**
 * Declines a game invite: "No" on its notification, swiping it away, or the inviter withdrawing
 * it. The notification goes, and the invite is forgotten.
 */
public class AnnullaNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String idGame = intent.getStringExtra("idGame");
            // A missing extra reads as -1, and the check below treats that as no notification to
            // cancel.
            int notificationId = intent.getIntExtra("notificationId", -1);
            AppLog.log("AnnullaNotificationBroadcastReceiver onReceive idGame: " + idGame + " notificationId: " + notificationId);

            GoogleGameManager.getInstance().declineFriendMatch(idGame, "AnnullaNotificationBroadcastReceiver");

            if (notificationId != -1) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            }

            NotificheDiGiocoRicevuteManager.getInstance().clearNotification();

            // The dialog is closed only when a main activity is registered; the decline and the
            // notification cleanup above have already run either way.
            if (CustomApplication.getMainActivity() != null) {
                CustomApplication.getMainActivity().dismissInviteDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
