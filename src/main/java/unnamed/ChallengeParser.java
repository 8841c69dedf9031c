/*
 * Turns a challenge JSON string into a ChallengeResult. parseChallenge copies the optional answer,
 * sid and verified keys. When an algorithm key is present, it parses that key's string value as a
 * second JSON document through parseAlgorithms. Keys that are absent leave the result's defaults,
 * which are null strings and false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析安全challenge的JSON数据。
 *
 */
public final class ChallengeParser {
    private static String TAG = "Challenge";

    private static ChallengeParser instance = null;

    /**
     * Returns null when the outer text is not a JSON object or a present key can't be read as the
     * requested type; the exception is only printed.
     */
    public static ChallengeResult parseChallenge(String json) {
        try {
            JSONObject object = new JSONObject(json);
            ChallengeResult result = new ChallengeResult();
            if (object.has("answer")) {
                result.setAnswer(object.getString("answer"));
            }

            if (object.has("sid")) {
                result.setSid(object.getString("sid"));
            }

            if (object.has("verified")) {
                result.setVerified(object.getBoolean("verified"));
            }

            // The algorithm value is itself JSON text holding an array, e.g.
            // "[{\"type\":\"a\",\"name\":\"b\",\"value\":\"c\"}]" becomes one AlgorithmParam; if
            // that inner text fails to parse, the result is still returned, with a null algorithm
            // list.
            if (object.has("algorithm")) {
                String algorithm = object.getString("algorithm");
                result.setAlgorithms(parseAlgorithms(algorithm));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one AlgorithmParam per array element, in array order, copying type, name and value
     * when present. "[]" gives an empty list, while any element that is not an object discards the
     * whole list and yields null.
     */
    private static List parseAlgorithms(String json) {
        ArrayList algorithms = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                AlgorithmParam algorithmParam = new AlgorithmParam();
                JSONObject item = array.getJSONObject(i);
                if (item.has("type")) {
                    algorithmParam.setType(item.getString("type"));
                }

                if (item.has("name")) {
                    algorithmParam.setName(item.getString("name"));
                }

                if (item.has("value")) {
                    algorithmParam.setValue(item.getString("value"));
                }
                algorithms.add(algorithmParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
            algorithms = null;
        }
        return algorithms;
    }
}
