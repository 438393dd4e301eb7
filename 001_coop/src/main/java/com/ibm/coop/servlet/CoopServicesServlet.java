package com.ibm.coop.servlet;

import com.ibm.coop.dao.impl.DataLayerDaoImpl;
import com.ibm.coop.dto.Symbology;
import com.ibm.coop.service.LayerImageSingleton;
import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.ws.util.Base64;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * class CoopServicesServlet extends HttpServlet
 */
public class CoopServicesServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private CoopLogger logger = CoopLogger.singleton();

	/**
	 * Handle GET HTTP requestType
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	/**
	 * Handle POST HTTP requestType
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		handleRequest(request, response);
	}

	protected void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		final String methodName = "handleRequest";
		String remoteImageBase64Str = "data:image/";
		String remoteImageBase64StrOne = "base64,";

		String requestType = request.getParameter("rqstType");
		logger.traceFine(this, methodName,
				"CoopServicesServlet requestType: " + requestType);

		// Image is passed by layer id. Check the singleton first,
		// otherwise fetch the symbology from the db
		if ("layerimage".equalsIgnoreCase(requestType)) {
			String layerID = request.getParameter("layerid");

			// First check the singleton
			String imageStr = LayerImageSingleton.getSingleton().getImage(
					layerID);

			// Not found in the singleton; check the db based on passed in
			// layerID
			if (imageStr == null) {
				try {
					int layeridInt = Integer.parseInt(layerID);
					DataLayerDaoImpl dataLayerDao = new DataLayerDaoImpl();
					Symbology symbology = dataLayerDao.getDataLayerImage(layeridInt);
					imageStr = symbology.getData();
				} catch (Exception ex) {// not found
				}
			}

			if (imageStr == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			int cnt = imageStr.indexOf(remoteImageBase64StrOne);

			if (imageStr.startsWith(remoteImageBase64Str) && cnt > -1) {
				imageStr = imageStr.substring(cnt
						+ remoteImageBase64StrOne.length());
			}

			byte[] imageData = Base64.decode(imageStr);

			response.setContentType("image/gif"); // set content type

			long currentTimeMillsec = System.currentTimeMillis();

			// expires after 24 hours have passed. This image should
			// be cached so it doesn't have to be retrieved again

			long expiresTimeMillsec = currentTimeMillsec + 24 * 60 * 60 * 1000;
			response.addDateHeader("Expires", expiresTimeMillsec);
			response.addDateHeader("Last-Modified", currentTimeMillsec);

			// Write image data to response output stream
			response.getOutputStream().write(imageData);
		}
	}
}
