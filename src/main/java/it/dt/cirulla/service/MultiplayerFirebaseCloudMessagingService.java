/*
 * Handles incoming Firebase data messages for multiplayer game invitations and turns them into
 * room updates, declines, an in-app broadcast or a system notification. A new token is only logged
 * and passed to a registration method that does nothing. Each message runs through a chain of
 * checks that end in an early return: a player who closed the app, notifications switched off in
 * settings, a declined invite, a rejected game variant, and an invite for a game already on
 * record. The NotificheDiGiocoRicevuteManager singleton holds the last invite (game id,
 * notification id, flag), and those checks read and replace it. Any exception, including a
 * non-numeric number field, is caught and printed, so a bad message just stops the handling.
 */
package it.dt.cirulla.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.dt.cirulla.receiver.AnnullaNotificationBroadcastReceiver;
import it.dt.cirulla.ui.CustomApplication;
import it.dt.cirulla.ui.MainActivity;
import it.dt.cirulla.ui.R;
import it.dt.cirulla.ui.SettingsActivity;

import java.util.Random;

import unnamed.AppLog;
import unnamed.NotificationSetup;
import unnamed.NotificheDiGiocoRicevuteManager;
import unnamed.GoogleGameManager;

/**
 * Sevice that listen all message received by the firebase cloud server
 */
public class MultiplayerFirebaseCloudMessagingService extends FirebaseMessagingService {

    /**
     * The channel id is used both when creating the channel in setupChannels and when building the
     * notification, so the two must stay equal; on API 26 and later a notification posted to a
     * channel that does not exist is not shown.
     */
    public final String channelId = "admin_channel";
    
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        AppLog.log( "MultiplayerFirebaseCloudMessagingService onNewToken token: " + s);
        // The token is only logged here, because sendRegistrationToServer has an empty body.
        sendRegistrationToServer(s);
    }

    public final void sendRegistrationToServer(String token){
        // no-op
    }
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every data field is read through getData(), so a null message or a null data map skips
        // all the handling.
        super.onMessageReceived(remoteMessage);
        try {
            if (remoteMessage != null && remoteMessage.getData() != null) {
                AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived remoteMessage.getData(): " + remoteMessage.getData());
                //if a player closed the app, remove him from the room
                //else handle the decline or the invite notification
                if (remoteMessage.getData().get("positionRoomPlayerKillApp") != null && !remoteMessage.getData().get("positionRoomPlayerKillApp").equals("")) {
                    //dismiss the multiplayer notification if exist
                    if (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() != null && !NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equals("") && remoteMessage.getData().get("idGame") != null && !remoteMessage.getData().get("idGame").equals("")){
                        // The notification is cancelled when it is the invite to the killed game,
                        // before the decline below clears the stored invite. The stored state is
                        // cleared afterwards in every case.
                        if (NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equals(remoteMessage.getData().get("idGame"))){
                            // The stored notification id is cancelled only when the manager's flag
                            // is set, so a stored id of -1 from the foreground path is never
                            // passed to cancel.
                            if (NotificheDiGiocoRicevuteManager.getInstance().isNotifica()){
                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancel(NotificheDiGiocoRicevuteManager.getInstance().getNotificationId());
                            }
                        }
                    }

                    //remove the participant that closed the app from the room
                    GoogleGameManager.Participant participantMultiplayer =  GoogleGameManager.getInstance().getParticipantByDisplayName(remoteMessage.getData().get("positionRoomPlayerKillApp"));
                    // A participant is found only when the display name matches one already in the
                    // room; anyone else never joined, so the game is declined instead of removed.
                    AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived participantMultiplayer != null: " + (participantMultiplayer != null));

                    if (participantMultiplayer != null){
                        GoogleGameManager.getInstance().removeParticipantFromInfo(participantMultiplayer.getTablePosition());
                    }else{
                        //close player that not joined the game
                        GoogleGameManager.getInstance().declineFriendMatch(remoteMessage.getData().get("idGame"), "MultiplayerFirebaseCloudMessagingService KillApp");
                    }

                    // The stored invite is cleared on both branches, so a later invite for any
                    // game is not mistaken for this one.
                    NotificheDiGiocoRicevuteManager.getInstance().clearNotification();

                    return;
                }

                AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived SettingsActivity.NOTIFICATION_PREFERENCE_VALUE: " + SettingsActivity.notificationEnabled);

                //if the notification is not enabled decline the invitation
                if (!SettingsActivity.notificationEnabled) {
                    // The invite is declined only when a main activity exists. With no activity
                    // the message is dropped without declining.
                    if (remoteMessage.getData().get("idGame") != null) {
                        if (CustomApplication.getMainActivity() != null) {
                            CustomApplication.getMainActivity().declineInvite(remoteMessage.getData().get("idGame"));
                        }
                    }
                    return;
                }
                
                AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived remoteMessage: " + remoteMessage.getData());

                int idNotifica = -1;

                AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived remoteMessage.getData().get(GoogleGameManager.NOTIFICATION_DECLINE_INVITE_PLAYER_TO_PLAY): " + remoteMessage.getData().get("declineInvitePlayerToPlay"));
                AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived CustomApplication.getMainActivity() != null: " + (CustomApplication.getMainActivity() != null));
                //If a player declined the invitation, decline and remove the notification
                //else check the variant and show the notification with the invite
                if (remoteMessage.getData().get("declineInvitePlayerToPlay") != null){
                    idNotifica = NotificheDiGiocoRicevuteManager.getInstance().getNotificationId();
                    AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived NOTIFICATION_DECLINE_INVITE_PLAYER_TO_PLAY: " + remoteMessage.getData().get("declineInvitePlayerToPlay"));

                    AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived NOTIFICATION_DECLINE_INVITE_PLAYER_TO_PLAY remove idNotifica: " + idNotifica);

                    if (remoteMessage.getData().get("displayNamePlayerKillApp") != null && !remoteMessage.getData().get("displayNamePlayerKillApp").equals("")){
                        // The field is split on underscores, so a value "p1_p2" sends two decline
                        // notices, to "p1" and "p2". A display name that itself contains an
                        // underscore would be split into pieces.
                        for (String displayNamePlayerKillApp : remoteMessage.getData().get("displayNamePlayerKillApp").split("_")){
                            //send decline feedback to each listed player
                            GoogleGameManager.getInstance().sendDeclineNotification(displayNamePlayerKillApp, remoteMessage.getData().get("idGame"), "");
                        }
                    }

                    // A real id means a system notification is showing, so the receiver gets both
                    // the game id and the notification id to handle that notification and the
                    // decline.
                    if (idNotifica != -1){
                        //send to the broadcast receiver for manage the decline invitation
                        Intent broadcastIntent = new Intent(this, AnnullaNotificationBroadcastReceiver.class);
                        broadcastIntent.putExtra("idGame", remoteMessage.getData().get("idGame"));
                        broadcastIntent.putExtra("notificationId", idNotifica);
                        sendBroadcast(broadcastIntent);
                    }else{
                        // No notification id is stored, so the match is declined here. If the
                        // invite dialog belongs to this game, it is closed as well.
                        GoogleGameManager.getInstance().declineFriendMatch(remoteMessage.getData().get("idGame"), "MultiplayerFirebaseCloudMessagingService 1");

                        // The game id comparison ignores case here, unlike the exact equals used
                        // in the other checks.
                        if ((CustomApplication.getMainActivity() != null) && (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() != null) &&  (NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equalsIgnoreCase(remoteMessage.getData().get("idGame")))) {
                            //close the invite screen
                            CustomApplication.getMainActivity().dismissInviteDialog();
                        }
                    }

                    return;
                }

                AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived NOTIFICATION_VARIANT_GAME: " + remoteMessage.getData().get("variantGame"));
                AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived NotificheDiGiocoRicevuteManager.getInstance().getIdGame(): " + NotificheDiGiocoRicevuteManager.getInstance().getIdGame());
                AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived NotificheDiGiocoRicevuteManager.getInstance().isNotifica(): " + NotificheDiGiocoRicevuteManager.getInstance().isNotifica());


                // A missing variant becomes -1 before it is passed to isZero. Any variant that
                // isZero rejects is declined through the main activity when one exists, and
                // nothing is shown.
                if (!GoogleGameManager.getInstance().isZero((remoteMessage.getData().get("variantGame") != null) ? Integer.parseInt(remoteMessage.getData().get("variantGame")) : -1)) {

                    //That not the correct game, decline the invitation
                    if (remoteMessage.getData().get("idGame") != null && CustomApplication.getMainActivity() != null) {
                        CustomApplication.getMainActivity().declineInvite(remoteMessage.getData().get("idGame"));
                    }

                    return;
                }

                //before showing the new invite, close the previous one
                if (NotificheDiGiocoRicevuteManager.getInstance().getIdGame() != null && !NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equals("")  && remoteMessage.getData().get("idGame") != null && !remoteMessage.getData().get("idGame").equals("")) {
                    //check id
                    if (NotificheDiGiocoRicevuteManager.getInstance().getIdGame().equals(remoteMessage.getData().get("idGame"))){
                        //same game already notified
                        return;
                    }else{

                        //remove the notification
                        if (NotificheDiGiocoRicevuteManager.getInstance().isNotifica()){
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancel(NotificheDiGiocoRicevuteManager.getInstance().getNotificationId());
                        }

                        GoogleGameManager.getInstance().declineFriendMatch(NotificheDiGiocoRicevuteManager.getInstance().getIdGame(), "MultiplayerFirebaseCloudMessagingService 2");
                    }
                }
                
                //first message invite from the server
                if (CustomApplication.getMainActivity() != null && CustomApplication.getMainActivity().isResumed()){
                    AppLog.log( "MultiplayerFirebaseCloudMessagingService onMessageReceived isActivityReume true");
                    //the game is in foreground: let the running activity show the invite
                    NotificheDiGiocoRicevuteManager.getInstance().addNotification(-1, remoteMessage.getData().get("displayNamePlayer"), remoteMessage.getData().get("idGame"), true);

                    Intent inviteBroadcastRequest = new Intent();
                    inviteBroadcastRequest.setAction("notificationBroadcastReceiver");
                    inviteBroadcastRequest.putExtra("displayNamePlayer", remoteMessage.getData().get("displayNamePlayer"));
                    inviteBroadcastRequest.putExtra("namePlayer", remoteMessage.getData().get("namePlayer"));
                    inviteBroadcastRequest.putExtra("idGame", remoteMessage.getData().get("idGame"));
                    inviteBroadcastRequest.putExtra("variantGame", (remoteMessage.getData().get("variantGame") != null) ? Integer.parseInt(remoteMessage.getData().get("variantGame")) : -1);
                    inviteBroadcastRequest.putExtra("minVersioneAppConsentitaPerGiocareInMultiplayer", (remoteMessage.getData().get("minVersioneAppConsentitaPerGiocareInMultiplayer") != null) ? Integer.parseInt(remoteMessage.getData().get("minVersioneAppConsentitaPerGiocareInMultiplayer")) : -1);
                    inviteBroadcastRequest.putExtra("notificationOpenActivity", true);

                    sendBroadcast(inviteBroadcastRequest);

                    return;
                }
                
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                //id della notifica casuale all'interno di questa app
                int notificationId = new Random().nextInt(3000);
                // The invite is stored with its notification id before posting, so later decline
                // or app-closed messages can cancel this notification.
                NotificheDiGiocoRicevuteManager.getInstance().addNotification(notificationId, remoteMessage.getData().get("displayNamePlayer"), remoteMessage.getData().get("idGame"), false);
                
                //start the app if click on the notification
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("displayNamePlayer", remoteMessage.getData().get("displayNamePlayer"));
                intent.putExtra("namePlayer", remoteMessage.getData().get("namePlayer"));
                intent.putExtra("idGame", remoteMessage.getData().get("idGame"));
                intent.putExtra("notificationId", notificationId);
                intent.putExtra("invitoAccettato", true);
                intent.putExtra("notificationOpenActivity", true);
                intent.putExtra("variantGame", (remoteMessage.getData().get("variantGame") != null) ? Integer.parseInt(remoteMessage.getData().get("variantGame")) : -1);
                intent.putExtra("minVersioneAppConsentitaPerGiocareInMultiplayer", (remoteMessage.getData().get("minVersioneAppConsentitaPerGiocareInMultiplayer") != null) ? Integer.parseInt(remoteMessage.getData().get("minVersioneAppConsentitaPerGiocareInMultiplayer")) : -1);
                // With SINGLE_TOP, an already visible MainActivity gets the extras as a new intent
                // instead of a second instance starting.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                
                //from the api 26 the notification need a proprietary channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel has to exist before notify on API 26 and later. It is set up
                    // again for each notification.
                    setupChannels(notificationManager);    
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
                // replaces its extras, so the latest invite's extras apply.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Bitmap iconeNotifica = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_scopa);

                String messageText;

                // Example: namePlayer " N " and displayNamePlayer "D" give "N alias D ti ha
                // invitato a giocare, accetti la sfida?". A blank namePlayer leaves only "D ..."
                // at the start.
                if (remoteMessage.getData().get("namePlayer") != null && !remoteMessage.getData().get("namePlayer").trim().equals("")) {
                    messageText = remoteMessage.getData().get("namePlayer").trim() + " alias ";
                } else {
                    messageText = "";
                }

                messageText += remoteMessage.getData().get("displayNamePlayer") + " ti ha invitato a giocare, accetti la sfida?";
                
                AppLog.log( "MultiplayerFirebaseCloudMessagingService NOTIFICATION_DISPLAY_NAME_PLAYER: " + remoteMessage.getData().get("displayNamePlayer"));
                AppLog.log( "MultiplayerFirebaseCloudMessagingService NOTIFICATION_NAME_PLAYER: " + remoteMessage.getData().get("namePlayer"));
                AppLog.log( "MultiplayerFirebaseCloudMessagingService NOTIFICATION_ID_GAME: " + remoteMessage.getData().get("idGame"));
                AppLog.log( "MultiplayerFirebaseCloudMessagingService notificationId: " + notificationId);
                
                Intent broadcastIntent = new Intent(this, AnnullaNotificationBroadcastReceiver.class);
                broadcastIntent.putExtra("idGame", remoteMessage.getData().get("idGame"));
                broadcastIntent.putExtra("notificationId", notificationId);
                // The same broadcast is used for the "No" action and as the delete intent, so
                // swiping the notification away also sends it to the decline receiver.
                PendingIntent  pendingIntentBroadcastIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_scopa)
                        .setLargeIcon(iconeNotifica)
                        .setContentTitle("Cirulla - Invito a Giocare")
                        .setContentText(messageText)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        //open/launc the app
                        .setContentIntent(pendingIntent)
                        .addAction(R.drawable.book_36, "Si", pendingIntent)
                        //decline invite
                        .addAction(R.drawable.book_36, "No", pendingIntentBroadcastIntent)
                        .setDeleteIntent(pendingIntentBroadcastIntent);

                notificationBuilder.setColor(getResources().getColor(R.color.browser_actions_bg_grey));

                notificationManager.notify( notificationId /* ID of notification */, notificationBuilder.build());
            }

            
        }catch (Exception e) {
            // All failures end here after printing, with no retry and no decline sent.
            e.printStackTrace();
        }

    }

    /**
     * Creates the high-importance channel that notifications use. Calling
     * createNotificationChannel again with an existing id keeps the channel's importance as it
     * already is.
     */
    public final void setupChannels(NotificationManager notificationManager){
        try {
            AppLog.log("MultiplayerFirebaseCloudMessagingService setupChannels");

            NotificationSetup.initialize();

            NotificationChannel adminChannel = new NotificationChannel(channelId, "New notification", NotificationManager.IMPORTANCE_HIGH);
            adminChannel.setDescription("Device to devie notification");
            adminChannel.enableLights(true);
            adminChannel.setLightColor(Color.RED);
            adminChannel.enableVibration(true);

            // The manager comes from getSystemService. When it is null, only the channel creation
            // is skipped.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(adminChannel);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
