package com.lanvirex.cybor.model;

public class Member {

	private String memberid;
	private String username;

	/**
	 * @return the memberid
	 */
	public String getMemberid() {
		return memberid;
	}

	/**
	 * @param memberid the memberid to set
	 */
	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
}
