/*
 * Talks to the signature server for key operations: password checks and changes, seal loading, run
 * logs and seal expiry. Each call builds a fresh DbStepHttp on the server URL, sets named fields
 * plus an OPTION selecting the operation, adds LOCALE when configured, and turns send() into a
 * Ret. loadSeal optionally verifies the password first, then queries PT and/or GM seals and
 * gathers them into one list.
 */
package com.almetix.html5.action.manager;

import com.alibaba.fastjson.JSONObject;
import com.almetix.core.DbStepHttp;
import com.almetix.html5.conf.SignatureConf;
import com.almetix.html5.exception.BaseException;
import com.almetix.html5.utils.image.ImageWrapper;
import com.almetix.html5.utils.image.ImageWrapperUtil;
import com.almetix.html5.utils.msg.Ret;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyManager {
	private static KeyManager keyManager = new KeyManager();

	public static KeyManager getInstance() {
		return keyManager;
	}

	/**
	 * Read once when the class initialises, so a later change to the configured server URL does
	 * not reach this class.
	 */
	private static final String url = SignatureConf.getiSignatureServerUrl();
	/**
	 * 验证密码，然后加载印章
	 * @param usercode
	 * @param keysn
	 * @param signname
	 * @param authcode
	 * @param password
	 * @param sealTag
	 *            "GM","PT", "GM,PT"
	 * @return
	 * @throws Exception
	 */
	public Ret loadSeal(String usercode, String keysn, String signname, String authcode, String password,
			String sealTag, String certContext) throws Exception {
		Ret json = new Ret();
		// A null or empty password skips verification entirely and loads straight away.
		if (password == null || password.equals("")) {
			json = loadSeal(usercode, keysn, signname, authcode, sealTag, certContext);
		} else {
			json = verify(keysn, usercode, password);
			// On failure the verify Ret, with its errcode and errmsg, is returned and no seals are
			// loaded.
			if (json.isTrue("result")) {
				json = loadSeal(usercode, keysn, signname, authcode, sealTag, certContext);
			}
		}
		return json;
	}
	
	public Ret loadSeal(String usercode, String keysn, String signname, String authcode, String certContext) throws Exception {
		return loadSeal(usercode, keysn, signname, authcode, null, certContext);
	}

	/*
	 * 从签章服务器获取签名或者印章ID
	 */
	public Ret loadSeal(String usercode, String keysn, String signname, String authcode, String sealTag, String certContext)
			throws Exception {

		List<Map<String, String>> signinfos = new ArrayList<Map<String, String>>();
		Ret json = new Ret();
		  DbStepHttp http = new DbStepHttp(url);
		if(sealTag==null || "".equals(sealTag)){
			sealTag="PT";
		}

			// 本地PT接口
				if(sealTag.contains("PT")){
				http.set("OPTION", "GETNETFILESIGNATURES");
				json = sendLoadSeal(json, http, usercode, keysn, signname, authcode,"PT", certContext, signinfos);
				}

			if (sealTag.contains("GM")) {
				// 本地SM2接口
					http.set("OPTION", "GETSIGNATUREBYSM2");
					json = sendLoadSeal(json, http, usercode, keysn, signname, authcode, "GM", certContext, signinfos);
				}

			// With no seals the key holds an empty string rather than an empty list.
			if (signinfos.isEmpty()) {
				json.put("seals", "");
			} else {
				json.put("seals", signinfos);
			}

			// Overwrites any usercode that sendLoadSeal took from USERINFO with the caller's
			// value.
			json.put("usercode", usercode);
			json.put("ServerTime", new Date().toLocaleString());
		return json;
	}
	
	/**
	 * Sends one seal query, copies user details into json and appends a map per usable seal to
	 * signinfos; a failed send throws BaseException, which aborts loadSeal.
	 */
	private Ret sendLoadSeal(Ret json, DbStepHttp http, String usercode, String keysn, String signname, String authcode, String sealTag, String certContext, List<Map<String, String>> signinfos) throws Exception {
		http.set("VIRTUALKEYNUMBER", keysn);
		http.set("USERCODE", usercode);
		http.set("SIGNATURENAME", signname);
		if (authcode != null) {
			http.set("AUTHORIZECODE", authcode);
		}
		if (certContext != null) {
			http.set("CERTCONTEXT", certContext);
		}
		if(SignatureConf.containsKey("iSignautreServer.language")){
			http.set("LOCALE", SignatureConf.get("iSignautreServer.language"));
		}
		
		if (!http.send()) {
			throw new BaseException(http.getError());
		}
		String _signs = http.get("NETFILESIGNATURES");
		String userInfo = http.get("USERINFO");
		String phone = http.get("PHONE");
		// USERINFO is comma-separated: field 0 keysn, 1 username, 2 orgname, and optionally field
		// 4 a usercode; fewer than three fields throws ArrayIndexOutOfBoundsException.
		String[] _userInfo = userInfo.split(",");
		json.put("orgname", _userInfo[2]);
		json.put("keysn", _userInfo[0]);
		json.put("username", _userInfo[1]);
		json.put("phone", phone);
		if (_userInfo.length > 4){
			json.put("usercode", _userInfo[4]);
		}
		if (_signs == null || _signs.length() == 0) {
			return json;
		}
		// Records split on ';' and fields on ','; fields 0 to 5 are serial, name, extension,
		// width, height and image data, and optional fields 6 to 8 give imgtag, startdata and
		// endata, so "S1,Seal,.png,40,40,DATA,T" yields signname Seal, signsn S1, width and height
		// 40, imgtag T.
		String[] signDataes = _signs.split(";");
		for (String signData : signDataes) {
			String[] tmp = signData.split(",");
			Map<String, String> signinfo = new HashMap<String, String>();
			String signsn = tmp[0];
			signinfo.put("signname", tmp[1]);
			signinfo.put("signsn", signsn);
			signinfo.put("width", tmp[3]);
			signinfo.put("height", tmp[4]);
			String imageExt = tmp[2];
			// Records with this extension are dropped before their image is read, so they never
			// reach signinfos.
			if (".kgf".equals(imageExt)) {
				// 原笔迹数据
				continue;
			}
			String imageData = tmp[5];
			
			// The wrapper may change both data and format, so imgext reflects its output rather
			// than the server's extension.
			ImageWrapper iw = ImageWrapperUtil.getImageWrapper(signsn, imageData, imageExt, sealTag);
			
			imageExt = iw.getFormart();
			imageData = iw.getImageData();
			
			signinfo.put("imgdata", imageData);
			signinfo.put("imgext", imageExt);
			if (tmp.length > 6) {
				signinfo.put("imgtag", tmp[6]);
				if (tmp.length > 7) {
					signinfo.put("startdata", tmp[7]);
					if (tmp.length > 8) {
						signinfo.put("endata", tmp[8]);
					}
				}
			}
			// Only GM records are tagged; PT records carry no sealTag key.
			if (sealTag != null && sealTag.equals("GM")) {
				signinfo.put("sealTag", "GM");
			}
			signinfos.add(signinfo);
		}
		return json;
	}


	/*
	 * 保存运行日志
	 */
	public Ret saveLog(JSONObject json, String ip) throws Exception {
		DbStepHttp http = new DbStepHttp(url);
		Ret ret = new Ret();
		Set<String> set = json.keySet();
		for (String key : set) {
			http.set(key, json.getString(key));
		}
		http.set("LOGIP", ip);
		http.set("OPTION", "SAVELOG");
		if(SignatureConf.containsKey("iSignautreServer.language")){
			http.set("LOCALE", SignatureConf.get("iSignautreServer.language"));
		}
		if (!http.send()) {
			ret.put("result", false);
			ret.put("errcode", http.getError());
			ret.put("errmsg", http.getError());
		} else {
			ret.put("result", true);
		}
		return ret;
	}

	/*
	 * 验证用户名和密码
	 */
	public Ret verify(String keysn, String usercode, String password) throws Exception {
		DbStepHttp http = new DbStepHttp(url);
		Ret ret = new Ret();
		http.set("OPTION", "COMPAREPASSWORD");
		http.set("KEYSN", keysn);
		http.set("USERCODE", usercode);
		http.set("PASSWORD", password);
		
		if(SignatureConf.containsKey("iSignautreServer.language")){
			http.set("LOCALE", SignatureConf.get("iSignautreServer.language"));
		}
		if (!http.send()) {
			ret.put("result", false);
			ret.put("errcode", http.getError());
			ret.put("errmsg", http.getError());
		} else {
			ret.put("result", true);
		}
		return ret;
	}

	/*
	 * 修改密码
	 */
	public Ret modifyPwd(String keysn, String usercode, String oldPwd, String newPwd) throws Exception {
		DbStepHttp http = new DbStepHttp(url);
		Ret ret = new Ret();
		http.set("KEYSN", keysn);
		http.set("PASSWORD", oldPwd);
		http.set("NEWPWD", newPwd);
		http.set("USERCODE", usercode);
		http.set("OPTION", "MODIFYVIRTUALPASSWORD2");
		if(SignatureConf.containsKey("iSignautreServer.language")){
			http.set("LOCALE", SignatureConf.get("iSignautreServer.language"));
		}
		if (!http.send()) {
			ret.put("result", false);
			ret.put("errcode", http.getError());
			ret.put("errmsg", http.getError());
		} else {
			ret.put("result", true);
		}
		return ret;
	}
	
	/*
	 * 印章是否过期或者失效
	 */
	public Ret sealIsExpired(String keysn, String year, String month, String date, String index) throws Exception {
		Ret ret = new Ret();
		DbStepHttp http = new DbStepHttp(url);
		http.set("OPTION", "GETSEALDATE");
		http.set("KEYSN", keysn);
		if(SignatureConf.containsKey("iSignautreServer.language")){
			http.set("LOCALE", SignatureConf.get("iSignautreServer.language"));
		}
		if (!http.send()) {
			ret.put("result", false);
			ret.put("error", http.getError());
		} else {
			String signmeta = http.get("SIGNMETA");
			if (signmeta != null) {
				// SIGNMETA holds three comma fields per seal and seal n (1-based) has its date at
				// 3n-1, e.g. n=2 reads field 5, so index must be at least 1.
				String[] date_ = signmeta.split(",");
				Integer n = Integer.valueOf(index);
				// Too few fields for the requested seal gives result true with an error message
				// rather than a failure.
				if (date_.length < 3 * n) {
					ret.put("result", true);
					ret.put("error", "获取签章信息失败!");
					return ret;
				}
				// Expects a yyyy-MM-dd layout: a leading zero in month or day is skipped, so "07"
				// parses from its second digit and "12" from both.
				int sYear = Integer.valueOf(date_[3 * n - 1].substring(0, 4));
				int sMonth = Integer.valueOf(date_[3 * n - 1].substring(5, 6));
				if (sMonth == 0) {
					sMonth = Integer.valueOf(date_[3 * n - 1].substring(6, 7));
				} else {
					sMonth = Integer.valueOf(date_[3 * n - 1].substring(5, 7));
				}
				int sDay = Integer.valueOf(date_[3 * n - 1].substring(8, 9));
				if (sDay == 0) {
					sDay = Integer.valueOf(date_[3 * n - 1].substring(9, 10));
				} else {
					sDay = Integer.valueOf(date_[3 * n - 1].substring(8, 10));
				}
	            int cYear =Integer.parseInt(year);
	            int cMonth=Integer.parseInt(month)+1;
	            int cDate=Integer.parseInt(date);
	            if(cYear>sYear){
	            	ret.put("result", true);
	            }else if(cYear==sYear){
	            	if(cMonth>sMonth){
	            		ret.put("result", true);
	            	}else if(cMonth==sMonth){
	            		if(cDate>sDay){
	            			ret.put("result", true);
	            		}else{
	            			ret.put("result", false);
	            		}
	            	}else{
	            		ret.put("result", false);
	            	}	
	            }else{
	            	ret.put("result", false);
	            }
	            
				
			}else{
				// getSign失败,给予允许签章
				ret.put("result", true);
				ret.put("error", "获取签章信息失败!");
			}
		}
		return ret;
	}
}
