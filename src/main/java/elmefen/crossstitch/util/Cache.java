/*
 * Process-wide singleton holding in-memory lists for the app. These are an import list persisted
 * as a string set under Constant.CACHE_INP, a toggled collection list, other public lists and
 * maps, and a six-thread executor. getImportList reloads from preferences only while the list is
 * empty. setImportList is the only method that writes it back; the add and remove methods change
 * memory alone.
 */
package elmefen.crossstitch.util;

import android.util.Log;

import com.synotix.ui.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Cache {

    public List<String> categoryList = new ArrayList<>();
    public List<String> nativeList = new ArrayList<>();
    public HashMap<String, String> levelList = new HashMap<>();
    public HashMap<String, String> completeList = new HashMap<>();

    public ExecutorService executorService = Executors.newFixedThreadPool(6);
    public int refCount = 0;//穿线数

    public List<String> getCollection() {
        return collection;
    }

    private List<String> collection = new ArrayList<>();

    public boolean isConnection(String name) {
        if (importList.contains(name)) {
            return true;
        }
        return false;
    }

    public List<String> getImportList() {
        // If the stored set is empty too, the list stays empty and each later call reads
        // preferences again.
        if (importList == null || importList.size() == 0) {
            Object string[] = SpUtil.getStringSet(Constant.CACHE_INP).toArray();
            for (int i = 0; i < string.length; i++) {
                importList.add((String) string[i]);
            }
        }
        return importList;
    }

    public List<String> importList = new ArrayList<>();


    public void setImportList(List<String> data) {
        importList = data;
        Set<String> set = new HashSet<>();
        // Copying into a set collapses duplicates and drops order, so the list order may differ
        // after a reload.
        for (int i = 0; i < data.size(); i++) {
            set.add(data.get(i));
        }
        Log.i("test22", "  设置的缓存数据 " + set.size());
        SpUtil.putStringSet(Constant.CACHE_INP, set);
    }

    public void addImportList(String name) {
        if (!importList.contains(name)) {
            importList.add(name);
        }
    }

    public void removeImprotList(String name) {
        if (importList.contains(name)) {
            importList.remove(name);
        }
    }

    public void addConnection(String name) {
        if (!importList.contains(name)) {
            importList.add(name);
        }
    }

    public void deleceConnection(String name) {
        importList.remove(name);
    }

    /**
     * Toggles membership: a name already present is removed, otherwise it is added; null is
     * ignored.
     */
    public void setCollection(String name) {
        if (name == null) {
            return;
        }
        if (collection.contains(name)) {
            collection.remove(name);

        } else {
            collection.add(name);
        }
    }

    /**
     * The instance is built on the first getInstance call, and class initialization makes that
     * thread-safe.
     */
    private static class Holder {
        public static final Cache INSTANCE = new Cache();
    }

    public static Cache getInstance() {
        return Holder.INSTANCE;
    }

    private Cache() {
    }
}
