/* Stand-in for the GENE framework (com.aldarex.gene): names of model keys, request attributes and log components. */
package com.aldarex.gene.core;

public class GENEConstance {

	public static final String ATTR_ACTIONID = "GENE_ACTIONID";
	public static final String ATTR_CONTEXT = "GENE_CONTEXT";
	public static final String ATTR_EXCEPTION = "GENE_EXCEPTION";
	public static final String ATTR_FLOW_OUTPUT = "GENE_FLOW_OUTPUT";
	public static final String ATTR_OPCONTEXT = "GENE_OPCONTEXT";
	public static final String ATTR_ROOTPATH = "GENE_ROOTPATH";
	public static final String ATTR_SESSION = "GENE_SESSION_OBJECT";
	public static final String ATTR_SESSION_MGR = "GENE_SESSION_MGR";

	public static final String ERROR_EXCEPTION_KCOLL = "errorExceptions";
	public static final String ERROR_MSG_KCOLL = "errorMessages";

	public static final String GENE_MVC = "GENE_MVC";
	public static final String GENE_ACTION = "GENE_ACTION";
	public static final String GENE_COMM = "GENE_COMM";
	public static final String GENE_CORE = "GENE_CORE";
	public static final String GENE_DATA = "GENE_DATA";
	public static final String GENE_DYN_PASSWORD = "GENE_DYN_PASSWORD";
	public static final String GENE_FLOW = "GENE_FLOW";
	public static final String GENE_FORMULA = "GENE_FORMULA";
	public static final String GENE_TCPIP = "GENE_TCPIP";
	public static final String GENE_TIME_CONSUMING = "GENE_TIME_CONSUMING";

	public static final String GENE_FLOW_EXCEPTION_FIELD = "GENEException";
	public static final String GENE_SESSION = "GENE_SESSION";
	public static final String GENE_SESSION_ID_LABEL = "sessionId";
	public static final String SERVLET_REQUEST = "_ServletRequest";
	public static final String TRX_SVC_NAME = "transactionManager";
}
