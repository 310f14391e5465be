/*
 * Spreads sendAndWait calls over the HttpMerCommService instances registered through
 * addHttpMerCommService, choosing them in round-robin order from where the previous choice
 * stopped. getResouce, synchronized on this resource, skips any service whose curConnection has
 * reached getMaxConnection, increments curConnection on the one it picks, and throws GENEException
 * after each registered service has been tried once without success. Services must be added before
 * the first send.
 */
package com.aldarex.life.services.http;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.GENEService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpMerResource extends GENEService	{
	/**
	 * Registered HttpMerCommService entries; curConnect is an index into this list.
	 */
	private List httpServices = new ArrayList();
	private int curConnect = 0;
	public HttpMerResource() {
	}
	public HttpMerResource(String name) {
		super.setName(name);
	}
	public String sendAndWait(String msg,int timeOut,String merURL, HashMap msgData) throws GENEException{
		return getResouce().sendAndWait(msg,timeOut,merURL, msgData);
	}
	/**
	 * An empty list makes get(0) throw IndexOutOfBoundsException rather than GENEException.
	 * Example with three services and curConnect 2: index 2 is checked and curConnect wraps to 0;
	 * if index 2 is full, index 0 is tried next; if all three are full, retry reaches 3 and the
	 * exception is thrown.
	 */
	private synchronized HttpMerCommService getResouce()throws GENEException{
		HttpMerCommService httpMerCommService = null;
		int retry = 0;
		while (true) {
			httpMerCommService = (HttpMerCommService)httpServices.get(curConnect);
			curConnect++;
			retry++;
			if( curConnect >= httpServices.size() ){
				curConnect = 0;
			}
			if( httpMerCommService.curConnection < httpMerCommService.getMaxConnection() ){
				httpMerCommService.curConnection++;
				return httpMerCommService;
			}else {
				GENELog.log(GENEConstance.GENE_COMM,GENELog.INFO,0,"HttpMerCommService "+httpMerCommService.getName()+" [" +
						httpMerCommService.getHttpURL() +"] not available!");
			}
			if( retry >= httpServices.size() ){
				GENELog.log(GENEConstance.GENE_COMM,GENELog.INFO,0,"All HttpMerCommService in HttpResource [" +
						this.getName() +"] are available,please check network!");
				throw new GENEException("All HttpMerCommService in HttpResource [" +
						this.getName() +"] are available,please check network!");
			}
		}
	}

	public void addHttpMerCommService(HttpMerCommService httpMerCommService) {
		this.httpServices.add(httpMerCommService);
	}
}
