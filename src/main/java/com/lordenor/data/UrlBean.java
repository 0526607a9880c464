/*
 * Holds five public string fields describing a request command; toString joins them as name =
 * value pairs separated by pipes.
 */
package com.lordenor.data;

public class UrlBean {

	public String commandId;
	
	public String urlPath;

	public String parserClass; // 解析类名

	public String parserObject;// 解析对象

	public String statistics; // 统计名

	@Override
	public String toString() {
		return "commandId = " + commandId + " | urlPath = " + urlPath
				+ " | parserClass = " + parserClass + " | parserObject = "
				+ parserObject + " | statistics = " + statistics;
	}
}
