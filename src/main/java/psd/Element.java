package psd;

import java.util.List;

/**
 * One layer of a layout: its name, its bounds relative to the parent folder (bottom-left origin,
 * y up) and its params.
 */
public class Element {
	public String layerName;
	public float x, y, width, height;
	public List<Param> params;
	PsdFile psdFile;

	public PsdFile getPsdFile() {
		return psdFile;
	}
}
