/*
 * Storage contract for HtmlSignature records, implemented by the class that
 * SignatureConf.getHtml5DbInter loads by name; every operation may throw Exception.
 */
package com.almetix.html5.db;

import com.almetix.beans.HtmlSignature;

import java.util.List;

public abstract interface ISignatureDao
{
  public abstract boolean save(HtmlSignature htmlSignature)
    throws Exception;

  public abstract boolean delete(HtmlSignature htmlSignature)
    throws Exception;

  public abstract List<HtmlSignature> get(String documentId, String cachepath)
    throws Exception;
}
