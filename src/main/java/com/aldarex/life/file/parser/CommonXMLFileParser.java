/*
 * Writes a list of Map records to an XML file with dom4j, in the shape GZFile > RecordList >
 * Record, with one Record per map and one child element per output field. The six-argument
 * writeToFile opens the output stream and has createDocument build the whole tree in memory. It
 * then writes the tree with tab indentation and closes writer and stream, turning any IOException
 * into TranFailException. Each value is formatted through FileParserUtil.transformFormat with the
 * format at the same index. The seqFlag writer adds a row-number column through
 * FileParserUtil.writeNumbered, which calls back into the six-argument writer.
 */
package com.aldarex.life.file.parser;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 将数据生成XML格式的文件
 */
public class CommonXMLFileParser implements CommonFileParserInterface {

	private static final String ELEMENT_ROOT = "GZFile";
	private static final String ELEMENT_RECORD_ROOT = "RecordList";
	private static final String ELEMENT_RECORD = "Record";

	@Override
	public void writeToFile(List titles, List recordList, List outputFields,
			List outputFormats, String filePathName, String encoding)
			throws TranFailException {

		XMLWriter xmlWriter = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(filePathName);
			// Tab indentation with newlines on; the caller's encoding is declared in the XML
			// header and used for the written bytes.
			OutputFormat format = new OutputFormat("\t", true, encoding);
			xmlWriter = new XMLWriter(fileOutputStream, format);

			// The whole document is built in memory before the single write, so memory use grows
			// with the size of recordList.
			Document document = createDocument(recordList, titles, outputFields,
					outputFormats);
			xmlWriter.write(document);

		} catch (IOException e) {
			// Logged under the LifeFile category, then rethrown with code EBLN0000 and the
			// original cause attached.
			Trace.logError("LifeFile", "文件写入失败", e);
			throw new TranFailException("EBLN0000", "文件写入失败", e);
		} finally {
			// The writer is closed before the stream it writes to, and a failing close is also
			// turned into TranFailException.
			try {
				if (xmlWriter != null)
					xmlWriter.close();
				if (fileOutputStream != null)
					fileOutputStream.close();

			} catch (IOException e1) {
				Trace.logError("LifeFile", "I/O异常", e1);
				throw new TranFailException("EBLN0000", "I/O异常", e1);
			}
		}

	}

	/**
	 * titles, outputFields and outputFormats are matched by index, so outputFormats needs at least
	 * as many entries as outputFields. An empty recordList still gives an empty RecordList element.
	 */
	private Document createDocument(List recordList, List titles,
			List outputFields, List outputFormats) {
		Document document = DocumentHelper.createDocument();
		Element elementRoot = document.addElement(ELEMENT_ROOT);
		Element elementRecordRoot = elementRoot
				.addElement(ELEMENT_RECORD_ROOT);

		for (Iterator iter = recordList.iterator(); iter.hasNext();) {
			// Each entry of recordList must be a Map, or this cast throws ClassCastException.
			Map record = (Map) iter.next();
			Element elementRecord = elementRecordRoot
					.addElement(ELEMENT_RECORD);

			for (int i = 0; i < outputFields.size(); i++) {
				String field = (String) outputFields.get(i);
				// Values are cast to String, so an output field holding any other type fails here;
				// an absent key becomes empty text before formatting.
				String value = (String) record.get(field);
				if (value == null) {
					value = "";
				}
				String format = (String) outputFormats.get(i);
				value = FileParserUtil.transformFormat(value, format);
				// A non-null title becomes the element tag in place of the field name. A null or
				// missing title (the download actions pass an empty list) keeps the field name.
				if (titles != null && i < titles.size()) {
					String title = (String) titles.get(i);
					if (title != null) {
						field = title;
					}
				}

				elementRecord.addElement(field).addText(value);
			}
		}
		return document;
	}

	@Override
	public void writeToFile(List oneTitles, List twoTitles, List recordList,
			List outputFields, List titleColWidthFormats,
			List leftRightColMergeFormats, List topBottomColMergeFormats,
			String filePathName, String encoding, String reportTitle,
			List leftRightColMergeNum) throws TranFailException {

	}

	@Override
	public void writeToFile(List titles, List recordList, List outputFields,
			List outputFormats, String filePathName, String encoding,
			String expressionContent) throws TranFailException {

	}

	@Override
	public void writeToFile(List titles, List recordList, List outputFields,
			List outputFormats, String filePathName, String encoding,
			boolean seqFlag) throws TranFailException {
		// writeNumbered prepares the numbered lists and ends by calling this object's six-argument
		// writeToFile.
		FileParserUtil.writeNumbered(this, titles, recordList, outputFields, outputFormats, filePathName, encoding, seqFlag);
	}

}
