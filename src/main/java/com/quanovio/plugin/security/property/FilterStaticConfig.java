/*
 * Turns the semicolon-separated static.resources property into a set of path patterns, adding a
 * fixed token path whenever the property is non-blank.
 */
package com.quanovio.plugin.security.property;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FilterStaticConfig {

    private Set<String> resources = new HashSet<>();

    @Value("${static.resources}")
    private String staticRes;

    public Set<String> getResources() {
        // A blank property leaves the set empty; refilling it on each call adds nothing new,
        // because the set drops duplicates.
        if (StringUtils.isNoneBlank(staticRes)) {
            for (String res : staticRes.split(";")) {
                resources.add(res);
            }
            resources.add("/**/api/token/get");
        }
        return resources;
    }

    public void setStaticRes(String staticRes) {
        this.staticRes = staticRes;
    }
}
