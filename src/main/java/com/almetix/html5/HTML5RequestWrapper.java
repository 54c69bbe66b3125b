/*
 * Wraps an incoming request so that its parameters come from one of two sources. When a non-empty
 * hookback parameter is present, the container's own parameter map is used and the hooback flag is
 * set. Otherwise the body is read line by line as key=value pairs into datas. getParameter and
 * getParameterMap then read datas, and getParameter falls back to the wrapped request for names
 * that datas lacks.
 */
package com.almetix.html5;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class HTML5RequestWrapper extends HttpServletRequestWrapper {
	
	Map<String, String[]> datas = new HashMap<String,String[]>();
	private boolean hooback =false;
	
	public HTML5RequestWrapper(HttpServletRequest request) {
		super(request);
		
		String hookback = request.getParameter("hookback");
		if (hookback == null || "".equals(hookback)){
			// 无hookback时从请求体中逐行读取key=value形式的参数
			try {
				// setAttribute on a wrapper passes through to the wrapped request, so this flag is
				// visible to code holding either object.
				setAttribute("h5CrossDomian", true);
				BufferedReader br = request.getReader();
				String s = null;
				while((s = br.readLine())!= null){
					// Each line is split at its first '=', so "a=b=c" gives key "a" and value
					// "b=c". Lines with no '=', or whose first character is '=', are skipped.
					int inx = s.indexOf("=");
					if (inx > 0 ){
						String key = s.substring(0,inx);
						String val = s.substring(inx+1);
						String[] string = datas.get(key);
						if (string == null){
							string = new String[] {val};
							datas.put(key, string);
						}else {
							// A repeated key grows its array by one slot, which keeps the values
							// in the order they arrived. getParameter returns only the first of
							// them.
							String[] newStr = new String[string.length+1];
							System.arraycopy(string, 0, newStr, 0, string.length);
							newStr[string.length] = val;
							datas.put(key, newStr);
						}
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}else {
			setHooback(true);
			datas = request.getParameterMap();
		}
	}

	@Override
	public String getParameter(String name) {
		String[] val = datas.get(name);
		if (val != null) {
			return val[0];
		}
		return super.getParameter(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return datas;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return super.getParameterNames();
	}

	public boolean isHooback() {
		return hooback;
	}

	public void setHooback(boolean hooback) {
		this.hooback = hooback;
	}
}
