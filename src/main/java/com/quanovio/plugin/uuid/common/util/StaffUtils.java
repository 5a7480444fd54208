/*
 * Joins a two-part staff id with an underscore and strips that prefix again.
 */
package com.quanovio.plugin.uuid.common.util;

import org.apache.commons.lang3.StringUtils;

public class StaffUtils {

    public static final String CONNECTION_SYMBO = "_";

    public static String getOldStaffId(String provinceCode, String staffId){
        if(StringUtils.isBlank(provinceCode) || StringUtils.isBlank(staffId)){
            return null;
        }

        // '11' and 'abc' give '11_abc'; a blank part gives null.
        return provinceCode + CONNECTION_SYMBO + staffId;
    }

    public static String splitStaffId(String staffId){
        if(StringUtils.isBlank(staffId)){
            return null;
        }

        String[] strs = staffId.split(CONNECTION_SYMBO);
        // Strips only a single underscore with a two-character prefix: '11_abc' gives 'abc', while
        // 'x_abc' or 'a_b_c' come back unchanged.
        if(strs.length == 2 && strs[0].length() == 2){
            return strs[1];
        }
        return staffId;
    }
}
