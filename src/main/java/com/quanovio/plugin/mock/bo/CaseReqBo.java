/*
 * Holds a single scene key; toString prints every field by reflection through
 * ReflectionToStringBuilder.
 */
package com.quanovio.plugin.mock.bo;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class CaseReqBo {

    private String sceneKey;

    public String getSceneKey() {
        return sceneKey;
    }

    public void setSceneKey(String sceneKey) {
        this.sceneKey = sceneKey;
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }
}
