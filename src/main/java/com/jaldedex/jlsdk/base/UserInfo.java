/*
 * Holds an account's fields as strings, each with a setter. Only nick name, image URL and uid have
 * getters, and FxService reads those three for its user center.
 */
package com.jaldedex.jlsdk.base;

// 登录返回的账号信息
public class UserInfo {
	/**
	 * All fields start null, and flags such as isBind, isSecure and isUpdate are strings too.
	 * FxService skips the avatar when imageUrl is null or empty, but passes nickName and uid to
	 * the views as they are.
	 */
	private String birth, phone, partnerToken, email, partnerUid, nickName, imageUrl, userName, token, isBind, uid, isUpdate, sex, partnerId, isSecure;

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPartnerToken(String partnerToken) {
		this.partnerToken = partnerToken;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPartnerUid(String partnerUid) {
		this.partnerUid = partnerUid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setIsSecure(String isSecure) {
		this.isSecure = isSecure;
	}
}
