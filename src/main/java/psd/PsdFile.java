/*
 * Parses a layout's JSON text into a tree of folders and pictures rooted at this object. read
 * makes a Folder for any entry with its own "childs" and a Pic otherwise, and points every element
 * back at this root. filter searches the built tree depth first.
 */
package psd;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.ArrayList;
import java.util.List;

import psd.utils.ElementFilter;

/**
 * A whole layout: the canvas size, an optional atlas beside the file, and the top-level layers.
 */
public class PsdFile extends Folder {
	public String psdName;
	public int maxWidth, maxHeight;
	public String atlas;
	String path;

	public PsdFile(String path) {
		this.path = path;
		// The root is its own owner, so getPsdFile works the same on it as on any element.
		psdFile = this;
	}

	/** The atlas path, relative to the layout file's folder. */
	public String getAtlasPath() {
		// With no slash the layout sits at the top level; "ui/main.json" with atlas "main.atlas"
		// gives "ui/main.atlas".
		int slash = path.lastIndexOf('/');
		return slash < 0 ? atlas : path.substring(0, slash + 1) + atlas;
	}

	/** Visits every element below the root, depth first, and returns those accepted. */
	public List<Element> filter(ElementFilter filter) {
		List<Element> accepted = new ArrayList<Element>();
		filter(this, filter, accepted);
		return accepted;
	}

	private static void filter(Folder folder, ElementFilter filter, List<Element> accepted) {
		for (Element element : folder.childs) {
			if (filter.accept(element)) {
				accepted.add(element);
			}
			// A folder is offered to the filter itself and then searched, so accepted lists
			// parents before their children.
			if (element instanceof Folder) {
				filter((Folder) element, filter, accepted);
			}
		}
	}

	/** Reads a layout file's text; the form is given at psd.loaders.PsdFileLoader. */
	public static PsdFile read(String path, String text) {
		JsonValue json = new JsonReader().parse(text);
		PsdFile file = new PsdFile(path);
		file.psdName = json.getString("psdName", null);
		// The canvas size has no default, so getInt throws if either key is missing, unlike the
		// optional layer fields below.
		file.maxWidth = json.getInt("maxWidth");
		file.maxHeight = json.getInt("maxHeight");
		file.atlas = json.getString("atlas", null);
		file.read(json, file);
		return file;
	}

	private void read(JsonValue json, Folder folder) {
		for (JsonValue child = json.getChild("childs"); child != null; child = child.next) {
			Element element;
			if (child.has("childs")) {
				element = new Folder();
				read(child, (Folder) element);
			} else {
				element = new Pic();
				((Pic) element).textureName = child.getString("textureName", null);
			}
			element.psdFile = this;
			element.layerName = child.getString("layerName", null);
			element.x = child.getFloat("x", 0);
			element.y = child.getFloat("y", 0);
			element.width = child.getFloat("width", 0);
			element.height = child.getFloat("height", 0);
			if (child.has("params")) {
				element.params = new ArrayList<Param>();
				for (JsonValue param = child.getChild("params"); param != null; param = param.next) {
					JsonValue value = param.get("value");
					// A param without a value gets an empty JSON object, so getJson is never
					// handed null.
					element.params.add(new Param(param.getString("id"), value == null ? "{}" : value.toJson(JsonWriter.OutputType.json)));
				}
			}
			folder.childs.add(element);
		}
	}
}
