// Stand-in for the recipe service (test code): the smallest JSON reader/writer the replacement server needs
// (org.json is only inside android-all). Objects are LinkedHashMap, arrays ArrayList, numbers Long or Double.
package recipeservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String mText;
    private int mPos;

    private Json(String text) {
        mText = text;
    }

    static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        json.skipSpace();
        if (json.mPos != text.length()) throw json.error();
        return value;
    }

    private Object value() {
        skipSpace();
        char c = mText.charAt(mPos);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            mPos++;
            if (!consume('}')) {
                do {
                    skipSpace();
                    String key = string();
                    if (!consume(':')) throw error();
                    map.put(key, value());
                } while (consume(','));
                if (!consume('}')) throw error();
            }
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            mPos++;
            if (!consume(']')) {
                do {
                    list.add(value());
                } while (consume(','));
                if (!consume(']')) throw error();
            }
            return list;
        }
        if (c == '"') return string();
        for (String word : new String[]{"true", "false", "null"}) {
            if (mText.startsWith(word, mPos)) {
                mPos += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word.equals("true"));
            }
        }
        int start = mPos;
        while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) mPos++;
        String number = mText.substring(start, mPos);
        if (number.isEmpty()) throw error();
        if (number.matches("-?\\d+")) return Long.valueOf(number);
        return Double.valueOf(number);
    }

    private String string() {
        if (mText.charAt(mPos++) != '"') throw error();
        StringBuilder sb = new StringBuilder();
        char c;
        while ((c = mText.charAt(mPos++)) != '"') {
            if (c == '\\') {
                c = mText.charAt(mPos++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
                    mPos += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private boolean consume(char c) {
        skipSpace();
        if (mPos < mText.length() && mText.charAt(mPos) == c) {
            mPos++;
            return true;
        }
        return false;
    }

    private void skipSpace() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) mPos++;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + mPos);
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object value, StringBuilder sb) {
        if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                sb.append(sep);
                write(item, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof String) {
            sb.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(value); // Number, Boolean or null
        }
    }

    /** Builds an object from key, value pairs. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
