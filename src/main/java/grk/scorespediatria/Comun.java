package grk.scorespediatria;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;

/**
 * What every score screen shares: result colours, the result Snackbar, clearing the form, the log
 * line, the HTML page of a result, the e-mail with that page attached, the result notification
 * and the reminder alarm.
 */
public class Comun {

    // Authority of the FileProvider declared in the manifest; it serves the cache folder as "cache".
    private static final String AUTORIDAD = "grk.scorespediatria.fileprovider";

    public static int getColorGoo(Context context, int idColor) {
        return ContextCompat.getColor(context, idColor);
    }

    // The screens keep their band as an ARGB value: green, orange and red; anything else is grey.
    public static int recuperarColor(int color) {
        if (color == 0xFF4CAF50) {
            return R.color.verde;
        } else if (color == 0xFFFF9800) {
            return R.color.naranja;
        } else if (color == 0xFFF44336) {
            return R.color.rojo;
        }
        return R.color.gris;
    }

    // Whole numbers print without decimals (34.0 as "34"), others with two at most.
    private static String numero(double valor) {
        return new DecimalFormat("0.##").format(valor);
    }

    public static void snackbarBottom(Context context, TextView tv, Snackbar snack, double total, String texto) {
        snackbarBottom(tv, snack, context.getString(R.string.total_score) + numero(total), texto);
    }

    public static void snackbarBottom(Context context, TextView tv, Snackbar snack, double total, String texto, String valores) {
        snackbarBottom(tv, snack, context.getString(R.string.total_score) + numero(total) + " (" + valores + ")", texto);
    }

    // Shows the first line and, when there is one, the second line below it.
    public static void snackbarBottom(TextView tv, Snackbar snack, String linea1, String linea2) {
        tv.setText(linea2.isEmpty() ? linea1 : linea1 + "\n" + linea2);
        snack.show();
    }

    // Rule of nines: the total is a percentage of the body surface.
    public static void snackbarBottomR9(Context context, TextView tv, Snackbar snack, double total, String texto) {
        snackbarBottom(tv, snack, context.getString(R.string.total_score) + numero(total) + " %", texto);
    }

    // Kramer: the result is the zone reached.
    public static void snackbarBottomG(Context context, TextView tv, Snackbar snack, int zona, String texto) {
        snackbarBottom(tv, snack, context.getString(R.string.zona) + zona, texto);
    }

    // Tools: "texto total uds", and a second figure below when texto2 is given.
    public static void snackbarBottomTools(TextView tv, Snackbar snack, double total, String texto, String uds,
                                           double total2, String texto2, String uds2) {
        String linea2 = texto2.isEmpty() ? "" : (texto2 + " " + numero(total2) + " " + uds2).trim();
        snackbarBottom(tv, snack, (texto + " " + numero(total) + " " + uds).trim(), linea2);
    }

    // Every answer back to its prompt, the result text empty and the icon back to incomplete.
    public static void limpiarScores(View rootView, TextView tv, Snackbar snack) {
        limpiarSpinners(rootView);
        tv.setText("");
        ImageView icon = (ImageView) rootView.findViewById(R.id.txtImg);
        if (icon != null) {
            icon.setColorFilter(getColorGoo(rootView.getContext(), R.color.gris));
            icon.setImageResource(R.mipmap.ic_warning);
        }
        // Clear, like save, notify and e-mail, closes the screen's action menu.
        FloatingActionsMenu menu = (FloatingActionsMenu) rootView.findViewById(R.id.fab_menu);
        if (menu != null && menu.isExpanded()) {
            menu.collapse();
        }
    }

    private static void limpiarSpinners(View view) {
        if (view instanceof Spinner) {
            ((Spinner) view).setSelection(0);
        } else if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                limpiarSpinners(grupo.getChildAt(i));
            }
        }
    }

    // One log line: the action, the score, the patient, the notes and the result.
    public static String crearMsgLogs(String accion, String score, String idpat, String observ, String resultado) {
        return accion + ": " + score + "\nId: " + idpat + "\n" + observ + "\n" + resultado;
    }

    public static String shorten(String texto, int max) {
        return texto.length() <= max ? texto : texto.substring(0, max - 3) + "...";
    }

    // The HTML page of a result: the form as answered, the result in its colour, and the notes.
    public static String crearHTMLScore(Context context, RelativeLayout entorno, String nombre, String idpat,
                                        String observ, String data, int color, double total) {
        return cabeceraHTML(nombre, idpat) + formularioHTML(context, entorno) + resultadoHTML(data, color)
                + pieHTML(context, observ);
    }

    // The same page with a picture of the screen (rule of nines, Kramer) below the result.
    public static String crearHTMLScoreG(Context context, RelativeLayout entorno, String nombre, String idpat,
                                         String observ, String data, int color, Bitmap imagen) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        return cabeceraHTML(nombre, idpat) + formularioHTML(context, entorno) + resultadoHTML(data, color)
                + "<p><img src=\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
                + "\"/></p>" + pieHTML(context, observ);
    }

    private static String cabeceraHTML(String nombre, String idpat) {
        return "<!DOCTYPE html><html><head>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
                + "<title>Pediatric Scores</title>"
                + "<style type=\"text/css\">"
                + "body { background:#CDDCEC; font-family:Tahoma, Arial, sans-serif; font-size:small; }"
                + "h1 { background-color:#4B75B3; margin:0; color:white; padding:10px 20px; }"
                + "#form_container { background:#fff; margin:0 auto; width:640px; }"
                + "form.score { margin:20px; padding-bottom:20px; }"
                + "form ul { list-style-type:none; margin:0; padding:0; }"
                + "form li.highlighted { background-color:#fff7c0; }"
                + "label.description { display:block; font-weight:700; }"
                + "label.choice { display:inline; }"
                + "#footer { color:#999999; padding:0 20px 15px; font-size:85%; }"
                + "</style></head>"
                + "<body id=\"main_body\"><div id=\"form_container\"><h1>Pediatric Scores</h1>"
                + "<form id=\"form\" class=\"score\"><div class=\"form_description\">"
                + "<h2>" + nombre + "</h2><p>Id: " + TextUtils.htmlEncode(idpat) + "</p></div>";
    }

    // Walks the direct children of entorno in layout order, as BroselowFragment.crearHTMLScore does:
    // an untagged TextView opens an item with its label, a Spinner lists its entries with the chosen
    // one checked and closes the item; tag "obs" is a heading and tag "edt" a typed value that closes
    // the item; the spacer txtSpacios is left out.
    private static String formularioHTML(Context context, RelativeLayout entorno) {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < entorno.getChildCount(); ++i) {
            View v = entorno.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
                TextView tv = (TextView) v;
                String identif = (String) tv.getTag();
                String texto = shorten(tv.getText().toString().replace("\n", "<br/>"), 85);
                // A check box shows whether it is ticked.
                if (v instanceof CompoundButton) {
                    texto = (((CompoundButton) v).isChecked() ? "&#9745; " : "&#9744; ") + texto;
                }
                if (context.getResources().getResourceName(tv.getId()).equals("grk.scorespediatria:id/txtSpacios")) {
                    continue;
                }
                if (identif == null) {
                    html.append("<ul><li id=\"li_").append(i).append("\" class=\"highlighted\">")
                            .append("<label class=\"description\" for=\"element_").append(i).append("\">")
                            .append(texto).append("</label>");
                } else if (identif.equals("obs")) {
                    html.append("<h3 style=\"color:#00A8E0\">").append(texto).append("</h3>");
                } else if (identif.equals("edt")) {
                    html.append("<label for=\"element_").append(i).append("\">&#160;&#160;").append(texto)
                            .append("</label></li></ul>");
                }
            }
            if (v instanceof Spinner) {
                Spinner sp = (Spinner) v;
                int seleccion = sp.getSelectedItemPosition();
                html.append("<span>");
                // Tag "sel" lists every entry; otherwise the prompt at 0 is left out.
                for (int j = "sel".equals(sp.getTag()) ? 0 : 1; j < sp.getAdapter().getCount(); j++) {
                    html.append("<input id=\"element_").append(i).append("_").append(j)
                            .append("\" name=\"element_").append(i - 1).append("\" type=\"radio\" value=\"")
                            .append(j).append(j == seleccion ? "\" checked/>" : "\" disabled/>")
                            .append("<label class=\"choice\" for=\"element_").append(i).append("_").append(j).append("\">")
                            .append(shorten(("" + sp.getAdapter().getItem(j)).replaceAll("<", "&lt;"), 85))
                            .append("</label><br/>");
                }
                html.append("</span></li></ul>");
            }
        }
        return html.toString();
    }

    private static String resultadoHTML(String data, int color) {
        return "<h3 style=\"color:#" + String.format("%06X", color & 0xFFFFFF) + "\">" + data + "</h3>";
    }

    private static String pieHTML(Context context, String observ) {
        return "<div id=\"observ\"><h3>" + context.getString(R.string.observaciones) + "</h3>"
                + "<textarea name=\"textarea\" rows=\"5\" cols=\"73\">"
                + TextUtils.htmlEncode(observ).replace("\n", "&#13;&#10;") + "</textarea></div>"
                + "</form><div id=\"footer\">Generated by Pediatric Scores</div></div></body></html>";
    }

    // Writes the page into the cache folder, which the FileProvider hands to the mail app.
    public static void createCachedFile(Context context, String fileName, String content) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            out.write(content);
        }
    }

    // An e-mail with the cached file attached; startActivity throws ActivityNotFoundException when
    // no app can send it.
    public static Intent getSendEmailIntent(String email, String subject, String body, String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + AUTORIDAD + "/cache/" + fileName));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void createNotification(Activity activity, Context context, String clase, String titulo,
                                          String idpat, double total, String texto, int color) {
        notificar(activity, context, clase, titulo, idpat,
                context.getString(R.string.total_score) + numero(total) + "\n" + texto, color);
    }

    // For screens whose result is a class or a grade rather than a number.
    public static void createNotification(Activity activity, Context context, String clase, String titulo,
                                          String idpat, String total, String texto, int color) {
        notificar(activity, context, clase, titulo, idpat, total + "\n" + texto, color);
    }

    public static void createNotification(Activity activity, Context context, String clase, String titulo,
                                          String idpat, double total, String texto, int color, String valores) {
        notificar(activity, context, clase, titulo, idpat,
                context.getString(R.string.total_score) + numero(total) + " (" + valores + ")\n" + texto, color);
    }

    public static void createNotificationTools(Activity activity, Context context, String clase, String titulo,
                                               String idpat, double total, int color, String texto, String uds) {
        notificar(activity, context, clase, titulo, idpat, (texto + " " + numero(total) + " " + uds).trim(), color);
    }

    // Tapping the notification opens MainActivity on the score that posted it ("fragmento", "titulo").
    private static void notificar(Activity activity, Context context, String clase, String titulo, String idpat,
                                  String resultado, int color) {
        int notifyID = (int) System.currentTimeMillis();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("fragmento", clase);
        intent.putExtra("titulo", titulo);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificationUtils(context);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(color)
                .setContentTitle(titulo)
                .setContentText(idpat + " - " + resultado.replace("\n", " "))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(idpat + "\n" + resultado))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(notifyID, builder.build());
    }

    // Asks for minutes between min and max (def at first) and sets an alarm that AlarmaReceiver
    // turns into a notification reopening the score.
    public static void dialogoAlarm(final Activity activity, final Context context, final String titulo,
                                    int min, int max, int def, final String clase) {
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(def);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.alarma) + ": " + titulo)
                .setMessage(R.string.alarma_minutos)
                .setIcon(R.mipmap.ic_alarm)
                .setView(picker)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int minutos = picker.getValue();
                        Intent intent = new Intent(context, AlarmaReceiver.class);
                        intent.putExtra("CLASE", clase);
                        intent.putExtra("SCORE", titulo);
                        intent.putExtra("AVISO", activity.getString(R.string.alarma_aviso, minutos));
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutos * 60000L, pendingIntent);
                        Toast.makeText(activity, activity.getString(R.string.alarma_fijada, minutos), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    public static int getAndroidWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }
}
