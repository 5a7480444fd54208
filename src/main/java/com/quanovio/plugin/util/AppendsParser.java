/*
 * Turns one append setting string into an AppendConfig by splitting it on "=>" and choosing a
 * parser from the number of pieces. Two and three pieces give the legacy forms, and four give the
 * current form, which also names the data source. Each parser sets its own fixed defaults and
 * flags, so isFromRequest and isFromResponse read legacyFormat and partCount before they trust
 * dataSource. The header helpers build on those checks, and the JSONPath helper takes a plain
 * field name from the last path segment.
 */
package com.quanovio.plugin.util;

import com.quanovio.plugin.model.AppendConfig;
import com.quanovio.plugin.model.enums.DataPositionEnum;
import com.quanovio.plugin.model.enums.DataSourceEnum;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * append 参数解析工具类
 *
 * <p>支持格式：
 * <ul>
 *   <li>2段（旧版）："token=>outputFieldName" / "headers=>value"</li>
 *   <li>3段（旧版）："inputField=>outputPosition=>outputField"</li>
 *   <li>4段（新版）："dataSource=>inputField=>outputPosition=>outputField"</li>
 * </ul>
 *
 */
public class AppendsParser {

    private static final Logger log = LoggerFactory.getLogger(AppendsParser.class);
    /**
     * String.split treats this as a regex, but neither character has a special meaning there, so
     * it matches literally.
     */
    private static final String SEPARATOR = "=>";

    /**
     * 解析 appends 配置字符串
     *
     * @param appendConfig append 配置字符串
     * @return 解析后的 AppendConfig 对象
     * @throws RuntimeException 如果格式错误或不支持
     */
    public static AppendConfig parse(String appendConfig) {
        // Null or whitespace-only input is rejected here with its own message instead of reaching
        // the piece-count error.
        if (appendConfig == null || appendConfig.trim().isEmpty()) {
            throw new RuntimeException("appends 配置不能为空");
        }

        // String.split drops trailing empty pieces, so "token=>" gives one piece and ends in the
        // format error, while an empty middle piece, as in "a=>=>b", is kept and counted.
        String[] parts = appendConfig.split(SEPARATOR);

        // The piece count alone chooses the format; for example, "rsp=>$.data.id=>body=>id" splits
        // into four pieces and takes the current-format path.
        if (parts.length == 2) {
            // 两段格式：兼容旧版
            return parseLegacyTwoParts(parts, appendConfig);
        } else if (parts.length == 3) {
            // 三段格式：兼容旧版
            return parseLegacyThreeParts(parts, appendConfig);
        } else if (parts.length == 4) {
            // 四段格式：新版
            return parseNewFourParts(parts, appendConfig);
        } else {
            throw new RuntimeException(
                "appends 配置格式错误，不支持 " + parts.length + " 段格式：" + appendConfig);
        }
    }

    /**
     * 解析旧版两段格式
     * <p>
     * 支持格式：
     * - "token=>outputFieldName" - 从 token 中获取值
     * - "headers=>value" - 固定值，放入 Headers
     * </p>
     */
    private static AppendConfig parseLegacyTwoParts(String[] parts, String appendConfig) {
        AppendConfig config = new AppendConfig();
        config.setLegacyFormat(true);
        config.setPartCount(2);
        // Output position is BODY for both the token and headers kinds, and dataSource is left
        // unset, which is why isFromRequest returns false for two-piece settings.
        config.setOutputPosition(DataPositionEnum.BODY);

        String firstPart = parts[0].trim();
        String secondPart = parts[1].trim();

        // The first piece is matched case-insensitively, so "TOKEN=>x" is accepted; any other word
        // is logged and then rejected.
        if ("token".equalsIgnoreCase(firstPart)) {
            // Token 类型：token=>outputFieldName
            config.setTokenType(true);
            config.setHeadersType(false);
            config.setOutputFieldName(secondPart);
        } else if ("headers".equalsIgnoreCase(firstPart)) {
            // Headers 固定值类型：headers=>value
            config.setTokenType(false);
            config.setHeadersType(true);
            config.setFixedHeadersValue(secondPart);
        } else {
            log.warn("未知的两段格式 appends 配置：{}", appendConfig);
            // 未知的两段格式抛出异常
            throw new RuntimeException("appends 两段格式配置错误，第一段应为 token 或 headers：" + appendConfig);
        }

        return config;
    }

    /**
     * 解析旧版三段格式：inputField=>outputPosition=>outputField
     */
    private static AppendConfig parseLegacyThreeParts(String[] parts, String appendConfig) {
        AppendConfig config = new AppendConfig();
        config.setLegacyFormat(true);
        config.setPartCount(3);
        // Legacy three-piece settings name no source or input position, so both are fixed to the
        // request body.
        config.setDataSource(DataSourceEnum.REQ);
        config.setInputPosition(DataPositionEnum.BODY);

        String inputFieldName = parts[0].trim();
        String position = parts[1].trim();
        String outputFieldName = parts[2].trim();

        config.setInputFieldName(inputFieldName);
        // Only the output position is looked up by label; the input and output field names are
        // stored as written after trimming.
        config.setOutputPosition(DataPositionEnum.getEnumByLabel(position));
        config.setOutputFieldName(outputFieldName);

        // 明确设置为 false，防止误判
        config.setTokenType(false);
        config.setHeadersType(false);

        return config;
    }

    /**
     * 解析新版四段格式：dataSource=>inputField=>outputPosition=>outputField
     */
    private static AppendConfig parseNewFourParts(String[] parts, String appendConfig) {
        AppendConfig config = new AppendConfig();
        config.setLegacyFormat(false);
        config.setPartCount(4);
        config.setTokenType(false);
        config.setHeadersType(false);

        // 第一段：数据源
        String source = parts[0].trim();
        config.setDataSource(DataSourceEnum.getEnumByLabel(source));

        // 第二段：输入位置 + 字段表达式
        String secondPart = parts[1].trim();
        // The second piece decides where the value is read: a JSONPath means the body, anything
        // else is taken as a header name, and the unused field is cleared so only one of the two
        // holds a value.
        if (AppendConfig.isJsonPath(secondPart)) {
            // JSONPath 格式
            config.setInputPosition(DataPositionEnum.BODY);
            config.setInputJsonPath(secondPart);
            config.setInputHeaderName(null);
        } else {
            // Header 变量格式
            config.setInputPosition(DataPositionEnum.HEADER);
            config.setInputHeaderName(secondPart);
            config.setInputJsonPath(null);
        }

        // 第三段：输出位置
        String position = parts[2].trim();
        config.setOutputPosition(DataPositionEnum.getEnumByLabel(position));

        // 第四段：输出字段表达式
        String fourthPart = parts[3].trim();
        // The output is stored the same way, either as a JSONPath or as a plain field name, with
        // the other cleared.
        if (AppendConfig.isJsonPath(fourthPart)) {
            config.setOutputJsonPath(fourthPart);
            config.setOutputFieldName(null);
        } else {
            config.setOutputFieldName(fourthPart);
            config.setOutputJsonPath(null);
        }

        return config;
    }

    /**
     * 判断是否从 Response 中取值
     *
     * @param config append 配置
     * @return true 如果是从 Response 中取值
     */
    public static boolean isFromResponse(AppendConfig config) {
        // Legacy settings never count as response reads, whatever dataSource holds.
        return !config.getLegacyFormat() && config.getDataSource() == DataSourceEnum.RSP;
    }

    /**
     * 判断是否从 Request 中取值
     *
     * @param config append 配置
     * @return true 如果是从 Request 中取值
     */
    public static boolean isFromRequest(AppendConfig config) {
        // For legacy settings, only the three-piece form counts as a request read; two-piece token
        // and headers settings return false.
        if (config.getLegacyFormat()) {
            // 旧版三段格式默认从 REQ 取值
            return config.getPartCount() == 3;
        }
        return config.getDataSource() == DataSourceEnum.REQ;
    }

    /**
     * 判断是否需要查询 Response Header
     *
     * @param config append 配置
     * @return true 如果需要查询 Response Header
     */
    public static boolean needsResponseHeader(AppendConfig config) {
        // Only current-format response settings whose input comes from a header qualify, which
        // matches the HEADER branch of parseNewFourParts.
        return isFromResponse(config) && config.isFromHeader();
    }

    /**
     * 获取必需的响应头名称
     *
     * @param config append 配置
     * @return 需要的响应头名称，如果不需要则返回 null
     */
    public static String getRequiredHeaderName(AppendConfig config) {
        if (needsResponseHeader(config)) {
            return config.getInputHeaderName();
        }
        return null;
    }

    /**
     * 从 JSONPath 表达式中提取字段名
     *
     * <p>提取规则：JSONPath 点号分隔的最后一个非空节就是输出字段名</p>
     *
     * <p>示例：
     * <ul>
     *   <li>"$.VaID" → "VaID"</li>
     *   <li>"$.data.apiKey" → "apiKey"</li>
     *   <li>"$.result.data.apiKey" → "apiKey"</li>
     *   <li>"$.A.B.C" → "C"</li>
     * </ul>
     * </p>
     *
     * @param jsonPath JSONPath 表达式
     * @return 提取的字段名，如果无法提取则返回 null
     */
    public static String extractFieldNameFromJsonPath(String jsonPath) {
        // Text that does not start with "$" is not treated as a path and gives null.
        if (StringUtils.isBlank(jsonPath) || !jsonPath.startsWith("$")) {
            return null;
        }

        // JSONPath 使用点号分隔，最后一节就是输出字段名
        String[] parts = jsonPath.split("\\.");
        // Walks the segments from the end and returns the first non-blank one other than "$";
        // "$.data.apiKey" splits into "$", "data", "apiKey" and returns "apiKey", while "$" or
        // "$." leave only "$" and give null.
        for (int i = parts.length - 1; i >= 0; i--) {
            String part = parts[i].trim();
            // 跳过空字符串和 $ 符号
            if (StringUtils.isNotBlank(part) && !part.equals("$") && !part.isEmpty()) {
                return part;
            }
        }
        return null;
    }

}
