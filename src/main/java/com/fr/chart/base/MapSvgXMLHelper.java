/*
 * Keeps a shared registry of SVG maps for charts: a map from category label to a list of map
 * names, a map from name to MapSvgAttr for the maps being edited, and a separate map for maps
 * added at run time. getInstance builds the singleton on first use (and again after an environment
 * change clears it): it empties the caches, then reads the default SVGs and then the user-defined
 * ones from the workspace. Each SVG's root mapType and mapName attributes decide its category and
 * key. All state is static, so every instance shares it; only getInstance and envChanged are
 * synchronized.
 */
package com.fr.chart.base;

import com.fr.base.FRContext;
import com.fr.base.MapHelper;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

public class MapSvgXMLHelper implements MapHelper{
	/**
	 * Labels are looked up once at class load by Inter.getLocText; they serve both as keys in
	 * cateMaps and as the category values in the JSON output.
	 */
	public static final String MAP_CATEGORY_WORLD = Inter.getLocText("Fine-Engine_Chart_World_Map");
	public static final String MAP_CATEGORY_NATION = Inter.getLocText("Fine-Engine_Chart_State_Map");
	public static final String MAP_CATEGORY_PROVINCE = Inter.getLocText("Fine-Engine_Chart_Province_Map");
	public static final String MAP_CATEGORY_CUSTOMER = Inter.getLocText("Fine-Engine_Chart_Custom_Map");

	/**
	 * Suffix for SVGs that have no mapName; unnamed maps become label+0, label+1 and so on.
	 * reset() does not clear it, so numbering keeps rising across reloads.
	 */
	public static int customIndex = 0;

	/**
	 * Null until the first getInstance call, and null again after each environment change, which
	 * forces the next getInstance to re-read every SVG.
	 */
	public static MapSvgXMLHelper mapSvgXMLHelper = null;

	/**
	 * Set true after the first full read; envChanged leaves it true, so later lookups keep logging
	 * misses.
	 */
	private static boolean isMapLoaded = false;
	/**
	 * Category label to list of map names; these lists are handed out live by
	 * getNamesListWithCateName.
	 */
	private static HashMap<Object, List> cateMaps = new HashMap<Object, List>();

	//编辑时的map
	private static HashMap<String, MapSvgAttr> mapAttrsMap = new HashMap<String, MapSvgAttr>();

	//运行时临时的map
	private static HashMap<String, MapSvgAttr> newAttrsMap = new HashMap<String, MapSvgAttr>();

	// environment . listen
	static {
		// Registered once per class load; the listener only drops the singleton, and the caches
		// are refilled lazily on the next getInstance.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				MapSvgXMLHelper.envChanged();
			}
		});
	}

	public static synchronized MapSvgXMLHelper getInstance() {
		if (mapSvgXMLHelper == null) {
			readSvgMaps();
		}
		return mapSvgXMLHelper;
	}

	private synchronized static void envChanged() {
		mapSvgXMLHelper = null;
	}

	/**
	 * A lookup with an unknown category stores a new empty list, so even reads grow cateMaps; the
	 * caller gets the cached list itself, and changes to it change the cache.
	 */
	public List getNamesListWithCateName(Object cateName) {
		if (!cateMaps.containsKey(cateName)) {
			cateMaps.put(cateName, new ArrayList());
		}
		return cateMaps.get(cateName);
	}

	/**
	 * Emits exactly four entries in a fixed order: world, nation, province, custom. Categories
	 * with no names appear with an empty list, because the lookup creates them.
	 */
	public JSONArray asJsonOfCategoriedMaps() throws JSONException {
		return new JSONArray().put(new JSONObject().put("category", MAP_CATEGORY_WORLD).put("map_names", getNamesListWithCateName(MAP_CATEGORY_WORLD)))
						.put(new JSONObject().put("category", MAP_CATEGORY_NATION).put("map_names", getNamesListWithCateName(MAP_CATEGORY_NATION)))
						.put(new JSONObject().put("category", MAP_CATEGORY_PROVINCE).put("map_names", getNamesListWithCateName(MAP_CATEGORY_PROVINCE)))
						.put(new JSONObject().put("category", MAP_CATEGORY_CUSTOMER).put("map_names", getNamesListWithCateName(MAP_CATEGORY_CUSTOMER)));
	}

	public void clearCateNames() {
		cateMaps.clear();
	}

	public void clearNames4Cate(String cateName) {
		if (cateMaps.containsKey(cateName)) {
			cateMaps.remove(cateName);
		}
	}

	/**
	 * Removes only the first equal name; an unknown category is ignored.
	 */
	public void removeCateNames(String cateName, Object objCateName) {
		if (cateMaps.containsKey(cateName)) {
			List formNames = cateMaps.get(cateName);
			formNames.remove(objCateName);
		}
	}

	/**
	 * Keeps names unique within a category and creates the list on its first name.
	 */
	public void addCateNames(String cateName, Object objCateName) {
		if (cateMaps.containsKey(cateName)) {
			List formNames = cateMaps.get(cateName);
			if (!formNames.contains(objCateName)) {
				formNames.add(objCateName);
			}
		} else {
			List temp = new ArrayList();
			temp.add(objCateName);
			cateMaps.put(cateName, temp);
		}
	}

	/**
	 * Array order follows the category's name list; a name with no stored attribute gives a null
	 * slot, and getMapAttr logs it.
	 */
	public MapSvgAttr[] getAllMapObjects4Cate(String cateName) {
		List namesList = getNamesListWithCateName(cateName);
		if(namesList.isEmpty()) {
			return new MapSvgAttr[0];
		}
		MapSvgAttr[] mapAttrs = new MapSvgAttr[namesList.size()];
		for (int i = 0; i < namesList.size(); i++) {
			mapAttrs[i] = getMapAttr((String) namesList.get(i));
		}
		return mapAttrs;
	}

	public static boolean hasLoadMap() {
		return isMapLoaded;
	}

	/**
	 * 读取svg文件，初始化静态单例。
	 */
	private static void readSvgMaps() {
		// Caches are cleared before reading so a reload leaves no stale names; defaults load
		// before custom maps, so a custom SVG with the same mapName replaces the default entry in
		// mapAttrsMap.
		if (mapSvgXMLHelper == null) {
			mapSvgXMLHelper = new MapSvgXMLHelper();
		}
		mapSvgXMLHelper.reset();

		mapSvgXMLHelper.readDefaultMaps();
		mapSvgXMLHelper.readCustomMaps();
		isMapLoaded = true;
	}

	/**
	 * A missing folder is created first; the filter only checks that the name ends in "svg", so
	 * both "a.svg" and "mysvg" match. A path that is not a directory gives an empty array.
	 */
	private static File[] getSvgFiles(String path) {
		File maps = new File(path);
		if (!maps.exists()) {
			maps.mkdirs();
		}
		if (maps.exists() && maps.isDirectory()) {
			return maps.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith("svg");
				}
			});
		}
		return new File[0];
	}

	private void readDefaultMaps() {
		// Names come back bare and are joined with assets/chartmapsvg to form the workspace
		// resource path that readSingleSVGMap opens.
		String[] svgs = FRContext.getCommonOperator().readPathSvgFiles(
				"chartmapsvg");
		for (int i = 0; i < svgs.length; i++) {
			readSingleSVGMap(StableUtils.pathJoin(new String[] {
					relativeDefaultMapPath(), svgs[i] }));
		}
	}

	private void readCustomMaps() {
		// Same as the defaults, but lists the user-defined subfolder and joins names with the
		// custom asset path.
		String customPath = StableUtils.pathJoin(new String[] { "chartmapsvg",
				"user-defined" });
		String[] svgs = FRContext.getCommonOperator().readPathSvgFiles(
				customPath);
		for (int i = 0; i < svgs.length; i++) {
			readSingleSVGMap(StableUtils.pathJoin(new String[] {
					relativeCustomMapPath(), svgs[i] }));
		}
	}

	/**
	 * 传入svg path
	 * 
	 * @param mapPath
	 *            relative path
	 */
	public void readSingleSVGMap(String mapPath) {
		String parser = XMLResourceDescriptor.getXMLParserClassName();
		SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser, true);
		try {
			// mapPath serves both as the document URI and as the workspace resource to read.
			SVGDocument d = f.createSVGDocument(mapPath, WorkContext.getWorkResource().openStream(mapPath));
			SVGSVGElement rootElement = d.getRootElement();
			if (rootElement != null) {
				// if not provided by svg designer map is categoried to 'customer'
				String mapCat = rootElement.getAttribute("mapType");
				String mn = rootElement.getAttribute("mapName");
				if (StringUtils.isBlank(mapCat)) {
					mapCat = MAP_CATEGORY_CUSTOMER;
					rootElement.setAttribute("mapType", mapCat);
				}

				if (StringUtils.isBlank(mn)) {
					mn = MAP_CATEGORY_CUSTOMER + (customIndex++);
					rootElement.setAttribute("mapName", mn);
				}

				// The name is listed under its category and then keyed to a new MapSvgAttr; a
				// later SVG with the same mapName overwrites the earlier attribute object.
				addCateNames(mapCat, mn);
				MapSvgAttr mapSvgAttr = new MapSvgAttr(mapPath);
				mapSvgAttr.setName(mn);
				mapAttrsMap.put(mn, mapSvgAttr);
			}
		} catch (IOException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 重置内部缓存的地图信息
	 */
	public void reset() {
		// The run-time map newAttrsMap is not cleared here; clearTempAttrMaps does that.
		cateMaps.clear();
		mapAttrsMap.clear();
	}

	public void addCustomSvgMap(String mapName, MapSvgAttr mapAttr) {
		mapAttrsMap.put(mapName, mapAttr);
	}

	public void addNewSvgMaps(String mapName, MapSvgAttr mapAttr) {
		newAttrsMap.put(mapName, mapAttr);
	}

	/**
	 * 移除地图
	 */
	public void removeMapAttr(String mapName) {
		if (mapAttrsMap.containsKey(mapName)) {
			MapSvgAttr mapAttr = mapAttrsMap.get(mapName);
			// The entry is dropped only if its SVG file was removed; otherwise it stays. Category
			// name lists are not touched either way.
			if (mapAttr.removeSvgFile()) {
				mapAttrsMap.remove(mapName);
			}
		}
	}

	/**
	 * 地图名字改变
	 * 
	 * @param oldName
	 * @param newName
	 */
	public void refreshMapName(String oldName, String newName) {
		// Looks in the edited maps first and then the run-time maps. Renaming goes through the
		// remove methods, so the old SVG file is removed before the object is stored under the new
		// name.
		MapSvgAttr mapAttr = getMapAttr(oldName);
		if (mapAttr != null) {
			removeMapAttr(oldName);
			pushMapAttr(newName, mapAttr);
		} else {
			MapSvgAttr newAttr = getNewMapAttr(oldName);
			if (newAttr != null) {
				removeNewMapAttr(oldName);
				addNewSvgMaps(newName, newAttr);
			}
		}
	}

	public void pushMapAttr(String name, MapSvgAttr mapAttr) {
		mapAttrsMap.put(name, mapAttr);
	}

	public MapSvgAttr getMapAttr(String mapName) {
		if (mapAttrsMap.containsKey(mapName)) {
			return mapAttrsMap.get(mapName);
		}
		//在无法获取mapName可能是第一次loadMap，此时用hasLoadMap避免没有必要的报错
		if(isMapLoaded){
			String mn = "assets" + "/" + "chartmapsvg";
			if (StringUtils.isEmpty(mapName) && (mapAttrsMap.size() == 0)) {
				mapName = mn;
			}
			FineLoggerFactory.getLogger().error(mapName + " can not found");
		}
		return null;
	}

	public MapSvgAttr getNewMapAttr(String mapName) {
		if (newAttrsMap.containsKey(mapName)) {
			return newAttrsMap.get(mapName);
		}
		return null;
	}

	public void removeNewMapAttr(String mapName) {
		if (newAttrsMap.containsKey(mapName)) {
			MapSvgAttr mapAttr = newAttrsMap.get(mapName);
			if (mapAttr.removeSvgFile()) {
				newAttrsMap.remove(mapName);
			}
		}
	}

	public void clearTempAttrMaps() {
		newAttrsMap.clear();
	}

	public String[] mapAllNames() {
		List list = new ArrayList();

		// Keys are sorted with a Chinese-locale Collator and a localized "none" entry is put
		// first, so keys {B, A} give [none, A, B]; the result always has one more entry than the
		// map.
		Object[] keys = mapAttrsMap.keySet().toArray();
		for (Object key : keys) {
			list.add(key.toString());
		}

		String[] arr = (String[]) list.toArray(new String[list.size()]);
		Arrays.sort(arr, Collator.getInstance(Locale.CHINA));
		List tl = new ArrayList();
		tl.add(Inter.getLocText("Fine-Engine_Chart_Use_None"));
		for (int i = 0; i < arr.length; i++) {
			tl.add(arr[i]);
		}
		return (String[]) tl.toArray(new String[tl.size()]);
	}

	public boolean containsMapName(String mapName) {
		return mapAttrsMap.containsKey(mapName);
	}

	/**
	 * 获取默认地图路径（相对于环境的路径）
	 */
	public static String relativeDefaultMapPath() {
		return StableUtils.pathJoin(new String[] { "assets", "chartmapsvg" });
	}

	/**
	 * 自定义地图路径（相对于环境的路径）
	 */
	public static String relativeCustomMapPath() {
		return StableUtils.pathJoin(new String[] { "assets", "chartmapsvg",
				"user-defined" });
	}

	/**
	 * 获取默认地图路径
	 */
	public static String defaultMapPath() {
		return StableUtils.pathJoin(new String[] {
				WorkContext.getCurrent().getPath(), relativeDefaultMapPath() });
	}

	/**
	 * 自定义地图路径
	 */
	public static String customMapPath() {
		return StableUtils.pathJoin(new String[] {
				WorkContext.getCurrent().getPath(), relativeCustomMapPath() });
	}

	/**
	 * 保存修改的地图
	 */
	public void saveEditedMaps(String[] maps) {
		// Names with no entry in mapAttrsMap are skipped without error; run-time maps in
		// newAttrsMap are not written here.
		for (String mn : maps) {
			MapSvgAttr mapAttr = mapAttrsMap.get(mn);
			if (mapAttr != null) {
				mapAttr.writeBack(mn);
			}
		}
	}
}
