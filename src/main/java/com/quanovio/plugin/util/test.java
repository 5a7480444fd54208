/*
 * Holds JUnit scratch tests plus an empty main method. One prints a delivery hint dated two days
 * ahead, another parses a fixed request payload with fastjson, and the third reads every sheet of
 * a local Excel workbook through EasyExcel, handing each sheet name to an ExcelListener after that
 * sheet is read.
 */
package com.quanovio.plugin.util;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.enums.CellExtraTypeEnum;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.junit.Test;

public class test {

    public static void main(String[] args){
    }

    @Test
    public void printDeliveryTips(){
        int deliveryTime = 1;
        LocalDateTime now = LocalDateTime.now();
        // The increment makes the offset two days, which matches the "后天" wording in the tip.
        deliveryTime += 1;
        Duration duration = Duration.ofDays(deliveryTime);
        // The month and day are read from target, so adding two days near the end of a month shows
        // the next month's values.
        LocalDateTime target = now.plus(duration);
        String tips = "预计<b>后天(" + target.getMonthValue() + "月"+ target.getDayOfMonth() + "日)</b>送达";
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        System.out.println(tips);
        // Only the date part comes from target; the time of day is always printed as 14:00:00.
        System.out.println(target.format(formatter) +" 14:00:00");
    }

    @Test
    public void parseJson(){
        String s = "{\"signFlowConfig\":{\"notifyUrl\":\"http://*******/notify\",\"chargeConfig\":{\"chargeMode\":0},\"noticeConfig\":{\"noticeTypes\":\"1,2\"}},\"hsn\":\"openesign\",\"signFlowId\":\"123456\",\"rescissionInitiator\":{\"orgInitiator\":{\"orgId\":\"842ec8ce3*****5fc91662f\",\"transactor\":{\"psnId\":\"7ffcae******0ef0a8f6\"}}},\"rescindFileList\":[\"f78dd1****33f0d122b74\"],\"rescindReason\":\"1\",\"orgSignerTransactor\":[{\"orgName\":\"********有限公司\",\"transactorInfo\":{\"psnAccount\":\"153****0000\"}}],\"token\":\"<TOKEN>\",\"reTimeStamp\":\"2023-11-21 15:32:54.373\",\"reStr\":\"x1E3Pa1v\"}";
        String s1 = JSON.toJSONString(s);
        // parseObject reads the literal as a JSON object, so printing it shows the nested objects
        // and arrays as one JSONObject.
        JSONObject object = JSON.parseObject(s);
        System.out.println(object);
    }

    /**
     * Lombok generates accessors, an all-args constructor, equals, hashCode and toString for name
     * and age.
     */
    @Data
    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    static class user{
        private String name;
        private Integer age;
    }



    @Test
    public void doReadDocx() {
        String fileName = "C:\\Users\\sampleuser\\Desktop\\xieyi.xlsx";
        ExcelListener excelListener = new ExcelListener();
        // extraRead with MERGE asks EasyExcel to also report merged cell regions to the listener
        // during reading.
        ExcelReader excelReader = EasyExcel.read(fileName, excelListener).extraRead(CellExtraTypeEnum.MERGE).build();
        // initResult is called before any sheet is read, and putObjectWithName is called only
        // after its sheet has been read.
        excelListener.initResult();
        List<ReadSheet> readSheetList = excelReader.excelExecutor().sheetList();
        for (ReadSheet readSheet : readSheetList) {
            excelReader.read(readSheet);
            excelListener.putObjectWithName(readSheet.getSheetName());

        }
        System.out.println("结果为:" + JSON.toJSONString(excelListener.getDocxResult()));
        // finish is called only after all sheets have been read and the result printed, and it
        // releases the reader's resources.
        excelReader.finish();
    }
}
