/*
 * Request object for file operations. It adds a stored file path and the user's original upload
 * file name to the paging request fields inherited from ReqPageBO.
 */
package com.quanovio.plugin.base.bo;

public class ReqFileBO extends ReqPageBO{



    private static final long serialVersionUID = 7111159404037720313L;
    /**
     * 文件保存路径
     */
    private String filePath;

    /**
     * 上传时用户的文件名
     */
    private String userFileName;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUserFileName() {
        return userFileName;
    }

    public void setUserFileName(String userFileName) {
        this.userFileName = userFileName;
    }

    @Override
    public String toString() {
        // Appends the parent's toString output so the inherited paging fields show next to the
        // file fields.
        return "ReqFileBO [filePath=" + filePath + ", userFileName=" + userFileName + ", toString()=" + super.toString() + "]";
    }

}
