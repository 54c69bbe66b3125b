/*
 * A contract for work run on demand that returns its result as a string and may fail with
 * IOException.
 */
package com.almetix.server;

import java.io.IOException;

public interface IHtml5Signature {

    String doExecute() throws IOException;
}
