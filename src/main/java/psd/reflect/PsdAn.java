package psd.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a class: its layout file. On a method: a click on the actors at these paths calls it (with
 * the actor, if it takes one). On a field: the actor at that path.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface PsdAn {
	String[] value();
}
