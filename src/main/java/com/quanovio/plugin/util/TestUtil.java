/*
 * Scratch JUnit tests that try out the libraries the plugin relies on: dom4j parsing of nested
 * IF/ELSE XML, fastjson JSONPath reads and writes on a FaceMsgContext, BigDecimal comparison,
 * hutool date formatting, JSONArray versus List serialization, and integer parsing. The static get
 * and put helpers wrap JSONPath.eval and JSONPath.set, and testClass calls put and then get on the
 * same path. Most tests print their results and none assert.
 */
package com.quanovio.plugin.util;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class TestUtil {


	@Test
	public void TestMain() throws InterfaceException, DocumentException {
		// The second IF sits inside the first, and each IF holds an ELSE, so the output shows how
		// deep the walk in printXmlElements goes.
		String test = "<INTERFACE>\n" +
				"    <IF inPath=\"$.request.body.order\" operator=\">\" judgePath=\"\" type=\"String\">\n" +
				"        <IF inPath=\"$.request.body.order\" operator=\">\" judgePath=\"null\" type=\"String\">\n" +
				"            <ELSE>\n" +
				"            </ELSE>\n" +
				"        </IF>\n" +
				"        <ELSE>\n" +
				"        </ELSE>\n" +
				"    </IF>\n" +
				"</INTERFACE>";
		printXmlElements(test);
	}

	/**
	 * Prints the root, then the attributes of the root's first IF child, then the name and
	 * attributes of each direct child of the root. parseText throws DocumentException on malformed
	 * XML.
	 */
	public void printXmlElements(String xmlStr) throws InterfaceException, DocumentException {
		Document document = null;
		document = DocumentHelper.parseText(xmlStr);
		Element root = document.getRootElement();//获取根节点
		System.out.println("获取根结点:" + root);

		// element("IF") returns the first direct child named IF, or null when there is none, and
		// the getName call on the next line would then throw NullPointerException.
		Element childElemet = root.element("IF");
		System.out.println("获取根结点下的某个元素:" + childElemet.getName());

		String elementdata = (String)childElemet.getData();
		List<Attribute> attributes = childElemet.attributes();
		System.out.println("=========遍历if元素的属性========");
		System.out.println("=========if元素的属性展示========" + attributes);
		for (Attribute attribute : attributes){
			System.out.println("获取属性名:" + attribute.getName());
			System.out.println("获取属性值:" + attribute.getValue());
		}
		// The iterator covers direct children only, so with the test input it visits just the
		// outer IF and never prints the inner IF or either ELSE.
		Iterator iterator = root.elementIterator();
		while(iterator.hasNext()){
			Element next = (Element) iterator.next();
			System.out.println("遍历元素子结点信息:" + next.getName());
			List<Attribute> forAttributes = next.attributes();
			System.out.println("=========遍历子元素的属性========");
			for (Attribute attribute : forAttributes){
				System.out.println("获取属性名:" + attribute.getName());
				System.out.println("获取属性值:" + attribute.getValue());
			}
		}

	}


	/**
	 * ClassNotFoundException from Class.forName passes straight to the caller.
	 */
	public static Class classForName(String type) throws ClassNotFoundException {
		return Class.forName(type);
	}

	/**
	 * The HashMap mixes a Long with a nested JSONObject, so JSONPath must move through values of
	 * different types. testClass uses it as the context's payload.
	 */
	public static Object mixedValueMap(){
		Map<String, Object> jsonObject = new HashMap<String, Object>();
		jsonObject.put("Long", new Long("9999999"));
		JSONObject jsonObject1 = new JSONObject();
		jsonObject1.put("123","123");
		jsonObject.put("JSONObject", jsonObject1);
		return jsonObject;
	}

	/**
	 * JSONPath is evaluated against the context object itself, so the root "$" of path is the
	 * FaceMsgContext and not its payload map.
	 */
	public static <M> Object get(FaceMsgContext<M> faceMsgContext, String path) {
		JSONObject json = (com.alibaba.fastjson.JSONObject) JSON.toJSON(faceMsgContext);
		return JSONPath.eval(faceMsgContext, path);
	}

	@Test
	public void testClass() throws InterfaceException {

		// path and path1 are the same string, so get reads back exactly the location that put
		// wrote.
		String path = "$.system.variable.testString";
		String path1 = "$.system.variable.testString";
		Object value = "testValue";

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("test", "12312213123");

		// The context wraps the mixed map from mixedValueMap. The test writes a JSONObject to a path and
		// prints the class that get returns from the same path.
		FaceMsgContext<Object> faceMsgContext = new FaceMsgContext<>(mixedValueMap());

		System.out.println(faceMsgContext);
		Boolean putResult = put(faceMsgContext, path, jsonObject);
		System.out.println(putResult);
		System.out.println(faceMsgContext);
		System.out.println(get(faceMsgContext, path1).getClass());

	}


	/**
	 * Returns the result of JSONPath.set, or false when set throws. Callers therefore see false
	 * both for a refused write and for an error, and only the printed message tells the two apart.
	 */
	public static <M> Boolean put(FaceMsgContext<M> faceMsgContext, String path, Object value){
		try {
			return JSONPath.set(faceMsgContext, path, value);
		}catch (Exception e) {
			System.out.println(e.getMessage());
			System.out.println(e.toString());
			return false;
		}
	}


	@Test
	public void testBigDecimal(){
		// number1's 20-digit integer part is larger than number2's, so compareTo returns 1;
		// compareTo ignores the difference in scale.
		BigDecimal number1 = new BigDecimal("99999999999999999999");
		BigDecimal number2 = new BigDecimal("1471228928.321132123132");
		System.out.println(number1.compareTo(number2));
	}


	@Test
	public void testJsonXml() throws Exception {
		String json = "{\n" +
				"    \"hsn\": \"inner\",\n" +
				"    \"code\": \"AUTH_CODE_PLACEHOLDER\",\n" +
				"    \"grant_type\": \"authorization_code\",\n" +
				"    \"client_secret\": \"CLIENT_SECRET_PLACEHOLDER\",\n" +
				"    \"client_id\": \"CLIENT_ID_PLACEHOLDER\"\n" +
				"}";
		// Parsing and serializing again turns the pretty-printed text into compact JSON.
		String json1 = JSONObject.parseObject(json).toString();
		String nullString = null;
		json1.concat(nullString);
	}

	@Test
	public void testDataFormat(){
		Calendar calendar = Calendar.getInstance();   // 这句代码相当于 new Date();
		System.out.println(calendar.getTime());
		System.out.println(DateUtil.date(calendar).toDateStr());
		System.out.println(DateUtil.date(System.currentTimeMillis()));
		System.out.println(FormatUtil.getTimeWithFormat("yyyy-MM-dd HH_mm_ss_SSS"));
		// The pattern matches the layout of hutool's DateTime.toString, so the parse round-trips
		// the current time to the second.
		System.out.println(DateUtil.parse(DateUtil.date().toString(), "yyyy-MM-dd HH:mm:ss"));

	}

	@Test
	public void listAndJSONArray(){
		// The JSONArray and the ArrayList get the same mix of strings and an Integer. The printed
		// lines compare their toString output with toJSONString, which quotes the strings.
		JSONArray jsonArray = new JSONArray();
		jsonArray.add("123");
		jsonArray.add(123);
		jsonArray.add("123");

		List list = new ArrayList();
		list.add("123");
		list.add(123);
		list.add("123");
		System.out.println(jsonArray);
		System.out.println(list);
		String jsonString = JSON.toJSONString(list);
		System.out.println(jsonString);
	}

	@Test
	public void typeTest() {
		String data = "123123";
		// "123123" parses to 123123. A non-numeric string, or a value above Integer.MAX_VALUE,
		// would throw NumberFormatException.
		System.out.println(Integer.parseInt(data));
	}

}
