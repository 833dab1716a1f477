/*
 * Holds one app version record with plain getters and setters and no checks: size, id, platform,
 * version, lowest version, notice, update URL and time. The class can be passed through Java
 * serialization.
 */
package com.galriza.doctor.data.model;

import java.io.Serializable;

/**
 * 版本更新的实体类
 */
public class VersionInfo implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable across builds while the field layout stays
	 * compatible; changing it makes earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = -6553041110873475661L;
	/**
	 * APP的大小
	 */
	private String apkSize;

	/**
	 * APP的ID
	 */
	private long id;

	/**
	 * APP的平台
	 */
	private String platform;

	/**
	 * APP的版本号
	 */
	private String version;

	/**
	 * 最低版本号
	 */
	private String lowestVersion;

	/**
	 * 更新的内容信息
	 */
	private String upGradeNotice;
	/**
	 * APP的更新的URL
	 */
	private String upGradeUrl;
	/**
	 * APP更新的时间
	 */
	private String CreateTime;

	public String getApkSize() {
		return apkSize;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLowestVersion() {
		return lowestVersion;
	}

	public void setLowestVersion(String lowestVersion) {
		this.lowestVersion = lowestVersion;
	}

	public String getUpGradeNotice() {
		return upGradeNotice;
	}

	public void setUpGradeNotice(String upGradeNotice) {
		this.upGradeNotice = upGradeNotice;
	}

	public String getUpGradeUrl() {
		return upGradeUrl;
	}

	public void setUpGradeUrl(String upGradeUrl) {
		this.upGradeUrl = upGradeUrl;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	/**
	 * The parameter differs from the field CreateTime only in case, so the assignment needs no
	 * this.
	 */
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

}
