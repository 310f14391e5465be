/*
 * Resolves an organisation number to its bank data source or platform gateway, using properties
 * files at TEntity.databasePath and gateWayPath cached in two public static maps. A lookup checks
 * the cached map first and then reads the file again through PropertiesFile.getResource. If both
 * give nothing, it logs a warning and throws TranFailException with code ELB0000.
 */
package com.aldarex.life.base;

import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.PropertiesFile;

import java.util.Map;
import java.util.Properties;

public class LifePlatManager {
	
	public static Map BANK_DBSOURCE_MAP;

	public static Map BANK_GATEWAY_MAP;
	
	/**
	 * Each call replaces the cached map. getBankDBSource dereferences this field directly, so this
	 * method must have run first.
	 */
	public static Map initBankDBSource(){
		Properties bankDBSource = PropertiesFile.getProperties(TEntity.databasePath);
		BANK_DBSOURCE_MAP = bankDBSource;
		return bankDBSource;
	}
	
	public static Map initBankGateway(){
		Properties bankGateway = PropertiesFile.getProperties(TEntity.gateWayPath);
		BANK_GATEWAY_MAP = bankGateway;
		return bankGateway;
	}
	
	public static String getBankDBSource(String orgNo) throws TranFailException{
		
		String bankDBSource = (String)BANK_DBSOURCE_MAP.get(orgNo);
		// An empty string counts as missing, so a blank entry falls through to the fresh file
		// read.
		if(bankDBSource==null||"".equals(bankDBSource))
			bankDBSource = PropertiesFile.getResource(TEntity.databasePath, orgNo);
		if(bankDBSource==null||"".equals(bankDBSource))
		{
			Trace.logWarning("LifeCore","数据源配置文件["+TEntity.databasePath+"]配置有误");
			throw new TranFailException("ELB0000","数据源配置文件:::机构号["+orgNo+"]未找到对应的数据源配置");
		}
		return bankDBSource;
		
	}
	
	public static String getBankGateway(String orgNo) throws TranFailException{
		
		String bankGateway = (String)BANK_GATEWAY_MAP.get(orgNo);
		// The gateway lookup follows the same fallback: the cached map first, then a re-read of
		// the gateway file.
		if(bankGateway==null||"".equals(bankGateway))
			bankGateway = PropertiesFile.getResource(TEntity.gateWayPath, orgNo);
		if(bankGateway==null||"".equals(bankGateway))
		{
			Trace.logWarning("LifeCore","平台网关配置文件["+TEntity.gateWayPath+"]配置有误");
			throw new TranFailException("ELB0000","平台网关配置文件:::机构号["+orgNo+"]未找到对应的平台网关配置");
		}
		return bankGateway;
		
	}
}
