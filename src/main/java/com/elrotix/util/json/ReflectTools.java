/*
 * Static reflection helpers for the JSON utilities. They turn text into boxed primitives, test for
 * default values, and reduce generic types to plain classes. They also collect the settable fields
 * of a class and its superclasses. getFields uses checkLegal to filter out final and '$'-named
 * fields, and addField to drop fields whose JsonAn annotation sets skip. The base-class set is
 * filled once in the static initializer and is only read afterwards.
 */
package com.elrotix.util.json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReflectTools {
	/**
	 * Wrapper and string types that isBaseType treats as scalar alongside every primitive class.
	 */
	private static final Set<Class<?>> BASE_CLASS_SET = new HashSet<Class<?>>();
	
	static {
		BASE_CLASS_SET.add(String.class);
		BASE_CLASS_SET.add(CharSequence.class);
		BASE_CLASS_SET.add(Boolean.class);
		BASE_CLASS_SET.add(Byte.class);
		BASE_CLASS_SET.add(Short.class);
		BASE_CLASS_SET.add(Integer.class);
		BASE_CLASS_SET.add(Float.class);
		BASE_CLASS_SET.add(Long.class);
		BASE_CLASS_SET.add(Double.class);
	}
	
	/**
	 * Returns the text unchanged when clas is not a base type, or when it is String, CharSequence
	 * or char, since no branch matches those. For example, parser("42", int.class) gives Integer
	 * 42. Malformed numeric text throws NumberFormatException from the wrapper's parse method.
	 */
	public static final Object parser(String text, Class<?> clas) {
		Object value = text;
		if (isBaseType(clas)) {
			if (clas.equals(boolean.class) || clas.equals(Boolean.class)) {
				value = Boolean.parseBoolean(text);
			} else if (clas.equals(int.class) || clas.equals(Integer.class)) {
				value = Integer.parseInt(text);
			} else if (clas.equals(long.class) || clas.equals(Long.class)) {
				value = Long.parseLong(text);
			} else if (clas.equals(float.class) || clas.equals(Float.class)) {
				value = Float.parseFloat(text);
			} else if (clas.equals(double.class) || clas.equals(Double.class)) {
				value = Double.parseDouble(text);
			} else if (clas.equals(byte.class) || clas.equals(Byte.class)) {
				value = Byte.parseByte(text);
			} else if (clas.equals(short.class) || clas.equals(Short.class)) {
				value = Short.parseShort(text);
			}

		}
		return value;
	}

	/**
	 * A null class counts as not a base type.
	 */
	protected static final boolean isBaseType(Class<?> clas) {
		return clas != null && (clas.isPrimitive() || BASE_CLASS_SET.contains(clas));
	}

	/**
	 * Null counts as default. Numbers are compared through Float.parseFloat of their text, so Long
	 * 0 gives "0", then 0.0f, which is default. A String is default only when empty, a Boolean
	 * only when false, and any other type is never default.
	 */
	protected static final boolean isDefaultValue(Object val) {
		boolean isDefault = true;
		if (val != null) {
			if (isSubClass(val.getClass(), Number.class))
				isDefault = Float.parseFloat(val.toString()) == 0;
			else {
				if (val instanceof String)
					isDefault = val.equals("");
				else {
					if (val.getClass().equals(boolean.class) || val.getClass().equals(Boolean.class))
						isDefault = val.equals(false);
					else
						isDefault = false;
				}
			}
		}
		return isDefault;
	}

	protected static final boolean isString(Object object) {
		return object instanceof String;
	}

	protected static final boolean isNumber(Object object) {
		return object instanceof Number;
	}

	protected static final boolean isBoolean(Object object) {
		return object instanceof Boolean;
	}

	/**
	 * Dispatches on what was passed. A Class or Field is checked by its type, a Type is first
	 * reduced through getClass(Type), and any other object is checked by its runtime class.
	 */
	protected static final boolean isArray(Object object) {
		if (object instanceof Class<?>) {
			return ((Class<?>) object).isArray();
		} else if (object instanceof Field) {
			return isArray((Field) object);
		} else if (object instanceof Type) {
			return getClass((Type) object).isArray();
		} else {
			return object.getClass().isArray();
		}

	}

	protected static final boolean isArray(Class<?> clas) {
		return clas.isArray();
	}

	protected static final boolean isArray(Field field) {
		return isArray(field.getType());
	}

	protected static final Class<?> getClass(Object object) {
		if (object instanceof Class<?>) {
			return (Class<?>) object;
		} else if (object instanceof Field) {
			return getClass((Field) object);
		} else if (object instanceof Type) {
			return getClass((Type) object);
		} else {
			return object.getClass();
		}
	}

	protected static final Class<?> getClass(Field field) {
		return getClass(field.getType());
	}

	/**
	 * Reduces a Type to a Class. A parameterized type yields its first type argument, so
	 * List<String> gives String rather than List. A generic array builds an empty array of the
	 * resolved component to get its class. A wildcard or type variable uses its first bound.
	 */
	protected static final Class<?> getClass(Type type) {
		Type resultType;
		if (type instanceof ParameterizedType) {
			ParameterizedType parameterizedType = (ParameterizedType) type;
			Type[] params = parameterizedType.getActualTypeArguments();
			resultType = getClass(params[0]);
		} else if (type instanceof GenericArrayType) {
			GenericArrayType genericArrayType = (GenericArrayType) type;
			resultType = Array.newInstance(getClass(genericArrayType.getGenericComponentType()), 0).getClass();
		} else if (type instanceof WildcardType) {
			WildcardType wildcardType = (WildcardType) type;
			resultType = (Class<?>) wildcardType.getUpperBounds()[0];
		} else if (type instanceof TypeVariable<?>) {
			TypeVariable<?> typeVariable = (TypeVariable<?>) type;
			resultType = getClass(typeVariable.getBounds()[0]);
		} else {
			resultType = (Class<?>) type;
		}
		return (Class<?>) resultType;
	}

	private static final boolean checkLegal(Field field) {
		int modefiers = field.getModifiers();
		// Rejects final fields and fields whose name starts with '$'.
		return (!Modifier.isFinal(modefiers)) && field.getName().charAt(0) != '$';
	}

	private static final void addField(Field field, List<Field> list) {
		JsonAn annotation = field.getAnnotation(JsonAn.class);

		if (annotation == null || !annotation.skip()) {

			// Access is opened before the field is stored, so callers can read and write private
			// fields from the list.
			field.setAccessible(true);

			list.add(field);
		}

	}

	/**
	 * Walks from clas up the superclass chain, stopping before Object. Fields of the class itself
	 * come first, followed by those of each ancestor. When isCheckFinalAndEnum is false, only the
	 * skip annotation filters fields.
	 */
	public static final List<Field> getFields(Class<?> clas, boolean isCheckFinalAndEnum) {
		List<Field> list = new ArrayList<Field>();
		Field[] fields;
		Class<?> tempClas = clas;
		while (tempClas != null && !tempClas.equals(Object.class)) {
			fields = tempClas.getDeclaredFields();
			for (Field field : fields) {
				if (isCheckFinalAndEnum) {
					if (checkLegal(field))
						addField(field, list);
				} else
					addField(field, list);
			}
			tempClas = tempClas.getSuperclass();
		}
		return list;

	}

	public static final List<Field> getFields(Class<?> clas) {
		return getFields(clas, true);
	}

	public static final List<Field> getFields(Object object, String header) {
		// Accepts either a Class or an instance. An instance is resolved to its runtime class;
		// header does not affect the result.
		return object instanceof Class<?> ? getFields((Class<?>) object) : getFields(object.getClass());
	}

	/**
	 * For a two-argument generic field such as Map<String, Integer>, returns {String, Integer}.
	 * Otherwise it returns a two-element array of nulls. The argument types must be plain classes
	 * for the casts to succeed.
	 */
	public static final Class<?>[] getTemplates(Field field) {
		ParameterizedType type = (ParameterizedType) field.getGenericType();
		Class<?>[] templates;
		if (type != null && type.getActualTypeArguments().length == 2) {
			Class<?> keyClass = (Class<?>) type.getActualTypeArguments()[0];
			Class<?> valClass = (Class<?>) type.getActualTypeArguments()[1];
			templates = new Class<?>[] { keyClass, valClass };
		} else {
			templates = new Class<?>[2];
		}
		return templates;
	}

	/**
	 * Gives the component type for arrays and the first type argument for List fields, and null
	 * for anything else.
	 */
	public static final Class<?> getTemplate(Field field) {
		return field.getType().isArray() ? field.getType().getComponentType() : (isSubClass(field, List.class) ? ReflectTools.getClass(field
				.getGenericType()) : null);
	}

	protected static final boolean isSubClass(Field field, Class<?> supperClass) {
		return isSubClass(field.getType(), supperClass);
	}

	protected static final boolean isSubClass(Class<?> childClass, Class<?> superClass) {
		// The equals check is covered by isAssignableFrom as well.
		return childClass.equals(superClass) || superClass.isAssignableFrom(childClass);
	}

}
