package com.fenvetro.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the maker's shared indexed set, which no registry serves. It keeps only the members
 * this library calls: a set of values indexed by the key that a function takes from each value;
 * a value with the key of one already held replaces it.
 */
public class IndexedSet<K, V> implements Iterable<V> {

	private final Function<? super V, ? extends K> keyFunction;
	private final Map<K, V> values = new LinkedHashMap<>();

	private IndexedSet(Function<? super V, ? extends K> keyFunction) {
		this.keyFunction = keyFunction;
	}

	public static <K, V> IndexedSet<K, V> create(Function<? super V, ? extends K> keyFunction) {
		return new IndexedSet<>(keyFunction);
	}

	public void put(V value) {
		values.put(keyFunction.apply(value), value);
	}

	public void addAll(IndexedSet<? extends K, ? extends V> other) {
		for (V value : other) {
			put(value);
		}
	}

	public V getByKey(K key) {
		return values.get(key);
	}

	public boolean containsKey(K key) {
		return values.containsKey(key);
	}

	public Iterator<K> keyIterator() {
		return values.keySet().iterator();
	}

	@Override
	public Iterator<V> iterator() {
		return values.values().iterator();
	}
}
