/*
 * Declares a runtime annotation for fields, types and methods that carries a name, a primary-key
 * flag, a skip flag and a show-default flag.
 */
package com.elrotix.util.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD, ElementType.TYPE, ElementType.METHOD})
public @interface JsonAn {
	public String value() default "";

	public boolean primaryKey() default false;

	public boolean skip() default false;

	public boolean showDefault() default false;
}
