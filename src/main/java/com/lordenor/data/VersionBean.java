package com.lordenor.data;

/**
 * The version check's answer. The callers read the fields directly; update_mode "1" means an
 * update is offered.
 */
public class VersionBean {

	public String version;

	public String description;

	public String url;

	public String size;

	public String update_mode;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setUpdate_mode(String update_mode) {
		this.update_mode = update_mode;
	}
}
