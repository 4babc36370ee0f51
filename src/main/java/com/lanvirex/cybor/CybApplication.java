package com.lanvirex.cybor;

import android.app.Application;

import com.lanvirex.cybor.model.Member;

public class CybApplication extends Application {

	private Member member;
	private String cookie;
	private String cookies;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	/**
	 * @return the cookies
	 */
	public String getCookies() {
		return cookies;
	}

	/**
	 * @param cookies the cookies to set
	 */
	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	/**
	 * @return the member
	 */
	public Member getMember() {
		return member;
	}

	/**
	 * @param member the member to set
	 */
	public void setMember(Member member) {
		this.member = member;
	}

	public void setLogin(Member member) {
		this.member = member;
		
	}

	
}
