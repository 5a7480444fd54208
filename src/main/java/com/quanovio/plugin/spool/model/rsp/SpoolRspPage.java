/*
 * Serializable holder for one page of results: the rows, the record totals and the page number,
 * with Lombok generating accessors, equality, and both the empty and all-field constructors.
 */
package com.quanovio.plugin.spool.model.rsp;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SpoolRspPage<T> implements Serializable {
    private static final long serialVersionUID = 4930716118991942601L;

    private List<T> rows;
    private int recordsTotal;
    private int total;
    private int pageNo;
}
