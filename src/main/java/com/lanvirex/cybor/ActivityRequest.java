/*
 * Three distinct int constants, 1 to 3, naming request types for activities.
 */
package com.lanvirex.cybor;

/**
 * 页面Activitys的请求类型
 */
interface ActivityRequest {

	int LOGIN_TYPE = 1;
	int POTO_IMAGE = 2;
	int POTO_CAMERA = 3;
}
