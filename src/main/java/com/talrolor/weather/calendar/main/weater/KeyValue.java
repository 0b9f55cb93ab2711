/*
 * A generic key and value pair that can also carry a display group, a label, an extra object and
 * flags. Its identity comes only from the key and the value.
 */
package com.talrolor.weather.calendar.main.weater;

import android.text.TextUtils;

import java.util.Objects;

/**
 * KeyValue 还能存放一个外部数据。
 */
public class KeyValue<T, E> {

	public KeyValue(T k, E v) {
		this.key = k;
		this.value = v;
	}

	public KeyValue(T k, E v, String group) {
		this(k, v);
		this.group = group;
	}

	public KeyValue(T k, E v, String group, String label) {
		this(k, v);
		this.group = group;
		this.label = label;
	}

	/**
	 * Falls back to key.toString() when the label is null or empty. A null key with no label
	 * therefore throws NullPointerException.
	 */
	public String getLabel() {
		if (TextUtils.isEmpty(label))
			return key.toString();
		return label;
	}

	// key 和 value 共同作为 KeyValue 的标识
	@Override
	public boolean equals(Object obj) {
		// group, label, extra and flags are ignored, and the generic types are not checked. Any
		// two KeyValue objects with equal key and value are equal.
		return obj != null && (obj instanceof KeyValue) && Objects.equals(key, ((KeyValue) obj).key)
				&& Objects.equals(value, ((KeyValue) obj).value);
	}

	@Override
	public int hashCode() {
		int result = key != null ? key.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "KeyValue{" + "key=" + key + ", value=" + value + '}';
	}

	public T key;
	public E value;

	public Object extra;

	public String group = null; // item 要显示到哪个 group 里面。
	public String label = null; // item 要显示的标签

	public int flags;
}
