/*
 * Offers two code-list endpoints that take the raw request body as a string and log it. Each
 * catches any exception, prints its trace and answers with code -1 and the exception message
 * instead of letting the error propagate.
 */
package com.zenronix.opermanage.controller;

import com.zenronix.opermanage.entity.ResponseBO;
import com.zenronix.opermanage.entity.bo.CodeListBO;
import com.zenronix.opermanage.service.CodeListService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/opermanage/codeListRest")
public class CodeListController {
    @Autowired
    CodeListService codeListService;

    static final Logger logger = LoggerFactory.getLogger(CodeListController.class);

    @RequestMapping("/queryListByCondition")
    @ResponseBody
    public ResponseBO queryListByCondition(@RequestBody String reqParam) {
        // Only logs the body and reports success with code 0 and SUCCESS. No query is run, so data
        // stays unset.
        try {
            logger.info(reqParam);
            ResponseBO response = new ResponseBO();
            response.setCode("0");
            response.setMessage("SUCCESS");
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            ResponseBO response = new ResponseBO();
            response.setCode("-1");
            response.setMessage(e.getMessage());
            return response;
        }

    }

    @RequestMapping("/queryAll")
    @ResponseBody
    public ResponseBO queryAll(@RequestBody String reqParam) {
        try {
            logger.error(reqParam);

            // The body is logged but not used as a filter; the reply carries every row from
            // codeListService.queryAll.
            List<CodeListBO> listRet = codeListService.queryAll();

            ResponseBO response = new ResponseBO();
            response.setCode("0");
            response.setData(listRet);
            response.setMessage("SUCCESS");
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            ResponseBO response = new ResponseBO();
            response.setCode("-1");
            response.setMessage(e.getMessage());
            return response;
        }
    }
}
