/*
 * Turns an appends string into an AppendConfig by splitting it on "=>" and choosing the layout by
 * segment count. Two segments mean token or headers, three mean field, position and stored value,
 * and four mean source, input, position and output. The static query methods then read a built
 * config to decide whether its data comes from the request or the response, and which response
 * header must be collected. Each parse call builds a new config and shares no state with other
 * calls.
 */
package com.quanovio.plugin.util;

import com.quanovio.plugin.model.AppendConfig;
import com.quanovio.plugin.model.enums.DataPositionEnum;
import com.quanovio.plugin.model.enums.DataSourceEnum;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * appends配置解析器
 * 支持新旧两种格式的解析
 */
public class GatewayAppendsParser {

    private static final Logger log = LoggerFactory.getLogger(GatewayAppendsParser.class);
    /**
     * String.split treats this as a regex, but "=>" has no special characters, so it matches
     * literally. Trailing empty segments are dropped, so "a=>b=>" gives two parts, while a leading
     * "=>" keeps an empty first part.
     */
    private static final String SEPARATOR = "=>";

    /**
     * 解析appends配置
     *
     * @param appendConfig 原始配置字符串
     * @return 解析后的配置对象
     */
    public static AppendConfig parse(String appendConfig) {
        // Whitespace-only input fails here instead of being split into one blank segment.
        if (appendConfig == null || appendConfig.trim().isEmpty()) {
            throw new RuntimeException("appends 配置不能为空");
        }

        // For example, "rsp => $.data.id => body => $.id" gives four untrimmed parts, and each
        // part is trimmed by the method that handles it.
        String[] parts = appendConfig.split(SEPARATOR);

        if (parts.length == 2) {
            return parseLegacyTwoParts(parts, appendConfig);
        } else if (parts.length == 3) {
            return parseLegacyThreeParts(parts, appendConfig);
        } else if (parts.length == 4) {
            return parseNewFourParts(parts, appendConfig);
        } else {
            // Input with no "=>" at all gives one part and ends here, as do five or more parts.
            throw new RuntimeException("appends 配置格式错误，不支持 " + parts.length + " 段格式：" + appendConfig);
        }
    }

    /**
     * 解析旧格式两段配置
     * 格式：token => fieldName 或 headers => headerValue
     */
    private static AppendConfig parseLegacyTwoParts(String[] parts, String originalConfig) {
        AppendConfig config = new AppendConfig();
        config.setLegacyFormat(true);
        config.setPartCount(2);  // 设置原始段数为2
        // Both two-segment kinds write to the body, so the position is set before the kind is
        // known.
        config.setOutputPosition(DataPositionEnum.BODY);

        String firstPart = parts[0].trim();
        String secondPart = parts[1].trim();

        // The match ignores case, so "Token => uid" sets token type and sets the output field name
        // to "uid".
        if ("token".equalsIgnoreCase(firstPart)) {
            // token => outputFieldName，输出到Body
            config.setTokenType(true);
            config.setHeadersType(false);
            config.setOutputFieldName(secondPart);
        } else if ("headers".equalsIgnoreCase(firstPart)) {
            // headers => headerValue，固定的headers值
            config.setTokenType(false);
            config.setHeadersType(true);
            config.setFixedHeadersValue(secondPart);
        } else {
            log.warn("未知的两段格式 appends 配置：{}", originalConfig);
            throw new RuntimeException("appends 两段格式配置错误，第一段应为 token 或 headers：" + originalConfig);
        }

        return config;
    }

    /**
     * 解析旧格式三段配置
     * 格式：fieldName => position => storedValue
     */
    private static AppendConfig parseLegacyThreeParts(String[] parts, String originalConfig) {
        AppendConfig config = new AppendConfig();
        config.setLegacyFormat(true);
        config.setPartCount(3);
        config.setTokenType(false);
        config.setHeadersType(false);

        String firstPart = parts[0].trim();
        String position = parts[1].trim();
        String storedValue = parts[2].trim();

        // The middle segment is read as a position label, the first segment is the field to write,
        // and the last is the literal value to store.
        config.setOutputPosition(DataPositionEnum.getEnumByLabel(position));
        config.setOutputFieldName(firstPart);
        config.setStoredValue(storedValue);

        return config;
    }

    /**
     * 解析新格式四段配置
     * 格式：req => jsonPath => positionValue => outputValue
     *       req => header => positionValue => outputValue
     *       rsp => jsonPath => positionValue => outputValue
     *       rsp => header => positionValue => outputValue
     */
    private static AppendConfig parseNewFourParts(String[] parts, String originalConfig) {
        AppendConfig config = new AppendConfig();
        config.setTokenType(false);
        config.setHeadersType(false);

        String sourceStr = parts[0].trim();
        // The raw source text is also kept and compared to "req" ignoring case below, so the
        // branch choice does not depend on how the enum lookup resolves it.
        DataSourceEnum dataSource = DataSourceEnum.getEnumByLabel(sourceStr);
        config.setDataSource(dataSource);

        String inputValue = parts[1].trim();
        String positionValue = parts[2].trim();
        String outputValue = parts[3].trim();

        // 判断inputValue类型：JSONPath 或 Header名称
        boolean isJsonPath = AppendConfig.isJsonPath(inputValue);
        boolean outputIsJsonPath = AppendConfig.isJsonPath(outputValue);

        // Every source other than "req", including "rsp", always reads its input here, with no
        // stored-value form.
        if (!"req".equalsIgnoreCase(sourceStr)) {
            // 非 req 来源支持 Body 和 Header 两种方式
            config.setLegacyFormat(false);
            config.setPartCount(4);

            if (isJsonPath) {
                // Body方式：rsp => jsonPath => positionValue => outputValue
                config.setInputPosition(DataPositionEnum.BODY);
                config.setInputJsonPath(inputValue);
                config.setInputHeaderName(null);
            } else {
                // Header方式：rsp => header => positionValue => outputValue
                config.setInputPosition(DataPositionEnum.HEADER);
                config.setInputHeaderName(inputValue);
                config.setInputJsonPath(null);
            }

            // Input position and output position are independent, so a header value can be written
            // into the body.
            config.setOutputPosition(DataPositionEnum.getEnumByLabel(positionValue));

            if (outputIsJsonPath) {
                config.setOutputJsonPath(outputValue);
                config.setOutputFieldName(null);
            } else {
                config.setOutputFieldName(outputValue);
                config.setOutputJsonPath(null);
            }
        } else {
            // req 支持 Body 和 Header 两种方式
            // 输出为JSONPath时才从请求读取：req => jsonPath => Body => $.userName  (从BODY读取)
            // req => header => REQUEST => $.userName  (从REQUEST Header读取)
            if (!AppendConfig.isJsonPath(outputValue)) {
                // 管理端写入的格式：目标（字段名或JSONPath） => 位置 => 存储值
                // 例如：Req => token => body => t1，Req => $.ext.tenant => body => TEN-a1
                config.setLegacyFormat(false);
                config.setPartCount(4);
                config.setOutputFieldName(inputValue);
                config.setOutputJsonPath(isJsonPath ? inputValue : null);
                config.setOutputPosition(DataPositionEnum.getEnumByLabel(positionValue));
                config.setStoredValue(outputValue);
                // Only the input position is set in this form; the input path and header name stay
                // unset.
                config.setInputPosition(DataPositionEnum.BODY);
            } else {
                // 包含JSONPath，判断新格式
                config.setLegacyFormat(false);
                config.setPartCount(4);

                // With a JSON path output, req reading matches the non-req branch: the second
                // segment picks a body path or a header name.
                if (isJsonPath) {
                    // Body方式：req => jsonPath => Body => userName
                    config.setInputPosition(DataPositionEnum.BODY);
                    config.setInputJsonPath(inputValue);
                    config.setInputHeaderName(null);
                } else {
                    // Header方式：req => header => REQUEST => userName
                    config.setInputPosition(DataPositionEnum.HEADER);
                    config.setInputHeaderName(inputValue);
                    config.setInputJsonPath(null);
                }

                config.setOutputPosition(DataPositionEnum.getEnumByLabel(positionValue));

                if (outputIsJsonPath) {
                    config.setOutputJsonPath(outputValue);
                    config.setOutputFieldName(null);
                } else {
                    config.setOutputFieldName(outputValue);
                    config.setOutputJsonPath(null);
                }
            }
        }

        return config;
    }

    /**
     * 判断配置是否需要从Response获取数据
     */
    public static boolean isFromResponse(AppendConfig config) {
        // Legacy configs never count as response-sourced, even if a data source were set.
        return !config.getLegacyFormat() && DataSourceEnum.RSP.equals(config.getDataSource());
    }

    /**
     * 判断配置是否需要从Request获取数据
     */
    public static boolean isFromRequest(AppendConfig config) {
        // Legacy two-segment token or headers configs count as neither request nor response.
        if (config.getLegacyFormat()) {
            // 旧格式仅三段配置从Request获取
            return config.getPartCount() == 3;
        }
        return DataSourceEnum.REQ.equals(config.getDataSource());
    }

    /**
     * 判断是否需要在Response中收集Header
     */
    public static boolean needsResponseHeader(AppendConfig config) {
        // The response check comes first, and AppendConfig's own header check is added after it.
        return isFromResponse(config) && config.isFromHeader();
    }

    /**
     * 获取需要在Response中收集的Header名称
     */
    public static String getRequiredHeaderName(AppendConfig config) {
        if (needsResponseHeader(config)) {
            // Callers get null whenever no response header is needed, so they must check for it.
            return config.getInputHeaderName();
        }
        return null;
    }

    /**
     * Takes the last non-blank segment after a dot split. "$.data.user.name" gives "name", "$"
     * gives null, and a path not starting with "$" gives null. Bracket segments such as "items[0]"
     * come back unchanged.
     */
    public static String extractFieldNameFromJsonPath(String jsonPath) {
        if (StringUtils.isBlank(jsonPath) || !jsonPath.startsWith("$")) {
            return null;
        }
        String[] parts = jsonPath.split("\\.");
        for (int i = parts.length - 1; i >= 0; i--) {
            String part = parts[i].trim();

            // 跳过空字符串和根节点
            if (StringUtils.isNotBlank(part) && !part.equals("$") && !part.isEmpty()) {
                return part;
            }
        }
        return null;
    }
}
