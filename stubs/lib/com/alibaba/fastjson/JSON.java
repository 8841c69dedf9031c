// Stand-in for fastjson's JSON facade: the parsing, bean binding and writing are done by Jackson databind.
package com.alibaba.fastjson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.CoercionAction;
import com.fasterxml.jackson.databind.cfg.CoercionInputShape;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Objects parse to JSONObject, arrays to JSONArray, numbers to Integer, Long, BigInteger or
 * BigDecimal. Beans are filled through their setters (or public fields) in the order the keys
 * appear in the text; unknown keys are skipped and scalars convert leniently: a number into a
 * String, "1" into an int, "true"/"1" into a boolean, an object or array into a String as its JSON
 * text, "" into null for other objects. Beans are written through their getters, nulls left out.
 */
public abstract class JSON {

	static final JsonMapper MAPPER = buildMapper();

	private static JsonMapper buildMapper() {
		SimpleModule module = new SimpleModule("fastjson-stand-in");
		module.addDeserializer(JSONObject.class, new TreeDeserializer<JSONObject>(JSONObject.class));
		module.addDeserializer(JSONArray.class, new TreeDeserializer<JSONArray>(JSONArray.class));
		module.addDeserializer(String.class, new LenientStringDeserializer());
		module.addDeserializer(Boolean.class, new LenientBooleanDeserializer(Boolean.class));
		module.addDeserializer(Boolean.TYPE, new LenientBooleanDeserializer(Boolean.TYPE));
		// Keys match bean properties ignoring case only, while fastjson's bean binding also
		// matches a key whose underscores or dashes differ from the property name, as "user_name"
		// for userName.
		JsonMapper mapper = JsonMapper.builder()
				.enable(JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES,
						JsonReadFeature.ALLOW_TRAILING_COMMA, JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS)
				.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
				.disable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)
				.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT)
				.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
				.enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
				.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY)
				// Only setters and public fields receive values; a getter does not open its private field.
				.disable(MapperFeature.INFER_PROPERTY_MUTATORS)
				.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
				.defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL))
				.addModule(module)
				.addHandler(new BooleanAsNumberHandler())
				.build();
		mapper.coercionConfigDefaults()
				.setAcceptBlankAsEmpty(Boolean.TRUE)
				.setCoercion(CoercionInputShape.EmptyString, CoercionAction.AsNull)
				.setCoercion(CoercionInputShape.String, CoercionAction.TryConvert)
				.setCoercion(CoercionInputShape.Integer, CoercionAction.TryConvert)
				.setCoercion(CoercionInputShape.Float, CoercionAction.TryConvert);
		return mapper;
	}

	/** Null or blank text gives null; anything else gives a JSONObject, JSONArray or scalar. */
	public static Object parse(String text) {
		if (isBlank(text)) {
			return null;
		}
		try (JsonParser p = MAPPER.createParser(text)) {
			// Only the first value in the text is read and anything after it is ignored, so "{}x"
			// gives an empty JSONObject; fastjson's parse instead throws a JSONException when text
			// is left over after the value.
			return readTree(p);
		} catch (IOException e) {
			throw new JSONException(e.getMessage(), e);
		}
	}

	public static Object parse(byte[] input) {
		return input == null ? null : parse(new String(input, StandardCharsets.UTF_8));
	}

	public static JSONObject parseObject(String text) {
		Object value = parse(text);
		if (value == null || value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("not a JSON object: " + text);
	}

	public static <T> T parseObject(String text, Class<T> clazz) {
		return parseObject(text, (Type) clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> T parseObject(String text, Type type) {
		if (isBlank(text)) {
			return null;
		}
		if (type == null || type == Object.class) {
			return (T) parse(text);
		}
		try {
			JavaType javaType = MAPPER.getTypeFactory().constructType(type);
			return (T) MAPPER.readValue(text, javaType);
		} catch (JsonProcessingException e) {
			throw new JSONException(e.getOriginalMessage(), e);
		}
	}

	public static <T> T parseObject(byte[] input, Type type) {
		return input == null ? null : JSON.<T>parseObject(new String(input, StandardCharsets.UTF_8), type);
	}

	public static JSONArray parseArray(String text) {
		Object value = parse(text);
		if (value == null || value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("not a JSON array: " + text);
	}

	public static <T> List<T> parseArray(String text, Class<T> clazz) {
		if (isBlank(text)) {
			return null;
		}
		try {
			JavaType listType = MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, clazz);
			return MAPPER.readValue(text, listType);
		} catch (JsonProcessingException e) {
			throw new JSONException(e.getOriginalMessage(), e);
		}
	}

	/** A null object gives the text "null"; a String gives a quoted JSON string. */
	public static String toJSONString(Object object) {
		try {
			// Jackson writes an object reached twice in full each time and fails on a cycle, which
			// surfaces here as a JSONException; fastjson by default writes such repeats as $ref
			// references.
			return MAPPER.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new JSONException(e.getOriginalMessage(), e);
		}
	}

	public String toJSONString() {
		return toJSONString(this);
	}

	@Override
	public String toString() {
		return toJSONString();
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Reads the value at the parser's current (or next) token into JSONObject/JSONArray/scalars. */
	static Object readTree(JsonParser p) throws IOException {
		JsonToken t = p.currentToken();
		if (t == null) {
			t = p.nextToken();
			if (t == null) {
				return null;
			}
		}
		switch (t) {
		case START_OBJECT: {
			JSONObject object = new JSONObject();
			while (p.nextToken() == JsonToken.FIELD_NAME) {
				String name = p.currentName();
				p.nextToken();
				object.put(name, readTree(p));
			}
			return object;
		}
		case START_ARRAY: {
			JSONArray array = new JSONArray();
			while (p.nextToken() != JsonToken.END_ARRAY) {
				array.add(readTree(p));
			}
			return array;
		}
		case VALUE_STRING:
			return p.getText();
		case VALUE_NUMBER_INT:
			return p.getNumberValue();
		case VALUE_NUMBER_FLOAT:
			return p.getDecimalValue();
		case VALUE_TRUE:
			return Boolean.TRUE;
		case VALUE_FALSE:
			return Boolean.FALSE;
		case VALUE_NULL:
			return null;
		case VALUE_EMBEDDED_OBJECT:
			return p.getEmbeddedObject();
		default:
			throw new JSONException("unexpected token " + t);
		}
	}

	// Conversions used by JSONObject and JSONArray getters.

	static String castToString(Object value) {
		return value == null ? null : value.toString();
	}

	static Integer castToInteger(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		String text = value.toString().trim();
		if (text.length() == 0 || "null".equals(text)) {
			return null;
		}
		try {
			return new BigDecimal(text).intValue();
		} catch (NumberFormatException e) {
			throw new JSONException("can not cast to int, value : " + value);
		}
	}

	static Long castToLong(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		String text = value.toString().trim();
		if (text.length() == 0 || "null".equals(text)) {
			return null;
		}
		try {
			return new BigDecimal(text).longValue();
		} catch (NumberFormatException e) {
			throw new JSONException("can not cast to long, value : " + value);
		}
	}

	@SuppressWarnings("unchecked")
	static JSONObject castToJSONObject(Object value) {
		if (value == null || value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof Map) {
			return new JSONObject((Map<String, Object>) value);
		}
		if (value instanceof String) {
			return parseObject((String) value);
		}
		return (JSONObject) parse(toJSONString(value));
	}

	@SuppressWarnings("unchecked")
	static JSONArray castToJSONArray(Object value) {
		if (value == null || value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof List) {
			return new JSONArray((List<Object>) value);
		}
		if (value instanceof String) {
			return parseArray((String) value);
		}
		// Any other value, such as a Java array or a Set, throws here, while fastjson's
		// JSONObject.getJSONArray converts such a value through JSON.toJSON.
		throw new JSONException("can not cast to JSONArray, value : " + value);
	}

	/** Binds JSONObject/JSONArray members of beans with the same tree reader as parse. */
	static final class TreeDeserializer<T> extends StdDeserializer<T> {
		private static final long serialVersionUID = 1L;
		private final Class<T> type;

		TreeDeserializer(Class<T> type) {
			super(type);
			this.type = type;
		}

		@Override
		public T deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			Object value = readTree(p);
			if (value instanceof String && ((String) value).trim().length() == 0) {
				return null;
			}
			if (type.isInstance(value)) {
				return type.cast(value);
			}
			if (value instanceof String) {
				return type.cast(type == JSONObject.class ? parseObject((String) value) : parseArray((String) value));
			}
			return type.cast(ctxt.handleUnexpectedToken(type, p));
		}
	}

	/** Scalars as their text; an object or array as its JSON text. */
	static final class LenientStringDeserializer extends StdScalarDeserializer<String> {
		private static final long serialVersionUID = 1L;

		LenientStringDeserializer() {
			super(String.class);
		}

		@Override
		public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			JsonToken t = p.currentToken();
			if (t == JsonToken.START_OBJECT || t == JsonToken.START_ARRAY) {
				return toJSONString(readTree(p));
			}
			if (t == JsonToken.VALUE_EMBEDDED_OBJECT) {
				Object value = p.getEmbeddedObject();
				return value == null ? null : value.toString();
			}
			return p.getText();
		}
	}

	/** true/false into a number field reads as 1/0. */
	static final class BooleanAsNumberHandler extends DeserializationProblemHandler {

		@Override
		public Object handleUnexpectedToken(DeserializationContext ctxt, JavaType targetType, JsonToken t,
				JsonParser p, String failureMsg) throws IOException {
			if (t != JsonToken.VALUE_TRUE && t != JsonToken.VALUE_FALSE) {
				return NOT_HANDLED;
			}
			int value = t == JsonToken.VALUE_TRUE ? 1 : 0;
			Class<?> type = targetType.getRawClass();
			if (type == Integer.class || type == Integer.TYPE) {
				return value;
			}
			if (type == Long.class || type == Long.TYPE) {
				return (long) value;
			}
			if (type == Short.class || type == Short.TYPE) {
				return (short) value;
			}
			if (type == Byte.class || type == Byte.TYPE) {
				return (byte) value;
			}
			if (type == Float.class || type == Float.TYPE) {
				return (float) value;
			}
			if (type == Double.class || type == Double.TYPE) {
				return (double) value;
			}
			return NOT_HANDLED;
		}
	}

	/** true, a non-zero number, "true" or "1" are true; false, 0, "false" or "0" are false. */
	static final class LenientBooleanDeserializer extends StdScalarDeserializer<Boolean> {
		private static final long serialVersionUID = 1L;
		private final boolean primitive;

		LenientBooleanDeserializer(Class<?> type) {
			super(type);
			this.primitive = type.isPrimitive();
		}

		@Override
		public Boolean deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			JsonToken t = p.currentToken();
			if (t == JsonToken.VALUE_TRUE) {
				return Boolean.TRUE;
			}
			if (t == JsonToken.VALUE_FALSE) {
				return Boolean.FALSE;
			}
			if (t == JsonToken.VALUE_NUMBER_INT) {
				return p.getBigIntegerValue().signum() != 0;
			}
			if (t == JsonToken.VALUE_NUMBER_FLOAT) {
				return p.getDecimalValue().signum() != 0;
			}
			if (t == JsonToken.VALUE_STRING) {
				String text = p.getText().trim();
				if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
					return Boolean.TRUE;
				}
				if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
					return Boolean.FALSE;
				}
				if (text.length() == 0 || "null".equals(text)) {
					return getNullValue(ctxt);
				}
			}
			return (Boolean) ctxt.handleUnexpectedToken(Boolean.class, p);
		}

		@Override
		public Boolean getNullValue(DeserializationContext ctxt) {
			return primitive ? Boolean.FALSE : null;
		}
	}
}
