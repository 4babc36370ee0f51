/*
 * Robolectric tests that drive the launcher's login screen against a local Python stub of the
 * member API. The class setup starts the stub once, points the HTTPS proxy settings at the port it
 * reports and trusts the certificate it reports, so HTTPS requests reach the stub. A reader thread
 * feeds every line the stub prints into a shared queue, and stubLine reads that queue to learn
 * issued codes; because the queue is shared, lines are taken in the order they were printed. Tests
 * that trigger network calls use answer to wait for the app's HTTP threads and then run the
 * replies those threads posted to the main looper.
 */
package com.lanvirex.cybor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.lanvirex.cybor.utils.HttpThreadUtil;
import com.lanvirex.cybor.utils.HttpUtil;
import com.lanvirex.cybor.utils.SharedPrefsUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Toast text expected both for a rejected code and for an unreachable server.
	 */
	private static final String FAILED = "登录失败!请检查手机号和验证码是否输入有误";
	/**
	 * Login endpoint called directly by getPostHandsAnswerToHandler; requests to it go through the
	 * stub proxy set up in startStub.
	 */
	private static final String LOGIN_URL = "https://app.service.example/api/member/member_login.php";
	private static Process stub;
	/**
	 * Filled by the reader thread in startStub and drained by stubLine; it is unbounded, so the
	 * reader never blocks.
	 */
	private static final BlockingQueue<String> stubLines = new LinkedBlockingQueue<>();

	/** 启动stubs/member_api.py, 应用经https代理设置连到它, 并信任它为API主机生成的证书 */
	@BeforeClass
	public static void startStub() throws Exception {
		// The stub's stderr goes to the test's stderr, while its stdout is read line by line
		// below.
		stub = new ProcessBuilder("python3", "stubs/member_api.py", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), "UTF-8"));
		// A daemon thread, so it cannot keep the JVM alive; it ends when the stub's stdout closes.
		Thread reader = new Thread(() -> out.lines().forEach(stubLines::add));
		reader.setDaemon(true);
		reader.start();
		// The first line must be "listening <port> <certificate path>"; indexes 1 and 2 are used
		// below.
		String[] listening = stubLine("listening");
		// These standard properties make HttpsURLConnection connect through the stub as its HTTPS
		// proxy.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", listening[1]);
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading from null creates an empty key store, so the stub's certificate becomes the only
		// trusted one.
		trusted.load(null);
		try (InputStream cert = new FileInputStream(listening[2])) {
			trusted.setCertificateEntry("stub", CertificateFactory.getInstance("X.509").generateCertificate(cert));
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// Replacing the default factory affects every later HttpsURLConnection in this JVM,
		// including the app's.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	private static String[] stubLine(String word) throws Exception {
		// Waits up to 10 seconds for the next line; null means the stub printed nothing in that
		// time, and the test fails.
		String line = stubLines.poll(10, TimeUnit.SECONDS);
		assertNotNull("stub said nothing", line);
		assertTrue(line, line.startsWith(word + " "));
		// Fields are split on single spaces, so index 0 is the keyword itself.
		return line.split(" ");
	}

	/** 等HTTP线程结束, 再让主线程处理它的回复 */
	private static void answer() throws Exception {
		// Joins each live HttpThreadUtil thread for at most 10 seconds; threads started after this
		// snapshot are not waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HttpThreadUtil) {
				thread.join(10000);
			}
		}
		// Runs the messages the finished threads posted to the main looper, so their UI effects
		// are visible to the assertions.
		ShadowLooper.idleMainLooper();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static int color(View view) {
		// Works only while the background is a plain colour; after a drawable resource is set,
		// this cast throws.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void startOpensLoginWithoutTitleAndLoginDisabled() throws Exception {
		// The launcher activity must be LoginActivity for this inferred cast to succeed.
		LoginActivity activity = Start.launch();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(activity.getApplication() instanceof CybApplication);
		Button login = activity.findViewById(R.id.login_main_btn_login);
		assertFalse(login.isEnabled());
		// The initial disabled colour differs from the one used when the button is disabled again
		// later.
		assertEquals(Color.rgb(243, 146, 146), color(login));
	}

	@Test
	public void loginButtonFollowsBothFields() throws Exception {
		LoginActivity activity = Start.launch();
		Button login = activity.findViewById(R.id.login_main_btn_login);
		type(activity, R.id.login_main_et_user, "13800000000");
		// Only one field is filled, so login stays disabled.
		assertFalse(login.isEnabled());
		type(activity, R.id.login_main_et_pass, "123456");
		assertTrue(login.isEnabled());
		assertEquals(R.drawable.login_btn_style, shadowOf(login.getBackground()).getCreatedFromResId());
		type(activity, R.id.login_main_et_user, "");
		assertFalse(login.isEnabled());
		// Clearing a field disables the button and swaps its background back to a solid colour.
		assertEquals(Color.rgb(248, 50, 51), color(login));
	}

	@Test
	public void userAgreementOpensWebView() throws Exception {
		LoginActivity activity = Start.launch();
		activity.findViewById(R.id.login_main_tv_useragree).performClick();
		// Robolectric records the started intent instead of launching it, so the page is built
		// from that intent below.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// setContentView(webView) makes the WebView the only child of the content frame.
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://app.service.example/views/protocols/user_protocol.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void returnClosesButBackKeyDoesNot() throws Exception {
		LoginActivity activity = Start.launch();
		// A full down/up back-key pair, which the activity must ignore.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.login_main_btn_return).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getCodeAsksStubAndCountsDown() throws Exception {
		LoginActivity activity = Start.launch();
		Button getpass = activity.findViewById(R.id.login_main_btn_getpass);
		type(activity, R.id.login_main_et_user, "13800000001");
		// 持有主线程消息队列的锁, 服务器的回复要等点击的倒计时走过30秒才能进队
		synchronized (Looper.getMainLooper().getQueue()) {
			getpass.performClick();
			ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		}
		// The countdown is still running: the button is unclickable and light grey, with the
		// remaining-seconds text.
		assertFalse(getpass.isClickable());
		assertEquals(Color.rgb(238, 238, 238), color(getpass));
		assertTrue(getpass.getText().toString().endsWith("秒后重新发送"));
		// When it issues a code for the typed number, the stub prints "code <phone> <code>".
		assertEquals("13800000001", stubLine("code")[1]);
		// Only now, with the queue lock released, can the server's reply be processed.
		answer();
		// Another 31 seconds lets the countdown finish and restores the button's text, colour and
		// clickability.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertEquals("获取验证码", getpass.getText().toString());
		assertTrue(getpass.isClickable());
		assertEquals(Color.rgb(40, 170, 245), getpass.getCurrentTextColor());
		assertEquals(R.drawable.getpass_btn_style, shadowOf(getpass.getBackground()).getCreatedFromResId());
	}

	@Test
	public void loginWithIssuedCode() throws Exception {
		LoginActivity activity = Start.launch();
		type(activity, R.id.login_main_et_user, "13800000002");
		activity.findViewById(R.id.login_main_btn_getpass).performClick();
		// Types exactly the code the stub issued for this number.
		type(activity, R.id.login_main_et_pass, stubLine("code")[2]);
		activity.findViewById(R.id.login_main_btn_login).performClick();
		answer();
		// Success closes the screen, stores the member on the application and the username under
		// "logindata", and returns it as "myusername".
		assertTrue(activity.isFinishing());
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		CybApplication app = (CybApplication) activity.getApplication();
		assertNotNull(app.getMember().getMemberid());
		assertEquals("13800000002", app.getMember().getUsername());
		// Reads the same preferences file that SharedPrefsUtil.putValue writes.
		assertEquals("13800000002", app.getSharedPreferences(SharedPrefsUtil.SETTING, Context.MODE_PRIVATE).getString("logindata", null));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("13800000002", shadowOf(activity).getResultIntent().getStringExtra("myusername"));
	}

	@Test
	public void loginFailsOnWrongCodeOrNoServer() throws Exception {
		LoginActivity activity = Start.launch();
		type(activity, R.id.login_main_et_user, "13800000003");
		// The stub never issued this code for this number, so the login is rejected.
		type(activity, R.id.login_main_et_pass, "000000");
		activity.findViewById(R.id.login_main_btn_login).performClick();
		answer();
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Clears the first toast so the next assertion can only pass on a new one.
		ShadowToast.reset();
		String port = System.getProperty("https.proxyPort");
		// Points the proxy at port 1 so the request does not reach the stub; the finally block
		// restores the stub port for later tests.
		System.setProperty("https.proxyPort", "1");
		try {
			activity.findViewById(R.id.login_main_btn_login).performClick();
			answer();
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void getPostHandsAnswerToHandler() throws Exception {
		Message[] answer = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copies the message because the looper recycles the original after handleMessage
				// returns.
				answer[0] = Message.obtain(msg);
			}
		};
		// With an empty ckcode the stub issues a code, as the next assertion checks.
		HttpUtil.getPost(handler, 7, LOGIN_URL, "{\"datalist\":[{\"username\":\"13800000004\",\"ckcode\":\"\"}]}");
		assertEquals("13800000004", stubLine("code")[1]);
		ShadowLooper.idleMainLooper();
		// getPost posts the reply with the given what (7) and the response body as obj.
		assertEquals(7, answer[0].what);
		assertTrue((String) answer[0].obj, ((String) answer[0].obj).contains("\"rspcode\": \"1\""));
	}
}
