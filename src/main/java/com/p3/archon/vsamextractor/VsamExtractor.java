/*
 * Entry point: passes the arguments to a Processor, then calls setupValueIntoBean and start, in
 * order.
 */
package com.p3.archon.vsamextractor;

import com.p3.archon.vsamextractor.processor.Processor;

public class VsamExtractor
{
    public static void main(String[] args)
    {
	Processor processor = new Processor(args);
	processor.setupValueIntoBean();
	processor.start();
    }
}
