/*
 * Mutable bean for one protected form field; the tests build such records as JSON objects with
 * field, desc and value keys.
 */
package com.almetix.server.utils;

/**
 * 表单校验数据：字段名、描述、值
 */
public class KgProtectedData {
	private String field;
	private String desc;
	private String value;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
