/*
 * Links an activity code to one of its product groups; Lombok @Data supplies accessors, equals,
 * hashCode and toString.
 */
package com.quanovio.plugin.mock.api.product.po;

import lombok.Data;

@Data
public class ProductGroupPo {

    //对应活动编码
    private String activityCode;
    //活动分组名称 1-全部商品， 2-常规卡，10-普通流量包（含定向），12-普通流量包（含定向）长周期，3-流量加锐、流量魔方，4-腾讯视频，5-爱奇艺视频，6-阅读、音乐，7-录音卡，8-直充及加油卡 ，9-流量形象IP，11-通话语音包，13-纯语音包
    private String groupName;
    //活动分组编码
    private String groupCode;

}
