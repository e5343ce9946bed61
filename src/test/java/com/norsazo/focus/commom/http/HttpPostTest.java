/*
 * Runs a JDK HttpServer on a free loopback port and points HttpUtility.openUrl and
 * DataUploader.upload at its /focus/user path. The handler stores the request body and
 * Content-Type in fields and answers with whatever reply holds, so each test sets reply before
 * calling. Upload results arrive through a listener and are collected into a list that the test
 * waits on.
 */
package com.norsazo.focus.commom.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norsazo.focus.testing.Backend;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpPostTest {

	private HttpServer server;
	private String url;
	private String received;
	private String contentType;
	private String reply;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/focus/user", exchange -> {
			received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/focus/user";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void formPostSendsEncodedParameters() throws Exception {
		reply = "{\"ok\":1}";
		Context context = RuntimeEnvironment.getApplication();
		String source = HttpUtility.openUrl(context, url, "POST",
				new PostParameter[] { new PostParameter("name", "侃 侃"), new PostParameter("count", 3) });
		assertEquals("{\"ok\":1}", source);
		// The Chinese text and its space are form-encoded as UTF-8 percent escapes and '+', and
		// the int parameter is sent as its decimal text.
		assertEquals("name=%E4%BE%83+%E4%BE%83&count=3", received);
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
	}

	@Test
	public void uploadSendsBodiesWithErrorOrFailAndNoAnswerToOnFail() throws Exception {
		// A plain reply goes to onFinish; a body with result 'fail' or an error key goes to onFail
		// with that body.
		assertEquals("finish:{\"ok\":1}", upload("{\"ok\":1}"));
		assertEquals("fail:{\"result\":\"fail\"}", upload("{\"result\":\"fail\"}"));
		assertEquals("fail:{\"error\":2}", upload("{\"error\":2}"));
		// The upload body starts with the given parameter, followed by client_id.
		assertTrue(received.startsWith("method=update&client_id="));
		server.stop(0); // 连不上时 openUrl 抛 DiguException,也是 onFail
		// With the server stopped the connection fails, and onFail receives an empty string.
		assertEquals("fail:", upload("{\"ok\":1}"));
	}

	private String upload(String body) throws Exception {
		reply = body;
		final List<String> result = new ArrayList<String>();
		new DataUploader().upload(url, new PostParameter[] { new PostParameter("method", "update") },
				RuntimeEnvironment.getApplication(), new DataUploader.UploadListener() {
					@Override
					public void onFinish(String source) {
						result.add("finish:" + source);
					}

					@Override
					public void onFail(String source) {
						result.add("fail:" + source);
					}
				});
		// Waits until the listener has written something; only the first result is returned.
		Backend.await(() -> !result.isEmpty());
		return result.get(0);
	}
}
