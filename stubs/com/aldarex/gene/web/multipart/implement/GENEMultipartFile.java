/* Stand-in for the GENE framework (com.aldarex.gene): an uploaded file, stored under a server path. */
package com.aldarex.gene.web.multipart.implement;

public class GENEMultipartFile {

	private String tempFileName;

	private String originalFileName;

	public GENEMultipartFile(String name, String tempFileName, String originalFileName) {
		this.tempFileName = tempFileName;
		this.originalFileName = originalFileName;
	}

	/** The path where the file is stored. */
	public String getTempFileName() {
		return tempFileName;
	}

	public String toString() {
		return originalFileName;
	}
}
