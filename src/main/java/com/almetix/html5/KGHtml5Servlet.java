/*
 * Servlet that sets the SPI class once at init. For each request it sets the CORS origin header
 * and hands the request to a new KGHtml5Wrapper.
 */
package com.almetix.html5;

import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.html2.SignatureSpi;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * html5签章服务入口，请求交给KGHtml5Wrapper
 */
public class KGHtml5Servlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void init() throws ServletException {
		// Runs once for the servlet instance, before any request is served.
		SignatureSpi.setSpiClass(SignatureConf.getSpiClass());
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The allowed origin comes from configuration, with "*" as the default.
		response.setHeader("Access-Control-Allow-Origin", SignatureConf.getAccessControlAllowOrigin("*"));
		try {
			new KGHtml5Wrapper().excute(request, response);
		} catch (IOException e) {
			throw e;
		} catch (Throwable e) {
			throw new ServletException(e);
		}
	}
}
