/*
 * Builds a lookup from Tiled map properties: the "collision" property is kept as an array of map
 * objects, and every other key is parsed into a TileAttr (a null value is stored as a null entry).
 * Typed lookups take a dotted key. The part before the first dot picks the TileAttr, and the rest
 * goes to that TileAttr's own path lookup; with no dot, its whole raw value is parsed. An
 * exception during construction is printed, and the map keeps the entries added before it.
 */
package lorvinia.pages.models;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.utils.Array;
import com.elrotix.util.json.Json;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 替换地图数据的Map
 */
public class TileAttrMap {
    /** 键值对 */
    private HashMap<String, TileAttr> map;
    /** 碰撞图层  */
    private Array<MapObject> collisions;

    @SuppressWarnings("unchecked")
    public TileAttrMap(MapProperties mapProperties) {
        try {
            map = new HashMap<String, TileAttr>(3);
            Iterator<String> iterator = mapProperties.getKeys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // 碰撞图层
                if(key.equals("collision")) {
                    // Unchecked cast of the collision layer. It stays null when the property is
                    // absent, so getCollision can return null.
                    collisions = (Array) mapProperties.get("collision");
                    continue;
                }
                //其他替换属性
                String val = (String) mapProperties.get(key);
                // A key with a null value is still recorded, so has() is true for it while getAttr
                // returns null. A non-String value throws here and ends the loop through the catch
                // below.
                if(val == null) map.put(key, null);
                else map.put(key, new TileAttr(val));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Array<MapObject> getCollision() {
        return collisions;
    }

    /**
     * 有替换属性数量
     * @return
     */
    public final int size() {
        // Counts null entries too; the collision property is never counted.
        return map.size();
    }

    /**
     * 获取属性对象
     * @param key
     * @return
     */
    public final TileAttr getAttr(String key) {
        return map.get(key);
    }

    /**
     * 是否有替换属性
     * @param key 键
     * @return
     */
    public final boolean has(String key) {
        return map.containsKey(key);
    }


    /**
     * 获取类型参数
     * @param key 扩展参数地址
     * @param clazz 类型
     * @return 如果无法转换或没找到则返回为与<b>null</b>
     */
    public final <T> T get(String key, Class<T> clazz) {
        return get(key, clazz, null);
    }

    /**
     * 获取类型参数
     * @param key 扩展参数地址
     * @param clazz 类型
     * @param def 默认数据
     * @return 如果无法转换或没找到则返回为与<b>def</b>
     */
    public final <T> T get(String key, Class<T> clazz, T def) {
        // A limit of 2 keeps later dots in sp[1]. For example, "door.open.x" gives "door" and
        // "open.x", and TileAttr then reads key "x" of its "open" group.
        String[] sp = key.split("\\.",2);
         TileAttr attr = map.get(sp[0]);
         if(attr != null) {
             if(sp.length > 1) def = attr.get(sp[1],clazz, def);
             else{
                 try {
                    // Failures parsing the whole value are swallowed, so def is returned.
                    def = attr.get(clazz, def);
                } catch(Exception e) {}
             }
         }
         return def;
    }

    @Override
    public String toString() {
        return new Json(this).toString();
    }
}
