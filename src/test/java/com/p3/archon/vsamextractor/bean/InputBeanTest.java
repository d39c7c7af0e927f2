/*
 * Checks that validateInputs checks the copybook, then the data file, then the output folder,
 * reporting the first invalid one.
 */
package com.p3.archon.vsamextractor.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class InputBeanTest
{
    @Test
    public void validateInputsReportsTheFirstBadInput() throws Exception
    {
	InputBean bean = new InputBean();
	bean.setSourceCopyBookFile("src/test/resources/missing.cpy");
	bean.setSourceDataFile("src/test/resources/missing.dat");
	// A file path is not accepted as the output location.
	bean.setOutputLocation("src/test/resources/customer.dat");
	assertEquals("Source Copy Book file path is invalid", assertThrows(Exception.class, bean::validateInputs).getMessage());
	bean.setSourceCopyBookFile("src/test/resources/customer.cpy");
	assertEquals("Source Data File path is invalid", assertThrows(Exception.class, bean::validateInputs).getMessage());
	bean.setSourceDataFile("src/test/resources/customer.dat");
	assertEquals("Output Path input is invalid", assertThrows(Exception.class, bean::validateInputs).getMessage());
	bean.setOutputLocation("src/test/resources");
	// With all three inputs valid, no exception is thrown.
	bean.validateInputs();
    }
}
