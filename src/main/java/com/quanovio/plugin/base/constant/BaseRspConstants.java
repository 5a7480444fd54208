package com.quanovio.plugin.base.constant;

/**
 * @Description: 响应码常量, the same codes as the uuid copy
 */
public class BaseRspConstants extends com.quanovio.plugin.uuid.base.constant.BaseRspConstants {
}
