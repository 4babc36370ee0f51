/*
 * Message what codes 1 to 5; LoginActivity uses MSG_CK_CODE and MSG_LOGIN.
 */
package com.lanvirex.cybor;

interface MsgType {

	int MSG_CK_CODE = 1;
	
	int MSG_LOGIN = 2;
	
	int MSG_UPLOAD = 3;
	
	int MSG_LOGIN_OUT = 4;
	
	int MSG_AUTO_LOGIN = 5;
}
