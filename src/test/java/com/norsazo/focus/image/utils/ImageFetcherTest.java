/*
 * Checks two image paths under Robolectric. The first is that ImageFetcher downloads a picture
 * over HTTP, shows it in an ImageView, leaves one file in its disk cache and reports a 404 through
 * the error callback. The second is that ImageManager.rotateImage leaves its source file in place
 * when the destination folder does not exist. setUp starts a fresh local HTTP server before every
 * test and encodes a small PNG into memory. The server answers /pic.png with those bytes and every
 * other path with 404. tearDown stops the server after each test.
 */
package com.norsazo.focus.image.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.norsazo.focus.image.ImageManager;
import com.norsazo.focus.testing.Backend;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
	private HttpServer server;
	private byte[] png;
	private String base;

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 3x2 image: its width of 3 is what the test later reads back, to prove the served bytes
		// were decoded into the view's bitmap.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		png = out.toByteArray();
		// Port 0 lets the system pick a free port, so tests never clash with a server that is
		// already running; the real port is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				boolean found = ex.getRequestURI().getPath().equals("/pic.png");
				// A length of -1 tells HttpServer there is no body, so the 404 answer is empty; a
				// 200 answer declares the exact PNG length.
				ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
				if (found) ex.getResponseBody().write(png);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void deliversServedImageAndReportsFailure() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ImageFetcher fetcher = new ImageFetcher(ctx);
		final List<String> events = new ArrayList<String>();
		// A one-element array, so the anonymous callback can flip a flag that the polling lambda
		// reads.
		final boolean[] done = new boolean[1];
		ImageWorker.Callback callback = new ImageWorker.Callback() {
			public void onImageLoaded(ImageView imageView, String url) {
				// Only the last path segment is recorded, so the expected strings do not depend on
				// the random port in base.
				events.add("loaded " + url.substring(url.lastIndexOf('/')));
				done[0] = true;
			}

			public void onImageError(ImageView imageView, String url, Throwable error) {
				events.add("error " + url.substring(url.lastIndexOf('/')));
				done[0] = true;
			}
		};

		ImageView ok = new ImageView(ctx);
		fetcher.loadImage(base + "/pic.png", ok, callback);
		assertNull(ok.getDrawable()); // 在后台线程取图
		// Polls while running the main looper, because the callback is delivered there; without
		// this the callback would never fire inside the test thread.
		Backend.await(() -> done[0]);
		assertEquals(3, ((BitmapDrawable) ok.getDrawable()).getBitmap().getWidth());
		// Exactly one cached file after the first, successful download shows the image was written
		// to the "/cache/digu" disk cache.
		File[] cached = DiskLruCache.getDiskCacheDir(ctx, "/cache/digu").listFiles();
		assertTrue(cached != null && cached.length == 1);

		// Resets the flag so the next await waits for the second callback instead of returning at
		// once.
		done[0] = false;
		ImageView bad = new ImageView(ctx);
		fetcher.loadImage(base + "/missing.png", bad, callback);
		Backend.await(() -> done[0]);
		assertNull(bad.getDrawable());
		// The order of events shows each URL reached exactly one callback: the success first, then
		// the error.
		assertEquals("[loaded /pic.png, error /missing.png]", events.toString());
	}

	/** 旋转后写不进目标时,缩小解码过的大图原文件还在 */
	@Test
	public void rotatingIntoAMissingFolderKeepsTheSource() throws Exception {
		File src = File.createTempFile("big", ".png");
		ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "png", src);
		// The target lies under src + ".d", a folder that was never created, so writing the
		// rotated file must fail.
		ImageManager.rotateImage(src.getPath(), src.getPath() + ".d/out.jpg", 1);
		assertTrue(src.exists());
		src.delete();
	}
}
