/*
 * Serializable Lombok data class pairing an integration plugin id with a text of appended content,
 * built through its builder or either of its constructors.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
* @Description: 鉴权追加参数
*/
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HpartyCheckAppendPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 集成工单Id
     */
    private Long pluginId;

    /**
     * 追加内容
     */
    private String appendContent;

}
