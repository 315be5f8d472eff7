// Stand-in for the recipe service (test code): the recipe catalogue behind /search, /auto-complete and /shared,
// read from stubs/server/recipes.json.
package recipeservice;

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
    private final List<Map<String, Object>> mRecipes = new ArrayList<Map<String, Object>>();
    private final Set<String> mWords = new LinkedHashSet<String>(); // label words first, then ingredient words

    @SuppressWarnings("unchecked")
    Catalogue(String json) {
        for (Object o : (List<Object>) Json.parse(json)) mRecipes.add((Map<String, Object>) o);
        for (Map<String, Object> r : mRecipes) mWords.addAll(words(label(r)));
        for (Map<String, Object> r : mRecipes) {
            for (String line : strings(r, "ingredientLines")) mWords.addAll(words(line));
        }
    }

    static String id(Map<String, Object> recipe) {
        String uri = (String) recipe.get("uri");
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    Map<String, Object> byId(String id) {
        for (Map<String, Object> r : mRecipes) if (id(r).equals(id)) return r;
        return null;
    }

    Map<String, Object> byUri(String uri) {
        for (Map<String, Object> r : mRecipes) if (r.get("uri").equals(uri)) return r;
        return null;
    }

    List<Map<String, Object>> freshlyPicked() {
        List<Map<String, Object>> fresh = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : mRecipes) if (Boolean.TRUE.equals(r.get("freshlyPicked"))) fresh.add(r);
        return fresh;
    }

    /** Recipes whose label or ingredient lines contain every word of the query. */
    List<Map<String, Object>> search(String query) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : mRecipes) {
            String text = (label(r) + "\n" + String.join("\n", strings(r, "ingredientLines"))).toLowerCase(Locale.US);
            boolean all = true;
            for (String word : words(query)) all &= text.contains(word);
            if (all) found.add(r);
        }
        return found;
    }

    /** Applies the refine filters diet, health (both repeatable), calories (per serving, "min-max") and ingr. */
    List<Map<String, Object>> filter(List<Map<String, Object>> recipes, Map<String, List<String>> params) {
        List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : recipes) {
            boolean ok = lower(strings(r, "dietLabels")).containsAll(values(params, "diet"))
                    && lower(strings(r, "healthLabels")).containsAll(values(params, "health"));
            for (String range : values(params, "calories")) {
                double perServing = ((Number) r.get("calories")).doubleValue() / ((Number) r.get("yield")).doubleValue();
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
        for (Map<String, Object> r : mRecipes) if (label(r).toLowerCase(Locale.US).startsWith(t)) out.add(label(r).toLowerCase(Locale.US));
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
    List<Map<String, Object>> related(Map<String, Object> selected) {
        final Map<Map<String, Object>, Integer> score = new HashMap<Map<String, Object>, Integer>();
        Set<String> labelWords = words(label(selected));
        labelWords.removeAll(words("with and the"));
        Set<String> tags = new LinkedHashSet<String>(strings(selected, "dietLabels"));
        tags.addAll(strings(selected, "healthLabels"));
        for (Map<String, Object> r : mRecipes) {
            if (r == selected) continue;
            int s = 0;
            for (String w : words(label(r))) if (labelWords.contains(w)) s += 100;
            for (String tag : tags) if (strings(r, "dietLabels").contains(tag) || strings(r, "healthLabels").contains(tag)) s++;
            if (s > 0) score.put(r, s);
        }
        List<Map<String, Object>> related = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : mRecipes) if (score.containsKey(r)) related.add(r);
        Collections.sort(related, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return score.get(b) - score.get(a);
            }
        });
        return related;
    }

    private static String label(Map<String, Object> recipe) {
        return (String) recipe.get("label");
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Map<String, Object> recipe, String key) {
        return recipe.containsKey(key) ? (List<String>) recipe.get(key) : new ArrayList<String>();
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
