/*
 * Reads a batch-pay XML file with dom4j into a BatchPaySummary: the Summary header gives a
 * declared record count and amount, and each Record under RecordList becomes a map of its fields
 * added to the summary. The header is then checked against the totals the summary builds from
 * those records, and the count against a configured maximum. writeToFile builds the same tree from
 * a BatchFileSummary, taking column order and values from BatchPayParserFactory. Both directions
 * share the element-name constants, so a written file uses the tags the reader looks up; the
 * channel element alone travels under the map key "tranChannel".
 */
package com.aldarex.life.sujrb.file.parser;

import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.format.LifeFormat;
import com.aldarex.life.sujrb.file.BatchFileSummary;
import com.aldarex.life.sujrb.file.BatchPaySummary;
import com.aldarex.life.sujrb.file.FileConstants;
import com.aldarex.life.sujrb.file.RecordInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Reads a batch-pay XML file into a BatchPaySummary, and writes one in the same form.
 */
public class BatchPayXMLFileParser implements BatchFileParserInterface {
	// XML路径相关标签常量
	private final static String XPATH_START = "//";
	/**
	 * XPATH_START is "//", a descendant search, so Summary and RecordList are found at any depth
	 * below the root.
	 */
	private final static String XPATH_SEPARATOR = "/";

	/**
	 * The root name is used only when writing; reading never checks it.
	 */
	private final static String ELEMENT_ROOT = "GZFile";
	// 汇总信息标签
	private final static String ELEMENT_SUMMARY = "Summary";
	private final static String ELEMENT_TOTAL_NUMBER = "SumRecords";
	private final static String ELEMENT_TOTAL_AMOUNT = "SumMoney";
	// 提交文件详情标签
	private final static String ELEMENT_RECORD_ROOT = "RecordList";
	private final static String ELEMENT_RECORD = "Record";
	private final static String ELEMENT_PAY_ACCOUNT = "payAccount";
	private final static String ELEMENT_PAY_ACCOUNT_NAME = "payAccountName";
	private final static String ELEMENT_REC_ACCOUNT = "recAccount";
	private final static String ELEMENT_REC_ACCOUNT_NAME = "recAccountName";
	private final static String ELEMENT_REC_ACCOUNT_BANK = "recAccountOpenBank";
	private final static String ELEMENT_UNIONBANKNO = "unionBankNo";
	/**
	 * The reader stores this element under the key "tranChannel", not "channel", and writeToFile
	 * maps that key back to this tag.
	 */
	private final static String ELEMENT_TRANCHANNEL = "channel";
	private final static String ELEMENT_CURRENCYTYPE = "currencyType";
	private final static String ELEMENT_TRANSFER_SUM = "payAmount";
	private final static String ELEMENT_TRANSFER_TYPE = "recBankType";
	private final static String ELEMENT_CITY_TYPE = "transferTowardType";
	private final static String ELEMENT_RMTTYPE = "rmtType";
	private final static String ELEMENT_PAY_USE = "payUse";
	private final static String ELEMENT_REM = "payRem";

	/*
	 * 使用DOM4J解析提交文件
	 */
	@Override
	public BatchFileSummary parseFromFile(String filePathName) throws TranFailException {
		// 处理返回结果
		BatchPaySummary fileSummary = new BatchPaySummary();

		// 解析XML文件
		try {
			SAXReader saxReader = new SAXReader();
			// 禁止DOCTYPE声明，防止外部实体注入
			try {
				// With DOCTYPE declarations disallowed, read rejects any file that has one with a
				// DocumentException, which is reported as a parse failure below.
				saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (SAXException e) {
				Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", e);

				throw FileConstants.EXCEPTION_PARSE_FAIL;
			}
			Document document = saxReader.read(new File(filePathName));

			Element rootElement = document.getRootElement();

			// 文件头
			Node recNumNode = rootElement.selectSingleNode(XPATH_START + ELEMENT_SUMMARY + XPATH_SEPARATOR
					+ ELEMENT_TOTAL_NUMBER);

			// Both header elements must be present, because getText is called on each result
			// directly; SumRecords must also be a plain integer for parseInt.
			Node recAmtNode = rootElement.selectSingleNode(XPATH_START + ELEMENT_SUMMARY + XPATH_SEPARATOR
					+ ELEMENT_TOTAL_AMOUNT);

			// 解析到BatchFileSummary对象中
			int totalNumberInput = Integer.parseInt(recNumNode.getText());
			// The header amount goes through unFormatCurrency before becoming a BigDecimal, so it
			// is compared in unformatted form.
			BigDecimal totalAmountInput = new BigDecimal(LifeFormat.unFormatCurrency(recAmtNode.getText()));

			// 解析明细
			List recordList = rootElement.selectNodes(XPATH_START + ELEMENT_RECORD_ROOT + XPATH_SEPARATOR
					+ ELEMENT_RECORD);

			// Records are added in document order; an empty RecordList adds nothing and passes the
			// count check only when SumRecords is 0.
			for (int cursor = 0; cursor < recordList.size(); cursor++) {
				Node recordNode = (Node) recordList.get(cursor);

				// 解析提交文件详情，返回结果以Map形式保存
				Map rowMap = getRecordMap(recordNode);

				// getRecordNumber and getTotalAmount, read after the loop, come from the records
				// added here.
				fileSummary.addRecord(rowMap);
			}

			// 如果文件交易总数不一致或总金额不一致，抛异常
			if (fileSummary.getRecordNumber() != totalNumberInput
					|| totalAmountInput.compareTo(fileSummary.getTotalAmount()) != 0) {
				// compareTo ignores scale, so a header of 100.5 matches a record total of 100.50
				// where equals would not.
				Trace.logWarning("LifeFile", "提交文件中总笔数或总金额和明细不符");
				throw FileConstants.EXCEPTION_VALIDATE_FAIL;
			} else {
				/*
				 * 校验笔数 1、从系统参数国配置中获取批量上传批量转账最大笔数 2、如果笔数大于最大笔数，则抛出异常
				 */
				int CB_BATCH_TRANSFER_MAX_NUM = 0;
				// A missing parameter also falls back to the default, since parseInt(null) throws
				// NumberFormatException as well.
				try {
					CB_BATCH_TRANSFER_MAX_NUM = Integer.parseInt(LifeStandard
							.getSystemParam("CB_BATCH_TRANSFER_MAX_NUM"));
				} catch (NumberFormatException e) {
					// Example: with the default 500, a file of 500 records passes and one of 501
					// fails with EBCB0505.
					CB_BATCH_TRANSFER_MAX_NUM = 500;
				}

				// The limit is checked only after the totals match, so a file with wrong totals
				// reports the totals error instead.
				if (totalNumberInput > CB_BATCH_TRANSFER_MAX_NUM) {
					Trace.logWarning("LifeAction", "EBCB0505::提交文件总笔数超过要求的值");
					throw new TranFailException("EBCB0505", "提交文件总笔数超过要求的值", false);
				}
				return fileSummary;
			}
		} catch (DocumentException e) {
			// DocumentException covers both malformed XML and a file that cannot be read.
			Trace.logError("LifeFile", "文件解析失败，请检查提交文件是否正确，并确保文件未被损坏", e);

			throw FileConstants.EXCEPTION_PARSE_FAIL;
		}
	}

	/**
	 * 解析提交文件详情，返回结果以Map形式保存
	 */
	private Map getRecordMap(Node recordNode) {
		// 保存数据的Map
		Map rowMap = new HashMap();

		// Node的xPath路径
		String xPath = recordNode.getUniquePath();

		// getUniquePath gives this record's absolute path, such as /GZFile/RecordList/Record[2],
		// so each lookup stays inside this record; all fourteen child elements must exist, since
		// getText is called on every result.
		String payAccount = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_PAY_ACCOUNT).getText();

		String payAccountName = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_PAY_ACCOUNT_NAME)
				.getText();

		String recAccount = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_REC_ACCOUNT).getText();

		String recAccountName = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_REC_ACCOUNT_NAME)
				.getText();

		String recAccountBank = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_REC_ACCOUNT_BANK)
				.getText();

		String unionBankNo = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_UNIONBANKNO).getText();

		String recAccountType = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_TRANSFER_TYPE).getText();

		String currencyType = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_CURRENCYTYPE).getText();

		String transferSum = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_TRANSFER_SUM).getText();

		String rmtType = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_RMTTYPE).getText();

		String cityType = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_CITY_TYPE).getText();

		String tranChannel = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_TRANCHANNEL).getText();

		String payUse = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_PAY_USE).getText();

		String payRem = recordNode.selectSingleNode(xPath + XPATH_SEPARATOR + ELEMENT_REM).getText();

		// 数据存入Map
		rowMap.put(ELEMENT_PAY_ACCOUNT, payAccount);
		rowMap.put(ELEMENT_PAY_ACCOUNT_NAME, payAccountName);
		rowMap.put(ELEMENT_REC_ACCOUNT, recAccount);
		rowMap.put(ELEMENT_REC_ACCOUNT_NAME, recAccountName);
		rowMap.put(ELEMENT_REC_ACCOUNT_BANK, recAccountBank);
		rowMap.put(ELEMENT_UNIONBANKNO, unionBankNo);
		rowMap.put(ELEMENT_TRANSFER_TYPE, recAccountType);
		rowMap.put(ELEMENT_CURRENCYTYPE, currencyType);
		// The amount goes through unFormatCurrency, formatCurrency and unFormatCurrency again, so
		// the stored text is what LifeFormat's formatting yields rather than the raw file text.
		rowMap.put(ELEMENT_TRANSFER_SUM, LifeFormat.unFormatCurrency(LifeFormat.formatCurrency(LifeFormat
				.unFormatCurrency(transferSum))));
		rowMap.put(ELEMENT_RMTTYPE, rmtType);
		rowMap.put(ELEMENT_CITY_TYPE, cityType);
		rowMap.put("tranChannel", tranChannel);
		rowMap.put(ELEMENT_PAY_USE, payUse);
		rowMap.put(ELEMENT_REM, payRem);

		return rowMap;
	}

	/**
	 * Writes the Summary and one Record element a record, each field under the element the reader
	 * takes it from; the encoding is declared in the XML header and used for the bytes.
	 */
	@Override
	public void writeToFile(BatchFileSummary salary, String filePathName, String encoding)
			throws TranFailException {
		Document document = DocumentHelper.createDocument();
		Element rootElement = document.addElement(ELEMENT_ROOT);
		Element summary = rootElement.addElement(ELEMENT_SUMMARY);
		// Header values come from the summary itself, so they match the records written below it.
		summary.addElement(ELEMENT_TOTAL_NUMBER).addText(String.valueOf(salary.getRecordNumber()));
		summary.addElement(ELEMENT_TOTAL_AMOUNT).addText(salary.getTotalAmount().toString());
		Element recordRoot = rootElement.addElement(ELEMENT_RECORD_ROOT);
		for (Iterator iter = salary.getRecordList().iterator(); iter.hasNext();) {
			Map row = ((RecordInterface) iter.next()).toKeyedCollection();
			Element record = recordRoot.addElement(ELEMENT_RECORD);
			// COLUMNS fixes the order of child elements in every record; the "tranChannel" column
			// is written under the channel tag the reader expects.
			for (int i = 0; i < BatchPayParserFactory.COLUMNS.length; i++) {
				String column = BatchPayParserFactory.COLUMNS[i];
				record.addElement("tranChannel".equals(column) ? ELEMENT_TRANCHANNEL : column)
						.addText(BatchPayParserFactory.value(row, column));
			}
		}
		try (FileOutputStream out = new FileOutputStream(filePathName)) {
			// The tab indent and newline flag lay the output out one element a line, and the
			// encoding is both declared in the header and used for the bytes.
			XMLWriter xmlWriter = new XMLWriter(out, new OutputFormat("\t", true, encoding));
			xmlWriter.write(document);
			// Closing the writer flushes its buffered output; the stream itself is closed by the
			// try-with-resources.
			xmlWriter.close();
		} catch (IOException e) {
			Trace.logError("LifeFile", "文件写入失败", e);
			// Any I/O failure, whether opening or writing, is wrapped with code EBLN0000 and keeps
			// the cause.
			throw new TranFailException("EBLN0000", "文件写入失败", e);
		}
	}
}
