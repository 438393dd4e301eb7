/*
 * Checks two servlets of the Coop web app over plain HTTP. The first test stores a GIF as a
 * layer's symbology and reads the same bytes back from the layer image servlet. The second sends
 * multipart forms to the upload servlet and decodes the data URL it returns. The forms cover a
 * local file, a remote URL fetched from a throwaway HttpServer, a localhost URL that must not be
 * fetched, and generated icons whose size is checked.
 */
package com.ibm.iss.asset.coop.rest;

import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import junit.framework.Assert;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The layer image servlet and the image upload encoding servlet.
 */
public class ServletsTest {

	private static final String BASE = "http://localhost:10039/.COOP/";

	/** A 1x1 GIF */
	private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

	/**
	 * Asserts 200 and returns the raw body; used to check that the throwaway server really serves
	 * the GIF before the servlet is asked to fetch it.
	 */
	private static byte[] get(String url) throws Exception {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		Assert.assertEquals(200, response.getStatusLine().getStatusCode());
		return EntityUtils.toByteArray(response.getEntity());
	}

	/** The upload servlet's answer. */
	private static String post(MultipartEntityBuilder form) throws Exception {
		// Returns the body whatever the status, so callers can also test a refused answer.
		HttpPost post = new HttpPost(BASE + "ImageUploadEncodingServlet");
		post.setEntity(form.build());
		return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
	}

	/** The image that the upload servlet encoded, from its textarea answer. */
	private static byte[] upload(MultipartEntityBuilder form) throws Exception {
		// For an answer such as <textarea>data:image/gif;base64,R0lG…</textarea>, both wrappers
		// are cut off and the rest is decoded. Any other shape fails with the body as the message.
		String body = post(form);
		String prefix = "<textarea>data:image/gif;base64,";
		Assert.assertTrue(body, body.startsWith(prefix) && body.endsWith("</textarea>"));
		return Base64.getDecoder().decode(body.substring(prefix.length(), body.length() - "</textarea>".length()));
	}

	@Test
	public void testLayerImage() throws Throwable {
		String layerId = TestHost.createLayer("Image" + System.nanoTime(), "coop", "V_TEST");
		try {
			JSONObject image = new JSONObject();
			image.put("type", "imagedata");
			image.put("img", "data:image/gif;base64," + Base64.getEncoder().encodeToString(GIF));
			TestUtils.issueREST("PUT", "adminService/dataLayers/" + layerId + "/symbology", image.serialize(), null, 201);
			// The image servlet must answer with the stored type and exactly the stored bytes.
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(BASE + "CoopServicesServlet?rqstType=layerimage&layerid=" + layerId));
			Assert.assertEquals("image/gif", response.getEntity().getContentType().getValue());
			Assert.assertTrue(Arrays.equals(GIF, EntityUtils.toByteArray(response.getEntity())));
		} finally {
			TestUtils.issueRESTDelete("adminService/dataLayers/" + layerId, null);
		}
	}

	/** An address of this machine outside the loopback and private ranges, or null. */
	private static InetAddress publicAddress() throws Exception {
		// Returns the first IPv4 address in interface order that is not loopback, site-local or
		// link-local.
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(ni.getInetAddresses())) {
				if (a instanceof Inet4Address && !a.isLoopbackAddress() && !a.isSiteLocalAddress() && !a.isLinkLocalAddress()) {
					return a;
				}
			}
		}
		return null;
	}

	@Test
	public void testUploadLocalRemoteAndGenerated() throws Throwable {
		// A file part is returned unchanged.
		Assert.assertTrue(Arrays.equals(GIF, upload(MultipartEntityBuilder.create().addTextBody("iconLocation", "local").addBinaryBody("file", GIF, ContentType.create("image/gif"), "icon.gif"))));

		// The remote image is served where this machine has a public address; images on this
		// server itself are not fetched
		InetAddress address = publicAddress();
		// Port 0 lets the system pick a free port. Without a public address the server binds to
		// loopback, and then only the localhost refusal below is checked.
		HttpServer server = HttpServer.create(new InetSocketAddress(address != null ? address : InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/icon.gif", exchange -> {
			exchange.sendResponseHeaders(200, GIF.length);
			OutputStream out = exchange.getResponseBody();
			out.write(GIF);
			out.close();
		});
		server.start();
		try {
			// Uses the address and port that were actually bound.
			String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/icon.gif";
			Assert.assertTrue(Arrays.equals(GIF, get(url)));
			if (address != null) {
				Assert.assertTrue(Arrays.equals(GIF, upload(MultipartEntityBuilder.create().addTextBody("iconLocation", "remote").addTextBody("remoteImageURL", url))));
			}
			// Same port by way of localhost: the answer must not contain the GIF's base64.
			String local = "http://localhost:" + server.getAddress().getPort() + "/icon.gif";
			Assert.assertFalse(post(MultipartEntityBuilder.create().addTextBody("iconLocation", "remote").addTextBody("remoteImageURL", local))
					.contains(Base64.getEncoder().encodeToString(GIF)));
		} finally {
			// Stops at once, in finally, so a failed assertion does not leave the server running.
			server.stop(0);
		}

		// Height 30 and width 12 must come back as a 12 by 30 image.
		byte[] generated = upload(MultipartEntityBuilder.create().addTextBody("iconChartType", "circle")
				.addTextBody("backGroundColor", "blue").addTextBody("foreGroundColor", "red").addTextBody("iconheigth", "30")
				.addTextBody("iconwidth", "12").addTextBody("remoteImageURL", "generated").addTextBody("iconLocation", "generate"));
		java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(generated));
		Assert.assertEquals(12, img.getWidth());
		Assert.assertEquals(30, img.getHeight());
		// An oversized icon is drawn at the default size
		generated = upload(MultipartEntityBuilder.create().addTextBody("iconLocation", "generate").addTextBody("iconheigth", "30")
				.addTextBody("iconwidth", "100000").addTextBody("remoteImageURL", "generated"));
		// A width of 100000 gives an image only 22 pixels wide.
		Assert.assertEquals(22, ImageIO.read(new ByteArrayInputStream(generated)).getWidth());
	}
}
