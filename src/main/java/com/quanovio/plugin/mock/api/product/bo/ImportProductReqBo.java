/*
 * Request for a product import, pairing an uploaded Excel file with a supplier id.
 */
package com.quanovio.plugin.mock.api.product.bo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.web.multipart.MultipartFile;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ImportProductReqBo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * excel文件
         */
        private MultipartFile file;

        /**
         * 供应商ID
         */
        private String hsn;


}
