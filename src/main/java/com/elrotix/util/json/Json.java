/*
 * Converts between JSON text and Java objects through a libGDX JsonValue tree held in value. One
 * constructor parses text and the other builds the tree from an object with write. toString prints
 * the tree, and toObject or toList turn it back into objects with read. Both walkers recurse by
 * shape: plain values first, then maps, iterables or collections, then arrays, and finally any
 * other class field by field, with keys taken from key.
 */
package com.elrotix.util.json;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON text to objects and back, through the fields ReflectTools lists: static fields included,
 * default values left out unless @JsonAn(showDefault = true), a @JsonAn value renames the key.
 */
public class Json {
	/**
	 * Root of the parsed or built tree; every conversion starts here, and no method replaces it
	 * after construction.
	 */
	private final JsonValue value;

	public Json(String json) {
		value = new JsonReader().parse(json);
	}

	public Json(Object object) {
		try {
			// write throws IllegalAccessException only when a field can't be read; it is rethrown
			// unchecked, so this constructor declares no checked exception.
			value = write(object);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// OutputType.json quotes every name and string value, giving standard JSON rather than
		// libGDX's looser output forms.
		return value.toJson(JsonWriter.OutputType.json);
	}

	/** A new object of the class with every field the text holds; static fields are set too. */
	@SuppressWarnings("unchecked")
	public <T> T toObject(Class<T> clazz) throws Exception {
		return (T) read(value, clazz, null);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> toList(Class<T> clazz) throws Exception {
		List<T> list = new ArrayList<T>();
		// Reads each child of the root in order, so a root array [a, b] gives a two-item list. A
		// root with no children, such as a single number, gives an empty list.
		for (JsonValue child = value.child; child != null; child = child.next) {
			list.add((T) read(child, clazz, null));
		}
		return list;
	}

	private static String key(Field field) {
		JsonAn jsonAn = field.getAnnotation(JsonAn.class);
		// An empty annotation value falls back to the field name, so @JsonAn(showDefault = true)
		// on its own does not rename the key.
		return jsonAn != null && jsonAn.value().length() > 0 ? jsonAn.value() : field.getName();
	}

	private static JsonValue write(Object object) throws IllegalAccessException {
		if (object == null) {
			return new JsonValue(JsonValue.ValueType.nullValue);
		} else if (object instanceof CharSequence || object instanceof Character) {
			return new JsonValue(object.toString());
		} else if (object instanceof Boolean) {
			return new JsonValue((Boolean) object);
		} else if (object instanceof Float || object instanceof Double) {
			return new JsonValue(((Number) object).doubleValue());
		} else if (object instanceof Number) {
			return new JsonValue(((Number) object).longValue());
		}
		JsonValue json;
		// Map is tested before Iterable. Keys become text with String.valueOf, so a null key is
		// written as "null".
		if (object instanceof Map) {
			json = new JsonValue(JsonValue.ValueType.object);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
				json.addChild(String.valueOf(entry.getKey()), write(entry.getValue()));
			}
		} else if (object instanceof Iterable) {
			json = new JsonValue(JsonValue.ValueType.array);
			for (Object item : (Iterable<?>) object) {
				json.addChild(write(item));
			}
		} else if (object.getClass().isArray()) {
			json = new JsonValue(JsonValue.ValueType.array);
			for (int i = 0; i < Array.getLength(object); i++) {
				json.addChild(write(Array.get(object, i)));
			}
		} else {
			json = new JsonValue(JsonValue.ValueType.object);
			for (Field field : ReflectTools.getFields(object.getClass())) {
				Object val = field.get(object);
				JsonAn jsonAn = field.getAnnotation(JsonAn.class);
				// A field whose value ReflectTools counts as default is left out, unless its
				// annotation sets showDefault.
				if ((jsonAn != null && jsonAn.showDefault()) || !ReflectTools.isDefaultValue(val)) {
					json.addChild(key(field), write(val));
				}
			}
		}
		return json;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object read(JsonValue json, Class<?> type, Field field) throws Exception {
		// Branches are tested in this order: null, base types parsed from their text, maps,
		// collections, arrays, and then plain objects.
		if (json.isNull()) {
			return null;
		} else if (ReflectTools.isBaseType(type)) {
			return ReflectTools.parser(json.asString(), type);
		} else if (Map.class.isAssignableFrom(type)) {
			// Key and value classes come from the field's generic types, templates[0] for keys and
			// templates[1] for values. Each key is parsed from the child's name.
			Class<?>[] templates = ReflectTools.getTemplates(field);
			// An interface type gets a HashMap. A concrete type is built with its no-arg
			// constructor, which is not made accessible here.
			Map map = type.isInterface() ? new HashMap() : (Map) type.getDeclaredConstructor().newInstance();
			for (JsonValue child = json.child; child != null; child = child.next) {
				map.put(ReflectTools.parser(child.name, templates[0]), read(child, templates[1], null));
			}
			return map;
		} else if (Collection.class.isAssignableFrom(type)) {
			Class<?> template = ReflectTools.getTemplate(field);
			// An interface type gets an ArrayList; otherwise the type's own no-arg constructor is
			// called.
			Collection collection = type.isInterface() ? new ArrayList() : (Collection) type.getDeclaredConstructor().newInstance();
			for (JsonValue child = json.child; child != null; child = child.next) {
				collection.add(read(child, template, null));
			}
			return collection;
		} else if (type.isArray()) {
			// The array is sized from the JSON element count and then filled in order.
			Object array = Array.newInstance(type.getComponentType(), json.size);
			int i = 0;
			for (JsonValue child = json.child; child != null; child = child.next) {
				Array.set(array, i++, read(child, type.getComponentType(), null));
			}
			return array;
		}
		Constructor<?> constructor = type.getDeclaredConstructor();
		// setAccessible lets a private no-arg constructor be used.
		constructor.setAccessible(true);
		Object object = constructor.newInstance();
		for (Field f : ReflectTools.getFields(type)) {
			JsonValue child = json.get(key(f));
			// A key missing from the JSON leaves the field at the value the constructor gave it.
			// The field itself is passed on so that a map or collection field can supply its
			// generic types.
			if (child != null) {
				f.set(object, read(child, f.getType(), f));
			}
		}
		return object;
	}
}
