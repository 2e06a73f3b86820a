/*
 * Processor with a private constructor; ActionServletTest expects Private.do to answer 403.
 */
package com.quavoto.test;

import com.quavoto.com.process.process.AbstractProcessor;

public class PrivateProcessor extends AbstractProcessor {
	private PrivateProcessor() {}

	protected void doProcess() {
	}
}
