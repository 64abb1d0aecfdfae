/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

public class ContainerUtil {
    @SafeVarargs
    public static <T> List<T> concat(List<? extends T>... lists) {
        List<T> r = new ArrayList<>();
        for (List<? extends T> l : lists) r.addAll(l);
        return r;
    }

    public static <T> List<T> createLockFreeCopyOnWriteList() { return new CopyOnWriteArrayList<>(); }

    public static <T> List<T> createMaybeSingletonList(T item) { return item == null ? Collections.emptyList() : Collections.singletonList(item); }

    public static <T> T find(Iterable<? extends T> items, Predicate<? super T> condition) {
        for (T t : items) if (condition.test(t)) return t;
        return null;
    }

    public static <T> int indexOf(List<? extends T> list, Predicate<? super T> condition) {
        for (int i = 0; i < list.size(); i++) if (condition.test(list.get(i))) return i;
        return -1;
    }

    public static <T> T getFirstItem(List<? extends T> list) { return list == null || list.isEmpty() ? null : list.get(0); }

    public static <T> T getLastItem(List<? extends T> list) { return list == null || list.isEmpty() ? null : list.get(list.size() - 1); }

    public static boolean isEmpty(Collection<?> c) { return c == null || c.isEmpty(); }

    public static boolean isEmpty(Map<?, ?> m) { return m == null || m.isEmpty(); }

    public static <T, V> List<V> map(Collection<? extends T> items, Function<? super T, ? extends V> f) {
        List<V> r = new ArrayList<>(items.size());
        for (T t : items) r.add(f.apply(t));
        return r;
    }

    public static <T, V> List<V> mapNotNull(Collection<? extends T> items, Function<? super T, ? extends V> f) {
        List<V> r = new ArrayList<>();
        for (T t : items) {
            V v = f.apply(t);
            if (v != null) r.add(v);
        }
        return r;
    }

    public static <K, V> Map<K, V> newMapFromValues(Iterator<? extends V> values, Function<? super V, ? extends K> key) {
        Map<K, V> r = new HashMap<>();
        while (values.hasNext()) {
            V v = values.next();
            r.put(key.apply(v), v);
        }
        return r;
    }

    public static <T> List<T> notNullize(List<T> list) { return list == null ? Collections.emptyList() : list; }

    public static <T> Set<T> notNullize(Set<T> set) { return set == null ? Collections.emptySet() : set; }
}
