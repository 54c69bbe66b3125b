/*
 * Defines a fixed catalogue of signature error descriptors, each an Mck built from a code, a
 * dotted message key and a Chinese default message that go unchanged to the Mck constructor. Plain
 * five-digit codes (111xx, 117xx, 118xx, 119xx) cover the signature server, seals, certificates,
 * time parsing, signing data and log info. Codes with the suffix "@gm" cover electronic seal
 * verification failures.
 */
package com.almetix.html5.html2;

import com.almetix.html5.exception.Mck;

public class SignatureMck extends Mck {
    /**
     * Public, so other code can build descriptors beyond the constants below.
     */
    public SignatureMck(String code, String key, String msg) {
        super(code, key, msg);
    }

    public static final SignatureMck ISIGNATURESERVER_ERROR = new SignatureMck("11100", "iss.error", "签章服务器异常");
    public static final SignatureMck KEY_NOSEAL = new SignatureMck("11101", "key.noseal", "当前用户没有签章");
    public static final SignatureMck KEY_IMAGEERR = new SignatureMck("11102", "key.imageerr", "印章错误");
    public static final SignatureMck KEY_IMAGEBMPERR = new SignatureMck("11103", "key.imagebmperr", "BMP印章错误");
    public static final SignatureMck SIGN_CERTERR = new SignatureMck("11801", "sign.certerr", "证书错误");
    public static final SignatureMck TIMESTAMP_ERROR = new SignatureMck("11701", "timestamp.error", "解析时间错误");
    public static final SignatureMck SIGNDATA_CALERR = new SignatureMck("11800", "signdata.calerr", "计算签名数据错误");
    public static final SignatureMck LOGINFO_NULL = new SignatureMck("11900", "loginfo.null", "日志信息不能为空");

    /**
     * 国密电子印章验证错误
     */
    public static final SignatureMck GM_DATA_VERIFY_ERROR = new SignatureMck("30001@gm", "gm.data_verierr", "验证电子印章失败：验证电子印章签名值失败！");
    public static final SignatureMck GM_CERT_VALIDITY_ERROR = new SignatureMck("30002@gm", "gm.cert.valierr", "验证电子印章失败：验证电子印章制章人证书有效期失败！");
    public static final SignatureMck GM_SIGN_VALIDITY_ERROR = new SignatureMck("30003@gm", "gm.sign.valierr", "验证电子印章失败：验证电子印章的有效期失败！");
    public static final SignatureMck GM_SIGNCERT_VALIDITY_ERROR = new SignatureMck("30004@gm", "gm.signcert.valierr", "验证电子印章失败：验证签章人证书有效性失败！");
    public static final SignatureMck GM_DATA_ERROR = new SignatureMck("30005@gm", "gm.data.err", "验证电子印章失败：验证电子签章数据失败！");

}
