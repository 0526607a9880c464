package com.lordenor.util;

import com.lordenor.data.Entry2;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills Entry2 beans from JSON by reflection. A JSON key is matched to a field declared on the
 * bean class, and the value is passed through the public setter whose name is "set" plus the field
 * name, ignoring case.
 */
public class JSONParser {

	/**
	 * 解析json输入流返回com.lordenor.data.Entry2对象
	 * 
	 * @param in
	 *            输入流
	 * @param entryClass
	 *            解析的json内容对应的bean的class
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws JSONException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	public Entry2 parseEntry(InputStream in, Class<? extends Entry2> entryClass) throws IOException, IllegalArgumentException, SecurityException, JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException,
			InstantiationException, ClassNotFoundException {

		return parseEntry(streamToString(in), entryClass);
	}

	/**
	 * 解析json字符串返回com.lordenor.data.Entry2对象
	 * 
	 * @param jsonObjectStr
	 *            json字符串
	 * @param entryClass
	 *            解析的json内容对应的bean的class
	 * @return 返回Entry2
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws JSONException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	public Entry2 parseEntry(String jsonObjectStr, Class<? extends Entry2> entryClass) throws JSONException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException,
			InstantiationException, ClassNotFoundException {
		JSONObject jsonObject = new JSONObject(jsonObjectStr);
		return parseEntry(jsonObject, entryClass);
	}

	/**
	 * 解析json对象返回com.lordenor.data.Entry2对象
	 * 
	 * @param jsonObject
	 *            json对象
	 * @param entryClass
	 *            解析的json内容对应的bean的class
	 * @return 返回Entry2
	 * @throws JSONException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	public Entry2 parseEntry(JSONObject jsonObject, Class<? extends Entry2> entryClass) throws JSONException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException, InstantiationException,
			ClassNotFoundException {

		//创建要解析的Entry2对象

		Entry2 entry = entryClass.getConstructor(new Class[] {}).newInstance(new Object[] {});
		// getDeclaredFields only returns fields declared on this exact class. Fields inherited
		// from a superclass are never filled, even when their setters are public.
		Field[] fields = entryClass.getDeclaredFields();

		if (fields != null && fields.length > 0) {
			// getMethods lists public methods, including inherited ones. A setter must be public
			// to be found.
			Method[] methods = entryClass.getMethods();
			for (Field field : fields) {
				String fieldName = field.getName();
				Method method = null;

				// isNull is true both for a missing key and for a JSON null. In either case the
				// field keeps whatever the no-arg constructor left in it.
				if (!jsonObject.isNull(fieldName)) {
					//取得field的set方法
					for (Method m : methods) {
						// The first name match wins. With overloaded setters, which one is picked
						// depends on the order getMethods returns, and that order is unspecified.
						if (m.getName().equalsIgnoreCase("set" + fieldName)) {
							method = m;
							break;
						}
					}

					if (method != null) {
						Class fieldType = field.getType();//取得field的类型

						//此处要轮询field的各种类型
						//1.java基本类型：Integer、int、Long、long、Double、double、Boolean、boolean、String
						//2.Entry2对象
						//3.数组
						//4.List
						//5.非上面1-4的其它类型

						if (fieldType == String.class) {
							String sValue = jsonObject.getString(fieldName);
							method.invoke(entry, new Object[] { sValue });
						} else if (fieldType == Integer.class || fieldType == int.class) {
							// The typed getters throw JSONException when the value cannot be
							// converted, which aborts the whole parse. The result is boxed here,
							// and Method.invoke unboxes it again for a primitive parameter.
							int iValue = jsonObject.getInt(fieldName);
							method.invoke(entry, new Object[] { iValue });
						} else if (fieldType == Long.class || fieldType == long.class) {
							long lValue = jsonObject.getLong(fieldName);
							method.invoke(entry, new Object[] { lValue });
						} else if (fieldType == Double.class || fieldType == double.class) {
							double dValue = jsonObject.getDouble(fieldName);
							method.invoke(entry, new Object[] { dValue });
						} else if (fieldType == Boolean.class || fieldType == boolean.class) {
							boolean bValue = jsonObject.getBoolean(fieldName);
							method.invoke(entry, new Object[] { bValue });
						} else if (Entry2.class.isAssignableFrom(fieldType)) {
							//如果field是Entry2类型

							JSONObject jsonObject2 = jsonObject.getJSONObject(fieldName);
							Entry2 entry2 = parseEntry(jsonObject2, (Class<Entry2>) fieldType);
							method.invoke(entry, new Object[] { entry2 });
						} else if (fieldType.getComponentType() != null) {
							//是数组类型
							JSONArray jsonArr = jsonObject.getJSONArray(fieldName);
							if (Entry2.class.isAssignableFrom(fieldType.getComponentType())) {
								// A missing or empty JSON array gives null here, so the setter
								// receives null rather than an empty array.
								Entry2[] entry2Arr = parseArrayForArray(jsonArr, (Class<Entry2>) fieldType.getComponentType());
								method.invoke(entry, new Object[] { entry2Arr });
							} else if (jsonArr != null && jsonArr.length() > 0) {
								//非Entry2数组的解析
								Object objs = Array.newInstance(fieldType.getComponentType(), jsonArr.length());
								for (int i = 0; i < jsonArr.length(); i++) {
									Array.set(objs, i, jsonArr.opt(i));
								}
								method.invoke(entry, new Object[] { objs });
							}
						} else if (List.class.isAssignableFrom(fieldType)) {
							Type fieldMainType = field.getGenericType();
							Class paramType = null;
							if (fieldMainType instanceof ParameterizedType) {
								ParameterizedType parameterizedType = (ParameterizedType) fieldMainType;
								Type genericType = parameterizedType.getActualTypeArguments()[0];
								// Only a plain class names the element type; an element type that is
								// itself generic leaves paramType null.
								if (genericType instanceof Class) {
									paramType = (Class) genericType;
								}
							}

							JSONArray jsonArr = jsonObject.getJSONArray(fieldName);
							// Without an Entry2 element type, the list holds the raw JSON values
							// (JSONObject, String, Integer and so on). An empty array leaves the
							// setter uncalled.
							if (paramType != null && Entry2.class.isAssignableFrom(paramType)) {
								List<? extends Entry2> entry2List = parseArrayForList(jsonArr, (Class<? extends Entry2>) paramType);
								method.invoke(entry, new Object[] { entry2List });
							} else if (jsonArr != null && jsonArr.length() > 0) {
								List list = new ArrayList();
								for (int i = 0; i < jsonArr.length(); i++) {
									list.add(jsonArr.opt(i));
								}
								method.invoke(entry, new Object[] { list });
							}
						} else {
							//其它的类型

							Object oValue = jsonObject.get(fieldName);
							// The setter parameter must accept the raw JSON value, otherwise
							// invoke throws IllegalArgumentException.
							method.invoke(entry, new Object[] { oValue });
						}
					}
				}
			}
		}

		return entry;
	}

	/**
	 * 含Entry2项的List
	 * @param in
	 * @param entryClass
	 * @return
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws JSONException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 * @throws IOException 
	 */
	public List<Entry2> parseArrayForList(InputStream in, Class<? extends Entry2> entryClass) throws IllegalArgumentException, SecurityException, JSONException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, InstantiationException, ClassNotFoundException, IOException {
		return parseArrayForList(streamToString(in), entryClass);
	}

	/**
	 * 含Entry2项的List
	 * @param jsonArrStr json字符串数组
	 * @param entryClass	类型
	 * @return
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws JSONException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	public List<Entry2> parseArrayForList(String jsonArrStr, Class<? extends Entry2> entryClass) throws JSONException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, InstantiationException, ClassNotFoundException {
		JSONArray jsonArr = new JSONArray(jsonArrStr);
		return parseArrayForList(jsonArr, entryClass);
	}

	/**
	 * 含Entry2项的List
	 * @param jsonArr json数组
	 * @param entryClass	类型
	 * @return
	 * @throws JSONException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws SecurityException
	 * @throws ClassNotFoundException
	 */
	public List<Entry2> parseArrayForList(JSONArray jsonArr, Class<? extends Entry2> entryClass) throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, InstantiationException,
			SecurityException, ClassNotFoundException {
		// A null or empty array returns null, not an empty list, so callers must check for null.
		List<Entry2> entryList = null;
		if (jsonArr != null && jsonArr.length() > 0) {
			Logger.d("json array length=" + jsonArr.length());
			entryList = new ArrayList<Entry2>();
			// 列表数据
			for (int i = 0; i < jsonArr.length(); i++) {
				// Every element must be a JSON object, or the cast throws ClassCastException.
				JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
				Entry2 entry = parseEntry(jsonObject, entryClass);
				entryList.add(entry);
			}
		}
		return entryList;
	}

	/**
	 * 含Entry2项的数组
	 * @param in
	 * @param entryClass
	 * @return
	 * @throws JSONException
	 * @throws SecurityException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 * @throws IOException 
	 */
	public Entry2[] parserArrayForArray(InputStream in, Class<? extends Entry2> entryClass) throws JSONException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException,
			InstantiationException, ClassNotFoundException, IOException {
		return parseArrayForArray(streamToString(in), entryClass);
	}

	/**
	 * 含Entry2项的数组
	 * @param jsonArrStr
	 * @param entryClass
	 * @return
	 * @throws JSONException
	 * @throws SecurityException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	public Entry2[] parseArrayForArray(String jsonArrStr, Class<? extends Entry2> entryClass) throws JSONException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException,
			InstantiationException, ClassNotFoundException {
		JSONArray jsonArr = new JSONArray(jsonArrStr);
		return parseArrayForArray(jsonArr, entryClass);
	}

	/**
	 * 含Entry2项的数组
	 * @param jsonArr
	 * @param entryClass
	 * @return
	 * @throws JSONException
	 * @throws SecurityException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 */
	public Entry2[] parseArrayForArray(JSONArray jsonArr, Class<? extends Entry2> entryClass) throws JSONException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, InstantiationException,
			ClassNotFoundException {
		Entry2[] entryArr = null;
		if (jsonArr != null && jsonArr.length() > 0) {
			Logger.d("json array length=" + jsonArr.length());
			// The array is created with entryClass as its runtime component type. That lets the
			// nested-array setter accept it as its own subclass array type.
			entryArr = (Entry2[]) Array.newInstance(entryClass, jsonArr.length());
			// 列表数据

			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArr.opt(i);
				entryArr[i] = parseEntry(jsonObject, entryClass);
			}
		}
		return entryArr;
	}

	/**
	 * Decodes the bytes with the platform default charset. The stream is always closed here, even
	 * on failure, so callers must not reuse it.
	 */
	private String streamToString(InputStream in) throws IOException {
		StringWriter sw = new StringWriter();
		char[] buffer = new char[1024];
		int actSize;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			if (in instanceof GZIPInputStream) {
				try {
					// read on a non-empty buffer returns -1 at the end and never 0, so the loop
					// stops only at end of data.
					while ((actSize = br.read(buffer, 0, buffer.length)) > 0) {
						sw.write(buffer, 0, actSize);
					}
				} catch (IOException e) {
					// A truncated gzip stream ends with EOFException. The text read so far is kept
					// and returned. Any other IOException is rethrown with a new message, and the
					// original cause is dropped.
					if (e instanceof EOFException) {
						Logger.d("ungzip data end");
					} else {
						throw new IOException("Exception occurred when read from JSON GZIPInputStream ");
					}
				}
			} else {
				while ((actSize = br.read(buffer, 0, buffer.length)) > 0) {
					sw.write(buffer, 0, actSize);
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			sw.close();
		}
		return sw.getBuffer().toString();
	}

	/**
	 * Each step goes through String.replaceAll, so every pattern is read as a regex. Null or empty
	 * input gives "".
	 */
	private static String htmlDecoder(String htmlStr) throws Exception {
		if (htmlStr != null && htmlStr.equals("")) {
		}
		htmlStr = replaceAll(htmlStr, "&lt;", "<");
		htmlStr = replaceAll(htmlStr, "&rt;", ">");
		htmlStr = replaceAll(htmlStr, "&quot;", "\"");
		htmlStr = replaceAll(htmlStr, "&039;", "'");
		htmlStr = replaceAll(htmlStr, "&nbsp;", " ");
		// "&nbsp;" must be replaced before "&nbsp", or the semicolon would be left behind as text.
		htmlStr = replaceAll(htmlStr, "&nbsp", " ");
		htmlStr = replaceAll(htmlStr, "<br>", "\n");
		htmlStr = replaceAll(htmlStr, "\r\n", "\n");
		htmlStr = replaceAll(htmlStr, "&#8826;", "•");
		htmlStr = replaceAll(htmlStr, "&#8226;", "•");
		htmlStr = replaceAll(htmlStr, "&#9642;", "•");
		// "&amp;" goes last so that escaped entities decode only one level. For example,
		// "&amp;lt;" becomes "&lt;", not "<".
		htmlStr = replaceAll(htmlStr, "&amp;", "&");

		return htmlStr;
	}

	/**
	 * This method is to test whether str is null or empty,if it is,return
	 * "",otherwise,invoke the replaceAll method of String Class
	 * 
	 * @param str
	 *            : the original string to replace
	 * @param replaceOriginStr
	 *            : the string to be replaced
	 * @param replaceNewStr
	 *            : the string to replace
	 * @return
	 */
	public static String replaceAll(String str, String replaceOriginStr, String replaceNewStr) {
		// Both arguments use regex rules, so "$" and "\" in replaceNewStr are special. Null and ""
		// both return "".
		if (str != null && !str.equals("")) {
			return str.replaceAll(replaceOriginStr, replaceNewStr);
		}
		return "";
	}
}
