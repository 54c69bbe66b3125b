/*
 * Storage contract for HtmlSignature records, implemented by the class that
 * SignatureConf.getHtml5DbInter loads by name; every operation may throw Exception.
 */
package com.almetix.html5.db;

import com.almetix.beans.HtmlSignature;

import java.util.List;

public interface ISignatureDao
{
  boolean save(HtmlSignature htmlSignature)
    throws Exception;

  boolean delete(HtmlSignature htmlSignature)
    throws Exception;

  List<HtmlSignature> get(String documentId, String cachepath)
    throws Exception;
}
