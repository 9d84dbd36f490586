/*
 * A single test that accepts or rejects one value.
 */
package psd.utils;

public interface Filter<T> {
	boolean accept(T t);
}
