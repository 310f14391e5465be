/* Stand-in for the GENE framework (com.aldarex.gene): follows an upload's progress; the callers pass none. */
package com.aldarex.gene.web.multipart;

public interface UploadStatusListener {
}
