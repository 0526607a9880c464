package com.lordenor.data;

/**
 * The login answer: the user (uid, shown name, avatar) and the server's code and message.
 */
public class LoginBean {

	private String mUid;

	private String mUsername;

	private String mAvatar;

	private String mCode;

	private String mMsg;

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		this.mUid = uid;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String avatar) {
		this.mAvatar = avatar;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		this.mMsg = msg;
	}
}
