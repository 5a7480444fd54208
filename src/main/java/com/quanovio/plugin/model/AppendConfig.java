/*
 * Describes where a token or appkey is read from and stored to, with helpers that decide header
 * input and JSON-path output.
 */
package com.quanovio.plugin.model;

import com.quanovio.plugin.model.enums.DataPositionEnum;
import com.quanovio.plugin.model.enums.DataSourceEnum;

import lombok.Data;

@Data
public class AppendConfig {
    private Boolean legacyFormat;
    private Integer partCount;
    private DataSourceEnum dataSource;
    private DataPositionEnum inputPosition;
    private String inputJsonPath;  // 入参中Token或APPKEY的名字
    private String inputHeaderName; // 入参中Token或APPKEY的名字
    private String inputFieldName; // 入参中Token或APPKEY的名字
    private DataPositionEnum outputPosition;
    private String outputJsonPath; // 存储到出参中上述参数的名字
    private String outputFieldName; // 存储到出参中上述参数的名字
    private Boolean tokenType;
    private Boolean headersType;
    private String fixedHeadersValue; // 固定头部字段
    private String storedValue;

    /**
     * True when the trimmed value starts with "$", so " $.a" counts but "a.$" does not; null gives
     * false.
     */
    public static boolean isJsonPath(String str) {
        return  str != null && str.trim().startsWith("$");
    }

    public boolean isFromHeader() {
        // True when the position is HEADER, or when a header name is set that is not a JSON path,
        // so "Authorization" qualifies whatever the position.
        return  this.inputPosition == DataPositionEnum.HEADER || (this.inputHeaderName !=null && !isJsonPath(this.inputHeaderName));
    }

    public boolean isOutputJsonPath() {
        return this.outputJsonPath !=null && isJsonPath(this.outputJsonPath);
    }
}
