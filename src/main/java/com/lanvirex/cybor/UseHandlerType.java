/*
 * Two int constants, 1 and 2, named for WebView load outcomes.
 */
package com.lanvirex.cybor;

interface UseHandlerType {

	int WEBVIEW_LOAD_ERROR = 1;
	int WEBVIEW_LOAD_HAVE_INTERNET = 2;

}
