/*
 * Turns a score alarm broadcast into a notification whose texts follow the language saved in the
 * "settings" preferences. The receiver reads the score title, reminder text and target fragment
 * from the intent, and wraps them in HTML font tags coloured from app resources. It attaches a
 * PendingIntent that opens MainActivity with the fragment and title as extras. On Oreo and later
 * NotificationUtils builds the notification; older versions build it here, with an icon tinted by
 * getNotificationIcon, and post it with auto cancel, lights, vibration and sound.
 */
package grk.scorespediatria;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;

/**
 * Recibe la alarma de un score y muestra la notificación en el idioma configurado.
 */

public class AlarmaReceiver extends BroadcastReceiver {

    /**
     * Builds four HTML strings (avisoS the title line, avisoD the collapsed text, avisoC the
     * reminder line and texto the click hint), then hands them to the builder for the running API
     * level.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Fragmento en MainActivity donde ir al pinchar.
        String clase = intent.getStringExtra("CLASE");
        // A missing extra comes back as null, and the string concatenation below renders it as the
        // literal text null.
        String titulo = intent.getStringExtra("SCORE");
        String texto = intent.getStringExtra("AVISO");
        String notificacion;
        String avisoS;
        String avisoC;
        String avisoClick;
        String avisoD;

        // Se obtiene el idioma de SharedPreferences
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        String sLanguageToLoad = prefs.getString("idioma", "en");
        // Only es, fr and pt have their own texts; en and any other code take the default English
        // branch.
        switch (sLanguageToLoad) {
            case "es":
                // &#8194; is an HTML en space that separates the score title from the word
                // Notification once the text is rendered.
                notificacion = "&#8194;" + "Notificación";
                avisoClick = "Click: " + "Cancelar notificación e ir Score";
                avisoD = "Arrastrar para ver resultado";
                break;
            case "fr":
                notificacion = "&#8194;" + "Notification";
                avisoClick = "Cliquez: " + "Annuler notifier et aller Score";
                avisoD = "Glisser pour voir résultats";
                break;
            case "pt":
                notificacion = "&#8194;" + "Notificação";
                avisoClick = "Clique: " + "Cancelar notificar e ir Escore";
                avisoD = "Arraste para ver resultados";
                break;
            default:
                notificacion = "&#8194;" + "Notification";
                avisoClick = "Click: Cancel notify and go Score";
                avisoD = "Drag to see results";
                break;
        }
        avisoS = "<font color='" + Comun.getColorGoo(context, R.color.colorPrimary) + "'>" + titulo + notificacion + "</font>";
        avisoC = "<font color='" + Comun.getColorGoo(context, R.color.colorAccent) + "'>" + texto + "</font>";
        // texto is reused for the click hint, so this must run after the line above, which has
        // already placed the original reminder text in avisoC.
        texto = "<font color='" + Comun.getColorGoo(context, R.color.button) + "'>" + avisoClick + "</font>";
        avisoD = "<font color='" + Comun.getColorGoo(context, R.color.button) + "'>" + avisoD + "</font>";

        // ID distinta para cada notificación
        int notifyID = (int) System.currentTimeMillis();
        // Definimos el Intent a utilizar
        Intent intentMain = new Intent(context, MainActivity.class);
        // Le pasamos el fragmento y el título para ir directo si están en MainActivity
        intentMain.putExtra("fragmento", clase);
        intentMain.putExtra("titulo", titulo);
        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag on each PendingIntent; older
        // versions use FLAG_CANCEL_CURRENT, which discards any matching PendingIntent before
        // creating a new one.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, notifyID, intentMain, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, notifyID, intentMain, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // Solo si tenemos Oreo lanzamos el Constructor de NotificationUtils
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On this path the notification is posted by the NotificationUtils manager under the
            // same ID, and the auto cancel and defaults flags set further down are not applied.
            NotificationUtils notificationUtils = new NotificationUtils(context);
            Notification.Builder nb = notificationUtils.getAndroidChannelNotificationAlarm(avisoS, avisoD, avisoC, texto, pendingIntent);
            notificationUtils.getManager().notify(notifyID, nb.build());
        } else {
            Notification notification = null;
            if (android.os.Build.VERSION.SDK_INT < 16 && android.os.Build.VERSION.SDK_INT >= 24) {
                Notification.Builder builder = null;
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    // Si tenemos N o más creamos el Builder y le damos color al icono.
                    builder = new Notification.Builder(context)
                            .setContentTitle(Html.fromHtml(avisoS, Html.FROM_HTML_MODE_LEGACY))
                            .setContentText(Html.fromHtml(avisoD, Html.FROM_HTML_MODE_LEGACY))
                            .setStyle(new Notification.InboxStyle()
                                    .addLine(Html.fromHtml(avisoC, Html.FROM_HTML_MODE_LEGACY))
                                    .setSummaryText(Html.fromHtml(texto, Html.FROM_HTML_MODE_LEGACY)))
                            .setContentIntent(pendingIntent);
                    // Y el establecemos el icono
                    builder.setSmallIcon(getNotificationIcon(context, builder));
                    notification = builder.build();
                }
            } else {
                // The one-argument Html.fromHtml parses the font tags on the API levels that reach
                // this branch.
                Notification.Builder builder = new Notification.Builder(context)
                        .setContentTitle(Html.fromHtml(avisoS))
                        .setContentText(Html.fromHtml(avisoD))
                        .setStyle(new Notification.InboxStyle()
                                .addLine(Html.fromHtml(avisoC))
                                .setSummaryText(Html.fromHtml(texto)))
                        .setContentIntent(pendingIntent);

                builder.setSmallIcon(getNotificationIcon(context, builder));
                notification = builder.build();
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null) {
                // Ponemos flag de auto cancel
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Establecemos flash, vibración y sonido
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                manager.notify(notifyID, notification);
            }
        }
    }

    /**
     * Returns the alarm icon resource and, on API 21 and later, also sets the builder's colour to
     * colorPrimary as a side effect, so it has to be called before build.
     */
    private int getNotificationIcon(Context context, Notification.Builder notificationBuilder) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Establecemos color al icono
            notificationBuilder.setColor(Comun.getColorGoo(context, R.color.colorPrimary));
        }
        return R.mipmap.ic_alarm;
    }
}
