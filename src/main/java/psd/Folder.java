package psd;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer group; childs are listed top-most first, as in the layers panel.
 */
public class Folder extends Element {
	public List<Element> childs = new ArrayList<Element>();
}
