/*
 * Serializable holder pairing a property name with a validation message, both mutable strings;
 * toString prints the two for logging.
 */
package com.quanovio.plugin.uuid.common.util;

import java.io.Serializable;

public class ValidationResult implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible as long as the field layout
	 * stays the same.
	 */
	private static final long serialVersionUID = -7547770454593453813L;

	private String propertyName;

    private String validationMsg;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getValidationMsg() {
        return validationMsg;
    }

    public void setValidationMsg(String validationMsg) {
        this.validationMsg = validationMsg;
    }

    @Override
    public String toString() {
        return "ValidationResult{" +
                "propertyName='" + propertyName + '\'' +
                ", validationMsg='" + validationMsg + '\'' +
                '}';
    }
}
