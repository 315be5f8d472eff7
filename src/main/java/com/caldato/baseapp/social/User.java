/*
 * Holds profile data for one social-network user in plain mutable fields with getters and setters.
 * The only derived value is the full name, which falls back to joining the first and last names
 * when no full name was set.
 */
package com.caldato.baseapp.social;

/**
 * User data received from a social network.
 * 
 */
public class User {

	/**
	 * Codes for the sex field; a User whose sex is never set keeps 0, which matches neither.
	 */
	public static final int FEMALE = 1;
	public static final int MALE = 2;

	private String _uid;
	private String _firstName;
	private String _lastName;
	private String _fullName;
	private String _dob;
	private String _photoUrl;
	private String _mail;
	private byte[] _avatar;
	private int _sex;

	public User() {
	}

	public String getUid() {
		return _uid;
	}

	public void setUid(String uid) {
		this._uid = uid;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setFirstName(String firstName) {
		this._firstName = firstName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setLastName(String lastName) {
		this._lastName = lastName;
	}

	public String getDob() {
		return _dob;
	}

	public void setDob(String dob) {
		this._dob = dob;
	}

	public String getPhotoUrl() {
		return _photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this._photoUrl = photoUrl;
	}

	public String getMail() {
		return _mail;
	}

	public void setMail(String mail) {
		this._mail = mail;
	}

	public int getSex() {
		return _sex;
	}

	public void setSex(int sex) {
		this._sex = sex;
	}

	/**
	 * With no full name set, joins first and last name with a space; a missing part prints as
	 * null, so first name Ann with no last name gives "Ann null".
	 */
	public String getFullName() {
		return _fullName == null ? (_firstName + " " + _lastName) : _fullName;
	}

	public void setFullName(String fullName) {
		this._fullName = fullName;
	}

	public byte[] getAvatar() {
		return _avatar;
	}

	public void setAvatar(byte[] avatar) {
		this._avatar = avatar;
	}

}
