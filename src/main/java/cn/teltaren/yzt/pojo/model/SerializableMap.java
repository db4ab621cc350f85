/*
 * Wraps a map of string keys to objects in one Serializable type, which getMap returns.
 */
package cn.teltaren.yzt.pojo.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 可放入Intent的Map（试卷各部分）
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

}
