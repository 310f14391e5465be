/* Stand-in for the GENE framework (com.aldarex.gene): a parsed multipart request, with its uploaded files. */
package com.aldarex.gene.web.multipart;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface MultipartHttpServletRequest extends HttpServletRequest {

	/** The uploaded files by field name. */
	Map getFiles();
}
