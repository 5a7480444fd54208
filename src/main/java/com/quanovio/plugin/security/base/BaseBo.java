/*
 * Marker interface that makes its implementers Java-serializable business objects.
 */
package com.quanovio.plugin.security.base;

import java.io.Serializable;

public interface BaseBo extends Serializable {
}
