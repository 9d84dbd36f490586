package lorvinia.pages.models;

import com.elrotix.util.json.Json;
import com.elrotix.util.json.ReflectTools;

import java.util.HashMap;

/**
 * Parses a tile attribute string. If it contains '#' or '{', each '#'-separated segment becomes a
 * named parameter with an optional {key:value,...} block. Otherwise the map stays null and only
 * the raw value is kept.
 */
public class TileAttr {
    /** #开头的参数键，值的map Map */
    private HashMap<String, HashMap<String, String>> map;
    /** 原始值 */
    private String source;
    @SuppressWarnings("rawtypes")
    public TileAttr(String value) throws Exception {
        // 图层替换替换以#开头
        if(value.contains("#") || value.contains("{")) {

            // Example: "a#b{x:1,y:2}" gives "a" mapped to null and "b" mapped to {x=1, y=2}.
            String[] sp = value.split("#");
            map = new HashMap<String, HashMap<String,String>>(sp.length);
            for(String param : sp) {
                int sk = param.indexOf("{");
                // No brace, or a brace in the first position, stores the whole segment as a key
                // with no value map.
                if(sk <= 0) {
                    map.put(param, null);
                } else {
                    String key = param.substring(0, sk);
                    int ep = param.lastIndexOf("}");
                    if(ep < sk) ep = param.length();
                    // Takes the text between the first '{' and the last '}' (or the end when no '}'
                    // follows), split on commas.
                    String[] sps = param.substring(sk+1, ep).split(",");
                    HashMap<String, String> m = new HashMap<String, String>(sps.length);
                    map.put(key, m);
                    for(String keyVal : sps) {
                        // Entries without ':' are skipped, "k:" keeps an empty value, and a repeated
                        // key keeps its last value.
                        if(!keyVal.contains(":")) continue;
                        String[] kv = keyVal.split(":", -1);
                        m.put(kv[0].trim(), kv[1].trim());
                    }
                }
            }
        }

        // The raw value is kept even when it was parsed into parameters.
        source = value;
    }


    /**
     * 是否有扩展替换参数
     * @param key 键
     * @return
     */
    public final boolean has(String key) {
        // With parsed parameters this checks parameter names; otherwise it compares against the
        // whole raw value.
        return map != null ? map.containsKey(key) : key.equals(source);
    }

    /**
     * 获取原始的图块替换配置
     * @return
     */
    public final String get() {
        return source;
    }

    /**
     * 获取类型参数
     * @param clazz 类型
     * @return 如果无法转换或没找到则返回为与<b>null</b>
     */
    public final <T> T get(Class<T> clazz) {
        return get(clazz, null);
    }

    /**
     * 获取类型参数
     * @param clazz 类型
     * @param def 默认数据
     * @return 如果无法转换或没找到则返回为与<b>def</b>
     */
    @SuppressWarnings("unchecked")
    public final <T> T get(Class<T> clazz, T def) {
        // Converts the whole raw value; def is used only when source is null. Conversion errors
        // are not caught here.
        return source != null ? (T)ReflectTools.parser(source, clazz) : def;
    }

    /**
     * 获取类型参数
     * @param path 扩展参数地址
     * @param clazz 类型
     * @return 如果无法转换或没找到则返回为与<b>null</b>
     */
    public final <T> T get(String path, Class<T> clazz) {
        return get(path, clazz, null);
    }

    /**
     * 获取类型参数
     * @param path 扩展参数地址
     * @param clazz 类型
     * @param def 默认数据
     * @return 如果无法转换或没找到则返回为与<b>def</b>
     */
    @SuppressWarnings("unchecked")
    public final <T> T get(String path, Class<T> clazz, T def) {
        if(map != null) {
            // Path "b.x" reads parameter "b", key "x"; segments after the second are ignored.
            String[] sp = path.split("\\.");
            HashMap<String, String> m = map.get(sp[0]);
            if(m != null && sp.length > 1){
                try {
                    String str = m.get(sp[1]);
                    // def is replaced only when the key exists; a failed conversion is logged and
                    // def is returned.
                    if(str != null) def = (T)ReflectTools.parser(str, clazz);
                } catch (Exception e) {
                    System.out.println("Error on : "+path+"    "+m);
                    e.printStackTrace();
                }
            }
        }
        return def;
    }

    @Override
    public String toString() {
        return new Json(this).toString();
    }


    /**
     * Prints "123", "456" and "ok"; the dot must be escaped because split takes a regex.
     */
    public static void main(String[] args) {
        String[] strings = "123.456".split("\\.");
        for(String string : strings) {
            System.out.println(string);
        }
        System.out.println("ok");
    }

}
