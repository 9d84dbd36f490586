/*
 * Builds a scene2d actor tree from a layout folder and finds actors in it by name. Each child
 * element becomes a nested PsdGroup if it is a Folder, a FntWidget text label if it has an "fnt"
 * param, and a PsdImage otherwise, and each is placed at the element's bounds. The PsdFile
 * constructor uses the shared asset manager, then replaces the root's name and bounds with the
 * whole file's. filter and findActor walk the built tree depth first, and findActor resolves
 * slash-separated paths.
 */
package psd.reflect;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.elrotix.util.json.Json;

import java.util.ArrayList;
import java.util.List;

import psd.Element;
import psd.Folder;
import psd.Param;
import psd.ParamProvider;
import psd.Pic;
import psd.PsdFile;
import psd.framework.PsdReflectUtil;
import psd.lg0311.params.Fnt;
import psd.lg0311.widget.FntWidget;
import psd.loaders.FileManage;
import psd.utils.Filter;

/**
 * A layout folder as a group: folders become groups, pictures images, and layers with an "fnt"
 * param text labels. Children are added bottom-most first, so the top-most layer draws last.
 */
public class PsdGroup extends Group implements ParamProvider {
	/**
	 * The folder this group was built from, returned unchanged by getPsdFolder.
	 */
	private final Folder psdFolder;
	private List<Param> params;

	public PsdGroup(PsdFile psdFile) {
		// The file is passed as the root folder; the name and bounds set from it are then
		// overwritten with the file's name and full size.
		this(psdFile, getAssetManager());
		setName(psdFile.psdName);
		setBounds(0, 0, psdFile.maxWidth, psdFile.maxHeight);
	}

	public PsdGroup(Folder folder, AssetManager assetManager) {
		psdFolder = folder;
		setName(folder.layerName);
		setBounds(folder.x, folder.y, folder.width, folder.height);
		setParams(folder.params);
		// For childs [a, b, c], c is added first and a last, so a draws on top.
		for (int i = folder.childs.size() - 1; i >= 0; i--) {
			addActor(build(folder.childs.get(i), assetManager));
		}
	}

	private static Actor build(Element element, AssetManager assetManager) {
		Actor actor;
		// A Folder with an "fnt" param still becomes a group, because the Folder check comes
		// first.
		Param fnt = param(element.params, "fnt");
		if (element instanceof Folder) {
			actor = new PsdGroup((Folder) element, assetManager);
		} else if (fnt != null) {
			actor = new FntWidget(fnt(fnt).getPath());
			// optInt gives 0 when "align" is absent, so 0 keeps the widget's default alignment.
			int align = fnt.getJson().optInt("align");
			if (align != 0) {
				((FntWidget) actor).setAlign(align);
			}
			((FntWidget) actor).setText(fnt.getJson().optString("text"));
		} else {
			// Any element that is neither a Folder nor carries "fnt" is cast to Pic, and the cast
			// throws ClassCastException if it is not one.
			PsdImage image = new PsdImage((Pic) element, assetManager);
			image.setParams(element.params);
			actor = image;
		}
		actor.setName(element.layerName);
		actor.setBounds(element.x, element.y, element.width, element.height);
		return actor;
	}

	/**
	 * Linear search: the first param with a matching id wins, and a null list or no match gives
	 * null.
	 */
	private static Param param(List<Param> params, String id) {
		if (params != null) {
			for (Param param : params) {
				if (id.equals(param.getId())) {
					return param;
				}
			}
		}
		return null;
	}

	public static Fnt fnt(Param param) {
		try {
			// The param's JSON is reparsed through its string form into Fnt, and any failure is
			// rethrown with that JSON in the message.
			return new Json(param.getJson().toString()).toObject(Fnt.class);
		} catch (Exception e) {
			throw new IllegalArgumentException("fnt param " + param.getJson(), e);
		}
	}

	public static PsdGroup reflect(Object reflectObject) {
		return PsdReflectUtil.reflect(reflectObject);
	}

	public static AssetManager getAssetManager() {
		return FileManage.getAssetManager();
	}

	public Folder getPsdFolder() {
		return psdFolder;
	}

	@Override
	public void setParams(List<Param> params) {
		this.params = params;
	}

	@Override
	public List<Param> getParams() {
		return params;
	}

	@Override
	public Param getParam(String id) {
		return param(params, id);
	}

	/** The descendants the filter accepts, depth first in child order. */
	public List<Actor> filter(Filter<Actor> filter) {
		List<Actor> accepted = new ArrayList<Actor>();
		filter(this, filter, accepted);
		return accepted;
	}

	/**
	 * Pre-order walk: each child is tested before its own children, so a group comes before its
	 * descendants.
	 */
	private static void filter(Group group, Filter<Actor> filter, List<Actor> accepted) {
		for (Actor child : group.getChildren()) {
			if (filter.accept(child)) {
				accepted.add(child);
			}
			if (child instanceof Group) {
				filter((Group) child, filter, accepted);
			}
		}
	}

	@Override
	public <T extends Actor> T findActor(String path) {
		return findActor(path, 0);
	}

	/**
	 * Path segments are split on '/', a leading '/' is allowed. Each segment names a child, or else
	 * a deeper descendant; the last one takes the index-th actor of that name.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Actor> T findActor(String path, int index) {
		Actor actor = this;
		// "/a/b" splits into ["", "a", "b"], and the empty segments from leading or doubled
		// slashes are skipped; an empty path returns this group.
		String[] names = path.split("/");
		for (int i = 0; i < names.length; i++) {
			if (names[i].isEmpty()) {
				continue;
			}
			if (!(actor instanceof Group)) {
				return null;
			}
			Array<Actor> found = new Array<Actor>();
			for (Actor child : ((Group) actor).getChildren()) {
				if (names[i].equals(child.getName())) {
					found.add(child);
				}
			}
			// Only the last segment uses index, and earlier ones take their first match:
			// ("menu/btn", 1) takes the first "menu", then the second "btn".
			int at = i == names.length - 1 ? index : 0;
			// With too few direct matches, the whole subtree is searched in pre-order instead.
			// That list also holds the direct children, so index then counts across every depth.
			if (found.size <= at) {
				found.clear();
				descendants((Group) actor, names[i], found);
			}
			if (found.size <= at) {
				return null;
			}
			actor = found.get(at);
		}
		return (T) actor;
	}

	private static void descendants(Group group, String name, Array<Actor> found) {
		SnapshotArray<Actor> children = group.getChildren();
		for (Actor child : children) {
			if (name.equals(child.getName())) {
				found.add(child);
			}
			if (child instanceof Group) {
				descendants((Group) child, name, found);
			}
		}
	}
}
