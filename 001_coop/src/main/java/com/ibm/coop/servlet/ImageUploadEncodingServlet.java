/*
 * Turns an uploaded, fetched or drawn icon into a GIF data URI and returns it inside a textarea
 * element. doPost reads a multipart form: each file part is Base64-encoded into the local string,
 * while the remoteImageURL field either downloads an http or https image or, when it says
 * generated, calls drawImage with shape, color and size fields taken from the same form. The
 * iconLocation field then picks which string is printed. drawImage paints with colors looked up in
 * a map that getColorHashMap fills once per servlet instance.
 */
package com.ibm.coop.servlet;

import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.ws.util.Base64;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;

/**
 * class ImageUploadEncodingServlet extends HttpServlet
 */
public class ImageUploadEncodingServlet extends HttpServlet {
	public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Northwind Systems\n\n\n(C) Copyright Northwind Systems 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems\n\n";
	private static final long serialVersionUID = 1L;

	/** Generated icons wider or higher than this are drawn at the default size */
	private static final int MAX_ICON_SIZE = 256;

	private static CoopLogger logger = CoopLogger.singleton();

	/**
	 * Maps lower-case color names to AWT colors; it is filled lazily by getColorHashMap and shared
	 * by every request on this servlet instance.
	 */
	private HashMap<String, Color> colorHM = new HashMap<String, Color>();

	/**
	 * Handle POST HTTP requestType
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		final String _method = "doPost";
		String iconLocation = null;
		// Both strings start from the same GIF data URI prefix and get Base64 appended, so the
		// label says GIF whatever the bytes are, and two file parts give one concatenated string.
		String localImageBase64Str = "data:image/gif;base64,";
		String remoteImageBase64Str = "data:image/gif;base64,";
		// Check that we have a file upload request
		try {
			// The content type and writer are set before the multipart check, so a request that
			// isn't multipart, or has no parts, ends with an empty body.
			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			boolean isMultipartContent = ServletFileUpload
					.isMultipartContent(request);
			if (!isMultipartContent) {
				return;
			}
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			List<FileItem> fields = upload.parseRequest(request);
			Iterator<FileItem> it = fields.iterator();
			if (!it.hasNext()) {
				return;
			}
			while (it.hasNext()) {
				FileItem fileItem = it.next();
				boolean isFormField = fileItem.isFormField();
				// Any non-form part is taken as the uploaded image; its field name is not checked.
				if (!isFormField) {
					logger.trace(ImageUploadEncodingServlet.class, _method,"FIELD NAME: "
							+ fileItem.getFieldName());
					InputStream is = fileItem.getInputStream();

					byte[] data;
					try {
						data = IOUtils.toByteArray(is);
					} finally {
						is.close();
					}
					localImageBase64Str += Base64.encode(data);
					logger.trace(ImageUploadEncodingServlet.class, _method,localImageBase64Str);
					logger.trace(ImageUploadEncodingServlet.class, _method,"NAME: " + fileItem.getName());
					logger.trace(ImageUploadEncodingServlet.class, _method,"CONTENT TYPE: "
							+ fileItem.getContentType());
					logger.trace(ImageUploadEncodingServlet.class, _method,"SIZE (BYTES): " + fileItem.getSize());
					logger.trace(ImageUploadEncodingServlet.class, _method,"TO STRING: " + fileItem.toString());
				} else if (fileItem.getFieldName().equalsIgnoreCase(
						"iconLocation")) {
					iconLocation = fileItem.getString();
				} else if (fileItem.getFieldName().equalsIgnoreCase(
						"remoteImageURL")) {
					String str = fileItem.getString();
					if (str != null && str.length() > 0) {
						str = str.trim();
						// The literal value generated asks for a drawn icon; any other value is
						// treated as a URL to fetch.
						if (str.equalsIgnoreCase("generated")) {
							// A second pass over all parts collects the drawing options, so they
							// may come before or after this field; a repeated option keeps its
							// last value.
							Iterator<FileItem> optionIterator = fields
									.iterator();
							String chartType = "drawCross";
							String backgroundColor = "black";
							String foregroundColor = "white";
							String height = "22";
							String width = "22";
							while (optionIterator.hasNext()) {
								FileItem optionItem = optionIterator.next();
								if (optionItem.getFieldName().equalsIgnoreCase(
										"iconChartType")) {
									chartType = optionItem.getString();
								} else if (optionItem.getFieldName()
										.equalsIgnoreCase("backGroundColor")) {
									backgroundColor = optionItem.getString();
								} else if (optionItem.getFieldName()
										.equalsIgnoreCase("foreGroundColor")) {
									foregroundColor = optionItem.getString();
								} else if (optionItem.getFieldName()
										.equalsIgnoreCase("iconheigth")) {
									height = optionItem.getString();
								} else if (optionItem.getFieldName()
										.equalsIgnoreCase("iconwidth")) {
									width = optionItem.getString();
								}
							}

							// A size that doesn't parse stays 22, and one above MAX_ICON_SIZE is
							// reset to 22, so iconwidth 300 or abc both give 22. Zero or negative
							// values pass, and the BufferedImage constructor then throws, which
							// the outer catch logs.
							int heightInt = 22;
							int widthInt = 22;
							try {
								heightInt = Integer.parseInt(height);
							} catch (Exception ex) {
							}
							try {
								widthInt = Integer.parseInt(width);
							} catch (Exception ex) {
							}
							if (heightInt > MAX_ICON_SIZE) {
								heightInt = 22;
							}
							if (widthInt > MAX_ICON_SIZE) {
								widthInt = 22;
							}

							byte[] generatedData = drawImage(widthInt,
									heightInt, foregroundColor,
									backgroundColor, chartType);
							remoteImageBase64Str += Base64
									.encode(generatedData);
						} else {
							// Text that isn't a URL fails here, and the protocol check keeps out
							// schemes such as file or ftp; both errors end in the outer catch.
							URL url = new URL(str);
							String protocol = url.getProtocol();
							if (!"http".equalsIgnoreCase(protocol)
									&& !"https".equalsIgnoreCase(protocol)) {
								throw new MalformedURLException(
										"Unsupported protocol: " + protocol);
							}
							// Addresses of this server and of its internal network are not fetched
							for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
								// The last test covers IPv6 unique local addresses, fc00::/7,
								// which isSiteLocalAddress doesn't match: for fd12::1 the first
								// byte 0xfd masked with 0xfe gives 0xfc. One such address among
								// all the host resolves to is enough to refuse it.
								if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress()
										|| (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc)) {
									throw new MalformedURLException("Internal address: " + url.getHost());
								}
							}
							// The whole image is read into memory, and the stream is closed even
							// if reading fails.
							InputStream remoteStream = url.openConnection()
									.getInputStream();
							byte[] remoteData;
							try {
								remoteData = IOUtils.toByteArray(remoteStream);
							} finally {
								remoteStream.close();
							}
							remoteImageBase64Str += Base64.encode(remoteData);
						}
					}
				}
			}

			// Output depends only on iconLocation: local prints the file string, remote or
			// generate prints the fetched or drawn one, and any other value, or none, prints an
			// empty textarea. The value here is generate while remoteImageURL uses generated. A
			// string whose source part was absent holds only the prefix.
			if("local".equalsIgnoreCase(iconLocation)){
				out.print("<textarea>" + localImageBase64Str
						+ "</textarea>");
			} else if("remote".equalsIgnoreCase(iconLocation) || "generate".equalsIgnoreCase(iconLocation)){
				out.print("<textarea>" + remoteImageBase64Str
						+ "</textarea>");
			} else {
				out.print("<textarea></textarea>");
			}
			return;
		} catch (FileUploadException e) {
			// Nothing is printed before an exception, so the client gets an empty body; the error
			// is logged, and an upload parse failure also goes to standard error.
			e.printStackTrace();
			logger.exception(this,_method,e);
		} catch(Exception e) {
			logger.exception(this, _method, e);
		}
		return;
	}

	/**
	 * GET is routed to doPost, but isMultipartContent accepts only POST requests, so a GET always
	 * ends with an empty body.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Draws one shape on a width by height RGB image and returns it as GIF bytes. An unmatched
	 * chartType draws nothing, leaving the initial all-black pixels; rectangle fills with the
	 * foreground color and ignores backgroundColor.
	 */
	private byte[] drawImage(int width, int height, String theColor,
			String backgroundColor, String chartType) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = image.createGraphics();
		// fillArc over 0 to 360 degrees fills the ellipse inscribed in the whole image, over the
		// background fill.
		if (chartType.equalsIgnoreCase("circle")) {
			graphics2D
					.setColor(getColorHashMap().get(
							backgroundColor.toLowerCase()));
			graphics2D.fillRect(0, 0, width, height);
			graphics2D.setColor(getColorHashMap().get(theColor.toLowerCase()));
			graphics2D.fillArc(0, 0, width, height, 0, 360);
		} else if (chartType.equalsIgnoreCase("innercircle")) {
			graphics2D
					.setColor(getColorHashMap().get(
							backgroundColor.toLowerCase()));
			graphics2D.fillRect(0, 0, width, height);
			graphics2D.setColor(getColorHashMap().get(theColor.toLowerCase()));
			graphics2D.fillArc(0, 0, width, height, 0, 360);
			graphics2D
					.setColor(getColorHashMap().get(
							backgroundColor.toLowerCase()));
			// The inner disk repaints the background color at a quarter offset and half size: for
			// 22 by 22 it starts at 5,5 and is 11 by 11, leaving a ring.
			graphics2D.fillArc((int) (0.25 * width), (int) (0.25 * height),
					(int) (0.5 * width), (int) (0.5 * height), 0, 360);

		} else if (chartType.equalsIgnoreCase("rectangle")) {
			graphics2D.setColor(getColorHashMap().get(theColor.toLowerCase()));
			graphics2D.fillRect(0, 0, width, height);
		} else if(chartType.equalsIgnoreCase("innerrectangle")) {
			graphics2D
			.setColor(getColorHashMap().get(
					backgroundColor.toLowerCase()));
			graphics2D.fillRect(0, 0, width, height);
			graphics2D.setColor(getColorHashMap().get(theColor.toLowerCase()));
			graphics2D.fillRect((int) (0.25 * width), (int) (0.25 * height),
					(int) (0.5 * width), (int) (0.5 * height));
		}
		else if (chartType.equalsIgnoreCase("drawX")) {
			ArrayList<int[][]> points = new ArrayList<int[][]>();
			int[][] pointArray = new int[2][2];
			pointArray[0][0] = 0;
			pointArray[0][1] = 0;
			pointArray[1][0] = width;
			pointArray[1][1] = height;
			points.add(pointArray);

			pointArray = new int[2][2];
			pointArray[0][0] = 0;
			pointArray[0][1] = height;
			pointArray[1][0] = width;
			pointArray[1][1] = 0;
			points.add(pointArray);
			graphics2D
					.setColor(getColorHashMap().get(
							backgroundColor.toLowerCase()));
			graphics2D.fillRect(0, 0, width, height);
			graphics2D.setColor(getColorHashMap().get(theColor.toLowerCase()));
			graphics2D.setStroke(new BasicStroke(5));
			for (int i = 0; i < points.size(); i++) {
				graphics2D.drawLine(points.get(i)[0][0], points.get(i)[0][1],
						points.get(i)[1][0], points.get(i)[1][1]);
			}
		} else if (chartType.equalsIgnoreCase("drawCross")) {
			ArrayList<int[][]> points = new ArrayList<int[][]>();
			int[][] pointArray = new int[2][2];
			// A vertical and a horizontal line through the center, each 5 pixels wide; for 22 by
			// 22 they run at x 11 and y 11.
			pointArray[0][0] = (int) (0.5 * width);
			pointArray[0][1] = 0;
			pointArray[1][0] = (int) (0.5 * width);
			pointArray[1][1] = height;
			points.add(pointArray);

			pointArray = new int[2][2];
			pointArray[0][0] = 0;
			pointArray[0][1] = (int) (0.5 * height);
			pointArray[1][0] = width;
			pointArray[1][1] = (int) (0.5 * height);
			points.add(pointArray);
			graphics2D
					.setColor(getColorHashMap().get(
							backgroundColor.toLowerCase()));
			graphics2D.fillRect(0, 0, width, height);
			graphics2D.setColor(getColorHashMap().get(theColor.toLowerCase()));
			graphics2D.setStroke(new BasicStroke(5));
			for (int i = 0; i < points.size(); i++) {
				graphics2D.drawLine(points.get(i)[0][0], points.get(i)[0][1],
						points.get(i)[1][0], points.get(i)[1][1]);
			}
		}
		// If the GIF write fails, the error goes to standard output and whatever bytes were
		// written, possibly none, are returned.
		try {
			ImageIO.write(image, "gif", baos);
		} catch (Exception ianoe) {
			System.out.println("Exception e1: " + ianoe.toString());
		}
		return baos.toByteArray();
	}
	

	/**
	 * Synchronized so concurrent requests fill the map only once; after that the size check skips
	 * the puts. Names not listed here look up as null.
	 */
	private synchronized HashMap<String, Color> getColorHashMap() {
		if (colorHM.size() < 1) {
			colorHM.put("black", Color.black);
			colorHM.put("blue", Color.blue);
			colorHM.put("cyan", Color.cyan);
			colorHM.put("gray", Color.gray);
			colorHM.put("darkgray", Color.darkGray);
			colorHM.put("lightgray", Color.lightGray);
			colorHM.put("green", Color.green);
			colorHM.put("orange", Color.orange);
			colorHM.put("magenta", Color.magenta);
			colorHM.put("pink", Color.pink);
			colorHM.put("red", Color.red);
			colorHM.put("white", Color.white);
			colorHM.put("yellow", Color.yellow);
		}
		return colorHM;
	}
}
