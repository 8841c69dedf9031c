/*
 * Serialises a map to a JSON object string through org.json's JSONObject map constructor.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class JsonUtil
{
	public static String toJson(Map map)
	{
		JSONObject jsonObject = new JSONObject(map);
		return jsonObject.toString();
	}
}
