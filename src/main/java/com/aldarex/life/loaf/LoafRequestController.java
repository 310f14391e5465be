package com.aldarex.life.loaf;

import com.aldarex.life.controller.LifeAccessCenter;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.mvc.PlatXMLViewRequestController;
import com.aldarex.life.mvc.SimpleRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * Serves the LOAF jobs as PlatXMLViewRequestController does, after the form checks that
 * WEB-INF/FormValidation.xml gives their action ids: a request that fails one is refused before
 * its flow runs.
 */
public class LoafRequestController extends PlatXMLViewRequestController {

	protected void preActionWork(HttpServletRequest request, SimpleRequest simpleRequest) throws TranFailException {
		LifeAccessCenter.checkFormValidation(simpleRequest.getId(), request);
	}
}
