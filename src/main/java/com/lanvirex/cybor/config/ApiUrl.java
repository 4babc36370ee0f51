/*
 * Holds the server base address and the endpoint paths that callers append to it. LoginActivity
 * does this for the login call and the protocol page.
 */
package com.lanvirex.cybor.config;

public interface ApiUrl {
	
	String API_BASE = "https://app.service.example";
	
	String API_INDEX = API_BASE+"/index.php";
	
    String API_LOGIN_URI = "/api/member/member_login.php";
    
    String API_AUTO_LOGIN_URI = "/api/member/member_auto_login.php";
    
    String API_LOGIN_OUT_URI = "/api/member/member_loginout.php";
    
    String API_IMG_UPLOAD_URI = "/api/file/img_upload.php";
    // WebView Page URL
    String Api_Cyb_Pro_User = "/views/protocols/user_protocol.html";

}
