/*
 * Loads the list of score cards from a JSON asset chosen by the language saved under "idioma" in
 * the "settings" preferences, and turns each array entry into a CardScores object. Errors never
 * reach the caller. An I/O or parse failure shows a Toast, and the method returns whatever entries
 * were built before the failure, which may be none.
 */
package grk.scorespediatria;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CardGetScores {

    static List<CardScores> getDataSet(Context context) {
        List<CardScores> elements = new ArrayList<>();
        try {
            StringBuilder buf = new StringBuilder();

            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // "en" applies when no language has been saved yet.
            String lang = prefs.getString("idioma", "en");

            String fichero = "";
            // Any value other than es, pt or fr, including an unexpected one, falls through to the
            // English file.
            switch (lang) {
                case "es":
                    fichero = "lista_scores_es.json";
                    break;
                case "pt":
                    fichero = "lista_scores_pt.json";
                    break;
                case "fr":
                    fichero = "lista_scores_fr.json";
                    break;
                case "en":
                default:
                    fichero = "lista_scores_en.json";
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(fichero)));
            String line;
            // readLine drops line terminators, so lines are joined with nothing between them. JSON
            // treats those newlines only as whitespace, so parsing is unaffected.
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
            in.close();

            String jsonLista = buf.toString();
            JSONArray jsonArray = new JSONArray(jsonLista);
            // Every entry must carry all nine keys. getInt and getString throw JSONException on a
            // missing or mistyped key, which ends the loop and leaves the earlier entries in the
            // returned list.
            for (int i = 0; i < jsonArray.length(); i++) {
                CardScores score = new CardScores();
                JSONObject item = jsonArray.getJSONObject(i);
                score.setId(item.getInt("id"));
                score.setScore(item.getString("score"));
                score.setAbr(item.getString("abr"));
                score.setName(item.getString("name"));
                score.setGrupo(item.getString("grupo"));
                score.setSubGrupo(item.getString("subgrupo"));
                score.setObservaciones(item.getString("observaciones"));
                score.setActividad(item.getString("actividad"));
                score.setImagen(item.getString("imagen"));

                elements.add(score);
            }
        } catch (IOException err) {
            Toast.makeText(context, "I/O Error", Toast.LENGTH_SHORT).show();
        } catch (JSONException error) {
            // A parse error is both logged with its stack trace and shown to the user, while an
            // I/O error above is only shown.
            Log.e(CardGetScores.class.getName(), error.getMessage(), error);
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return elements;
    }
}
