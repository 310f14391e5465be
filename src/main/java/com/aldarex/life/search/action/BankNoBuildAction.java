/*
 * Rebuilds one or all three bank-number indexes, chosen by bankNoType: "1", "2" and "3" each pick
 * one, "0" picks all, and any other value builds nothing and returns "0". Each build writes into a
 * sibling work directory and then replaces the live index with a copy of it. Creating that work
 * directory acts as a lock, and isWorking clears a directory that is ten minutes old or older. The
 * action returns "0" when no build failed, and otherwise throws with all three outcomes.
 */
package com.aldarex.life.search.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.search.EXTBankNoIndexBuilder;
import com.aldarex.life.search.PMSBankNoIndexBuilder;
import com.aldarex.life.search.RCUBankNoIndexBuilder;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class BankNoBuildAction extends LifeAction{
	private String bankNoType;

	public String execute(Context context) throws GENEException {
		boolean pmsBuildRet = true;
		boolean extBuildRet = true;
		boolean rcuBuildRet = true;
		
		if("1".equals(bankNoType) || "0".equals(bankNoType)) {//人行联行号
			String indexPath = LifeStandard.getRootPath() + LifeStandard.getSelfDefineSettingsValue("pmsBanknoIndexPath");
			File indexDir = new File(indexPath);
			// The work directory sits beside the index with an underscore prefix; for example,
			// .../rcuIndex becomes .../_rcuIndex.
			File workDir = new File(indexDir.getParent(), "_" + indexDir.getName());
			if(!isWorking(workDir)) {//非繁忙
				// If mkdir fails, for example because another build created the directory first,
				// this block is skipped and pmsBuildRet stays true.
				if(workDir.mkdir()) {//创建临时目录
					try {
						PMSBankNoIndexBuilder pmsBNIB = new PMSBankNoIndexBuilder(workDir.getCanonicalPath());
						pmsBNIB.buildIndex();
						// The live index is deleted before the copy, so between these steps the
						// index directory is missing or partial. If an exception occurs, the work
						// directory is left behind for isWorking to clear later.
						FileUtils.deleteDirectory(indexDir);
						FileUtils.copyDirectory(workDir, indexDir);
						FileUtils.deleteDirectory(workDir);
					}catch (Exception e) {
						Trace.logError("LifeAction", "构建人行联行号异常", e);
						pmsBuildRet = false;
					}
				}
			}
		}
		
		if("2".equals(bankNoType) || "0".equals(bankNoType)) {//同城交换
			String indexPath = LifeStandard.getRootPath() + LifeStandard.getSelfDefineSettingsValue("extBanknoIndexPath");
			File indexDir = new File(indexPath);
			File workDir = new File(indexDir.getParent(), "_" + indexDir.getName());
			if(!isWorking(workDir)) {//非繁忙
				if(workDir.mkdir()) {//创建临时目录
					try {
						EXTBankNoIndexBuilder extBNIB = new EXTBankNoIndexBuilder(workDir.getCanonicalPath());
						extBNIB.buildIndex();
						FileUtils.deleteDirectory(indexDir);
						FileUtils.copyDirectory(workDir, indexDir);
						FileUtils.deleteDirectory(workDir);
					}catch (Exception e) {
						Trace.logError("LifeAction", "构建同城交换联行号异常", e);
						extBuildRet = false;
					}
				}
			}
		}
		
		if("3".equals(bankNoType) || "0".equals(bankNoType)) {//农信银
			String indexPath = LifeStandard.getRootPath() + LifeStandard.getSelfDefineSettingsValue("rcuBanknoIndexPath");
			File indexDir = new File(indexPath);
			File workDir = new File(indexDir.getParent(), "_" + indexDir.getName());
			if(!isWorking(workDir)) {//非繁忙
				if(workDir.mkdir()) {//创建临时目录
					try {
						RCUBankNoIndexBuilder rcuBNIB= new RCUBankNoIndexBuilder(workDir.getCanonicalPath());
						rcuBNIB.buildIndex();
						FileUtils.deleteDirectory(indexDir);
						FileUtils.copyDirectory(workDir, indexDir);
						FileUtils.deleteDirectory(workDir);
					}catch (Exception e) {
						Trace.logError("LifeAction", "构建农信银联行号异常", e);
						rcuBuildRet = false;
					}
				}
			}
		}
		
		if(pmsBuildRet && extBuildRet && rcuBuildRet) {
			return "0";
		}else {
			throw new TranFailException("构建联行号索引失败, 构建结果[人行:" + pmsBuildRet + ", 同城交换:" + extBuildRet + ", 农信银:" + rcuBuildRet + "]");
		}
	}

	public String getBankNoType() {
		return bankNoType;
	}

	public void setBankNoType(String bankNoType) {
		this.bankNoType = bankNoType;
	}
	
	/**
	 * Returns true while a work directory under ten minutes old, by its last-modified time, still
	 * exists. An older directory is deleted first.
	 */
	private boolean isWorking(File workDir) {
		//1.如果存在则判断是否繁忙或删除（超过10分钟）
		if(workDir.exists()) {
			long currentTime = System.currentTimeMillis();
			long createTime = workDir.lastModified();
			// This is integer division by 600000 ms: an age of 599999 ms gives 0 and the directory
			// is kept, while 600000 ms gives 1 and the directory is deleted.
			long interval = (currentTime - createTime) / (1000 * 60 * 10);//计算10分钟
			if(interval > 0) {//超过10分钟
				try {
					FileUtils.deleteDirectory(workDir);
				} catch (IOException e) {
					Trace.logError("LifeAction", "构建索引删除临时目录异常", e);
				}
			}
		}
		// Checked again after the delete attempt, so a failed delete still reports busy.
		return workDir.exists();
	}
}
