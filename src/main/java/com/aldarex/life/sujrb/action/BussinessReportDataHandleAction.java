/*
 * Turns a list of rows into differences between consecutive rows. With reportType "1", each
 * adjacent pair of input rows yields one output row labelled with the later row's creTime. Its
 * counts and amounts are the later row's values minus the earlier row's, with blanks read as 0,
 * and the compensation fields are fixed at "0". Output rows are appended to the return collection,
 * and that collection's size is stored as turnPageTotalNum. Any other reportType leaves both
 * collections untouched.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

import java.math.BigDecimal;

public class BussinessReportDataHandleAction extends LifeAction {
	private String inICollName;

	private String returnIcollName;

	private String reportType;

	/**
	 * reportType is compared by calling equals on the field, so it must be set before execute
	 * runs.
	 */
	@SuppressWarnings("unchecked")
	public String execute(Context context) throws GENEException {
		IndexedCollection frtIcoll = (IndexedCollection) context.getDataElement(inICollName);

		IndexedCollection returnIcoll = (IndexedCollection) context.getDataElement(returnIcollName);

		if (reportType.equals("1")) {
			if (frtIcoll.size() > 0) {
				// The loop stops one short of the end, so n input rows give n-1 output rows and a
				// single row gives none. Example: enterpriseSum values "100", "130" and "125" give
				// 30 and -5, labelled with the creTime of the second and third rows.
				for (int i = 0; i < frtIcoll.size() - 1; i++) {
					KeyedCollection fstColl = (KeyedCollection) frtIcoll.get(i);
					KeyedCollection secColl = (KeyedCollection) frtIcoll.get(i + 1);

					KeyedCollection retKcoll = new KeyedCollection();

					String frtCorN = (String) fstColl.getDataValue("enterpriseSum");
					String frtCredN = (String) fstColl.getDataValue("creditCount");
					String frtCreAmtN = (String) fstColl.getDataValue("creditAmtSum");
					String frtLoanN = (String) fstColl.getDataValue("loanCount");
					String frtLoanAmtN = (String) fstColl.getDataValue("loanAmtSum");

					// A null or empty value counts as 0 so that subData can parse it; a
					// whitespace-only or non-numeric value still makes BigDecimal throw
					// NumberFormatException.
					if (frtCorN == null || frtCorN.equals("")) {
						frtCorN = "0";
					}
					if (frtCredN == null || frtCredN.equals("")) {
						frtCredN = "0";
					}
					if (frtCreAmtN == null || frtCreAmtN.equals("")) {
						frtCreAmtN = "0";
					}
					if (frtLoanN == null || frtLoanN.equals("")) {
						frtLoanN = "0";
					}
					if (frtLoanAmtN == null || frtLoanAmtN.equals("")) {
						frtLoanAmtN = "0";
					}

					String month = (String) secColl.getDataValue("creTime");

					String secCorN = (String) secColl.getDataValue("enterpriseSum");
					String secCredN = (String) secColl.getDataValue("creditCount");
					String secCreAmtN = (String) secColl.getDataValue("creditAmtSum");
					String secLoanN = (String) secColl.getDataValue("loanCount");
					String secLoanAmtN = (String) secColl.getDataValue("loanAmtSum");

					if (secCorN == null || secCorN.equals("")) {
						secCorN = "0";
					}
					if (secCredN == null || secCredN.equals("")) {
						secCredN = "0";
					}
					if (secCreAmtN == null || secCreAmtN.equals("")) {
						secCreAmtN = "0";
					}
					if (secLoanN == null || secLoanN.equals("")) {
						secLoanN = "0";
					}
					if (secLoanAmtN == null || secLoanAmtN.equals("")) {
						secLoanAmtN = "0";
					}

					// rowNum runs from 1 to n-1 in the order of the input pairs.
					retKcoll.put("rowNum", i + 1);
					retKcoll.put("creTime", month);
					retKcoll.put("enterpriseSum", subData(frtCorN, secCorN));

					retKcoll.put("creditCount", subData(frtCredN, secCredN));
					retKcoll.put("creditAmtSum", subData(frtCreAmtN, secCreAmtN));
					retKcoll.put("loanCount", subData(frtLoanN, secLoanN));
					retKcoll.put("loanAmtSum", subData(frtLoanAmtN, secLoanAmtN));

					retKcoll.put("compensateCount", "0");
					retKcoll.put("compensateAmtSum", "0");

					// Rows are appended, so anything already in the return collection is kept.
					returnIcoll.addDataElement(retKcoll);

				}
			}
			// The count includes any rows the return collection held before this call, and it is
			// set even when the input is empty.
			context.setDataValue("turnPageTotalNum", returnIcoll.size());
		}

		return "0";

	}

	public String getInICollName() {
		return inICollName;
	}

	public void setInICollName(String inICollName) {
		this.inICollName = inICollName;
	}

	/**
	 * @return the reportType
	 */
	public String getReportType() {
		return reportType;
	}

	/**
	 * @param reportType
	 *            the reportType to set
	 */
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	/**
	 * @return the returnIcollName
	 */
	public String getReturnIcollName() {
		return returnIcollName;
	}

	/**
	 * @param returnIcollName
	 *            the returnIcollName to set
	 */
	public void setReturnIcollName(String returnIcollName) {
		this.returnIcollName = returnIcollName;
	}

	/**
	 * Divides by 100000000 and rounds half up to len decimal places; for example "123456789" with
	 * len 2 gives "1.23".
	 */
	public String getComputeData(String data, int len) {
		BigDecimal dataB = new BigDecimal(data);
		BigDecimal cell = new BigDecimal("100000000");
		return new StringBuilder().append(dataB.divide(cell, len, BigDecimal.ROUND_HALF_UP)).toString();
	}

	/**
	 * Adds two decimal strings exactly; both must parse as BigDecimal.
	 */
	public String addData(String data1, String data2) {
		BigDecimal data1B = new BigDecimal(data1);
		BigDecimal data2B = new BigDecimal(data2);
		return new StringBuilder().append(data1B.add(data2B)).toString();
	}

	/**
	 * Returns data2 minus data1, the reverse of the argument order; execute relies on this to
	 * subtract the earlier row from the later one.
	 */
	public String subData(String data1, String data2) {
		BigDecimal data1B = new BigDecimal(data1);
		BigDecimal data2B = new BigDecimal(data2);
		return new StringBuilder().append(data2B.subtract(data1B)).toString();
	}

}
