/*
 * Turns sheets of a field-mapping spreadsheet into JSON-schema-like objects, filed by ability name
 * under request or response. EasyExcel passes each row to invoke, which keeps it as a map keyed by
 * column position. Rows reported to extra act as labels that open the field block of a nested
 * type. After a sheet, doAfterAllAnalysed fills tempObject with top-level fields, and getFieldInfo
 * and getProperties call each other to nest object and list types. initResult must run before
 * putObjectWithName, which files tempObject under the sheet name and resets the per-sheet state.
 */
package com.quanovio.plugin.util;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.metadata.CellExtra;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @包名: com.quanovio.plugin.util
 * @说明: excel数据监听器
 */
public class ExcelListener extends AnalysisEventListener<Object> {

    private static final Logger log = LoggerFactory.getLogger(ExcelListener.class);

    /**
     * 每行读取的结果
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    /**
     * 有extra信息的行的rowIndex
     */
    private List<Integer> indexList = new ArrayList<>();

    /**
     * 最后的结果
     */
    private Map<String, Map<String, JSONObject>> abilityResult = new HashMap<>();

    /**
     * 当前sheet页的临时结果
     */
    private JSONObject tempObject = new JSONObject();

    public static final String ORIGIN_FIELD = "originFiled";

    public static final String TARGET_FIELD = "targetField";

    public static final String DESCRIPTION = "description";

    public static final String TYPE = "type";

    public static final String IS_NULL = "isNull";

    public static final String DEFAULT_VALUE = "defaultValue";

    public static final String PROPERTIES = "properties";

    /**
     * Types kept as simple values; any other type is treated as a nested object, or as an array
     * when its name contains "List".
     */
    public static final String[] TYPE_LIST = {"Integer", "String", "Number", "BigDecimal", "Boolean", "Long", "Double", "JSONArray"};


    @Override
    public void invoke(Object o, AnalysisContext analysisContext) {
        // Round-trips the row through JSON so it can be read by column-index keys such as "1" and
        // "3".
        dataList.add(JSONObject.parseObject(JSON.toJSONString(o)));
    }


    @Override
    public void extra(CellExtra cellExtra, AnalysisContext analysisContext) {
        //将有extra信息的rowIndex放入indexList
        indexList.add(cellExtra.getRowIndex());
    }


    /**
     * Sorting is required because getProperties takes the next label's row as the end of a block.
     * With no labels, every row is a top-level field.
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        //rowIndex升序排序
        indexList.sort(Comparator.comparing(Integer::intValue));
        JSONObject fieldInfo = new JSONObject();
        //处理第一个标签所在行之前的字段
        int firstLabelEnd = indexList.isEmpty() ? dataList.size() : indexList.get(0) - 1;
        for (int i = 0; i < firstLabelEnd; i++) {
            fieldInfo = getFieldInfo(i);
            tempObject.put(dataList.get(i).get("1").toString(), fieldInfo);
        }
    }

    /**
     * 获取属性对象
     *
     * @param index
     * @return
     */
    public JSONObject getFieldInfo(int index) {
        JSONObject fieldDetails = new JSONObject();
        //type的字段需要进行判断其是否为简单类型,如果为简单类型直接加入object对象,如果为对象则再去执行一次相同的方法并将其递归添加进properties字段
        String type = dataList.get(index).get("3").toString();
        // A type outside TYPE_LIST becomes a nested structure whose fields come from a labelled
        // block.
        if (Boolean.FALSE.equals(Arrays.asList(TYPE_LIST).contains(type))) {
            if (type.contains("List")) {
                //去掉List<>的包裹,取出元素类型
                type = type.substring(5, type.length() - 1);
                //将类型替换为array
                fieldDetails.put(TYPE, "Array");
            } else {
                fieldDetails.put(TYPE, "Object");
            }
            fieldDetails.put(PROPERTIES, getProperties(type));
        } else {
            fieldDetails.put(TYPE, dataList.get(index).get("3"));
        }
        fieldDetails.put(ORIGIN_FIELD, dataList.get(index).get("0"));
        fieldDetails.put(DESCRIPTION, dataList.get(index).get("2"));
        fieldDetails.put(IS_NULL, dataList.get(index).get("4"));
        fieldDetails.put(DEFAULT_VALUE, dataList.get(index).get("5"));
        return fieldDetails;
    }

    /**
     * 获取对象的属性的方法
     *
     * @param parentType 父类型的代号
     * @return
     */
    public JSONObject getProperties(String parentType) {
        JSONObject jsonObject = new JSONObject();
        //indexList --记录每个标签所在行的信息的list集合
        //indexSize --标签的数目
        int indexSize = indexList.size();
        //找到与父类型对应的标签,检测其数据结构体的起始rowIndex与结束index
        for (int i = 0; i < indexSize; i++) {
            // The row just before a label's rowIndex holds the label, whose column 0 names the
            // type.
            Map<String, Object> objectMap = dataList.get(indexList.get(i) - 1);
            // Every label matching parentType adds its fields, and later rows overwrite earlier
            // ones with the same key; no match yields an empty object.
            if (objectMap.get("0").equals(parentType)) {
                int indexStart = indexList.get(i);
                int indexEnd = dataList.size();
                if (i + 1 != indexSize) {
                    // A block runs up to, but not including, the next label row; labels at
                    // rowIndex 5 and 9 give fields at positions 5 to 7, and the last label's block
                    // runs to the end of dataList.
                    indexEnd = indexList.get(i + 1) - 1;
                }
                for (; indexStart < indexEnd; indexStart++) {
                    JSONObject fieldInfo = getFieldInfo(indexStart);
                    jsonObject.put(dataList.get(indexStart).get("1").toString(), fieldInfo);
                }
            }
        }
        return jsonObject;
    }

    /**
     * 初始化结果的字典(req,rsp两类)
     */
    public void initResult() {
        abilityResult.put("req", new HashMap<>());
        abilityResult.put("rsp", new HashMap<>());
    }

    /**
     * 获取维护好的解析的结果
     *
     * @return
     */
    public Map<String, Map<String, JSONObject>> getDocxResult() {
        return abilityResult;
    }

    /**
     * excel的sheet页一个读取完毕后需要将tempObject所维护的对象与相应的sheet页名相对应
     * 其中sheet页的名称为"getCdrInfoList-req","setCdrInfoList-rsp"格式,即以短横杠分割
     *
     * @param sheetName sheet页的名称,格式为"getCdrInfoList-req"或"setCdrInfoList-rsp",能力的请求与响应需要拆分
     */
    public void putObjectWithName(String sheetName) {
        String[] split = sheetName.split("-");
        String abilityEname = split[0];
        String reqOrRsp = split[1];
        System.out.println("sheet页结束后的temp" + JSON.toJSONString(tempObject));
        JSONObject object = new JSONObject();
        //object对象的类型
        object.put("type", "object");
        //标题,展示页面时使用
        object.put("title", abilityEname + "能力详细信息");
        object.put("originFiled", null);
        //属性,里面为各个字段的详细信息
        object.put("properties", JSONObject.parseObject(JSON.toJSONString(tempObject)));
        // The sheet name needs a hyphen, and the part after it must be req or rsp with initResult
        // already called, or this put fails.
        abilityResult.get(reqOrRsp).put(abilityEname, object);
        System.out.println("sheet页结束后的值" + JSON.toJSONString(abilityResult));
        //每个sheet页读完即可将对象清除,读下一页时再继续添加
        tempObject.clear();
        indexList.clear();
        dataList.clear();
    }
}
