/*
 * Runs FTP transfers for the file plugin, and each public method opens its own connection through
 * call and closes it before returning. call connects with the FtpConfig host, port and connect
 * timeout, checks the greeting reply, logs in, and switches to binary type and passive mode. It
 * then hands the client to a Session lambda: upload walks and creates directories before storing,
 * both downloads share retrieve, and listFiles filters the listNames output. An IOException,
 * including those the lambdas raise on a false reply, surfaces as ZTBusinessException carrying the
 * server reply, and the client is disconnected on every path.
 */
package com.quanovio.plugin.file.ftp;

import com.quanovio.plugin.base.exception.ZTBusinessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP operations of FtpFileClient: one passive binary session per call.
 */
public final class FtpUtil {

    /**
     * Work done on a logged-in client; throwing IOException lets call convert every failure the
     * same way.
     */
    private interface Session<T> {
        T run(FTPClient ftp) throws IOException;
    }

    private FtpUtil() {
    }

    /** Stores the stream as dir/fileName, creating the missing directories. */
    public static void uploadFileByInputStream(String fileName, FtpConfig ftpConfig, InputStream inputStream, String dir) {
        call(ftpConfig, ftp -> {
            for (String part : dir.split("/")) {
                // Each nonempty segment is entered, or else created and then entered; empty parts
                // from "a//b" or a leading slash are skipped, so "/x" is walked relative to the
                // login directory.
                if (!part.isEmpty() && !ftp.changeWorkingDirectory(part) && !(ftp.makeDirectory(part) && ftp.changeWorkingDirectory(part))) {
                    throw new IOException("cannot enter directory " + part + ": " + ftp.getReplyString());
                }
            }
            // storeFile reports a refused transfer by returning false, not by throwing, so the
            // reply is turned into an IOException here.
            if (!ftp.storeFile(fileName, inputStream)) {
                throw new IOException("cannot store " + fileName + ": " + ftp.getReplyString());
            }
            return null;
        });
    }

    /** Downloads the file into the temporary directory. */
    public static File downloadFile(String filePath, FtpConfig ftpConfig) {
        // The random prefix keeps downloads of the same name apart in the shared temp directory:
        // "in/a.csv" becomes "<uuid>_a.csv", and a path without '/' keeps its whole name because
        // lastIndexOf gives -1.
        File file = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID() + "_" + filePath.substring(filePath.lastIndexOf('/') + 1));
        try {
            call(ftpConfig, ftp -> {
                // The local stream closes inside the session, before logout, so the returned file
                // is complete.
                try (OutputStream out = new FileOutputStream(file)) {
                    return retrieve(ftp, filePath, out);
                }
            });
        } catch (RuntimeException e) {
            // A partly written temp file is removed before the ZTBusinessException is rethrown.
            file.delete();
            throw e;
        }
        return file;
    }

    /**
     * Buffers the whole remote file in memory, so the connection is already closed when the caller
     * reads the returned stream.
     */
    public static InputStream downloadByInputStream(String filePath, FtpConfig ftpConfig) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        call(ftpConfig, ftp -> retrieve(ftp, filePath, out));
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Names of the files under path that end with suffix (all of them when suffix is empty). */
    public static List<String> listFiles(String path, String suffix, FtpConfig ftpConfig) {
        return call(ftpConfig, ftp -> {
            List<String> names = new ArrayList<>();
            // A null result from listNames is treated as an empty listing; a null suffix keeps
            // every name.
            String[] found = ftp.listNames(path);
            for (String name : found == null ? new String[0] : found) {
                if (suffix == null || name.endsWith(suffix)) {
                    names.add(name);
                }
            }
            return names;
        });
    }

    private static Void retrieve(FTPClient ftp, String filePath, OutputStream out) throws IOException {
        if (!ftp.retrieveFile(filePath, out)) {
            throw new IOException("cannot read " + filePath + ": " + ftp.getReplyString());
        }
        return null;
    }

    /**
     * The timeout must be set before connect, and the reply code read right after connect is the
     * server greeting.
     */
    private static <T> T call(FtpConfig ftpConfig, Session<T> session) {
        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(ftpConfig.getTimeout());
        try {
            ftp.connect(ftpConfig.getHost(), ftpConfig.getPort());
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(ftpConfig.getUser(), ftpConfig.getPwd())) {
                throw new IOException("login refused: " + ftp.getReplyString());
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            T result = session.run(ftp);
            // logout runs only after a successful session; disconnect in finally covers failures
            // too.
            ftp.logout();
            return result;
        } catch (IOException e) {
            // Only IOException is wrapped; runtime exceptions from a session pass through
            // unchanged.
            throw new ZTBusinessException("ftp出错: " + e.getMessage());
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
