/*
 * Loads the tool cards from a per-language JSON asset and maps each array entry onto the same
 * CardScores type used for scores, so the same adapter can show either list. The language comes
 * from "idioma" in the "settings" preferences. Failures are reported with a Toast rather than
 * thrown, and any entries parsed before the failure are still returned.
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

class CardGetTools {
    static List<CardScores> getDataSet(Context context) {
        List<CardScores> elements = new ArrayList<>();
        try {
            StringBuilder buf = new StringBuilder();

            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // With nothing saved, English is assumed.
            String lang = prefs.getString("idioma", "en");

            String fichero = "";
            // Languages other than es, pt and fr all load the English tools file.
            switch (lang) {
                case "es":
                    fichero = "lista_tools_es.json";
                    break;
                case "pt":
                    fichero = "lista_tools_pt.json";
                    break;
                case "fr":
                    fichero = "lista_tools_fr.json";
                    break;
                case "en":
                default:
                    fichero = "lista_tools_en.json";
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(fichero)));
            String line;
            // Line breaks are discarded while concatenating, which JSON tolerates because they
            // only separate tokens.
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
            in.close();

            String jsonLista = buf.toString();
            JSONArray jsonArray = new JSONArray(jsonLista);
            // A missing or wrongly typed key in any entry throws JSONException here. Parsing stops
            // there, but tools added so far stay in the list.
            for (int i = 0; i < jsonArray.length(); i++) {
                CardScores tool = new CardScores();
                JSONObject item = jsonArray.getJSONObject(i);
                tool.setId(item.getInt("id"));
                tool.setScore(item.getString("score"));
                tool.setAbr(item.getString("abr"));
                tool.setName(item.getString("name"));
                tool.setGrupo(item.getString("grupo"));
                tool.setSubGrupo(item.getString("subgrupo"));
                tool.setObservaciones(item.getString("observaciones"));
                tool.setActividad(item.getString("actividad"));
                tool.setImagen(item.getString("imagen"));

                elements.add(tool);
            }
        } catch (IOException err) {
            Toast.makeText(context, "I/O Error", Toast.LENGTH_SHORT).show();
        } catch (JSONException error) {
            // The tag is the fully qualified class name, so log lines show where the parse failed.
            Log.e(CardGetTools.class.getName(), error.getMessage(), error);
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return elements;
    }
}
