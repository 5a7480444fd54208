package com.quanovio.plugin.file.ftp;

import lombok.Data;

/**
 * FTP settings ({@code plugin.file.ftp.*}); timeout in milliseconds.
 */
@Data
public class FtpConfig {
    private String host;
    private int port = 21;
    private String user;
    private String pwd;
    private int timeout = 30000;
}
