package com.quanovio.portalcommon.model.bo;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the portal library's binding form answer: title, wizard step, the next submit url,
 * the values to post back (paramMap), the form data (jsonMap) and the front-end component.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AbilityPluginRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String nextStep;

    private String url;

    private Map paramMap;

    private Map jsonMap;

    private String componentType;

    public AbilityPluginRspBO(String nextStep) {
        this.nextStep = nextStep;
    }
}
