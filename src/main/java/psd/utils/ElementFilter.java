/*
 * Narrows Filter so that it accepts or rejects layout elements.
 */
package psd.utils;

import psd.Element;

public interface ElementFilter extends Filter<Element> {
	@Override
	boolean accept(Element element);
}
