/*
 * Scores each product row in the context list "productRecList" against customer credit data
 * ("corCredit"), enterprise data ("corSetting") and per-dimension weights ("pwaSetting"), then
 * writes "pro_recommend" and "pro_score" into each row. Only the first row of each of the three
 * reference lists is used. For every key of a product, that key's weight is added when the
 * customer or enterprise value meets the product's requirement and subtracted when it does not,
 * with the test chosen by which key array the key belongs to. The total of all weights sets the
 * base for both results. Any exception is printed and rethrown as TranFailException.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.List;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 产品推荐指数计算
 * @ClassName: CalculateRecommendAction
 */
public class CalculateRecommendAction extends LifeAction {
	
	/**
	 * 参与比较的变量
	 * lessArr-->less 数值大的为佳
	 * greaterArr-->greater 数值小的为佳
	 * existArr-->exist 存在就为佳
	 * existArr2-->exist 存在任一就为佳
	 */
	private String[] greaterArr = {"pca_brScore","pca_brAvgLoanDate","pca_proLoanDate","pca_proAmt","pca_proScore","pba_totalLiability","pba_leveRage","pba_smLoanFanbalance","pba_financeGuaAmount"};
	
	private String[] lessArr = {"pca_brAvgLoanRate","pca_rateResult","pba_creditScore","pba_comNumber","pba_socialNumber","pba_registCapital","pba_taxPayment","pba_totalAssets","pba_ownerSequity","pba_revenue","pba_netprofits"};
	
	private String[] existArr = {"pca_brProperty","pba_qualification"};
	
	private String[] existArr2 = {"pca_proGuaType"};
	
	@Override
	public String execute(Context context) throws GENEException {
		try {
			// These lists are used only for contains checks on each product key; the four arrays
			// share no keys, so at most one test applies per key.
			List<String> greaterList = Arrays.asList(greaterArr);
			List<String> lessList = Arrays.asList(lessArr);
			List<String> existList = Arrays.asList(existArr);
			List<String> existList2 = Arrays.asList(existArr2);
			//通过产品属性过后的产品ic
			IndexedCollection productRecList = (IndexedCollection) context.getDataElement("productRecList");
			//获取客户信用信息
			IndexedCollection corCredits = (IndexedCollection) context.getDataElement("corCredit");
			//获取企业信息
			IndexedCollection corSettings = (IndexedCollection) context.getDataElement("corSetting");
			//获取各维度分值配置
			IndexedCollection pwaSettings = (IndexedCollection) context.getDataElement("pwaSetting");
			
			KeyedCollection corCredit = null;
			KeyedCollection corSetting = null;
			KeyedCollection pwaSetting = null;
			// Sum of every non-blank weight in the setting, including weights for keys a product
			// may not carry; it serves as the base score.
			double pwaAcount = 0;
			if(!CollectionUtils.isEmpty(corCredits))
			{
				corCredit = (KeyedCollection) corCredits.get(0);
			}
			if(!CollectionUtils.isEmpty(corSettings))
			{
				corSetting = (KeyedCollection) corSettings.get(0);
			}
			if(!CollectionUtils.isEmpty(pwaSettings))
			{
				pwaSetting = (KeyedCollection) pwaSettings.get(0);
				// A weight that is not numeric throws here and ends up as TranFailException.
				Object[] keys = pwaSetting.keySet().toArray();
				for(int i=0;i<keys.length;i++)
				{
					String key = (String) keys[i];
					String value = (String) pwaSetting.get(key);
					if(StringUtils.hasText(value))
					{
						pwaAcount = pwaAcount + Double.parseDouble(value);
					}
				}
			}
			
			if(!CollectionUtils.isEmpty(productRecList))
			{
				for(int i=0;i<productRecList.size();i++)
				{
					KeyedCollection productInfo = (KeyedCollection) productRecList.get(i);
					// The keys are captured before the two result values are put into the row, so
					// those results are never scored themselves.
					Object[] productInfoKeys = productInfo.keySet().toArray();
					double currentAccount = 0;
					for(int j=0;j<productInfoKeys.length;j++)
					{
						// Stays 0 when there is no weight setting or the key has no weight, so the
						// key neither adds nor subtracts.
						double pwaScore = 0;
						String prokey = (String) productInfoKeys[j];
						String proValue = (String) productInfo.get(prokey);
						//获取该维度分值
						if(pwaSetting!=null)
						{
							String pwaValue = (String) pwaSetting.get(prokey);
							if(StringUtils.hasText(pwaValue))
							{
								pwaScore=Double.parseDouble(pwaValue);
							}
						}
						
						//客户评分
						if(corCredit!=null&&StringUtils.hasText(proValue))
						{
							String corCrValue = (String) corCredit.get(prokey);
							if(StringUtils.hasText(corCrValue))
							{
								if(greaterList.contains(prokey))
								{
									double corCred = Double.parseDouble(corCrValue);
									// A strictly lower customer value earns the weight, and an
									// equal value loses it; e.g. product 5, customer 3, weight 10
									// gives +10.
									if(corCred< Double.parseDouble(proValue))
									{
										currentAccount = currentAccount + pwaScore;
									}else
									{
										currentAccount = currentAccount - pwaScore;
									}
								}else if(lessList.contains(prokey))
								{
									double corCred = Double.parseDouble(corCrValue);
									if(corCred> Double.parseDouble(proValue))
									{
										currentAccount = currentAccount + pwaScore;
									}else
									{
										currentAccount = currentAccount - pwaScore;
									}
								}else if(existList.contains(prokey))
								{
									// Here the product value is a comma-separated list, and the
									// single customer value must exactly match one entry.
									String[] prokeyValues = proValue.split(",");
									if(Arrays.asList(prokeyValues).contains(corCrValue))
									{
										currentAccount = currentAccount + pwaScore;
									}else
									{
										currentAccount = currentAccount - pwaScore;
									}
								}else if(existList2.contains(prokey))
								{
									// Any shared entry between the two comma-separated lists earns
									// the weight; an empty overlap subtracts it.
									String[] prokeyValues = proValue.split(",");
									String[] corCrValues = corCrValue.split(",");
									boolean containFlag = false;
									for(int k=0;k<corCrValues.length;k++)
									{
										if(Arrays.asList(prokeyValues).contains(corCrValues[k]))
										{
											containFlag=true;
											break;
										}
									}
									if(containFlag)
									{
										currentAccount = currentAccount + pwaScore;
									}else
									{
										currentAccount = currentAccount - pwaScore;
									}
								}
							}
						}

						//企业评分
						if(corSetting!=null&&StringUtils.hasText(proValue))
						{
							// Keys listed in none of the arrays contribute nothing, even when they
							// carry a weight.
							String corValue = (String) corSetting.get(prokey);
							if(StringUtils.hasText(corValue))
							{
								if(greaterList.contains(prokey))
								{
									double corCred = Double.parseDouble(corValue);
									if(corCred< Double.parseDouble(proValue))
									{
										currentAccount = currentAccount + pwaScore;
									}else
									{
										currentAccount = currentAccount - pwaScore;
									}
								}else if(lessList.contains(prokey))
								{
									double corCred = Double.parseDouble(corValue);
									if(corCred> Double.parseDouble(proValue))
									{
										currentAccount = currentAccount + pwaScore;
									}else
									{
										currentAccount = currentAccount - pwaScore;
									}
								}else if(existList.contains(prokey))
								{
									// Unlike the customer check, the enterprise value is the list
									// here, and the whole product value must match one of its
									// entries exactly.
									String[] corCrValues = corValue.split(",");
									if(Arrays.asList(corCrValues).contains(proValue))
									{
										currentAccount = currentAccount + pwaScore;
									}else
									{
										currentAccount = currentAccount - pwaScore;
									}
								}else if(existList2.contains(prokey))
								{
									String[] prokeyValues = proValue.split(",");
									String[] corCrValues = corValue.split(",");
									boolean containFlag = false;
									for(int k=0;k<corCrValues.length;k++)
									{
										if(Arrays.asList(prokeyValues).contains(corCrValues[k]))
										{
											containFlag=true;
											break;
										}
									}
									if(containFlag)
									{
										currentAccount = currentAccount + pwaScore;
									}else
									{
										currentAccount = currentAccount - pwaScore;
									}
								}
							}
						}
					}
					//推荐指数计算
					int pro_recommend = 0;
					// E.g. weights total 100 and currentAccount is -20: (80/100)*100 gives 80. The
					// cast truncates, and the result can go below 0 when weights are subtracted
					// twice; with no weights the index is fixed at 100.
					if(pwaAcount!=0)
					{
						pro_recommend = (int) (((pwaAcount + currentAccount)/pwaAcount)*100);
					}else
					{
						pro_recommend = 100;
					}
					//实际推荐得分
					int pro_score = (int) (currentAccount + pwaAcount);
					// Both results are stored as integers in the product row itself, so
					// productRecList is changed in place.
					productInfo.put("pro_recommend", pro_recommend);
					productInfo.put("pro_score", pro_score);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse, cast and lookup failures are all reported with this one code, and the cause
			// is only printed.
			throw new TranFailException("RZPT0201","计算产品推荐指数出错");
		}
		return "0";
	}

}
