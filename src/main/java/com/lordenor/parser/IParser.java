/*
 * Contract for turning a raw response string into a parsed object.
 */
package com.lordenor.parser;

import android.content.Context;

public interface IParser {
	/**
	 * 解析指定字符串，并返回相应的对象
	 */
	public Object parse(String data,Context context) throws ParseException;
}
