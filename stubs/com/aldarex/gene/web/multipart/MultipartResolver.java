/* Stand-in for the GENE framework (com.aldarex.gene): parses multipart requests for the request servlet. */
package com.aldarex.gene.web.multipart;

import com.aldarex.gene.core.GENEException;

import javax.servlet.http.HttpServletRequest;

public interface MultipartResolver {

	boolean isMultipart(HttpServletRequest request);

	MultipartHttpServletRequest resolverMultipart(HttpServletRequest request, UploadStatusListener listener) throws GENEException;

	/** Called after the request has been served. */
	void cleanup(MultipartHttpServletRequest request);
}
