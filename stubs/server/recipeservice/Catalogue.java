// Stand-in for the recipe service (test code): the recipe catalogue behind /search, /auto-complete and /shared,
// read from stubs/server/recipes.json.
package recipeservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Catalogue {
    private final List<JSONObject> mRecipes = new ArrayList<JSONObject>();
    private final Set<String> mWords = new LinkedHashSet<String>(); // label words first, then ingredient words

    Catalogue(String json) throws JSONException {
        JSONArray recipes = new JSONArray(json);
        for (int i = 0; i < recipes.length(); i++) mRecipes.add(recipes.getJSONObject(i));
        for (JSONObject r : mRecipes) mWords.addAll(words(label(r)));
        for (JSONObject r : mRecipes) {
            for (String line : strings(r, "ingredientLines")) mWords.addAll(words(line));
        }
    }

    static String id(JSONObject recipe) {
        String uri = recipe.optString("uri");
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    JSONObject byId(String id) {
        for (JSONObject r : mRecipes) if (id(r).equals(id)) return r;
        return null;
    }

    JSONObject byUri(String uri) {
        for (JSONObject r : mRecipes) if (r.optString("uri").equals(uri)) return r;
        return null;
    }

    List<JSONObject> freshlyPicked() {
        List<JSONObject> fresh = new ArrayList<JSONObject>();
        for (JSONObject r : mRecipes) if (r.optBoolean("freshlyPicked")) fresh.add(r);
        return fresh;
    }

    /** Recipes whose label or ingredient lines contain every word of the query. */
    List<JSONObject> search(String query) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject r : mRecipes) {
            String text = (label(r) + "\n" + String.join("\n", strings(r, "ingredientLines"))).toLowerCase(Locale.US);
            boolean all = true;
            for (String word : words(query)) all &= text.contains(word);
            if (all) found.add(r);
        }
        return found;
    }

    /** Applies the refine filters diet, health (both repeatable), calories (per serving, "min-max") and ingr. */
    List<JSONObject> filter(List<JSONObject> recipes, Map<String, List<String>> params) {
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject r : recipes) {
            boolean ok = lower(strings(r, "dietLabels")).containsAll(values(params, "diet"))
                    && lower(strings(r, "healthLabels")).containsAll(values(params, "health"));
            for (String range : values(params, "calories")) {
                double perServing = r.optDouble("calories") / r.optDouble("yield");
                String[] minMax = (range + " ").split("-", 2);
                ok &= minMax[0].trim().isEmpty() || perServing >= Double.parseDouble(minMax[0].trim());
                ok &= minMax.length < 2 || minMax[1].trim().isEmpty() || perServing <= Double.parseDouble(minMax[1].trim());
            }
            for (String max : values(params, "ingr")) ok &= strings(r, "ingredientLines").size() <= Integer.parseInt(max.trim());
            if (ok) kept.add(r);
        }
        return kept;
    }

    /** Known words, then labels, starting with the text; if none, the text with each word replaced by the closest known word. */
    List<String> autoComplete(String text) {
        String t = text.trim().toLowerCase(Locale.US).replaceAll("\\s+", " ");
        Set<String> out = new LinkedHashSet<String>();
        if (t.isEmpty()) return new ArrayList<String>();
        for (String w : mWords) if (w.startsWith(t)) out.add(w);
        for (JSONObject r : mRecipes) if (label(r).toLowerCase(Locale.US).startsWith(t)) out.add(label(r).toLowerCase(Locale.US));
        if (out.isEmpty()) {
            List<String> fixed = new ArrayList<String>();
            for (String w : t.split(" ")) fixed.add(closest(w));
            if (!String.join(" ", fixed).equals(t)) out.add(String.join(" ", fixed));
        }
        List<String> list = new ArrayList<String>(out);
        return list.subList(0, Math.min(10, list.size()));
    }

    private String closest(String word) {
        String best = word;
        int bestDistance = Math.max(1, word.length() / 3) + 1;
        for (String w : mWords) {
            int d = distance(word, w);
            if (d < bestDistance) {
                best = w;
                bestDistance = d;
            }
        }
        return best;
    }

    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int up = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = up;
            }
        }
        return row[b.length()];
    }

    /** Recipes sharing a word of the label (weighs most) or a diet/health label with the given one, best first. */
    List<JSONObject> related(JSONObject selected) {
        final Map<JSONObject, Integer> score = new HashMap<JSONObject, Integer>();
        Set<String> labelWords = words(label(selected));
        labelWords.removeAll(words("with and the"));
        Set<String> tags = new LinkedHashSet<String>(strings(selected, "dietLabels"));
        tags.addAll(strings(selected, "healthLabels"));
        for (JSONObject r : mRecipes) {
            if (r == selected) continue;
            int s = 0;
            for (String w : words(label(r))) if (labelWords.contains(w)) s += 100;
            for (String tag : tags) if (strings(r, "dietLabels").contains(tag) || strings(r, "healthLabels").contains(tag)) s++;
            if (s > 0) score.put(r, s);
        }
        List<JSONObject> related = new ArrayList<JSONObject>();
        for (JSONObject r : mRecipes) if (score.containsKey(r)) related.add(r);
        Collections.sort(related, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return score.get(b) - score.get(a);
            }
        });
        return related;
    }

    private static String label(JSONObject recipe) {
        return recipe.optString("label");
    }

    static List<String> strings(JSONObject recipe, String key) {
        List<String> strings = new ArrayList<String>();
        JSONArray array = recipe.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) strings.add(array.optString(i));
        return strings;
    }

    private static Set<String> lower(List<String> values) {
        Set<String> lower = new LinkedHashSet<String>();
        for (String v : values) lower.add(v.toLowerCase(Locale.US));
        return lower;
    }

    private static List<String> values(Map<String, List<String>> params, String key) {
        List<String> values = new ArrayList<String>();
        if (params.containsKey(key)) for (String v : params.get(key)) values.add(v.toLowerCase(Locale.US));
        return values;
    }

    private static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<String>();
        for (String w : text.toLowerCase(Locale.US).split("[^a-z]+")) if (w.length() > 2) words.add(w);
        return words;
    }
}
