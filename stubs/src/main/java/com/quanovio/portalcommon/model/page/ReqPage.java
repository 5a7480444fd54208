package com.quanovio.portalcommon.model.page;


import lombok.Data;

/**
 * Stand-in for the portal library's paged query.
 */
@Data
public class ReqPage {

    private Integer pageNo;

    private Integer pageSize;

    private String sortName;

    private String sortOrder;

}
