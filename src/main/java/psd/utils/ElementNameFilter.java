/*
 * Accepts only elements whose layer name exactly equals the stored name; null elements and null
 * layer names are rejected.
 */
package psd.utils;

import psd.Element;

public class ElementNameFilter implements ElementFilter{

	protected String layerName;
	
	public ElementNameFilter(String layerName){
		this.layerName = layerName;
	}
	
	@Override
	public boolean accept(Element element) {
		if(element == null || element.layerName == null)return false;
		return element.layerName.equals(layerName);
	}

}
