/*
 * Serializable Lombok record of an archive trace's status, creation and completion times, and
 * their descriptions.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class EsArchiveFilePo implements Serializable {
  private static final long serialVersionUID = 1L;

  private String traceId;
  /**
   * Boxed, so it stays null until set.
   */
  private Integer status;
  private Date createTime;
  private String createDescription;
  private Date overTime;
  private String overDescription;
  private String overSource;
}
