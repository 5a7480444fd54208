package com.quanovio.plugin.file.oss;

public class OssFileMeta {
	/**
	 *  oss文件桶
	 */
	private String bucketName;
	
	/**
	 * oss 文件存储路径
	 */
	private String ossFilePath;

	/**
	 * @return the bucketName
	 */
	public String getBucketName() {
		return bucketName;
	}

	/**
	 * @param bucketName the bucketName to set
	 */
	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	/**
	 * @return the ossFilePath
	 */
	public String getOssFilePath() {
		return ossFilePath;
	}

	/**
	 * @param ossFilePath the ossFilePath to set
	 */
	public void setOssFilePath(String ossFilePath) {
		this.ossFilePath = ossFilePath;
	}
	
	
	@Override
	public String toString() {
		return "OssFileMeta [bucketName=" + bucketName + ", ossFilePath=" + ossFilePath + "]";
	}

}
