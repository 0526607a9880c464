package com.lordenor.data;

/**
 * The login answer: the user (uid, shown name, avatar) and the server's message.
 */
public class LoginBean {

	private String mUid;

	private String mUsername;

	private String mAvatar;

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

	/** The parser hands the server's code over; nothing reads it. */
	public void setCode(String code) {
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		this.mMsg = msg;
	}
}
