/*
 * Maps the tag name of a parsed XML node to a fully qualified class name. Group and task tags go
 * to this package's catalog-carrying PBTaskGroup and PBTaskInfo, and the other known tags go to
 * classes in the taskInfo package.
 */
package com.aldarex.life.sujrb.vipclient;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.web.taskInfo.TaskInfoParser;
import com.aldarex.life.base.Trace;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PBTaskInfoParser extends TaskInfoParser {
	/**
	 * Only the node's name decides the result, and the match is case-sensitive.
	 */
	public String getClassName(Document doc, Node node) {
		String className = "";
		String tagName = node.getNodeName();
		// Both TaskGroup and TaskModel produce PBTaskGroup.
		if ("TaskGroup".equals(tagName) || "TaskModel".equals(tagName)) {
			className = "com.aldarex.life.sujrb.vipclient.PBTaskGroup";
		} else if ("TaskInfo".equals(tagName)) {
			className = "com.aldarex.life.sujrb.vipclient.PBTaskInfo";
		}
		else if("RelativeTask".equals(tagName)){
			className = "com.aldarex.gene.web.taskInfo.RelativeTask";
		} else if("relatedTask".equals(tagName)) {
			className = "com.aldarex.gene.web.taskInfo.RelativeTask";
		} else if("helpItem".equals(tagName)) {
			className = "com.aldarex.gene.web.taskInfo.HelpItem";
		}
		else if("advert".equals(tagName)) {
			className = "com.aldarex.gene.web.taskInfo.AdvertInfo";
		}
		else {
			// Any other tag, including a case variant of a listed one, is logged as an error and
			// yields null rather than an empty name.
			Trace.logError(GENEConstance.GENE_CORE, "Unknow Element named ["
					+ tagName + "] in parsing TaskInfo!", null);
			return null;
		}
		return className;
	}
}
