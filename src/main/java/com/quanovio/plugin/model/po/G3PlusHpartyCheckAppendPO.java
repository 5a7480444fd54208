package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @description 政务加密表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class G3PlusHpartyCheckAppendPO implements Serializable {
    /**
     * Lombok generates the builder, both constructors, accessors, equals and hashCode from the
     * fields.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 插件id
     */
    private Long pluginId;
    /**
     * 追加类型
     */
    private String appendContent;

}
